package jp.co.jaltavik.bizar.walkar.datasource.xmlparser.common;

import android.content.Context;

import java.io.InputStream;

/**
 * Base for the server response parsers: subclasses parse in their constructor, then callers read
 * getErrorCode, validate and getParseValue.
 */
public abstract class CommonParser {

	// コンテキスト
	protected Context context = null;
	// エラーコード
	protected String errorCode = "SUCCESS_PARSE";

	// 検索データなし
	public final static String NO_DATA = "NO_DATA";
	// 必須エラー
	public final static String NG_REQUIRE = "NG_REQUIRE";
	// 値異常
	public final static String NG_ERROR_VALUE = "NG_ERROR_VALUE";
	// アプリバージョン不整合
	public final static String NG_APPLI_VERSION = "NG_APPLI_VERSION";
	// DB内部エラー
	public final static String NG_ERROR = "NG_ERROR";

	// 緯度異常
	public final static String NG_LAT = "NG_LAT";
	// 経度異常
	public final static String NG_LONG = "NG_LONG";
	// 範囲指定異常
	public final static String NG_RANGE = "NG_RANGE";
	// 組織ID異常
	public final static String NG_ORG_ID = "NG_ORG_ID";
	// 階層異常
	public final static String NG_LIMIT_NUM = "NG_LIMIT_NUM";
	// 期間外
	public final static String NG_TERM_OUTSIDE = "NG_TERM_OUTSIDE";
	// 期間外（親）
	public final static String NG_TERM_OUTSIDE_PARENT = "NG_TERM_OUTSIDE_PARENT";
	// 種別異常
	public final static String NG_KIND = "NG_KIND";
	// 形式異常
	public final static String NG_ERROR_FORMAT = "NG_ERROR_FORMAT";
	// 作成者ID条件不正
	public final static String NG_CREATE_USER_ID = "NG_CREATE_USER_ID";
	// グループID条件不正
	public final static String NG_GROUP_ID = "NG_GROUP_ID";

	// パースに成功
	public final static String SUCCESS_PARSE = "SUCCESS_PARSE";
	// パースに失敗
	public final static String NG_PARSE = "NG_PARSE";

	// 失敗時のコード
	final public static String FAILED = "FAILED";

	/**
	 * XMLの解析
	 * 
	 * @param context
	 *            コンテキスト
	 * @param xml_data
	 *            解析対象のデータ
	 */
	protected abstract void parse(Context context, InputStream xml_data);

	/**
	 * 解析後データチェック
	 * 
	 * @return 異常ナンバー
	 */
	public abstract int validate();

	/**
	 * 解析後の値の取得
	 * 
	 * @return 解析結果
	 */
	public abstract Object getParseValue();

	/**
	 * エラーコード取得
	 * 
	 * @return エラーコード
	 */
	public String getErrorCode() {
		// May be the whole response body, not just one of the constants below.
		return this.errorCode;
	}
}
