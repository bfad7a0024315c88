/*
 * Builds request URLs for the map API as path-style strings. Each of the four public builders
 * picks a base URL from resources (the API base when http_connect is exactly "ON", otherwise the
 * dummy base) and appends an endpoint resource. It then adds key and value segments, each followed
 * by "/", so every result ends in a trailing slash. mergeString joins list values with ":". The
 * arWalk and course builders also read stored state through data helpers: the active organization,
 * navigation state, target spot and active stamp course. The spot and marker-point builders use
 * only resources, the locale and their arguments.
 */
package jp.co.jaltavik.bizar.walkar.ui.map;

import android.content.Context;

import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArWalkDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * 
 * 地図表示リクエストを構築するクラス<br>
 * 
 * 
 */
public class MapRequestFactory {
    /** ログ出力用タグ文字列 */
    private static final String LOG_TAG = "MapRequestFactory";

    /** キーセプレータ */
    private final static String KEY_SEPARATOR = "/";
    /** 値セプレータ */
    private final static String VALUE_SEPARATOR = "/";
    /** 値セプレータ */
    private final static String VALUES_SEPARATOR = ":";

    /** Keyの定義 検索言語 */
    private final static String KEY_LANG = "lang";
    /** Keyの定義 緯度 */
    private final static String KEY_LAT = "lat";
    /** Keyの定義 経度 */
    private final static String KEY_LONG = "long";
    /** Keyの定義 表示カテゴリー */
    private final static String KEY_SEARCH_CATEGORY = "search_category";
    /** Keyの定義 表示オプション */
    private final static String KEY_SEARCH_OPTION = "search_option";
    /** Keyの定義 コースID */
    private final static String KEY_COURSE_ID = "course_id";
    /** Keyの定義 スポットID */
    private final static String KEY_SPOT_ID = "spot_id";
    /** Keyの定義 ゴールID */
    private final static String KEY_GOAL_ID = "goal_id";
    /** Keyの定義 組織ID */
    private final static String KEY_ORG_ID = "org_id";
    /** Keyの定義 スタンプラリーID */
    private final static String KEY_STAMP_ID = "stamp_id";
    /** Keyの定義 プラットフォーム */
    private final static String KEY_P = "p";
    /** Keyの定義 XMLバージョン */
    private final static String KEY_V = "v";
    /** Keyの定義 アプリバージョン */
    private final static String KEY_APPLIV = "appliv";

    // 地図表示オプション
    /** 地図表示オプション ポイント */
    public static final String OPTION_POINT = "point";
    /** 地図表示オプション スタンプ */
    public static final String OPTION_STAMP = "stamp";
    /** 地図表示オプション タイムマシーン */
    public static final String OPTION_TIMEMACHINE = "timemachine";

    /**
     * メインの地図URL作成
     * 
     * @param context コンテキスト<br>
     * @param lat 緯度<br>
     * @param lon 経度<br>
     * @param categoryList カテゴリー<br>
     * @param optionList オプション（ポイント、スタンプ、タイムマシーン等）<br>
     * @return String<br>
     * 
     */
    public static String createArWalkRequestUrl(final Context context, final double lat, final double lon,
            final List<String> categoryList, final List<String> optionList) {

        // APIのURL
        String url;
        // 切替フラグがONの場合
        if (context.getResources().getString(R.string.http_connect).equals("ON")) {
            // The comparison is exact and case-sensitive, so any other value, such as "on",
            // selects the dummy base.
            url = context.getResources().getString(R.string.api_base_url);
        } else {
            // デバッグ用
            LogWrapper.e(LOG_TAG, "*** Debug url. ***");
            // All four builders repeat this base switch, so changing how the base is chosen means
            // editing each of them.
            url = context.getResources().getString(R.string.api_dummy);
        }
        // The endpoint is concatenated with no separator, so the base and endpoint resources must
        // already join correctly; the builder adds "/" only after this combined string.
        url = url + context.getResources().getString(R.string.api_map_arwalk);

        // 環境データ取得
        EnvironmentDataHelper env = new EnvironmentDataHelper();
        // In this method orgId only keys the navigation, target-spot and stamp lookups; the URL's
        // org_id segment is written separately.
        String orgId = env.getActiveOrganizationId();
        // 言語を取得
        String lang = CheckLocale.getCurrentAppLanguage(context);

        // ナビゲーション状態により、ゴールIDの有無を設定する
        ArWalkDataHelper arWalkDataHelper = new ArWalkDataHelper();
        // getNavigationStateは取得できなかった場合、レコード無しのためnullが返却される
        String state = arWalkDataHelper.getNavigationState(orgId);
        // goal_id stays null, and its segment is omitted, unless the lookup below runs and returns
        // a value.
        String goal_id = null;
        // The null check short-circuits before equals. A null state (no record) or "1" triggers
        // the target-spot lookup; for example, state "2" leaves goal_id null and produces a plain
        // map request.
        if (state == null || state.equals("1")) {
            // レコード無し、または「1:ナビ中」の場合に、目的地スポットIDを設定する
            goal_id = arWalkDataHelper.getTargetSpotId(orgId);
        }
        // それ以外の場合は、目的地なしと判断し、通常地図情報を返却する

        // 選択コースIDを取得する
        StampRallyDataHelper stampDataHelper = new StampRallyDataHelper();
        // A null course ID drops the stamp_id segment entirely rather than writing an empty value.
        String stamp_id = stampDataHelper.getActiveCourseId(orgId);

        // p=X：プラットフォーム
        String p = context.getResources().getString(R.string.platform);
        // v=X：xmlのバージョン
        String v = context.getResources().getString(R.string.xml_version);
        // appliv=X：アプリのバージョン
        String appliv = Util.getVersionName(context);

        // URL作成
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        // KEY_SEPARATOR and VALUE_SEPARATOR are both "/", so keys and values read as alternating
        // path segments. Example: base "B", lang "ja", lat 35.7 and lon 139.8 give
        // "B/lang/ja/lat/35.7/long/139.8/".
        sb.append(VALUE_SEPARATOR);
        // 検索言語
        sb.append(KEY_LANG);
        sb.append(KEY_SEPARATOR);
        sb.append(lang);
        sb.append(VALUE_SEPARATOR);

        // 緯度
        sb.append(KEY_LAT);
        sb.append(KEY_SEPARATOR);
        // The double is appended with Java's default formatting, so 35.0 is written as "35.0", and
        // a value below 0.001 in magnitude, such as 0.0001, is written as "1.0E-4".
        sb.append(lat);
        sb.append(VALUE_SEPARATOR);

        // 経度
        sb.append(KEY_LONG);
        sb.append(KEY_SEPARATOR);
        sb.append(lon);
        sb.append(VALUE_SEPARATOR);

        // カテゴリー
        if (categoryList != null) {
            // A null list omits the segment. An empty, non-null list still writes
            // "search_category//" because mergeString returns "".
            sb.append(KEY_SEARCH_CATEGORY);
            sb.append(KEY_SEPARATOR);
            // 「:」区切りでカテゴリーを追加
            sb.append(mergeString(categoryList));
            sb.append(VALUE_SEPARATOR);
        }

        // 表示オプション
        if (optionList != null) {
            // Option values, such as OPTION_POINT or OPTION_STAMP, are joined the same way. A null
            // list omits the segment, and an empty list writes an empty value.
            sb.append(KEY_SEARCH_OPTION);
            sb.append(KEY_SEPARATOR);
            // 「:」区切りでオプションを追加
            sb.append(mergeString(optionList));
            sb.append(VALUE_SEPARATOR);
        }

        // ゴールID goal_id=X 目的地表示に利用する識別ID　1つだけ指定可能
        if (goal_id != null) {
            // Segment order is fixed in this builder: lang, lat, long, optional category, option,
            // goal_id and stamp_id, then p, v, appliv and org_id last.
            sb.append(KEY_GOAL_ID);
            sb.append(KEY_SEPARATOR);
            sb.append(goal_id);
            sb.append(VALUE_SEPARATOR);
        }
        // スタンプラリーID stamp_id=X ゲット済みチェックイン情報取得・表示に利用する識別ID　1つだけ指定可能
        if (stamp_id != null) {
            sb.append(KEY_STAMP_ID);
            sb.append(KEY_SEPARATOR);
            sb.append(stamp_id);
            sb.append(VALUE_SEPARATOR);
        }

        // p=X：プラットフォーム
        sb.append(KEY_P);
        sb.append(KEY_SEPARATOR);
        sb.append(p);
        sb.append(VALUE_SEPARATOR);

        // バージョン
        sb.append(KEY_V);
        sb.append(KEY_SEPARATOR);
        sb.append(v);
        sb.append(VALUE_SEPARATOR);

        // アプリのバージョン番号
        sb.append(KEY_APPLIV);
        sb.append(KEY_SEPARATOR);
        sb.append(appliv);
        sb.append(VALUE_SEPARATOR);

        // 組織ID
        sb.append(KEY_ORG_ID);
        sb.append(KEY_SEPARATOR);
        // org_id is always the literal "1", whatever getActiveOrganizationId returned above.
        sb.append("1");// Now, orgId is fixed.
        sb.append(VALUE_SEPARATOR);

        url = sb.toString();
        // The finished URL is logged at debug level before being returned.
        LogWrapper.d(LOG_TAG, "url=[" + url + "]");
        return url;

    }

    /**
     * マーカタップ時の地図URL作成
     * 
     * @param context コンテキスト<br>
     * @param lat 緯度<br>
     * @param lon 経度<br>
     * @param spot_id スポットID<br>
     * @return String<br>
     * 
     */
    public static String createSpotRequestUrl(final Context context, final double lat, final double lon,
            final String spot_id) {

        // APIのURL
        String url;
        // 切替フラグがONの場合
        if (context.getResources().getString(R.string.http_connect).equals("ON")) {
            url = context.getResources().getString(R.string.api_base_url);
        } else {
            // デバッグ用
            LogWrapper.e(LOG_TAG, "*** Debug url. ***");
            url = context.getResources().getString(R.string.api_dummy);
        }
        // The spot request reads no stored state. It carries lang, coordinates, the given spot_id
        // and the p, v and appliv values, with no org_id segment.
        url = url + context.getResources().getString(R.string.api_map_spot);

        // 言語を取得
        String lang = CheckLocale.getCurrentAppLanguage(context);

        // p=X：プラットフォーム
        String p = context.getResources().getString(R.string.platform);
        // v=X：xmlのバージョン
        String v = context.getResources().getString(R.string.xml_version);
        // appliv=X：アプリのバージョン
        String appliv = Util.getVersionName(context);
        // URL作成
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(VALUE_SEPARATOR);
        // 検索言語
        sb.append(KEY_LANG);
        sb.append(KEY_SEPARATOR);
        sb.append(lang);
        sb.append(VALUE_SEPARATOR);

        // 緯度
        sb.append(KEY_LAT);
        sb.append(KEY_SEPARATOR);
        sb.append(lat);
        sb.append(VALUE_SEPARATOR);

        // 経度
        sb.append(KEY_LONG);
        sb.append(KEY_SEPARATOR);
        sb.append(lon);
        sb.append(VALUE_SEPARATOR);

        // スポットID
        sb.append(KEY_SPOT_ID);
        sb.append(KEY_SEPARATOR);
        // spot_id is appended unencoded and unchecked; a null argument is written as the text
        // "null" by StringBuilder.
        sb.append(spot_id);
        sb.append(VALUE_SEPARATOR);

        // p=X：プラットフォーム
        sb.append(KEY_P);
        sb.append(KEY_SEPARATOR);
        sb.append(p);
        sb.append(VALUE_SEPARATOR);

        // バージョン
        sb.append(KEY_V);
        sb.append(KEY_SEPARATOR);
        sb.append(v);
        sb.append(VALUE_SEPARATOR);

        // アプリのバージョン番号
        sb.append(KEY_APPLIV);
        sb.append(KEY_SEPARATOR);
        sb.append(appliv);
        sb.append(VALUE_SEPARATOR);

        url = sb.toString();
        LogWrapper.d(LOG_TAG, "url=[" + url + "]");
        return url;

    }

    /**
     * コースの地図URL作成
     * 
     * @param context コンテキスト<br>
     * @param lat 緯度<br>
     * @param lon 経度<br>
     * @param course_id コースID<br>
     * @return String<br>
     * 
     */
    public static String createCourseRequestUrl(final Context context, final double lat, final double lon,
            final String course_id) {

        // APIのURL
        String url;
        // 切替フラグがONの場合
        if (context.getResources().getString(R.string.http_connect).equals("ON")) {
            url = context.getResources().getString(R.string.api_base_url);
        } else {
            // デバッグ用
            LogWrapper.e(LOG_TAG, "*** Debug url. ***");
            url = context.getResources().getString(R.string.api_dummy);
        }
        // The course request reads orgId only to look up the active stamp course, and it sends no
        // org_id segment.
        url = url + context.getResources().getString(R.string.api_map_course);
        // 環境データ取得
        EnvironmentDataHelper env = new EnvironmentDataHelper();
        String orgId = env.getActiveOrganizationId();
        // 言語を取得
        String lang = CheckLocale.getCurrentAppLanguage(context);

        // 選択コースIDを取得する
        StampRallyDataHelper stampDataHelper = new StampRallyDataHelper();
        String stamp_id = stampDataHelper.getActiveCourseId(orgId);

        // p=X：プラットフォーム
        String p = context.getResources().getString(R.string.platform);
        // v=X：xmlのバージョン
        String v = context.getResources().getString(R.string.xml_version);
        // appliv=X：アプリのバージョン
        String appliv = Util.getVersionName(context);
        // URL作成
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(VALUE_SEPARATOR);
        // 検索言語
        sb.append(KEY_LANG);
        sb.append(KEY_SEPARATOR);
        sb.append(lang);
        sb.append(VALUE_SEPARATOR);

        // 緯度
        sb.append(KEY_LAT);
        sb.append(KEY_SEPARATOR);
        sb.append(lat);
        sb.append(VALUE_SEPARATOR);

        // 経度
        sb.append(KEY_LONG);
        sb.append(KEY_SEPARATOR);
        sb.append(lon);
        sb.append(VALUE_SEPARATOR);

        // コースID
        sb.append(KEY_COURSE_ID);
        sb.append(KEY_SEPARATOR);
        // course_id is always written, as "null" when the argument is null. stamp_id below is
        // instead omitted when null.
        sb.append(course_id);
        sb.append(VALUE_SEPARATOR);
        // スタンプラリーID stamp_id=X ゲット済みチェックイン情報取得・表示に利用する識別ID　1つだけ指定可能
        if (stamp_id != null) {
            sb.append(KEY_STAMP_ID);
            sb.append(KEY_SEPARATOR);
            sb.append(stamp_id);
            sb.append(VALUE_SEPARATOR);
        }

        // p=X：プラットフォーム
        sb.append(KEY_P);
        sb.append(KEY_SEPARATOR);
        sb.append(p);
        sb.append(VALUE_SEPARATOR);

        // バージョン
        sb.append(KEY_V);
        sb.append(KEY_SEPARATOR);
        sb.append(v);
        sb.append(VALUE_SEPARATOR);

        // アプリのバージョン番号
        sb.append(KEY_APPLIV);
        sb.append(KEY_SEPARATOR);
        sb.append(appliv);
        sb.append(VALUE_SEPARATOR);

        url = sb.toString();
        LogWrapper.d(LOG_TAG, "url=[" + url + "]");
        return url;

    }

    /**
     * ポイントピンの地図URL作成
     * 
     * @param context コンテキスト<br>
     * @param lat 緯度<br>
     * @param lon 経度<br>
     * @return String<br>
     * 
     */
    public static String createMarkerPointRequestUrl(final Context context, final double lat, final double lon) {

        // APIのURL
        String url;
        // 切替フラグがONの場合
        if (context.getResources().getString(R.string.http_connect).equals("ON")) {
            url = context.getResources().getString(R.string.api_base_url);
        } else {
            // デバッグ用
            LogWrapper.e(LOG_TAG, "*** Debug url. ***");
            url = context.getResources().getString(R.string.api_dummy);
        }
        // The marker-point request takes no categories, options or stored state, but like the
        // arWalk request it ends with the fixed org_id "1".
        url = url + context.getResources().getString(R.string.api_map_markerpoint);

        // 言語を取得
        String lang = CheckLocale.getCurrentAppLanguage(context);

        // p=X：プラットフォーム
        String p = context.getResources().getString(R.string.platform);
        // v=X：xmlのバージョン
        String v = context.getResources().getString(R.string.xml_version);
        // appliv=X：アプリのバージョン
        String appliv = Util.getVersionName(context);

        // URL作成
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(VALUE_SEPARATOR);
        // 検索言語
        sb.append(KEY_LANG);
        sb.append(KEY_SEPARATOR);
        sb.append(lang);
        sb.append(VALUE_SEPARATOR);

        // 緯度
        sb.append(KEY_LAT);
        sb.append(KEY_SEPARATOR);
        sb.append(lat);
        sb.append(VALUE_SEPARATOR);

        // 経度
        sb.append(KEY_LONG);
        sb.append(KEY_SEPARATOR);
        sb.append(lon);
        sb.append(VALUE_SEPARATOR);

        // p=X：プラットフォーム
        sb.append(KEY_P);
        sb.append(KEY_SEPARATOR);
        sb.append(p);
        sb.append(VALUE_SEPARATOR);

        // バージョン
        sb.append(KEY_V);
        sb.append(KEY_SEPARATOR);
        sb.append(v);
        sb.append(VALUE_SEPARATOR);

        // アプリのバージョン番号
        sb.append(KEY_APPLIV);
        sb.append(KEY_SEPARATOR);
        sb.append(appliv);
        sb.append(VALUE_SEPARATOR);

        // 組織ID
        sb.append(KEY_ORG_ID);
        sb.append(KEY_SEPARATOR);
        sb.append("1");// Now, orgId is fixed.
        sb.append(VALUE_SEPARATOR);

        url = sb.toString();
        LogWrapper.d(LOG_TAG, "url=[" + url + "]");
        return url;

    }

    /**
     * 文字列をマージ(:区切り)する
     * 
     * @param valueList
     * @return String<br>
     * 
     */
    private static String mergeString(final List<String> valueList) {

        // ArrayListに入っている文字列を一つの文字列にマージする
        StringBuilder values = new StringBuilder();

        // The caller must pass a non-null list, because size() is called on it directly. Each
        // element, including a null one written as "null", is appended in list order.
        for ( int i = 0; i < valueList.size(); i++) {
            String value = valueList.get(i);
            values.append(value);

            // 最終値は何もつけない
            if (i < valueList.size() - 1) {
                // The separator goes only between elements: ["x"] yields "x", ["x", "y"] yields
                // "x:y", and an empty list yields "".
                values.append(VALUES_SEPARATOR);
            }
        }

        return values.toString();

    }

}
