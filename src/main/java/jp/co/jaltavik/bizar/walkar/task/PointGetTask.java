/*
 * Claims a point for a spot from the server and records the claim locally. Callers set the spot
 * and point IDs through setRequestParameter before the task runs. doInBackground then either
 * reports OFFLINE_ERROR or, when online, requests the URL built from point_id and maps the parser
 * status to a result string. A valid response is stored with the active organization ID and
 * spot_id. An out-of-period response instead stores the allowed period in term_start and term_end,
 * which the listener can read through the getters once onPostExecute delivers the result.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.PointDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.GetPointHistoryData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.point.PointGetParser;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * ポイント取得処理クラス
 */
public class PointGetTask extends DownLoadTask {

    //ログ用タグ
    private static final String TAG = "PointGetTask";

    //POINT_ID
    private String point_id = "";
	//SPOT_ID
	private String spot_id = "";
    //取得可能期間(開始)
    private String term_start = "";
    //取得可能期間(終了)
    private String term_end = "";

    //コンストラクタ
    public PointGetTask(Activity activity, IAsyncTaskListener listener){
        super(activity, listener);
    }

    /**
     * 取得可能期間を取得
     * <br>※処理済みの場合
     * @return 取得可能期間(開始)
     */
    public String getTermStart(){
        // Holds a value only after a TERM_ERROR or TERM_ERROR_PARENT result. Because the listener
        // is called from onPostExecute after doInBackground returns, it can read the value there;
        // otherwise it is still the initial empty string.
        return term_start;
    }

    /**
     * 取得可能期間を取得
     * <br>※処理済みの場合
     * @return 取得可能期間(終了)
     */
    public String getTermEnd(){
        // Set together with term_start and only on the same two out-of-period results.
        return term_end;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogFactory.getProgressDialog(activity);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String rtn = "";
        // The offline path makes no request and leaves the term fields unchanged.
        if(Util.getNetworkState(activity)){
            LogWrapper.d(TAG,"ONLine");
            rtn = processOnLine();
        }else{
            LogWrapper.d(TAG,"OFFLine");
            rtn = processOffLine();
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

    /**観光地IDを設定
     * @param spot_id 観光地スポットID
     * @param point_id ポイントID
     */
    public void setRequestParameter(String spot_id,String point_id){
        // Both values start as empty strings. If execute runs without this call, point_id is empty
        // in the request URL and spot_id is empty in the stored record.
        this.spot_id = spot_id;
        this.point_id = point_id;
    }


    /**
     * オンライン実行
     * @return 処理結果
     */
    @Override
    protected String processOnLine() {
        String rtn = "";

        //アクティブグループIDを取得
        EnvironmentDataHelper environment = new EnvironmentDataHelper();
        // Read before the request and passed to processPoint. The recursive retry after
        // NG_GROUP_ID reads it again from the environment settings.
        String active_org_id = environment.getActiveOrganizationId();

        //ポイント取得のURLを作成
        String request_url = TaskRequestUrlFactory.createGetPointApiUrl(activity,point_id);

        //GET実行
        InputStream inStream = getXml(request_url);

        if(inStream == null){

            // ストリームの取得に失敗またはステータスコードが200以外の場合
            rtn = "DOWNLOAD_ERROR";

        }else{
            try {

                PointGetParser parser = new PointGetParser(activity,inStream);
                //パーサー解析状況判定
                String error_code = parser.getErrorCode();
                if (error_code.equals("SUCCESS_PARSE")) {
                    LogWrapper.d(TAG,"パース成功");
                    //パーサー解析状況判定
                    if(parser.validate() == 0){
                        //成功

                        GetPointHistoryData entry = parser.getParseValue();
                        rtn = processPoint(active_org_id, entry);

                    }else{
                        //失敗
                        LogWrapper.d(TAG,"parser.validate():"+parser.validate());
                        rtn = "PARSER_ERROR";
                    }

                }else if (error_code.equals("NG_GROUP_ID")) {
                    //登録が無いエラー
                    rtn = getOrgList();
                    if(rtn.equals("SUCCESS")){
                        //登録団体を取得出来たのでやり直し
                        rtn = processOnLine();
                    }
                }else if (error_code.equals("FAILED")) {
                    LogWrapper.d(TAG,"取得不可");
                    // FAILED from the server becomes FAILED_ERROR without storing anything or
                    // setting the term fields.
                    rtn = "FAILED_ERROR";

                }else if (error_code.equals("NG_TERM_OUTSIDE")) {
                    //取得可能期間外
                    //期間情報を取得
                    term_start = parser.getTermStart();
                    // Both out-of-period cases copy the period from the parser. They differ only
                    // in the result string: TERM_ERROR for this point and TERM_ERROR_PARENT for
                    // its parent.
                    term_end   = parser.getTermEnd();
                    rtn = "TERM_ERROR";

                }else if (error_code.equals("NG_TERM_OUTSIDE_PARENT")) {
                    //親の取得可能期間外
                    //期間情報を取得
                    term_start = parser.getTermStart();
                    term_end   = parser.getTermEnd();
                    rtn = "TERM_ERROR_PARENT";

                }else{
                    LogWrapper.d(TAG,"パース失敗:"+error_code);
                    rtn = "PARSER_ERROR";
                }
            }finally {
                // Closed in finally whatever branch ran, and a close failure is only logged.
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
     * オフライン実行
     * @return 処理結果
     */
    private String processOffLine(){
        String rtn = "";
        // Returns OFFLINE_ERROR directly and reads no stored data.
        rtn = "OFFLINE_ERROR";
        return rtn;
    }

    /**
     * ポイント取得に関する情報を登録
     * @param active_org_id アクティブグループID
     * @param newPointData 登録するポイント取得文章
     */
    private String processPoint(String active_org_id, GetPointHistoryData newPointData){

		PointDataHelper help = new PointDataHelper();
    	// The new point record is added under the active organization and the spot_id given to
    	// setRequestParameter, and this path returns SUCCESS regardless of what the helper does.
    	help.addDataForSpot(newPointData, active_org_id, spot_id);
        return "SUCCESS";

    }

}
