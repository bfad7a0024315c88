/*
 * Downloads the user's point history while a progress dialog is shown, and replaces the stored
 * copy with it. doInBackground checks the network first and returns OFFLINE_ERROR without a
 * request when offline. Online, processOnLine builds the URL and parses the response. On a valid
 * parse, processDownLoad clears the old history and stores the current point total and the new
 * entries. onPostExecute dismisses the dialog and passes the result string to the listener.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.PointDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.PointHistoryData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.point.PointHistoryParser;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * ポイント明細一覧を取得するクラス
 */
public class PointDetailTask extends DownLoadTask {

    //ログ用タグ
    private static final String TAG = "PointDetailTask";

    //コンストラクタ
    public PointDetailTask(Activity activity, IAsyncTaskListener listener){
        super(activity, listener);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogFactory.getProgressDialog(activity);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String rtn = "";
        if(Util.getNetworkState(activity)){
            LogWrapper.d(TAG,"ONLine");
            rtn = processOnLine();
        }else{
            LogWrapper.d(TAG,"OFFLine");
            rtn = "OFFLINE_ERROR";
        }
        return rtn;
    }

    @Override
    protected void onPostExecute(String result) {
        LogWrapper.d(TAG,"result:"+result);
        //プログレスバーを閉じる
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            LogWrapper.e(TAG,e.toString());
        }
        if (listener != null) {
            listener.onFinishedTask(result);
        }
    }

    /**
     * オンライン時処理処理実行
     * @return 処理結果
     * <br>SUCCESS:成功
     * <br>DOWNLOAD_ERROR:ダウンロードエラー
     * <br>PARSER_ERROR:パーサーエラー
     */
    @Override
    protected String processOnLine() {
        String rtn = "";
        //ポイント明細一覧のURLを作成
        String request_url = TaskRequestUrlFactory.createPointDetailApiUrl(activity);
        //GET実行
        InputStream inStream = getXml(request_url);

        if(inStream == null){

            // ストリームの取得に失敗またはステータスコードが200以外の場合
            rtn = "DOWNLOAD_ERROR";

        }else{
            try {

                PointHistoryParser parser = new PointHistoryParser(activity,inStream);
                //パーサー解析状況判定
                String error_code = parser.getErrorCode();
                // Only SUCCESS_PARSE with validate() of 0 reaches the database. A validation
                // failure is logged with the validate() value and reported as PARSER_ERROR.
                if (error_code.equals("SUCCESS_PARSE")) {
                    LogWrapper.d(TAG,"パース成功");
                    //パーサー解析状況判定
                    if(parser.validate() == 0){
                        //成功
                        PointHistoryData data = parser.getParseValue();
                        rtn = processDownLoad(data,0);
                    }else{
                        //失敗
                        LogWrapper.d(TAG,"parser.validate():"+parser.validate());
                        rtn = "PARSER_ERROR";
                    }

                }else if (error_code.equals("NO_DATA")) {
                    // NO_DATA counts as SUCCESS but skips processDownLoad, so the history and
                    // point total already stored are left as they were.
                    rtn = "SUCCESS";

                }else if (error_code.equals("NG_GROUP_ID")) {
                    //登録が無いエラー
                    rtn = getOrgList();
                    // After the organization list refreshes, the request is retried once by
                    // recursion.
                    if(rtn.equals("SUCCESS")){
                        //登録団体を取得出来たのでやり直し
                        rtn = processOnLine();
                    }
                }else{
                    LogWrapper.d(TAG,"パース失敗:"+error_code);
                    rtn = "PARSER_ERROR";
                }
            }finally {
                // The stream is closed in finally even after a recursive retry has opened and
                // closed its own stream, and close errors are only logged.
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
     * ポイント明細一覧ダウンロード処理
     * @param data ポイント明細一覧
     * @return 処理結果
     * <br>SUCCESS:成功
     */
    private String processDownLoad(PointHistoryData data,int getFrom){
        // The history table is cleared before the new entries are written, so the stored history
        // matches this response instead of accumulating across runs. The result is SUCCESS on
        // every path.
        LogWrapper.i(TAG, "processDownLoad.");

        //環境設定データベースヘルパーを作成
        EnvironmentDataHelper helper = new EnvironmentDataHelper();
        // The point total goes into the environment settings through one helper, while the detail
        // rows go into the point table through the other.
        PointDataHelper point_help = new PointDataHelper();

        //ポイント履歴を削除
        point_help.deleteHistory();

        //現在のポイントを登録
        helper.setNowPoint(data.point);
        //ポイント履歴を登録
        point_help.setData(data.deteial_data);

        LogWrapper.i(TAG, "processDownLoad END.");
        return "SUCCESS";
    }

}
