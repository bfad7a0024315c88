/*
 * Builds the request URLs for the server APIs the app calls and returns them as strings; it does
 * no network access itself. Every public method reads the platform and xml_version string
 * resources and the version name from Util, and chooses a base URL: api_base_url when the
 * http_connect resource equals "ON", otherwise api_dummy. It then appends an endpoint path
 * resource and a chain of "/key/value" segments, and logs the result. Some methods also take the
 * language from CheckLocale, or the end-user or active organization id from a new
 * EnvironmentDataHelper. The class keeps no state besides the log tag, so its methods can be
 * called in any order.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * データソースへのアクセスなどを行う処理から、 アクセス用のURL生成だけを推し進めるクラス.
 * 
 *
 */
public class TaskRequestUrlFactory {

    /**
     * Log tag for the finished URL written by each builder and for each item that connectString
     * joins.
     */
    private static final String TAG = "TaskRequestUrlFactory";

    /**
     * コンストラクタ.
     */
    private TaskRequestUrlFactory() {

    }

    /**
     * Builds the user-id URL, the only builder that adds neither a language nor an id; the result
     * is base + api_base_userid + "/p/{platform}/v/{version}/appliv/{appliv}/". For example, with
     * xml_version 2 and version name 1.0, the tail is "/v/2/appliv/1.0/".
     */
    public static String createUserIdApiUrl(Context inContext) {
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        // The appliv segment comes from Util.getVersionName, not from a resource, so it follows
        // the installed package rather than the xml_version resource read just above.
        String appliv = Util.getVersionName(inContext);

        String url = "";
        // The comparison is exact and case-sensitive, so "on" or any other value selects the dummy
        // base. getString throws Resources.NotFoundException instead of returning null, so equals
        // is never called on null here.
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            // Logged at error level so that a build pointing at the dummy base stands out in the
            // log.
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }

        // The base and endpoint strings are joined with no separator, so the slashes inside those
        // two resources decide whether the path joins correctly.
        url += inContext.getResources().getString(R.string.api_base_userid)
                + "/p/" + platform + "/v/" + version + "/appliv/" + appliv + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Same shape as the user-id URL, with a "/lang/{lang}" segment inserted before the platform
     * segment; the language is the app's current language from CheckLocale, not necessarily the
     * device locale.
     */
    public static String createOrgListApiUrl(Context inContext) {

        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(R.string.api_base_ogrlist)
                + "/lang/" + lang + "/p/" + platform + "/v/" + version
                + "/appliv/" + appliv + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Organization detail URL for the organization that EnvironmentDataHelper reports as active. A
     * new helper is created on each call, so the id is read fresh each time and is never cached
     * here.
     */
    public static String createOrgInfoApiUrl(Context inContext) {

        EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        // If getActiveOrganizationId returns a null reference, Java string concatenation writes
        // the text "null" into the org_id segment instead of throwing.
        url += inContext.getResources().getString(R.string.api_base_orginfo)
                + "/org_id/" + enviroment.getActiveOrganizationId() + "/lang/"
                + lang + "/p/" + platform + "/v/" + version + "/appliv/"
                + appliv + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Information list URL. The limit comes from the information_list_max integer resource, so the
     * number of items requested can only be changed by editing resources.
     */
    public static String createInformationInfoApiUrl(Context inContext) {

        int limit = inContext.getResources().getInteger(
                R.integer.information_list_max);

        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        // Segment order is org_id, lang, limit, then platform/version/appliv. Unlike the
        // organization detail URL, the org_id here is the literal 1 and does not come from
        // EnvironmentDataHelper.
        url += inContext.getResources().getString(R.string.api_base_info)
                + "/org_id/" + 1 + "/" + "lang/" + lang + "/limit/" + limit
                + "/p/" + platform + "/v/" + version + "/appliv/" + appliv
                + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Builds the URL for the information page under api_web_infolist. With a non-empty infoId, the
     * page is narrowed to that one item.
     */
    public static String createInformationApiUrl(Context inContext, String infoId) {

        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(R.string.api_web_infolist);
        // This part already ends in "/", so the optional segment below is written without a
        // leading slash.
        url += "/org_id/" + 1 + "/" + "lang/" + lang + "/p/" + platform + "/v/"
                + version + "/appliv/" + appliv + "/";
        // Null and "" both leave the segment out, and the URL then ends at "appliv/{appliv}/". For
        // example, infoId "42" produces "…/appliv/1.0/info_id/42/", so info_id comes after the
        // version segments, unlike the ids in the other builders.
        if (infoId != null && !"".equals(infoId)) {
            url += "info_id/" + infoId + "/";
        }
        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Spot category URL; only the language and the platform/version segments vary.
     */
    public static String createSearchCategoryApiUrl(Context inContext) {

        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(R.string.api_spot_category)
                + "/lang/" + lang + "/p/" + platform + "/v/" + version
                + "/appliv/" + appliv + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Spot search URL around a position. location must be non-null, because its coordinates are
     * read directly. range is always written, while limits, the two lists and courseId add
     * segments only when given.
     */
    public static String createSpotListApiUrl(Context inContext,
            Location location, int range, int limits,
            ArrayList<String> search_category,
            ArrayList<String> search_option, String courseId) {

        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        // Coordinates are formatted by Double.toString, e.g. 35.68 becomes "35.68", and very small
        // magnitudes come out in exponent form such as "1.0E-4". No trailing slash is added here,
        // because the optional segments below continue the path.
        url += inContext.getResources().getString(R.string.api_spot_list)
                + "/org_id/" + "1" + "/lang/" + lang + "/lat/"
                + location.getLatitude() + "/long/" + location.getLongitude()
                + "/range/" + range + "/p/" + platform + "/v/" + version
                + "/appliv/" + appliv;

        // Zero or a negative limit leaves the limit segment out.
        if (limits > 0) {
            url += "/limit/" + limits;
        }

        // Categories are joined with ":". For example, ["a","b"] gives "/search_category/a:b". A
        // null or empty list adds nothing.
        if ((search_category != null) && (search_category.size() > 0)) {
            String connect = connectString(search_category, ":");

            url += "/search_category/" + connect;
        }

        // Options are handled like categories, with the same ":" joining and the same skip on null
        // or empty.
        if ((search_option != null) && (search_option.size() > 0)) {
            String connect = connectString(search_option, ":");
            url += "/search_option/" + connect;
        }

        // Only null is tested here, so an empty courseId still adds the stamp_id key. The
        // information builder, by contrast, also skips "".
        if (courseId != null) {
            url += "/stamp_id/" + courseId;
        }

        // Closes the path after whichever optional segments were added, so the result ends in "/"
        // like the other builders.
        url += "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Thumbnail image URL. imageName is inserted exactly as given, with no URL encoding and no
     * language segment.
     */
    public static String createImageSpotthumb(Context inContext, String imageName) {

        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(
                R.string.api_image_spotthumb)
                + "/thumb_name/" + imageName + "/p/" + platform + "/v/"
                + version + "/appliv/" + appliv + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Spot detail URL. When courseId is non-null, its stamp_id segment sits between spot_id and
     * the platform segment; in the spot search URL it comes last.
     */
    public static String createSpotInfoApiUrl(Context inContext,
            String spotId, String courseId) {

        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(R.string.api_spot_info)
                + "/lang/" + lang + "/spot_id/" + spotId;

        if (courseId != null) {
            url += "/stamp_id/" + courseId;
        }

        url += "/p/" + platform + "/v/" + version + "/appliv/" + appliv + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * URL for the api_spot_oldtime endpoint for one spot. It has the same segments as the spot
     * detail URL, without the optional stamp_id.
     */
    public static String createTimemachineApiUrl(Context inContext,
            String spotId) {

        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(R.string.api_spot_oldtime)
                + "/lang/" + lang + "/spot_id/" + spotId + "/p/" + platform
                + "/v/" + version + "/appliv/" + appliv + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Course list URL under api_walkrally_list, with the literal organization id 1 and the current
     * language.
     */
    public static String createCourseListApiUrl(Context inContext) {

        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(
                R.string.api_walkrally_list)
                + "/org_id/" + 1 + "/lang/" + lang + "/p/" + platform + "/v/"
                + version + "/appliv/" + appliv + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Course detail URL. entryCourseId, when non-null, is written as the stamp_id segment after
     * course_id and before the platform segment.
     */
    public static String createCourseInfoApiUrl(Context inContext,
            String courseId, String entryCourseId) {

        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);

        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(
                R.string.api_walkrally_info)
                + "/lang/" + lang + "/course_id/" + courseId;
        if (entryCourseId != null) {
            url += "/stamp_id/" + entryCourseId;
        }
        url += "/p/" + platform + "/v/" + version + "/appliv/" + appliv + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Completion URL for a course. It identifies the user through the end-user id held by
     * EnvironmentDataHelper and carries no language segment.
     */
    public static String createCompleteItemApiUrl(Context inContext,
            String courseId) {

        EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(
                R.string.api_item_complete)
                + "/enduser_id/"
                + enviroment.getEndUserId()
                + "/course_id/"
                + courseId
                + "/p/"
                + platform
                + "/v/"
                + version
                + "/appliv/" + appliv + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Stamp URL for one checkpoint of a course. The segments run enduser_id, course_id,
     * checkpoint_id, then platform/version/appliv.
     */
    public static String createStampItemApiUrl(Context inContext,
            String courseId, String checkpointId) {

        EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(
                R.string.api_item_stamp)
                + "/enduser_id/"
                + enviroment.getEndUserId()
                + "/course_id/"
                + courseId
                + "/checkpoint_id/"
                + checkpointId
                + "/p/"
                + platform
                + "/v/"
                + version
                + "/appliv/"
                + appliv
                + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * AR content URL for several ids at once. The ids are joined with ":" into a single content_id
     * segment, so ["10","11"] gives "/content_id/10:11".
     */
    public static String createArContentFromIdApiUrl(Context inContext, List<String> contentId_list) {

        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        // The list is joined before the base is chosen. A null list throws NullPointerException
        // inside connectString, and an empty list yields "" and an empty content_id segment.
        String contentId = connectString(contentId_list, ":");

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(
                R.string.api_content_arcontent)
                + "/lang/"
                + lang
                + "/content_id/"
                + contentId
                + "/p/"
                + platform
                + "/v/"
                + version
                + "/appliv/" + appliv + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * AR content URL looked up by a code rather than an id, with the literal organization id 1.
     * content_code is inserted without encoding.
     */
    public static String createArContentFromCodeApiUrl(Context inContext, String content_code) {

        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(
                R.string.api_content_arcode)
                + "/org_id/" + 1
                + "/lang/" + lang
                + "/code/" + content_code
                + "/p/" + platform
                + "/v/" + version
                + "/appliv/" + appliv + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Point URL for one point id. Here lang comes before enduser_id; the point detail builder uses
     * the reverse order.
     */
    public static String createGetPointApiUrl(Context inContext,
            String pointId) {

        EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(R.string.api_point_get)
                + "/lang/" + lang + "/enduser_id/"
                + enviroment.getEndUserId() + "/point_id/" + pointId + "/p/"
                + platform + "/v/" + version + "/appliv/" + appliv
                + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Point detail URL for the current end user. The enduser_id segment precedes lang.
     */
    public static String createPointDetailApiUrl(Context inContext) {

        EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(
                R.string.api_point_detail)
                + "/enduser_id/"
                + enviroment.getEndUserId()
                + "/lang/"
                + lang
                + "/p/"
                + platform
                + "/v/"
                + version
                + "/appliv/"
                + appliv
                + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Q&A page URL under api_web_quesanswer for the current end user and language.
     */
    public static String createQAApiUrl(Context inContext) {

        EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
        String lang = CheckLocale.getCurrentAppLanguage(inContext);
        String platform = inContext.getResources()
                .getString(R.string.platform);
        String version = inContext.getResources().getString(R.string.xml_version);
        String appliv = Util.getVersionName(inContext);

        String url = "";
        if (inContext.getResources().getString(R.string.http_connect)
                .equals("ON")) {
            url = inContext.getResources().getString(R.string.api_base_url);
        } else {
            LogWrapper.e(TAG, "*** Debug url. ***");
            url = inContext.getResources().getString(R.string.api_dummy);
        }
        url += inContext.getResources().getString(
                R.string.api_web_quesanswer)
                + "/enduser_id/"
                + enviroment.getEndUserId()
                + "/lang/" + lang + "/p/" + platform + "/v/" + version + "/appliv/" + appliv + "/";

        LogWrapper.i(TAG, "url=[" + url + "]");

        return url;
    }

    /**
     * Joins the items with the given separator and logs each item as it goes. An empty list
     * returns "", and a null list throws on list.size().
     */
    private static String connectString(List<String> list, String spritter) {

        String connect = "";
        for (int i = 0; i < list.size(); i++) {
            LogWrapper.i(TAG, "connectString[" + list.get(i) + "]");
            // The test is whether the result is still empty, not whether this is the first index,
            // so leading empty items add no separator. Tracing ["", "a", "b"]: "" stays "", then
            // "a", then "a:b". For ["a", "", "b"]: "a", then "a:", then "a::b".
            if (!connect.equals("")) {
                connect += spritter;
            }
            connect += list.get(i);
        }

        return connect;
    }
}
