/*
 * Turns a task result code string into Android alert dialogs. showAlert and showRetryAlert look up
 * a title from string resources through getTitle, and a message through getMessage or
 * getRetryMessage, then hand them to DialogFactory, optionally with click listeners.
 * showAlertForTerms picks its own messages and chooses between a plain alert and DialogFactory's
 * fatal-error dialog. showNoSpotAlert builds a non-cancelable dialog directly. Comparisons are
 * written as literal.equals(result), so a null result never throws and falls into the catch-all
 * branch of each lookup. The class has no state and only a private constructor.
 */
package jp.co.jaltavik.bizar.walkar.task.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;

/**
 * Taskダイアログ
 */
public class TaskDialog {
    /**
     * コンストラクタ
     */
    private TaskDialog() {
    }

    /**
     * アラートを表示
     *
     * @param activity Activity
     * @param result   Task実行結果
     */
    public static void showAlert(Activity activity, String result) {
        // アラート表示
        String title = getTitle(activity, result);
        // Title and message are looked up separately from the same code. OUT_OF_RANGE_ERROR gets
        // both the out-of-range title and the out-of-range message, while an unknown code gets the
        // general title and the download-error message.
        String message = getMessage(activity, result);
        // The no-listener form of the dialog; the overload below differs only in passing a click
        // listener through.
        DialogFactory.showAlertDialog(activity, title, message);
    }

    /**
     * アラートを表示
     *
     * @param activity Activity
     * @param result   Task実行結果
     * @param listener リスナー
     */
    public static void showAlert(Activity activity, String result, DialogInterface.OnClickListener listener) {
        // アラート表示
        String title = getTitle(activity, result);
        String message = getMessage(activity, result);
        // The listener is handed to DialogFactory unchanged, so the caller supplies what happens
        // on the click.
        DialogFactory.showAlertDialog(activity, title, message, listener);
    }

    /**
     * リトライ確認アラートを表示
     *
     * @param activity        Activity
     * @param result          Task実行結果
     * @param listenerOk      OKリスナー
     * @param listenerCancel  キャンセルリスナー
     */
    public static void showRetryAlert(Activity activity, String result, DialogInterface.OnClickListener listenerOk, DialogInterface.OnClickListener listenerCancel) {
        // アラート表示
        String title = getTitle(activity, result);
        // Uses the retry message lookup instead of getMessage but the same title lookup, so the
        // title still follows the result code.
        String message = getRetryMessage(activity, result);
        // Both listeners go to DialogFactory's OK/cancel dialog; the caller supplies what retrying
        // or giving up does.
        DialogFactory.showOkCancelDialog(activity, title, message, listenerOk, listenerCancel);
    }

    /**
     * エラーアラートを表示（対象スポットなし）
     *
     * @param activity            アクティビティ
     * @param okButtonPushListner OKボタン押下時処理
     */
    public static void showNoSpotAlert(Activity activity, DialogInterface.OnClickListener okButtonPushListner) {
        // アラート表示
        String message = activity.getResources().getString(R.string.alert_dialog_message_no_spot_error);
        // This dialog is built directly rather than through DialogFactory. setCancelable(false)
        // keeps the back key or an outside touch from dismissing it, so the neutral OK button and
        // its listener are the way out.
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(message)
                .setNeutralButton(R.string.dialog_ok, okButtonPushListner)
                .show();
    }

    /**
     * Termsダウンロード時のアラートを表示
     *
     * @param activity Activity
     * @param result   Task実行結果
     */
    public static void showAlertForTerms(Activity activity, String result) {
        // メッセージ
        String message = null;

        // オフライン
        if ("OFFLINE_ERROR".equals(result)) {
            // Offline, timeout and download failures get terms-specific messages. Parse, capacity
            // and version errors reuse the general messages, and any other code, null included,
            // falls back to the general download-error message.
            message = activity.getResources().getString(R.string.alert_dialog_message_offline_terms);
        } else if ("TIMEOUT_ERROR".equals(result)) {
            // タイムアウト
            message = activity.getResources().getString(R.string.alert_dialog_message_timeout_error_terms);
        } else if ("DOWNLOAD_ERROR".equals(result)) {
            // ダウンロード失敗
            message = activity.getResources().getString(R.string.alert_dialog_message_download_error_terms);
        } else if ("PARSER_ERROR".equals(result)) {
            // パース失敗
            message = activity.getResources().getString(R.string.alert_dialog_message_parse_error);
        } else if ("CAPACITY_ERROR".equals(result)) {
            // 容量不足
            message = activity.getResources().getString(R.string.alert_dialog_message_few_capacity_not_dl);
        } else if ("APL_VERSION_ERROR".equals(result)) {
            // アプリバージョン不正
            message = activity.getResources().getString(R.string.alert_dialog_message_apl_version_error);
        } else {
            // その他
            message = activity.getResources().getString(R.string.alert_dialog_message_download_error);
        }

        // Only the three network codes get a plain alert. Every other code, including unknown
        // ones, goes through showFatalErrorAndFinish; for example, PARSER_ERROR shows the parse
        // message there.
        if ("OFFLINE_ERROR".equals(result)
                || "TIMEOUT_ERROR".equals(result)
                || "DOWNLOAD_ERROR".equals(result)) {
            // 通信エラーの場合はアラートのみ表示
            DialogFactory.showAlertDialog(activity,
                    activity.getResources().getString(R.string.alert_dialog_title), message);
        } else {
            // それ以外のエラーの場合はアラート表示後に終了
            DialogFactory.showFatalErrorAndFinish(activity,
                    activity.getResources().getString(R.string.alert_dialog_title), message);
        }
    }

    /**
     * タイトルを返す
     *
     * @param result Task実行結果
     */
    private static String getTitle(Activity activity, String result) {
        // タイトル
        String title = null;

        // 各エラーにより処理を行う
        if ("OFFLINE_ERROR".equals(result)) {
            // オフライン
            title = activity.getResources().getString(R.string.alert_dialog_title);
        } else if ("TIMEOUT_ERROR".equals(result)) {
            // タイムアウト
            title = activity.getResources().getString(R.string.alert_dialog_title);
        } else if ("DOWNLOAD_ERROR".equals(result)) {
            // ダウンロード失敗
            title = activity.getResources().getString(R.string.alert_dialog_title);
        } else if ("PARSER_ERROR".equals(result)) {
            // パース失敗
            title = activity.getResources().getString(R.string.alert_dialog_title);
        } else if ("CAPACITY_ERROR".equals(result)) {
            // 容量不足
            title = activity.getResources().getString(R.string.alert_dialog_title);
        } else if ("APL_VERSION_ERROR".equals(result)) {
            // アプリバージョン不正
            title = activity.getResources().getString(R.string.alert_dialog_title);
        } else if ("NO_DATA".equals(result)) {
            // 対象データなし
            title = activity.getResources().getString(R.string.alert_dialog_title);
        } else if ("OUT_OF_RANGE_ERROR".equals(result)) {
            // 範囲外
            title = activity.getResources().getString(R.string.alert_dialog_title_out_of_range);
        } else {
            // その他
            title = activity.getResources().getString(R.string.alert_dialog_title);
        }

        // Every code except OUT_OF_RANGE_ERROR resolves to the same general title, so the branches
        // differ only in that one case. A code that needs a new title needs its own branch before
        // the final else.
        return title;
    }

    /**
     * メッセージを返す
     *
     * @param result Task実行結果
     */
    private static String getMessage(Activity activity, String result) {
        // メッセージ
        String message = null;

        // 各エラーにより処理を行う
        if ("OFFLINE_ERROR".equals(result)) {
            // オフライン
            message = activity.getResources().getString(R.string.alert_dialog_message_offline);
        } else if ("TIMEOUT_ERROR".equals(result)) {
            // タイムアウト
            message = activity.getResources().getString(R.string.alert_dialog_message_timeout_error);
        } else if ("DOWNLOAD_ERROR".equals(result)) {
            // ダウンロード失敗
            message = activity.getResources().getString(R.string.alert_dialog_message_download_error);
        } else if ("PARSER_ERROR".equals(result)) {
            // パース失敗
            message = activity.getResources().getString(R.string.alert_dialog_message_parse_error);
        } else if ("CAPACITY_ERROR".equals(result)) {
            // 容量不足
            message = activity.getResources().getString(R.string.alert_dialog_message_few_capacity_not_dl);
        } else if ("APL_VERSION_ERROR".equals(result)) {
            // アプリバージョン不正
            message = activity.getResources().getString(R.string.alert_dialog_message_apl_version_error);
        } else if ("NO_DATA".equals(result)) {
            // 対象データなし
            message = activity.getResources().getString(R.string.alert_dialog_message_parse_error);
        } else if ("OUT_OF_RANGE_ERROR".equals(result)) {
            // 範囲外のスポット
            message = activity.getResources().getString(R.string.alert_dialog_message_out_of_range);
        } else {
            // その他
            message = activity.getResources().getString(R.string.alert_dialog_message_download_error);
        }

        // NO_DATA shares the parse-error message, and anything unmatched, null included, gets the
        // download-error message. Unlike showAlertForTerms, this lookup also handles NO_DATA and
        // OUT_OF_RANGE_ERROR.
        return message;
    }
    /**
     * リトライ用のメッセージを返す
     *
     * @param result Task実行結果
     */
    private static String getRetryMessage(Activity activity, String result) {
        // メッセージ
        String message = null;

        // 各エラーにより処理を行う
        if ("TIMEOUT_ERROR".equals(result)) {
            // タイムアウト
            message = activity.getResources().getString(R.string.alert_dialog_retry_message_timeout_error);
        } else {
            // その他
            message = activity.getResources().getString(R.string.alert_dialog_retry_message_timeout_error);
        }

        // Both branches read the same resource, so every result code, timeout or not, yields the
        // timeout retry message.
        return message;
    }
}
