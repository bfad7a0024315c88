package jp.co.jaltavik.bizar.walkar.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;

/**
 * Static helpers for OS version checks, file paths, dates, preferences, storage, sensors and
 * distance text.
 */
public class Util {

    /**
     * デバイスOS version 2 定数
     */
    public static final String ANDROID_OS_VERSION_2 = "2";

    /**
     * デバイスOS version 3 定数
     */
    public static final String ANDROID_OS_VERSION_3 = "3";

    /**
     * デバイスOS version 4 定数
     */
    public static final String ANDROID_OS_VERSION_4 = "4";

    /**
     * デバイスOS versionを判定 先頭の文字で判定する
     * 
     * @return true 2系 false それ以外
     */
    public static boolean isVersionBeforeGingerbread() {
        // Checks only the first character, so a release such as "20" would also match.
        return Build.VERSION.RELEASE.startsWith(ANDROID_OS_VERSION_2);
    }

    /**
     * デバイスOS versionを判定 先頭の文字で判定する
     * 
     * @return true 3系 false それ以外
     */
    public static boolean isVersionHoneyCom() {
        return Build.VERSION.RELEASE.startsWith(ANDROID_OS_VERSION_3);
    }

    /**
     * デバイスOS versionを判定 先頭の文字で判定する
     * 
     * @return true 4系 false それ以外
     */
    public static boolean isVersionIceCreamSandwich() {
        return Build.VERSION.RELEASE.startsWith(ANDROID_OS_VERSION_4);
    }

    /**
     * 端末判定<BR>
     * タブレット端末判定
     * 
     * @param context Context
     * @return boolean
     */
    public static boolean isTablet(final Context context) {
        // Large and xlarge screen layouts count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * バージョン名を取得
     * 
     * @param context Context
     * @return バージョン名
     */
    public static String getVersionName(final Context context) {
        return context.getString(R.string.appliv);
    }

    /**
     * .で分割してprefixを取得
     * 
     * @param fileName
     * @return String
     */
    public static String getPreffix(final String fileName) {
        String retVal = fileName;
        if (fileName == null) {
            retVal = null;
        } else {
            // Splits on the last dot: "a.b.png" gives "a.b"; a name without a dot is returned
            // unchanged.
            int idx = fileName.lastIndexOf(".");
            if (idx != -1) {
                retVal = fileName.substring(0, idx);
            }
        }

        return retVal;
    }

    /**
     * .で分割してsuffixを取得
     * 
     * @param fileName String
     * @return String
     */
    public static String getSuffix(final String fileName) {
        String retVal = fileName;
        if (fileName == null) {
            retVal = null;
        } else {
            int idx = fileName.lastIndexOf(".");
            if (idx != -1) {
                // "a.b.png" gives "png"; a name without a dot is returned whole, and a trailing
                // dot gives "".
                retVal = fileName.substring(idx + 1);
            }
        }

        return retVal;
    }

    /**
     * 内部保存領域のディレクトリパスを生成する
     * 
     * @param context コンテキスト
     * @param dir ディレクトリ名
     * @return String
     */
    public static String createInternalDirPath(final Context context
            , final String dir
            ) {
        String retVal = null;
        retVal = context.getFilesDir() + "/" + dir;

        return retVal;
    }

    /**
     * 内部保存領域のファイルパスを生成する
     * 
     * @param context コンテキスト
     * @param category_name カテゴリ名
     * @param dir ディレクトリ名
     * @param url コンテンツURL
     * @return String
     */
    public static String createInternalFilePath(final Context context
            , final String category_name
            , final String dir
            , final String url
            ) {
        String retVal = null;
        // Only the last path element of url is kept, so different URLs with the same file name map
        // to the same path.
        retVal = createInternalDirPath(context, category_name) + "/" + dir + "/" + new File(url).getName();
        return retVal;
    }

    /**
     * 外部保存領域のパスを取得する
     * 
     * @param context コンテキスト
     * @return String
     */
    public static String createExternalPath(final Context context
            ) {
        String retVal = null;
        // Throws NullPointerException when getExternalFilesDir returns null, such as when storage
        // is not mounted.
        retVal = context.getExternalFilesDir(null).getPath();
        return retVal;
    }

    /**
     * 外部保存領域のディレクトリパスを生成する
     * 
     * @param context コンテキスト
     * @param dir ディレクトリ名
     * @return String
     */
    public static String createExternalDirPath(final Context context
            , final String dir
            ) {
        String retVal = null;
        retVal = createExternalPath(context) + "/" + dir;
        return retVal;
    }

    /**
     * 外部保存領域のファイルパスを生成する
     * 
     * @param context コンテキスト
     * @param category_name カテゴリ名
     * @param dir ディレクトリ名
     * @param url コンテンツURL
     * @return String
     */
    public static String createExternalFilePath(final Context context
            , final String category_name
            , final String dir
            , final String url
            ) {
        String retVal = null;
        retVal = createExternalDirPath(context, category_name) + "/" + dir + "/" + new File(url).getName();
        return retVal;
    }

    /**
     * String -> Date
     * SimpleDateFormat は呼び出しごとにインスタンスを生成する
     * また例外処理は呼び出し元が対応してね
     * <p>
     * yyyy-MM-dd HH:mm:ss <br>
     * もしくは<br>
     * yyyy/MM/dd HH:mm:ss <br>
     * のどっちか
     * @throws ParseException
     */
    public static java.util.Date strToDate(final java.lang.String str) throws ParseException {

        java.util.Date date;
        java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat(
                UtilConst.DATE_FORMAT_HYPHEN);
        java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat(
                UtilConst.DATE_FORMAT);

        // 1種類目のフォーマットであるかを確認する
        try {
            // Hyphen form is tried first; any failure falls through to the slash form.
            date = sdf1.parse(str);
        } catch (Exception e) {
            // 1種類目のフォーマットでエラーになった場合は2種類目のフォーマットかを確認する(何かしらは例外投げるでしょ
            try {
                date = sdf2.parse(str);
            } catch (ParseException e1) {
                // Only the second format's exception reaches the caller; the first one is dropped.
                throw e1;
            }
        }

        return date;
    }

    /**
     * 日付文字列を yyyy年MM月dd日 形式に変換する
     * SimpleDateFormat は呼び出しごとにインスタンスを生成する
     * <p>
     * 入力は yyyy-MM-dd <br>
     * もしくは<br>
     * 端末既定の日付形式 <br>
     * <p>
     * @param str String
     * @return String
     */
    public static String toDate(final java.lang.String str) throws Exception {

        java.util.Date date;
        java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat("yyyy-MM-dd");
        java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat("yyyy'年'MM'月'dd'日'");

        // 1種類目のフォーマットであるかを確認する
        try {
            date = sdf1.parse(str);
        } catch (Exception e) {
            // 1種類目のフォーマットでエラーになった場合は2種類目のフォーマットかを確認する(何かしらは例外投げるでしょ
            try {
                // Fallback uses the device's default locale date format, so accepted input depends
                // on device settings.
                DateFormat df = DateFormat.getDateInstance();
                date = df.parse(str);
            } catch (Exception e1) {
                throw e1;
            }
        }
        // Example: "2012-03-05" becomes 2012年03月05日.
        return sdf2.format(date);
    }

    /** 1日のミリ秒数 */
    private static final int DIFFERENCE__DAYS_TMIE_DIVISOR = (60 * 60 * 24 * 1000); // 1日のミリ秒数
    /**
     * 2つの日付（Date型）の差の日数を返します.
     * 
     * @param strDate1 比較日付1
     * @param strDate2 比較日付2
     * @return int 差の日数
     */
    public static int differenceDays(final Date strDate1, final Date strDate2) {

        // ミリ秒で二日の差を取得
        long time1 = strDate1.getTime();
        // Positive when strDate1 is later; either argument null throws NullPointerException.
        long time2 = strDate2.getTime();

        // 1日＝(1000*60*60*24)ミリ秒
        //カレンダーのタイムスタンプ単位はミリ秒
        long days = ((time1 - time2) / DIFFERENCE__DAYS_TMIE_DIVISOR);

        // Truncates toward zero, so 1.9 days gives 1 and -1.9 gives -1; a DST shift can lose a
        // day.
        return (int) days;
    }

    //***** preferences ****************************************************************************************************
    /**
     * preferencesの登録
     * ステータス値を設定する。
     * 
     * @param context Context
     * @param key preferenceのキー
     * @param state 設定するステータス
     */
    public static void setPreferences(final Context context
            , final String key
            , final int state
            ) {
        SharedPreferences sp = context.getSharedPreferences(UtilConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        sp.edit().putInt(key, state).commit();
    }

    /**
     * preferencesの取得
     * 
     * @param context Context
     * @param key preferenceのキー
     * @param defState []
     * @return preferenceに登録された値。ない場合はdefState
     */
    public static int getPreferences(final Context context, final String key, final int defState) {
        SharedPreferences sp = context.getSharedPreferences(UtilConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Reading a key that was stored with a different type throws ClassCastException.
        return sp.getInt(key, defState);
    }

    /**
     * preferencesの登録
     * ステータス値を設定する。
     * 
     * @param context Context
     * @param key preferenceのキー
     * @param value 設定する時間
     */
    public static void setPreferences(final Context context
            , final String key
            , final long value
            ) {
        SharedPreferences sp = context.getSharedPreferences(UtilConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(key, value).commit();
    }

    /**
     * preferencesの取得
     * 
     * @param context Context
     * @param key preferenceのキー
     * @param defValue []
     * @return preferenceに登録された値。ない場合はdefValue
     */
    public static long getPreferences(final Context context
            , final String key
            , final long defValue
            ) {
        SharedPreferences sp = context.getSharedPreferences(UtilConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    /**
     * preferencesの登録
     * コンテンツごと と キーごとに値を設定する。
     * 
     * @param context Context
     * @param key preferenceのキー
     * @param value 設定するステータス
     */
    public static void setPreferences(final Context context
            , final String key
            , final float value
            ) {
        SharedPreferences sp = context.getSharedPreferences(UtilConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        sp.edit().putFloat(key, value).commit();
    }

    /**
     * preferencesの取得
     * 
     * @param context Context
     * @param key preferenceのキー
     * @param defValue []
     * @return preferenceに登録された値。ない場合はdefValue
     */
    public static float getPreferences(final Context context
            , final String key
            , final float defValue
            ) {
        SharedPreferences sp = context.getSharedPreferences(UtilConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getFloat(key, defValue);
    }

    /**
     * preferencesの登録
     * コンテンツごと と キーごとに値を設定する。
     * 
     * @param context Context
     * @param key preferenceのキー
     * @param value 設定するステータス
     */
    public static void setPreferences(final Context context
            , final String key
            , final String value
            ) {
        SharedPreferences sp = context.getSharedPreferences(UtilConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    /**
     * preferencesの取得
     * 
     * @param context Context
     * @param key String
     * @param value String
     * @return String
     */
    public static String getPreferences(final Context context, final String key, final String value) {
        SharedPreferences sp = context.getSharedPreferences(UtilConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, value);
    }

    /**
     * SharedPreferenceのキー値を削除する
     * @param context
     * @param key String
     */
    public static void removePreferencesKey(final Context context, final String key) {
        SharedPreferences sp = context.getSharedPreferences(UtilConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key).commit();
    }

    /**
     * PreferencesKeyの作り方 コンテンツIDとロードキーでつくる
     * 
     * @param prefKey String
     * @param contents_id String
     * @return String
     */
    public static String createPreferencesKey(final String prefKey, final String contents_id) {
        // Example: prefKey "key_tutorial" with contents_id "10" gives "10_key_tutorial".
        return contents_id + "_" + prefKey;
    }

    //***** メモリ系 ****************************************************************************************************
    /**
     * 外部メモリ使用可能か
     * 
     * @return true:使用可能 false:使用不可
     */
    public static boolean useExternalMemory() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * /mnt/sdcard/ のファイルオブジェクトを返す
     * 
     * @return 外部メモリがマウントされてればそのFile
     */
    public static File getExternalMemoryMoutedPath() {
        // /mnt/sdcard/ のファイルオブジェクトを返す
        if (useExternalMemory()) {
            return Environment.getExternalStorageDirectory();
        }

        return null;
    }

    /**
     * 外部メモリ使用可能領域取得
     * 
     * @return 使用可能バイト。取れない場合は-1
     */
    public static long getExteranlMemoryAvailableSize() {
        // -1 means not mounted; callers dividing by MEGA_BYTE then get 0 for this case.
        long retSize = -1;

        if (useExternalMemory()) {
            File sdcard_path = getExternalMemoryMoutedPath();
            if (sdcard_path == null) {
                return -1;
            }
            StatFs stat = new StatFs(sdcard_path.getPath());
            long bkSize = stat.getBlockSize();
            long avaBlocks = stat.getAvailableBlocks();
            // Multiplied in long, so large volumes do not overflow int.
            retSize = bkSize * avaBlocks;
        }

        return retSize;
    }

    /**
     * 内部メモリ使用可能領域取得
     * 
     * @return 使用可能バイト。取れない場合は-1
     */
    public static long getInternalMemoryAvailableSize() {
        /**
         * 内部ストレージのディレクトリを指定する
         */
        long retSize = -1;

        File int_path = Environment.getDataDirectory();
        if (int_path == null) {
            return -1;
        }
        StatFs stat = new StatFs(int_path.getPath());
        long bkSize = stat.getBlockSize();
        long avaBlocks = stat.getAvailableBlocks();
        retSize = bkSize * avaBlocks;

        return retSize;
    }

    /**
     * 32MB以上空いているか調べる
     * 
     * @return true:あり false:なし
     */
    public static boolean isExteranlMemoryAvailable() {
        // Integer division rounds down: 32.9 MB free counts as 32, and -1 counts as 0, which is
        // unavailable.
        long chkSize = getExteranlMemoryAvailableSize() / UtilConst.MEGA_BYTE;
        return (chkSize >= UtilConst.THRESHOLD_CAPACITY_MB);
    }

    /**
     * 32MB以上空いているか調べる
     * 
     * @return true:あり false:なし
     */
    public static boolean isInternalMemoryAvailable() {
        long chkSize = getInternalMemoryAvailableSize() / UtilConst.MEGA_BYTE;
        return (chkSize >= UtilConst.THRESHOLD_CAPACITY_MB);
    }

    /**
     * ネットワーク環境を取得する
     * Android端末の通信状態を確認
     * 
     * @param Context context コンテキスト
     * 
     * @return boolean true[接続状態] false[未接続状態]
     */
    public static boolean getNetworkState(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True for any active network, even one not yet fully connected.
        return (cm.getActiveNetworkInfo() != null);
    }

    /**
     * GPSが有効か取得する
     * @param context
     * @return true:有効 false:無効
     */
    public static boolean getGpsService(final Context context) {

        // 現在の設定(位置情報プロバイダ)を取得する
        String curGpsStatus = android.provider.Settings.Secure
                .getString(context.getContentResolver(),
                        android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // Throws NullPointerException if the setting is absent; a match anywhere in the provider
        // list counts.
        if (curGpsStatus.indexOf("gps", 0) < 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * MockLocationサービスのステータス取得
     * 
     * @param context
     * @return true:定義済み false:未定義
     */
    public static boolean getMockGpsService(final Context context) {
        // 現在の設定(擬似ロケーション)を取得する
        String curGpsStatus = android.provider.Settings.Secure
                .getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ALLOW_MOCK_LOCATION);
        // The setting holds "1" when mock locations are allowed; an absent setting counts as not allowed.
        if ("1".equals(curGpsStatus)) {
            return true;
        }
        return false;
    }

    /**
     * 端末の向きを取得
     * orientationの値をそのまま使うと0から359までの1度刻みの値を取得できるため、90度ごとの値に丸める。
     * 
     * @param orientationInput int
     * @return int 0, 90, 180, 270のいずれか
     */
    public static int roundOrientation(final int orientationInput) {
        int orientation = orientationInput;
        int retVal = 0;

        // Java's % keeps the sign, so negative input stays negative and falls in the first branch
        // as 0.
        orientation = orientation % 360;
        // Boundaries go up: 45 maps to 90, 135 to 180, 225 to 270, and 315 to 0.
        if (orientation < 45) {
            // ０方向
            retVal = 0;
        } else if (orientation < (90 + 45)) {
            // 90 方向
            retVal = 90;
        } else if (orientation < (180 + 45)) {
            // 180 方向
            retVal = 180;
        } else if (orientation < (270 + 45)) {
            // 270 方向
            retVal = 270;
        } else {
            // 315-359 方向
            retVal = 0;
        }

        return retVal;
    }

    /**
     * 画面の向きを取得
     * 
     * @param context
     * @return int Configuration.ORIENTATION定数の値。
     */
    public static int getScreenOrientation(final Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.orientation;
    }

    /**
     * バイブレーション
     * @param context Context
     * @param time int
     */
    public static void vibration(final Context context, final int time) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // time is in milliseconds.
        v.vibrate(time);
    }

    /**
     * mを表示用の文字列に直す<BR>
     * ex. 100m -> 100m 1000m -> 1.0km
     * @param context Context
     * @param meter int
     * @return String
     */
    public static String getDistanceText(final Context context, final int meter) {
        String distance = null;
        if (meter < 1000) {
            distance = meter + context.getResources().getString(R.string.distance_unit_meter);
        } else {
            // Truncates to 100 m before dividing: 1,550 m gives 15, shown as 1.5 km, and 1,999 m
            // shows as 1.9 km.
            int km = meter / 100;
            float m = km / 10f;
            distance = m + context.getResources().getString(R.string.distance_unit_kilo_meter);
        }
        return distance;
    }

    /**
     * mを表示用の文字列に直す<BR>
     * 整数でしか返せない
     * ex. 100m -> 100m 1000m -> 1km
     * @param context Context
     * @param meter int
     * @return String
     */
    public static String getDistanceIntegerText(final Context context, final int meter) {
        String distance = null;
        if (meter < 1000) {
            distance = meter + context.getResources().getString(R.string.distance_unit_meter);
        } else {
            // Truncates: 1,999 m shows as 1 km.
            int km = meter / 1000;
            distance = (km + context.getResources().getString(R.string.distance_unit_kilo_meter));
        }
        return distance;
    }

    /**
     * 文字列から「\r」「\n」を削除する<BR>
     * 
     * @param str String
     * @return String
     */
    public static String removeLineCode(final String str) {
        if (str == null) {
            return "";
        }
        // null returns "" rather than null; replaceAll treats "\r" as a regex, which matches a
        // carriage return.
        return str.replaceAll("\r", "").replace("\n", "");
    }

}
