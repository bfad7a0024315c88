/*
 * Downloads photo-frame images and thumbnails for the stored organizations and records the frames
 * that were updated. processDownLoad walks the stored organizations and selects the frames from
 * the given list whose org_id matches. For each selected frame that PhotoFrameDataHelper.isBefore
 * flags, it deletes the frame's old files, downloads both images through createDownLoadList,
 * getData and extractDownLoadFile, and collects the frame. Each organization's collected frames
 * are saved with setData and gathered into frame_list, which getContenstsList returns. When the
 * inherited progress_dialog is set, a per-download share is computed once and passed to getData.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.access.OrganizationDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.PhotoFrameDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.org.OrganizationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.photoframe.PhotoFrameData;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * フォトフレーム用DL処理
 * 
 * 
 */
public class PhotoFrameDownloader extends BaseDwonloader {

    private static final String TAG = "PhotoFrameDownloader";
    
    /** フォトフレームリスト */
    private ArrayList<PhotoFrameData> frame_list = null;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public PhotoFrameDownloader(final Context context) {
        super(context);
    }

    /**
     * Null until processDownLoad first gets past the organization lookup. After that it holds only
     * updated frames, with local file paths: empty after CAPACITY_ERROR, and after a mid-way
     * DOWNLOAD_ERROR only the frames of organizations already saved.
     */
    public ArrayList<PhotoFrameData> getContenstsList() {
        return frame_list;
    }

    /**
     * パースしたパラメータを元にファイルをDLする
     * 
     * @param list DL対象のコンテンツを含むリスト
     * @param getFrom HTTPアクセス経由指定
     * @return 処理結果
     */
    public String processDownLoad (final ArrayList<PhotoFrameData> list,
            final int getFrom) {

        LogWrapper.i(TAG, "processDownLoad.");
        String result;

        OrganizationDataHelper org_helper = new OrganizationDataHelper();
        ArrayList<OrganizationData> org_list = (ArrayList<OrganizationData>)org_helper.getList();
        // Returns before frame_list is replaced, so getContenstsList keeps the value from any
        // earlier call.
        if (org_list == null) {
            return "DOWNLOAD_ERROR";
        }

        PhotoFrameDataHelper helper = new PhotoFrameDataHelper();
        frame_list = new ArrayList<PhotoFrameData>();

        // メモリ容量を足りているかの判定
        if (!Util.isExteranlMemoryAvailable() || !Util.isInternalMemoryAvailable()) {
            return "CAPACITY_ERROR";
        }

        float counter = 0f;
        // The share is computed once from the dialog's current progress, progress_max_value and
        // the size of the whole list, and the same value is passed to every download.
        if (progress_dialog != null) {
            counter = calcDegreeOfProgressPerProcess(
                    progress_dialog.getProgress(), progress_max_value,
                    list.size(), true);
        }

        LogWrapper.d(TAG,"list size" + list.size());

        // Only frames whose org_id matches a stored organization are considered. Example: stored
        // organizations A and B with frames a1 for A and c1 for C; only a1 can be downloaded, and
        // c1 is never saved.
        for (OrganizationData org_data : org_list) {
            ArrayList<PhotoFrameData> data_list = new ArrayList<PhotoFrameData>();

            for (int i = 0; i < list.size(); i++) {
                PhotoFrameData data = list.get(i);
                if (org_data.org_id.equals(data.org_id)) {
                    
                    // A frame is downloaded only when isBefore returns true for its update_date,
                    // organization and frame_id; other frames are neither downloaded nor added to
                    // data_list.
                    boolean is_update = helper.isBefore(data.update_date, org_data.org_id, data.frame_id);
        
                    if (is_update) {
                        LogWrapper.i(TAG, "update.");
                        
                        // Old files under this frame_id are deleted first, so the fresh downloads
                        // replace them.
                        deleteOldFile(data);
                        
                        // ファイルダウンロード処理
                        result = fileDownLoad(data, getFrom, progress_dialog, counter);
                        // The first failed frame ends the whole run. setData has already run for
                        // earlier organizations but not for the current one.
                        if (!result.equals("SUCCESS")) {
                            LogWrapper.e(TAG, "DOWNLOAD_ERROR");
                            return "DOWNLOAD_ERROR";
                        }
                        
                        data_list.add(data);
                    } else {
                        LogWrapper.i(TAG, "no update.");
                    }
                }
            }

            LogWrapper.i(TAG, "helper.setData :" + frame_list.size() + ", " + org_data.org_id);
            // Called once per stored organization, even when data_list is empty.
            helper.setData(data_list, org_data.org_id); // DBに登録

            frame_list.addAll(data_list);
        }
    
        if (progress_dialog != null) {
            // Progress is set to the maximum even if fewer frames were downloaded than the list
            // holds.
            progress_dialog.setProgress(progress_max_value);
        }

        LogWrapper.i(TAG, "processDownLoad END.");

        result = "SUCCESS";

        return result;
    }
    
    /**
     * 古いファイルを削除
     * @param data フレームデータ
     */
    private void deleteOldFile(final PhotoFrameData data) {
        LogWrapper.i(TAG, "deleteOldFile");

        // The image and the thumbnail are both saved under frame_id with this type, so one
        // deletion covers both.
        FileDeleter deleter = new FileDeleter(
                context, data.frame_id, BaseFileController.FILE_TYPE_PHOTOFRAME_FRAME, BaseFileController.SAVE_TO_INTERNAL);

        // フレームIDのファイルを削除
        deleter.deleteFile();
    }

    /**
     * フレーム画像をダウンロードする
     * @return 処理結果
     */
    private String fileDownLoad(final PhotoFrameData data, final int getFrom,
            final ProgressDialog dialog, final float max_value) {

        String result = null;

        // max_value here is the per-download share computed in processDownLoad, passed on to
        // getData.
        LogWrapper.d(TAG, "fileDownLoad.");

        // ダウンロードリストの作成
        ArrayList<FileDownloader> downloaderList = createDownLoadList(context, data, getFrom);

        // ファイルダウンロード処理
        getData(downloaderList, dialog, max_value);

        // ダウンロードしたファイルを CL にセット
        result = extractDownLoadFile(data, downloaderList);

        LogWrapper.d(TAG, "fileDownLoad END.");

        return result;
    }

    /**
     * ダウンロードするファイルのリストを作成する
     * @param context コンテキスト
     * @param get_from HTTPアクセス経由
     * @return ダウンロードリスト
     */
    private ArrayList<FileDownloader> createDownLoadList(
            final Context context, final PhotoFrameData data, final int get_from) {

        ArrayList<FileDownloader> list = null;

        // A null frame gives a null list, which extractDownLoadFile reports as DOWNLOAD_ERROR.
        if (data == null) {
            LogWrapper.d(TAG,"data == null");
        } else {
            // Order matters: index 0 is the frame image and index 1 the thumbnail, as
            // extractDownLoadFile reads them.
            list = new ArrayList<FileDownloader>();

            // フレーム画像ファイルをDL
            list.add(new FileDownloader(
                    context, null, data.frame_id, data.image_name,
                    0,
                    BaseFileController.FILE_TYPE_PHOTOFRAME_FRAME,
                    get_from, BaseFileController.SAVE_TO_INTERNAL, true));

            // サムネイル画像ファイルをDL
            list.add(new FileDownloader(
                    context, null, data.frame_id, data.thumb_name,
                    0,
                    BaseFileController.FILE_TYPE_PHOTOFRAME_FRAME,
                    get_from, BaseFileController.SAVE_TO_INTERNAL, true));
        }

        return list;
    }

    /**
     * ダウンロードしたファイルを CL にセットする
     * @param data ダウンロード対象ファイルを含む CL
     * @param downloaderList ファイルダウンローダーのリスト
     */
    private String extractDownLoadFile(final PhotoFrameData data,
            final ArrayList<FileDownloader> downloaderList) {

        String result = null;

        if (data == null || downloaderList == null) {
            result = "DOWNLOAD_ERROR";

        } else if (downloaderList.size() < 2) {
            // At least two downloaders are needed; only indexes 0 and 1 are read.
            result = "DOWNLOAD_ERROR";

        } else {
            // image
            if (downloaderList.get(0).getSavePath().equals("")) {
                LogWrapper.d(TAG, "dl error");
                result = "DOWNLOAD_ERROR";

            } else {
                // 画像パスのセット
                data.image_name = downloaderList.get(0).getSavePath();

                // thumb
                if (downloaderList.get(1).getSavePath().equals("")) {
                    // The thumbnail is checked only after the image succeeds; if it fails,
                    // image_name already holds the local path while the result is DOWNLOAD_ERROR.
                    LogWrapper.d(TAG, "dl error");
                    result = "DOWNLOAD_ERROR";

                } else {
                    // サムネイルパスのセット
                    data.thumb_name = downloaderList.get(1).getSavePath();

                    // Both names now hold local save paths, and these are what setData stores.
                    result = "SUCCESS";
                }
            }
        }

        return result;
    }
}
