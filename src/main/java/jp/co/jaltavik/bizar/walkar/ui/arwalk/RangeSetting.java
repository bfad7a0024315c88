package jp.co.jaltavik.bizar.walkar.ui.arwalk;

import android.content.Context;

import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * 環境設定クラス.
 */
public class RangeSetting {
    
    /**
     * 範囲: 50km.
     */
    public static final int RADER_RANGE_50000 = 50000;
    
    /**
     * 範囲: 10km.
     */
    public static final int RADER_RANGE_10000 = 10000;

    /**
     * 範囲: 3km.
     */
    public static final int RADER_RANGE_3000 = 3000;
    
    /**
     * 範囲: 1km.
     */
    public static final int RADER_RANGE_1000 = 1000;
    
    /**
     * 範囲: 500m.
     */
    public static final int RADER_RANGE_500 = 500;
    
    /**
     * 範囲のデフォルト値.
     */
    public static final int RADER_RANGE_DEFAULT = RADER_RANGE_3000;
    
    /**
     * 範囲リスト.
     */
    public static final int[] RADER_RANGE_LIST = {
        RADER_RANGE_500, RADER_RANGE_1000, RADER_RANGE_3000, RADER_RANGE_10000, RADER_RANGE_50000
    };
    
    /**
     * 設定データの保存キー(半径、レーダー）.
     */
    public static final String PREFERENCE_KEY_RADER_RANGE = "rader_range";
    
    /**
     * レーダの範囲設定を取得する（番号）.
     * 
     * @param context コンテキスト
     * @return 範囲リストの番号（該当なしの場合は-1）
     */
    public static int getRaderRangeToIndex(Context context) {
        
        // The stored value is compared exactly, so any radius not in RADER_RANGE_LIST, such as one
        // saved by setRaderRange with an arbitrary number, yields -1.
        int range = getRaderRange(context);
        
        int result = -1;
        
        // The list is ordered from smallest to largest radius, so the index grows with the range:
        // 3000 gives 2.
        for (int i = 0; i < RADER_RANGE_LIST.length; i++) {
            if (RADER_RANGE_LIST[i] == range) {
                result = i;
                break;
            }
        }

        return result;
    }
    
    /**
     * レーダの範囲設定を取得する.
     * @param context コンテキスト
     * @return 範囲
     */
    public static int getRaderRange(Context context) {
        return Util.getPreferences(context, PREFERENCE_KEY_RADER_RANGE, RADER_RANGE_DEFAULT);
    }
    
    /**
     * レーダの範囲を設定する.
     * @param context コンテキスト
     * @param range 範囲
     */
    public static void setRaderRange(Context context, int range) {
        // No check against RADER_RANGE_LIST is made here; callers that later use
        // getRaderRangeToIndex must pass one of the listed values.
        Util.setPreferences(context, PREFERENCE_KEY_RADER_RANGE, range);
    }
    
    /**
     * 周辺スポットの範囲設定を取得する.
     * @param context コンテキスト
     * @return 範囲
     */
    public static int getSpotRange(Context context) {
        // Spots are loaded from twice the radar radius, for example 6000 m for the 3000 m default.
        return Util.getPreferences(context, PREFERENCE_KEY_RADER_RANGE, RADER_RANGE_DEFAULT) * 2;
    }
    
    /**
     * スポットデータの更新距離を取得する.
     * @param context コンテキスト
     * @return 範囲
     */
    public static int getSpotUpdateDistance(Context context) {
        // The update distance equals the radar radius, so with the default the spot data is
        // refreshed after 3000 m of movement.
        return Util.getPreferences(context, PREFERENCE_KEY_RADER_RANGE, RADER_RANGE_DEFAULT);
    }
    
    /**
     * AirTag描画の距離をメートルで取得する.(レベル1 近)
     * @param context コンテキスト
     * @return 距離
     */
    public static int getDrawingAirTagNearDistance(Context context) {
        // Half the radar radius, rounded: 1500 m for 3000 m, 250 m for 500 m.
        return Math.round(Util.getPreferences(context, PREFERENCE_KEY_RADER_RANGE, RADER_RANGE_DEFAULT) * 0.5F);
    }
    
    /**
     * AirTag描画の距離をメートルで取得する.(レベル2 中)
     * @param context コンテキスト
     * @return 距離
     */
    public static int getDrawingAirTagMiddleDistance(Context context) {
        // Three quarters of the radar radius, rounded: 2250 m for 3000 m, 375 m for 500 m.
        return Math.round(Util.getPreferences(context, PREFERENCE_KEY_RADER_RANGE, RADER_RANGE_DEFAULT) * 0.75F);
    }
    
    /**
     * AirTag描画の距離をメートルで取得する.(レベル3 遠)
     * @param context コンテキスト
     * @return 距離
     */
    public static int getDrawingAirTagFarDistance(Context context) {
        // The far level equals the full radar radius, so near < middle < far holds for every
        // positive radius.
        return     Util.getPreferences(context, PREFERENCE_KEY_RADER_RANGE, RADER_RANGE_DEFAULT);
    }
}
