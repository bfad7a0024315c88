/*
 * Static helpers that build Android dialogs for the app's screens. Most helpers use
 * AlertDialog.Builder with setCancelable(false), so the buttons or a custom key listener are the
 * only ways to close them. Alert variants close on the back or search key and consume every key;
 * progress dialogs consume every key and must be dismissed by the caller. showErrorAndFinish maps
 * an error code to a title and message before a dialog whose OK finishes the activity. The
 * language-change and GPS-off dialogs return to TopActivity with the back stack cleared, passing
 * an "exit" extra that tells it whether to quit.
 */
package jp.co.jaltavik.bizar.walkar.ui.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

public class DialogFactory {

	private final static String TAG = "DialogFactory";

	/**
	 * Codes accepted by showErrorAndFinish; ERROR_MOCK_GPS has no case of its own there and takes
	 * the default branch.
	 */
	public final static int ERROR_MARKER = 100;
	public final static int ERROR_ITEM = 101;
	public final static int ERROR_CAMERA = 102;
	public final static int ERROR_INTENT = 103;
	public final static int ERROR_GPS = 104;
	public final static int ERROR_MOCK_GPS = 105;

	// OKボタンのみのダイアログ
	public static void showAlertDialog(Activity activity, String title, String message) {
		// A null neutral listener means OK only dismisses the dialog.
		createDialog(activity, android.R.drawable.ic_dialog_alert, title, message, null).show();
	}

	/**
	 * Returns the dialog without showing it, so the caller decides when to call show().
	 */
	public static Dialog createAlertDialog(Activity activity, String title, String message) {
		return new AlertDialog.Builder(activity)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(title)
		.setMessage(message)
		.setNeutralButton(R.string.dialog_ok, null)
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Back and search dismiss the dialog without invoking any button listener; every other
            // key is swallowed too, because true is returned for all keys.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:  // バックキーで閉じる
                	dialog.dismiss();
                    break;
                case KeyEvent.KEYCODE_SEARCH:  // 検索キーで閉じる
                	dialog.dismiss();
                    break;
               }
               return true;  // キーイベントを消費するためtrueを返す
            }
       }).create();

	}

	public static void showAlertDialog(Activity activity, String title, String message,
			OnClickListener neutralListener) {
		// The caller's listener runs when OK is pressed; closing with back or search skips it.
		createDialog(activity, android.R.drawable.ic_dialog_alert, title, message, neutralListener)
		.show();
	}

	public static void showInfomationDialog(Activity activity, String title, String message) {
		createDialog(activity, android.R.drawable.ic_dialog_info, title, message, null).show();
	}

	/**
	 * The icon resource id is passed straight to the builder, which is how the alert and info
	 * variants differ.
	 */
	public static Dialog createDialog(Activity activity, int iconid, String title, String message,
			OnClickListener neutralListener) {
		return new AlertDialog.Builder(activity)
		.setCancelable(false)
		.setIcon(iconid)
		.setTitle(title)
		.setMessage(message)
		.setNeutralButton(R.string.dialog_ok, neutralListener)
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Same key handling as createAlertDialog: back and search dismiss, every key is
            // consumed.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:  // バックキーで閉じる
                	dialog.dismiss();
                    break;
                case KeyEvent.KEYCODE_SEARCH:  // 検索キーで閉じる
                	dialog.dismiss();
                    break;
               }
               return true;  // キーイベントを消費するためtrueを返す
            }
       }).show();
	}

	// プログレスダイアログ 通常スタイル
	public static ProgressDialog getProgressDialog(Context cont) {
		// Spinner style with the short loading message.
		return createProgressDialog(cont,  ProgressDialog.STYLE_SPINNER);
	}


	// プログレスダイアログ 通常スタイル（文言長いほう）
	public static ProgressDialog getProgressDialogLongMessage(Context cont) {
		// Spinner style with the longer loading message resource.
		return createProgressDialogLongMessage(cont,
				ProgressDialog.STYLE_SPINNER);
	}

	// プログレスダイアログ 横に伸びていくりタイプ
	public static ProgressDialog getHorizonalProgressDialog(Context cont) {
		// Horizontal bar style; the caller has to feed it progress values for the bar to move.
		return createProgressDialog(cont,  ProgressDialog.STYLE_HORIZONTAL);
	}

	/**
	 * Non-cancelable and key-consuming, so neither touch outside nor the back key can close it;
	 * whoever shows it must call dismiss().
	 */
	private static  ProgressDialog createProgressDialog(Context cont, int type) {

		ProgressDialog prog_dialog = new ProgressDialog(cont);
		prog_dialog.setTitle(cont.getResources().getString(R.string.loading_dialog_title));
		prog_dialog.setMessage(cont.getResources().getString(R.string.loading_dialog_message));
		prog_dialog.setIndeterminate(false);
		prog_dialog.setProgressStyle(type);
		prog_dialog.setCancelable(false);
		// Returning true for every key keeps the back key from reaching the activity while
		// loading.
		prog_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				default:  // キー処理無し
					break;
				}
				return true;  // 無処理だが遷移させない為にtrueを返す

			}
		});
		return prog_dialog;

	}


	// 長い文字出力バージョン
	private static  ProgressDialog createProgressDialogLongMessage(Context cont, int type) {

		// Identical to createProgressDialog except for the message resource; keep the two in step
		// when changing one.
		ProgressDialog prog_dialog = new ProgressDialog(cont);
		prog_dialog.setTitle(cont.getResources().getString(R.string.loading_dialog_title));
		prog_dialog.setMessage(cont.getResources().getString(R.string.loading_dialog_message_long));
		prog_dialog.setIndeterminate(false);
		prog_dialog.setProgressStyle(type);
		prog_dialog.setCancelable(false);
		prog_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				default:  // キー処理無し
					break;
				}
				return true;  // 無処理だが遷移させない為にtrueを返す

			}
		});
		return prog_dialog;

	}


	// 新規プログレスダイアログ カスタムスタイル
	public static Dialog getCaptureProgressDialog(Context cont) {

		// A plain Dialog rather than a ProgressDialog, so its whole look comes from the
		// custom_progress layout.
		Dialog cap_prog_dialog = new Dialog(cont);
		// Android requires requestWindowFeature before setContentView; calling it afterwards
		// throws.
		cap_prog_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		cap_prog_dialog.setContentView(R.layout.custom_progress);
		cap_prog_dialog.setCancelable(false);
		// Consumes all keys like the other progress dialogs, so the caller must dismiss it.
		cap_prog_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {

				default:  // キー処理無し
					break;
				}
				return true;  // 無処理だが遷移させない為にtrueを返す

			}
		});

		return cap_prog_dialog;

	}

	// OK,Cancelのダイアログ
	public static Dialog showOkCancelDialog(Activity activity, String title, String message,
			OnClickListener positiveListener, OnClickListener negativeListener) {
		// Shown immediately and returned so the caller can dismiss it later; with no key listener
		// and cancelable false, the back key does not close it.
		return new AlertDialog.Builder(activity)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.dialog_ok, positiveListener)
		.setNegativeButton(R.string.dialog_cancel, negativeListener)
		.show();
	}

	// OK,Cancelのダイアログ
	public static AlertDialog createOkCancelDialog(Activity activity, String title, String message,
			OnClickListener positiveListener, OnClickListener negativeListener) {
		// Same dialog as showOkCancelDialog but returned unshown.
		return new AlertDialog.Builder(activity)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.dialog_ok, positiveListener)
		.setNegativeButton(R.string.dialog_cancel, negativeListener)
		.create();
	}

	// サイトへのリンクのダイアログ
	public static Dialog showBrowser(Activity activity, String sitename, String url,
			OnClickListener positiveListener, OnClickListener negativeListener) {

		String message = activity.getResources()
				.getString(R.string.alert_dialog_message_out_website)
				+ "\n" + sitename + "\n" + url;

		// The positive listener is where the caller opens the browser; this method only asks.
		return showOkCancelDialog(activity,
				activity.getResources().getString(R.string.alert_dialog_title_out_website),
				message, positiveListener, negativeListener);

	}

	// 目的地設定のダイアログ
	public static AlertDialog createDestination(Activity activity, String spot_title,
			OnClickListener positiveListener, OnClickListener negativeListener) {

		String message = activity.getResources()
				.getString(R.string.alert_dialog_message_set_destination);
		// The resource is a format string with a placeholder for the spot title; an extra argument
		// with no matching placeholder is ignored by String.format.
		message = String.format(message, spot_title);

		// Returned unshown so the caller can show it at the right moment.
		AlertDialog select_dialog = createOkCancelDialog(activity,
				activity.getResources().getString(R.string.alert_dialog_title_set_destination),
				message, positiveListener, negativeListener);

		return select_dialog;

	}

	// 目的地解除のダイアログ
	public static AlertDialog createReleaseDestination(Activity activity, String spot_title,
			OnClickListener positiveListener, OnClickListener negativeListener) {

		String message = activity.getResources()
				.getString(R.string.alert_dialog_message_release_destination);
		// Same format-string scheme as createDestination, with the release text.
		message = String.format(message, spot_title);

		AlertDialog select_dialog = createOkCancelDialog(activity,
				activity.getResources().getString(R.string.alert_dialog_title_release_destination),
				message, positiveListener, negativeListener);

		return select_dialog;

	}

	// ナビゲーションを使用するかの確認ダイアログ
	public static Dialog showUseNavigation(Activity activity, String spot_title,
			OnClickListener positiveListener, OnClickListener negativeListener) {

		// Built by concatenation of a prefix resource, the spot title and a suffix resource rather
		// than by formatting.
		String message = activity.getResources()
				.getString(R.string.alert_dialog_message_set_navigation_pref) + spot_title
				+ activity.getResources()
						.getString(R.string.alert_dialog_message_set_navigation_post);

		return showOkCancelDialog(activity, activity.getResources()
				.getString(R.string.alert_dialog_title_set_navigation), message, positiveListener,
				negativeListener);

	}

	/**
	 * Has no title or icon; the course name is formatted into the message resource.
	 */
	public static void showStampError(Activity activity, String course,
			OnClickListener neutralListener) {

		String message = activity.getResources()
				.getString(R.string.alert_dialog_message_stamp_error);
		message = String.format(message, course);

		// OK runs neutralListener, but back or search only dismiss, so code that must run after
		// the error belongs in a dismiss listener, not only here.
		new AlertDialog.Builder(activity)
		.setCancelable(false)
		.setMessage(message)
		.setNeutralButton(R.string.dialog_ok, neutralListener)
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:  // バックキーで閉じる
                	dialog.dismiss();
                    break;
                case KeyEvent.KEYCODE_SEARCH:  // 検索キーで閉じる
                	dialog.dismiss();
                    break;
               }
               return true;  // キーイベントを消費するためtrueを返す
            }
       }).show();

	}

	// スタンプラリーエントリーのダイアログ
	public static AlertDialog createStamprallyEntry(Activity activity, String spot_title,
			OnClickListener positiveListener, OnClickListener negativeListener) {

		// The spot title goes on its own first line, above the entry prompt.
		String message = spot_title + "\n"
				+ activity.getResources().getString(R.string.alert_dialog_message_stamp_entry);

		AlertDialog create_dialog = createOkCancelDialog(
				activity,
				activity.getResources().getString(R.string.alert_dialog_title_stamp_entry), message,
				positiveListener, negativeListener);

		return create_dialog;

	}

	// エラーダイアログをOKで終了
	public static void showErrorAndFinish(Activity acticity, int error_type) {

		// Each switch branch assigns both, so neither is null when passed on.
		String title = null;
		String message = null;

		// Marker, item and intent errors share the generic contents-error text; camera and GPS get
		// their own messages.
		switch (error_type) {

		case ERROR_MARKER:
			LogWrapper.d(TAG, "error marker");
			title = acticity.getResources().getString(R.string.alert_dialog_title);
			message = acticity.getResources().getString(
					R.string.alert_dialog_message_contents_error);
			break;

		case ERROR_ITEM:
			LogWrapper.d(TAG, "error Item");
			title = acticity.getResources().getString(R.string.alert_dialog_title);
			message = acticity.getResources().getString(
					R.string.alert_dialog_message_contents_error);
			break;

		case ERROR_CAMERA:
			LogWrapper.d(TAG, "error Camara");
			title = acticity.getResources().getString(R.string.alert_dialog_title_camera_error);
			message = acticity.getResources().getString(
					R.string.alert_dialog_message_cannot_connect_camera);
			break;

		case ERROR_INTENT:
			LogWrapper.d(TAG, "Intent Null Error");
			title = acticity.getResources().getString(R.string.alert_dialog_title);
			message = acticity.getResources().getString(
					R.string.alert_dialog_message_contents_error);
			break;

		case ERROR_GPS:
			LogWrapper.d(TAG, "error GPS");
			title = acticity.getResources().getString(R.string.alert_dialog_title);
			message = acticity.getResources().getString(
					R.string.alert_dialog_message_cannot_on_gps);
			break;

		// Catches ERROR_MOCK_GPS and any unknown code, showing the generic contents error.
		default:
			LogWrapper.d(TAG, "error default");
			title = acticity.getResources().getString(R.string.alert_dialog_title);
			message = acticity.getResources().getString(
					R.string.alert_dialog_message_contents_error);
		}

		// The logs above only record which branch ran; the user always gets a dialog that finishes
		// the activity.
		showFatalErrorAndFinish(acticity, title, message);

	}

	/**
	 * The activity is finished only from the OK button; the dialog is not cancelable and has no
	 * key listener, so back leaves it open.
	 */
	public static void showFatalErrorAndFinish(final Activity activity, String title,
			String message) {
		// The activity parameter is final so this anonymous listener can capture it.
		OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		};
		new AlertDialog.Builder(activity)
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(title)
		.setMessage(message)
		.setNeutralButton(R.string.dialog_ok, buttonListener).show();
	}

	// 言語が変更になった場合のダイアログ
	public static void showChangeLangageAndAppFinish(final Activity activity) {
		OnClickListener buttonListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing TopActivity in
				// the task before delivering this intent.
				Intent intent = new Intent(activity, TopActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  // スタックのクリア
				// true asks TopActivity to close the app so it restarts under the new language.
				intent.putExtra("exit", true);// 言語変更でアプリを落とす指示
				activity.startActivity(intent);
				// Finishing after startActivity drops this screen as well, even if it was not
				// above TopActivity.
				activity.finish();

			}
		};
		new AlertDialog.Builder(activity).setCancelable(false)
				.setMessage(R.string.alert_dialog_message_change_langage)
				.setNeutralButton(R.string.dialog_ok, buttonListener).show();
	}

	// GPS状態がOFFのダイアログ
	public static void showGpsOffAndGotoTop(final Activity activity) {
		OnClickListener buttonListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(activity, TopActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  // スタックのクリア
				// false returns to the top screen without quitting.
				intent.putExtra("exit", false);
				activity.startActivity(intent);
				activity.finish();

			}
		};
		// Not cancelable, so pressing OK is the only way out and always leads to TopActivity.
		new AlertDialog.Builder(activity).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.alert_dialog_title)
				.setMessage(R.string.alert_dialog_message_cannot_on_gps)
				.setNeutralButton(R.string.dialog_ok, buttonListener).show();
	}
}
