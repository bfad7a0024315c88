/*
 * Loads the bundled organization list and photo-frame list from raw resources in a background
 * task, then passes the parsed frames to a downloader. doInBackground first refreshes the
 * organization table from org_list. Organizations missing from that list are deleted along with
 * their image files, and the active organization is cleared if it was one of them. It then parses
 * photo_frame_list and hands the frames to PhotoFrameDownloader. The progress dialog created in
 * onPreExecute is shared with the downloader and dismissed in onPostExecute, which forwards the
 * result string to the listener.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.OrganizationDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.org.OrganizationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.org.OrganizationListData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.photoframe.PhotoFrameData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.org.OrganizationListParser;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.photoframe.PhotoFrameParser;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

/**
 * フォトフレームデータ取得
 *
 */
public class PhotoFrameTask extends DownLoadTask{
    //ログ用タグ
    private static final String TAG = "PhotoFrameTask";

    //コンストラクタ
    public PhotoFrameTask(Activity activity, IAsyncTaskListener listener){
        super(activity, listener);
    }

    //プログレスバー表示
    @Override
    protected void onPreExecute() {
        // The dialog is stored in the inherited field so that processDownLoad can give the same
        // instance to the downloader and onPostExecute can dismiss it.
        progressDialog = DialogFactory.getProgressDialog(activity);
        progressDialog.show();
    }

    /**
     * The organization refresh runs first so the table matches org_list before frames are handled.
     * Its return value is ignored, so a missing or invalid org_list still lets the frame step run,
     * and only the frame step decides the reported result.
     */
    @Override
    protected String doInBackground(String... params) {
        //リソースから登録団体リストを取得・設定
        getResOrganizationList();
        //リソースからフォトフレーム一覧を取得
        return processResouces();
    }

    @Override
    protected void onPostExecute(String result) {
        LogWrapper.d(TAG,"result:"+result);
        //プログレスバーを閉じる
        try {
            // Dismiss is guarded so that an IllegalArgumentException from a dialog whose window is
            // gone is only logged, and the listener below is still notified.
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            LogWrapper.e(TAG,e.toString());
        }
        if (listener != null) {
            listener.onFinishedTask(result);
        }
    }

    /**
     * XML解析処理実行
     * @param inStream ストリーム
     * @param entry 解析格納用フォトフレームリスト
     * @return 処理結果
     * <br>SUCCESS:成功
     * <br>PARSER_ERROR:XML解析/データベース格納エラー
     */
    private String processParse(InputStream inStream, ArrayList<PhotoFrameData> entry){

        //処理結果
        String rtn = "";

        //パーサーインスタンスを取得
        PhotoFrameParser parser = new PhotoFrameParser(activity, inStream);

        // The parser status picks the branch. SUCCESS_PARSE with validate() of 0 appends the
        // parsed frames to the caller's entry list. NG_GROUP_ID refreshes the organization list
        // and, on success, returns the inherited processOnLine result instead. Any other status
        // gives PARSER_ERROR.
        String error_code = parser.getErrorCode();

        if (error_code.equals("SUCCESS_PARSE")) {
            LogWrapper.d(TAG,"パース成功");
            //パーサー解析状況判定
            if(parser.validate() == 0){
                //成功

                //戻り値を設定
                entry.addAll(parser.getParseValue());
                rtn = "SUCCESS";
            }else{
                //失敗
                LogWrapper.d(TAG,"parser.validate():"+parser.validate());
                rtn = "PARSER_ERROR";
            }

        }else if (error_code.equals("NG_GROUP_ID")) {
            //登録が無いエラー
            rtn = getOrgList();
            // On the NG_GROUP_ID path entry stays empty, because only the SUCCESS_PARSE branch
            // fills it. If the retry returns SUCCESS, processResouces still passes that empty list
            // to the downloader.
            if(rtn.equals("SUCCESS")){
                //登録団体を取得出来たのでやり直し
                rtn = processOnLine();
            }
        }else{
            LogWrapper.d(TAG,"パース失敗:"+error_code);
            rtn = "PARSER_ERROR";
        }

        return rtn;
    }

    /**
     * Resourcesのフォトフレームリストデータを取得
     */
    private String processResouces(){
        LogWrapper.i(TAG, "processResouces.");
        ArrayList<PhotoFrameData> entry = new ArrayList<PhotoFrameData>();
        // The resource stream is opened here and read by the parser, and entry is filled only by
        // processParse.
        InputStream inStream = UtilFile.ResoucesToData(activity, R.raw.photo_frame_list);

        String rtn = processParse(inStream, entry);

        // Any result other than SUCCESS, including a non-SUCCESS result from the organization
        // retry, is reported as PARSER_ERROR.
        if(rtn.equals("SUCCESS")){
            rtn = processDownLoad(entry,1);
        }else{
            rtn = "PARSER_ERROR";
        }

        return rtn;
    }

    /**
     * フォトフレームデータダウンロード処理
     * @param list フォトフレームデータリスト
     * @return 処理結果
     * <br>SUCCESS:成功
     * <br>PARSER_ERROR:XML解析/データベース格納エラー
     */
    private String processDownLoad(ArrayList<PhotoFrameData> list,int getFrom){
        LogWrapper.i(TAG, "processDownLoad.");
        String rtn = "";

        //画像とXMLをダウンロード全般処理実行
        PhotoFrameDownloader photoFrameDownloader = new PhotoFrameDownloader(activity);
        // The downloader reuses this task's dialog, so onPreExecute must already have created it
        // before doInBackground reaches this point.
        photoFrameDownloader.setProgress(progressDialog,100);
        rtn = photoFrameDownloader.processDownLoad(list,getFrom);

        return rtn;

    }

    /**
     * resourcesの登録団体リストから登録団体更新
     * @return 処理結果
     * <br>SUCCESS:成功
     * <br>DOWNLOAD_ERROR:ダウンロードエラー
     * <br>PARSER_ERROR:パーサーエラー
     */
    protected String getResOrganizationList(){
        String rtn = "";
        //リソースからグループリスト取得
        InputStream inStream = null;
        // A null stream means the org_list resource could not be opened, and it is reported as
        // DOWNLOAD_ERROR without any parsing.
        inStream = UtilFile.ResoucesToData(activity, R.raw.org_list);
        if (inStream == null) {
            rtn = "DOWNLOAD_ERROR";
        }else{
            try {
                // ストリームからグループリスト取得
                OrganizationListParser parser = new OrganizationListParser(activity, inStream);
                //パーサー解析状況判定
                String error_code = parser.getErrorCode();
                if (error_code.equals("SUCCESS_PARSE")) {
                    LogWrapper.d(TAG,"パース成功");
                    //パーサー解析状況判定
                    if (parser.validate() == 0) {
                        //成功
                        ArrayList<OrganizationListData> libraly = parser.getParseValue();
                        rtn = processSetDatabase(libraly);
                    } else {
                        //失敗
                        LogWrapper.d(TAG,"parser.validate():"+parser.validate());
                        rtn = "PARSER_ERROR";
                    }
                } else {
                    //失敗
                    LogWrapper.d(TAG,"パース失敗:"+error_code);
                    rtn = "PARSER_ERROR";
                }
            } finally {
                // The stream is closed whatever the parse outcome, including when the parser or
                // the database step throws, and a close failure is only logged.
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        LogWrapper.w(TAG, e);
                    }
                }
            }

        }
        return rtn;
    }

    /**
     * データベース登録処理
     * @param list 登録する登録団体リスト
     * @return 処理結果
     */
    private String processSetDatabase(ArrayList<OrganizationListData> list){
        String rtn = "";

        // Stale organizations are removed before the new list is stored, so organizations present
        // in both lists are kept and written again by setList. This method returns SUCCESS on
        // every path.
        LogWrapper.i(TAG, "processDatabaseSet.");

        //データベースヘルパーを作成
        OrganizationDataHelper helper = new OrganizationDataHelper();

        //新リストに含まれない登録団体を削除
        deleteDiff(list);

        //登録処理
        helper.setList(list);

        //処理完了
        LogWrapper.i(TAG, "processDatabaseSet END.");
        rtn = "SUCCESS";

        return rtn;
    }


    /**
     * 新エントリーリストからデータベースにはあるが、新リストに含まれない団体とそのデータを削除する
     * @param newList APIから取得したエントリーリスト
     */
    private void deleteDiff(List<OrganizationListData> newList){

        //データベースの現エントリーを取得
        OrganizationDataHelper helper = new OrganizationDataHelper();
        // Starts from every stored organization and removes each one whose org_id appears in
        // newList, so only the organizations to delete are left.
        List<OrganizationData> idList = helper.getList();

        //差分検索
        for(int i=0;i<idList.size();i++){
            OrganizationData oldData = idList.get(i);
            for(int j=0;j<newList.size();j++){
                OrganizationListData newData = newList.get(j);
                if(oldData.org_id.equals(newData.org_id)){
                    //新リストにある
                    idList.remove(i);
                    // Stepping i back after the removal keeps the next element from being skipped.
                    // With stored A, B, C and a new list of B, removing B at index 1 sets i to 0,
                    // the loop moves to 1 and checks C, and A and C are left for deletion.
                    i--;
                    break;
                }
            }
        }

        //見つかったもののデータを削除する
        deleteByOrganizationList(idList);
    }

    /**
     * 指定のグループとデータをすべて削除
     * @param idList 削除するグループのリスト
     */
    private void deleteByOrganizationList(List<OrganizationData> idList){
        //アクティブなグループを取得
        EnvironmentDataHelper environment = new EnvironmentDataHelper();
        // Read once before the loop. If it is null, no org_id equals it and the active setting is
        // left alone.
        String activieOrganizationId = environment.getActiveOrganizationId();
        //データベースヘルパーを作成
        OrganizationDataHelper helper = new OrganizationDataHelper();

        for(int i=0;i<idList.size();i++){
            OrganizationData data = idList.get(i);
            //データ削除
            FileDeleter fileDeleter = new FileDeleter(activity,data.org_id,BaseFileController.FILE_TYPE_ORG_IMAGE,BaseFileController.SAVE_TO_INTERNAL);
            // Each organization's internal image files are deleted before its database row, and
            // then the active organization is cleared if it was this one.
            fileDeleter.deleteFile();
            //登録団体削除
            helper.delete(data.org_id);

            if(data.org_id.equals(activieOrganizationId)){
                environment.setActiveOrganizationId(null);
            }
        }
    }

}
