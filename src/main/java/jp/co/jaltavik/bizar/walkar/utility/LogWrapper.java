package jp.co.jaltavik.bizar.walkar.utility;

import android.util.Log;

/**
 * ログ出力ラッパークラス
 * 
 */
public final class LogWrapper {

    /**
     * ログ出力の有無を決定するフラグ
     * trueならログを出す! falseなら出さない!
     */
    private static boolean log_flag = true;

    /**
     * ログ出力をするかどうか決める
     * 
     * @param on
     */
    public static void set(boolean on) {
        // Affects only the verbose, debug and info methods; warn and error always reach Log
        // regardless of this flag.
        log_flag = on;
    }

     /**
     * ログ出力をするかどうか決める
     * 
     * @param on
     */
     public static void set(String on) {
         // Case is ignored, so "TRUE" or "Off" match; a null argument throws NullPointerException.
         if (on.equalsIgnoreCase("true")) {
             log_flag = true;
         } else if (on.equalsIgnoreCase("false")) {
             log_flag = false;
         } else if (on.equalsIgnoreCase("on")) {
             log_flag = true;
         } else if (on.equalsIgnoreCase("off")) {
             log_flag = false;
         } else {
             // Any unrecognised string turns logging on, not off.
             log_flag = true;
         }
     }

     /**
     * ログ出力をするかどうか決める
     * 
     * @param on
     */
     public static void set(int on) {
         // Only 0 disables logging; every other value, including negatives, enables it.
         if (on == 1) {
             log_flag = true;
         } else if (on == 0) {
             log_flag = false;
         } else {
             log_flag = true;
         }
     }

    /**
     * LEVEL:<VERBOSE>log function
     * 
     * @param tag String
     * @param msg String
     * @return int
     */
    public static int v(final String tag, final String msg) {
        // When the flag is off, nothing is written and 0 is returned instead of the byte count
        // from Log.
        if (log_flag) {
            return Log.v(tag, msg);
        }
        return 0;
    }

    /**
     * LEVEL:<VERBOSE>log function
     * 
     * @param tag String
     * @param msg String
     * @param tr Throwable
     * @return int
     */
    public static int v(final String tag, final String msg, final Throwable tr) {
        if (log_flag) {
            return Log.v(tag, msg, tr);
        }
        return 0;
    }

    /**
     * LEVEL:<DEBUG>log function
     * 
     * @param tag String
     * @param msg String
     * @return int
     */
    public static int d(final String tag, final String msg) {
        if (log_flag) {
            return Log.d(tag, msg);

        }
        return 0;
    }

    /**
     * LEVEL:<DEBUG>log function
     * 
     * @param tag String
     * @param msg String
     * @param tr Throwable
     * @return int
     */
    public static int d(final String tag, final String msg, final Throwable tr) {
        if (log_flag) {
            return Log.d(tag, msg, tr);
        }
        return 0;
    }

    /**
     * LEVEL:<INFO>log function
     * 
     * @param tag String
     * @param msg String
     * @return int
     */
    public static int i(final String tag, final String msg) {
        if (log_flag) {
            return Log.i(tag, msg);
        }
        return 0;
    }

    /**
     * LEVEL:<INFO>log function
     * 
     * @param tag String
     * @param msg String
     * @param tr Throwable
     * @return int
     */
    public static int i(final String tag, final String msg, final Throwable tr) {
        if (log_flag) {
            return Log.i(tag, msg, tr);
        }
        return 0;
    }

    /**
     * LEVEL:<WARN>log function
     * 
     * @param tag String
     * @param msg String
     * @return int
     */
    public static int w(final String tag, final String msg) {
        // Not gated by the flag: warnings are written even after set(false).
        return Log.w(tag, msg);
    }

    /**
     * LEVEL:<WARN>log function
     * 
     * @param tag String
     * @param msg String
     * @param tr Throwable
     * @return int
     */
    public static int w(final String tag, final String msg, final Throwable tr) {
        return Log.w(tag, msg, tr);
    }

    /**
     * LEVEL:<WARN>log function
     * 
     * @param tag String
     * @param tr Throwable
     * @return int
     */
    public static int w(final String tag, final Throwable tr) {
        return Log.w(tag, tr);
    }

    /**
     * LEVEL:<ERROR>log function
     * 
     * @param tag String
     * @param msg String
     * @return int
     */
    public static int e(final String tag, final String msg) {
        // Not gated by the flag: errors are written even after set(false).
        return Log.e(tag, msg);
    }

    /**
     * LEVEL:<ERROR>log function
     * 
     * @param tag String
     * @param msg String
     * @param tr Throwable
     * @return int
     */
    public static int e(final String tag, final String msg, final Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    /**
     * スタックインフォをStringに変換して返す
     * 
     * @param tr Throwable
     * @return String
     */
    public static String getStackTraceString(final Throwable tr) {
        return Log.getStackTraceString(tr);
    }

}
