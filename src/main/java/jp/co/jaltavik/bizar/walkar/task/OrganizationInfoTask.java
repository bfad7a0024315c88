/*
 * Downloads the active organization's details and background image as an Android AsyncTask and
 * passes a result code string to the listener. A progress dialog is shown on the UI thread while
 * doInBackground checks connectivity and calls processOnLine. processOnLine first refreshes the
 * search categories, then fetches and parses the organization XML and branches on the parser's
 * code. On a valid parse, processDownLoad removes the previous active organization's image files
 * and downloads the new background image through createDownLoadList, getData and
 * extractDownLoadFile. It then stores the record with the image's local path. The inherited
 * progressDialog is shared by onPreExecute, the download step and onPostExecute.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.OrganizationDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.org.OrganizationData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.org.OrganizationParser;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * 団体情報ファイルDLのタスク
 *
 */
public class OrganizationInfoTask extends DownLoadTask {

    private static final String TAG = "OrganizationInfoTask";

    private String org_id = "";

    /**
     * コンストラクタ
     *
     * @param activity
     * @param listener
     */
    public OrganizationInfoTask(final Activity activity
                              , final IAsyncTaskListener listener) {
        super(activity, listener);
    }

    @Override
    protected void onPreExecute() {
        // Created and shown on the UI thread before doInBackground starts; fileDownLoad later
        // hands this same dialog to getData, and onPostExecute dismisses it.
        progressDialog = DialogFactory.getProgressDialog(activity);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(final String... params) {

        // The code returned here goes unchanged to onPostExecute and then to the listener; the
        // params are not read.
        String rtn;

        // オンライン・オフライン判定
        if (Util.getNetworkState(activity)) {
            LogWrapper.d(TAG, "ONLine");
            rtn = processOnLine();
        } else {
            LogWrapper.d(TAG, "OFFLine");
            // エラーコードを取得
            rtn = "OFFLINE_ERROR";
        }

        return rtn;
    }

    @Override
    protected void onPostExecute(final String result) {
        LogWrapper.d(TAG, "result:" + result);

        // Dialog.dismiss can throw IllegalArgumentException when its window is no longer attached,
        // for example after the activity has gone; catching it lets the listener still receive the
        // result.
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            LogWrapper.e(TAG, e.toString());
        }
        if (listener != null) {
            listener.onFinishedTask(result);
        }
    }

    /**
     * 団体情報を取得する団体のID設定
     *
     * @param orgId 団体ID
     */
    public void setOrganizationId(final String orgId) {
        // A null id is ignored, so org_id keeps its previous value, which starts as the empty
        // string.
        if (orgId != null) {
            org_id = orgId;
        }
    }

    /**
     * オンライン処理
     *
     * @return 処理結果
     */
    @Override
    protected String processOnLine() {

        String result = null;

        // 検索カテゴリ情報をDLしてXMLパース
        result = getSearchCategory(false);
        // Any code other than SUCCESS from getSearchCategory ends processing before the
        // organization XML is requested, so the listener sees the category step's own code.
        if (!result.equals("SUCCESS")) {
            // 検索カテゴリーの取得に失敗 エラーコードを返して終了
            return result;
        }

        String url = TaskRequestUrlFactory.createOrgInfoApiUrl(activity);

        // XMLのダウンロード確認
        InputStream is = getXml(url);
        // A null stream means the XML could not be fetched; there is nothing to close, so this
        // returns before the try block.
        if (is == null) {
            return "DOWNLOAD_ERROR";
        }

        try {
            OrganizationParser parser = new OrganizationParser(activity, is);

            // Any parser code not matched below is returned unchanged as the task result.
            result = parser.getErrorCode();
            if (result.equals("SUCCESS_PARSE")) {
                // validate must return 0; any non-zero value becomes PARSER_ERROR and nothing is
                // downloaded or stored.
                if (parser.validate() == 0) {
                    result = processDownLoad(parser.getParseValue(), 0);
                } else {
                    result = "PARSER_ERROR";
                }
            } else if (result.equals("NO_DATA")) {
                // On NO_DATA the active organization id is read, then cleared, and its internal
                // image files are deleted; the task still reports SUCCESS.
                EnvironmentDataHelper environment = new EnvironmentDataHelper();
                String orgId = environment.getActiveOrganizationId();
                environment.setActiveOrganizationId(null);

                FileDeleter deleter = new FileDeleter(activity, orgId, BaseFileController.FILE_TYPE_ORG_IMAGE, BaseFileController.SAVE_TO_INTERNAL);
                deleter.deleteFile();

                result = "SUCCESS";

            } else if (result.equals("NG_GROUP_ID")) {

                // NG_GROUP_ID refreshes the organization list and retries the whole online process
                // once, recursively.
                result = getOrgList();
                // The list refresh must succeed before the retry; otherwise getOrgList's own code
                // is returned.
                if (result.equals("SUCCESS")) {
                    result = processOnLine();
                }
            }
        } finally {
            // The stream is closed on every path, including the retry and any exception from the
            // parser; a failed close is only logged and does not change the result.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogWrapper.w(TAG, e);
                }
            }
        }

        return result;
    }

    /**
     * パースしたパラメータを元にファイルをDLする
     *
     * @param organization 団体情報を含むCL
     * @param get_from 通信元
     * @return 結果
     */
    private String processDownLoad(final OrganizationData organization, final int get_from) {

        String result = null;

        // SDカード使用可能チェック
        OrganizationDataHelper helper = new OrganizationDataHelper();
        // Both storages are checked before any file is deleted, so CAPACITY_ERROR leaves the
        // previous organization's files in place.
        if (!Util.isExteranlMemoryAvailable() || !Util.isInternalMemoryAvailable()) {
            return "CAPACITY_ERROR";
        }

        EnvironmentDataHelper environment = new EnvironmentDataHelper();
        String orgId = environment.getActiveOrganizationId();
        // Files of the previously active organization are removed from both external and internal
        // storage before the new image is fetched.
        if (orgId != null) {
            // 前回アクティブだった団体があるので、不要ファイルの削除
            deleteOldFile(orgId);
        }

        // ファイルダウンロード処理
        result = fileDownLoad(organization, get_from);
        // Any failure from fileDownLoad is reported as DOWNLOAD_ERROR, and setDetail is skipped.
        if (!result.equals("SUCCESS")) {
            return "DOWNLOAD_ERROR";
        }

        // 取得したパラメータをセット
        helper.setDetail(organization);

        // メモリ容量を足りているかの判定
        result = !Util.isInternalMemoryAvailable() ? "CAPACITY_ERROR" : "SUCCESS";

        // Internal storage is checked again after the download, so a download that fills it gives
        // CAPACITY_ERROR even though setDetail has already run.
        return result;
    }

    /**
     * 前回アクティブだった団体の不要ファイルを削除する
     *
     * @param orgId 団体ID
     */
    private void deleteOldFile(final String orgId) {

        FileDeleter deleter;

        // Same file type under two locations: external first, then internal.
        deleter = new FileDeleter(activity, orgId, BaseFileController.FILE_TYPE_ORG_IMAGE, BaseFileController.SAVE_TO_EXTERNAL);
        deleter.deleteFile();

        deleter = new FileDeleter(activity, orgId, BaseFileController.FILE_TYPE_ORG_IMAGE, BaseFileController.SAVE_TO_INTERNAL);
        deleter.deleteFile();

    }

    /**
     * ファイルDL
     *
     * @param organization 団体情報の含むCl
     * @param get_from 通信元
     * @return 結果
     */
    private String fileDownLoad(final OrganizationData organization, final int get_from) {

        // ダウンロードリストの作成、ひとつのファイルなのでmax値のセットは行わない。
        ArrayList<FileDownloader> downloader_list = createDownLoadList(activity, organization, get_from);

        // ファイルダウンロード処理
        getData(downloader_list, progressDialog);

        // ダウンロードしたファイルをCLにセット
        return extractDownLoadFile(activity, organization, downloader_list).equals("SUCCESS") ? "SUCCESS"
                                                                                              : "DOWNLOAD_ERROR";
    }

    /**
     * 団体IDを元にファイルを削除する
     *
     * @param orgId 団体ID
     */
    private void deleteOrganization(final String orgId) {
        // 引数チェック
        if (orgId == null) {
            // With a null id nothing is deleted; only a warning is logged.
            LogWrapper.w(TAG, "orgId is null.");
            return;
        }

        EnvironmentDataHelper environment = new EnvironmentDataHelper();
        OrganizationDataHelper helper = new OrganizationDataHelper();

        // データベースから団体情報を取得
        OrganizationData dbData = helper.getDetail(orgId);

        // ファイルの削除
        FileDeleter deleter = new FileDeleter(activity, orgId, BaseFileController.FILE_TYPE_ORG_IMAGE, BaseFileController.SAVE_TO_INTERNAL);
        // The image files and the table row are removed before dbData is checked, so they are
        // deleted even when no stored detail was found.
        deleter.deleteFile();

        // テーブルの削除
        helper.delete(orgId);

        if (dbData == null) {
            // dbから取得した団体データがnull
            LogWrapper.w(TAG, "dbData is null.");
            return;
        } else if (orgId.equals(dbData.org_id)) {
            // 削除対象の団体とAR起動団体が同じ場合、AR起動団体の情報を削除
            environment.removeActiveOrganizationId();
        }
    }

    /**
     * ダウンロードするファイルのリストを作成する
     *
     * @param context コンテキスト
     * @param organization DL対象のファイルの含まれるCL
     * @param get_from 通信元
     * @return ダウンロードリスト
     */
    private ArrayList<FileDownloader> createDownLoadList(final Context context, final OrganizationData organization,
                    final int get_from) {
        ArrayList<FileDownloader> list = null;

        // A null organization gives a null list, which extractDownLoadFile then turns into
        // DOWNLOAD_ERROR.
        if (organization == null) {
            LogWrapper.d(TAG, "null");
        } else {
            // Holds exactly one downloader, for back_image saved internally under org_id;
            // extractDownLoadFile relies on that single entry at index 0.
            list = new ArrayList<FileDownloader>();

            // 団体の背景画像ファイルをDL
            list.add(new FileDownloader(context, null, organization.org_id, organization.back_image,
                                        0, BaseFileController.FILE_TYPE_ORG_IMAGE, get_from,
                                        BaseFileController.SAVE_TO_INTERNAL, false));
        }

        return list;
    }

    /**
     * ダウンロードしたファイルをCLにセットする
     *
     * @param context コンテキスト
     * @param organization ダウンロード対象のファイルを含むCL
     * @param downloader_list ダウンローダーのリスト
     * @return 結果
     */
    private String extractDownLoadFile(final Context context, final OrganizationData organization,
                    final ArrayList<FileDownloader> downloader_list) {

        String result = null;

        // Anything but exactly one downloader is an error; for example, a null list or a list of
        // size 2 both give DOWNLOAD_ERROR.
        if (organization == null || downloader_list == null) {
            result = "DOWNLOAD_ERROR";
        } else if (downloader_list.size() != 1) {
            result = "DOWNLOAD_ERROR";
        } else {
            // An empty save path is how a failed download shows up here.
            if (downloader_list.get(0).getSavePath().equals("")) {
                LogWrapper.d(TAG, "dl error");
                result = "DOWNLOAD_ERROR";
            } else {
                // 背景画像ファイルのセット
                organization.back_image = downloader_list.get(0).getSavePath();
                // back_image now holds the local save path instead of the name from the XML, and
                // setDetail stores that path.
                result = "SUCCESS";
            }
        }

        return result;
    }
}
