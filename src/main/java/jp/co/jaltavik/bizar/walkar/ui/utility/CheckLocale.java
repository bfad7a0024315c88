/*
 * Compares the language resource the device's current locale resolves to against the language last
 * stored in preferences. Storing the device language with setAppLanguage makes changedLanguage
 * report no change until the locale resolves R.string.lang differently.
 */
package jp.co.jaltavik.bizar.walkar.ui.utility;

import android.content.Context;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class CheckLocale {
	private final static String PREFERENCE_KEY_LANGUAGE = "language";

	// ローカルの言語設定
	public static String getDeviceLanguage(Context context) {
		// The value comes from the app's own string resource, so it follows whichever
		// locale-qualified resource set Android picks, not the raw system locale code.
		String language = context.getResources().getString(R.string.lang);
		return language;
	}

	public static void setAppLanguage(Context context, String lang) {
		Util.setPreferences(context, PREFERENCE_KEY_LANGUAGE, lang);
	}

	// アプリ内アイテムリストの言語設定
	public static String getCurrentAppLanguage(Context context) {
		// Returns the empty default when nothing has been stored yet.
		String app_language = Util.getPreferences(context, PREFERENCE_KEY_LANGUAGE, "");

		return app_language;
	}

	// アイテムリストの言語
	// ローカルの言語とアイテムの言語が違ったら「変わった」判定
	public static boolean changedLanguage(Context context) {
		// Any mismatch counts as a change, including before the first setAppLanguage call.
		if (!getDeviceLanguage(context).equals(getCurrentAppLanguage(context))) {
			return true;
		}
		return false;
	}
}
