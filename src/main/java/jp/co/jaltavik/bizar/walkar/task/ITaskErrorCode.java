package jp.co.jaltavik.bizar.walkar.task;

/**
 * 非同期処理のエラーコード.
 */
public interface ITaskErrorCode {
	/** エラー. */
	public static final String ERROR = "ERROR";
	/** キャンセル. */
	public static final String CANCEL = "CANCEL";
	/** 成功. */
	public static final String SUCCESS = "SUCCESS";
	/** 失敗. */
	public static final String FAILED_ERROR = "FAILED_ERROR";
	/** パースエラー. */
	public static final String PARSER_ERROR = "PARSER_ERROR";
	/** データがない. */
	public static final String NO_DATA = "NO_DATA";
	/** オフラインのエラー. */
	public static final String OFFLINE_ERROR = "OFFLINE_ERROR";
	/** TIMEOUTのエラー. */
	public static final String TIMEOUT_ERROR = "TIMEOUT_ERROR";
	/** アプリバージョンのエラー. */
	public static final String APL_VERSION_ERROR = "APL_VERSION_ERROR";
	/** 範囲外アクセス. */
	public static final String OUT_OF_RANGE_ERROR = "OUT_OF_RANGE_ERROR";
	/** 容量エラー. */
	public static final String CAPACITY_ERROR = "CAPACITY_ERROR";
	/** ダウンロードエラー. */
	public static final String DOWNLOAD_ERROR = "DOWNLOAD_ERROR";
	/** 期間エラー. */
	public static final String TERM_ERROR = "TERM_ERROR";
	/** 期間エラー(親). */
	public static final String TERM_ERROR_PARENT = "TERM_ERROR_PARENT";

}
