package jp.co.jaltavik.bizar.walkar.kokontokyoar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
