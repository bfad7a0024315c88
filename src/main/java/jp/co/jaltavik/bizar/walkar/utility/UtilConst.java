/*
 * Shared constants for the utility classes: the SharedPreferences file name and keys, storage
 * directory names, size limits, date formats and data-source codes. Util opens every preference
 * through PREFERENCE_NAME, and strToDate tries DATE_FORMAT_HYPHEN first and then DATE_FORMAT. The
 * free-space checks divide free bytes by MEGA_BYTE (1048576) with integer division and compare the
 * result to THRESHOLD_CAPACITY_MB. For example, 33554431 free bytes give 31, which fails the 32 MB
 * check, while 33554432 bytes give exactly 32 and pass it.
 */
package jp.co.jaltavik.bizar.walkar.utility;

/**
 * Holds only static final values. Changing a key or PREFERENCE_NAME changes where values are
 * stored, so values saved under the old name are no longer found.
 */
public class UtilConst {

	/**
	 * SharedPreferencesの名前
	 */
	public static final String PREFERENCE_NAME = "pref";

	/**
	 * SharedPreferencesのキー：ビルボード画像
	 */
	public static final String PREFERENCE_KEY_BILLBOARD_IMAGE = "key_billboard_image_";

    /**
     * SharedPreferencesのキー：ビルボードサウンド
     */
    public static final String PREFERENCE_KEY_BILLBOARD_SOUND = "key_billboard_sound";

    /**
     * SharedPreferencesのキー：チュートリアル
     */
    public static final String PREFERENCE_KEY_TUTORIAL = "key_tutorial";

	/**
	 * SharedPreferencesのキー：利用規約
	 */
	public static final String PREFERENCE_KEY_TERM = "key_term";

	/**
	 * SharedPreferencesのキー：1枚目画像
	 */
	public static final String PREFERENCE_KEY_PIC1_IMAGE = "key_pic1_image";

	/**
	 * SharedPreferencesのキー：前回の緯度
	 */
	public static final String PREFERENCE_KEY_PREVIOUS_LATITUDE = "key_prev_lat";

	/**
	 * SharedPreferencesのキー：前回の経度
	 */
	public static final String PREFERENCE_KEY_PREVIOUS_LONGITUDE = "key_prev_long";

	/**
	 * 区切り文字
	 */
	public static final String SPLITTER = ":";

	/**
	 * DIR名 ディレクトリ名
	 */
	public static final String DIR_CONTENTS = "contents";

    /**
     * DIR名 ディレクトリ名
     */
    public static final String DIR_COURSE = "course";

	/**
	 * DIR名 ディレクトリ名
	 */
	public static final String DIR_CATEGORY = "category";

	/**
	 * DIR名 oldディレクトリ名
	 */
	public static final String DIR_SPOT_OLD = "old";

	/**
	 * DIR名 ディレクトリ名
	 */
	public static final String DIR_SPOT = "spot";

	/**
	 * DIR名 ディレクトリ名
	 */
	public static final String DIR_PHOTOFRAME = "photoframe";

	/**
	 * DIR名 ディレクトリ名(フォトフレーム時のフレーム画像保存用)
	 */
	public static final String DIR_PHOTOFRAME_FRAME = "frame";

	/**
	 * DIR名 ディレクトリ名
	 */
	public static final String DIR_MARKER = "marker";


    /**
     * DIR名 ディレクトリ名
     */
    public static final String DIR_STAMP = "stamp";

	/**
	 * DIR名 ディレクトリ名
	 */
	public static final String DIR_TMP = "tmp";

	/**
	 * DIR名 ディレクトリ名
	 */
	public static final String DIR_ORG = "org";

    /**
     * DIR名 ディレクトリ名
     */
    public static final String DMY_ORG = "1";

	/**
	 * DIR名 ディレクトリ名
	 */
	public static final String DIR_CONTENTS_DATA = "data";

	/**
	 * DIR名 ディレクトリ名
	 */
	public static final String DIR_CONTENTS_INFO = "info";

	/**
	 * DIR名 ディレクトリ名
	 */
	public static final String DIR_GIFT = "gift";

	/**
	 * KEY このアプリ独自のkey
	 */
	public static final String KEY_PATH = "REPLACE_WITH_KEY";

    /**
     * 閾値:32MB
     */
    public static final int THRESHOLD_CAPACITY_MB = 32;


    /**
     * Mbyte
     */
    public static final long MEGA_BYTE = 1024L * 1024L;

    /**
     * kbyte
     */
    public static final long KILO_BYTE = 1024L;

    /**
     * 文字コード
     */
    public static final String UTF_8 = "UTF-8";

    /**
     * 日付フォーマット
     */
    public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

    /**
     * 日付フォーマット
     */
    public static final String DATE_FORMAT_HYPHEN = "yyyy-MM-dd HH:mm:ss";

    /**
     * URLプレフィックス
     */
    public static final String HTTP_URL_PREFIX = "http://";

    /**
     * preferences :初期化
     */
    public static final int PREFERENCE_INIT = 0;

    /**
     * preferences :起動済み
     */
    public static final int PREFERENCE_BOOTED = 1;

    /**
     * 外部データ読み込み時のディレクトリ検索順
     */
    /**
     * リソースディレクトリ
     */
    public static final int RESDATA = 0;

    /**
     * 内部データディレクトリ
     */
    public static final int INNERDATA = 1;

    /**
     * 外部データディレクトリ
     */
    public static final int OUTERRDATA = 2;



}
