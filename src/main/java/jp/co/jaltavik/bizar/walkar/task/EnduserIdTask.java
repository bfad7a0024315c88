/*
 * Fetches an end-user ID from the server in the background while a progress dialog is shown, and
 * hands the result code to the listener on the UI thread. Online, it downloads and parses the
 * user-ID XML through the base class's getXml. Offline, it returns "OFFLINE_ERROR" without a
 * request. The ID is kept in a field that the caller reads with getUserId after the listener
 * fires.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;

import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.user.EnduserIdParser;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * ユーザID取得タスク
 */
public class EnduserIdTask extends DownLoadTask {

	/** タグ */
	private static final String TAG = "UserIdTask";

	/**
	 * Remains an empty string unless parse and validation both succeed.
	 */
	private String enduser_id = "";

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param listener 非同期終了イベント
	 */
	public EnduserIdTask(Activity activity, IAsyncTaskListener listener){
		super(activity, listener);
	}

	/**
	 * 非同期処理実行前処理
	 */
	protected void onPreExecute() {
		//通信ダイアログ
		progressDialog = DialogFactory.getProgressDialog(activity);
		// The dialog created here is the one onPostExecute dismisses, so the two calls depend on
		// each other.
		progressDialog.show();
	}

	/**
	 * 非同期処理本体
	 * @param params パラメータ
	 * @return 終了原因文字列
	 */
	protected String doInBackground(String... params) {
		String rtn;
		//回線チェック
		if(Util.getNetworkState(activity) == true){
			LogWrapper.d(TAG, "ONLine");
			rtn = processOnLine();
		}else{
			LogWrapper.d(TAG, "OFFLine");
			rtn = processOffLine();
		}

		return rtn;
	}

	/**
	 * 非同期処理事後処理
	 */
	protected void onPostExecute(String result) {
		LogWrapper.d(TAG, "result:"+result);
		//通信ダイアログ終了
		try {
			// An IllegalArgumentException from dismiss is logged, so the listener is still called.
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			LogWrapper.e(TAG, e.toString());
		}

		//イベント処理
		if(listener != null) {
			listener.onFinishedTask(result);
		}
	}

	public String getUserId(){
		return this.enduser_id;
	}

	/**
	 * オンライン時の処理
	 * @return 終了原因文字列
	 */
	protected String processOnLine(){
		//ユーザIDXML取得
		String url = TaskRequestUrlFactory.createUserIdApiUrl(activity);
		InputStream is = getXml(url);
		// A failed request becomes "DOWNLOAD_ERROR" before any parsing.
		if(is == null) {
			return "DOWNLOAD_ERROR";
		}else{
			try{
				//ユーザIDXMLパース
				EnduserIdParser parser = new EnduserIdParser(activity, is);
				String errorCode = parser.getErrorCode();
				if( errorCode.equals("SUCCESS_PARSE") ){
					LogWrapper.d(TAG, "パース成功");
					// ユーザIDを保存
					if(parser.validate() == 0) {
						this.enduser_id = parser.getParseValue();
						return "SUCCESS";
					}else{
						// A validation failure is logged and falls through to "PARSER_ERROR", the
						// same code as a parse failure.
						LogWrapper.d(TAG, "parser.validate():"+parser.validate());
					}

				}else{
					LogWrapper.d(TAG, "パース失敗:"+errorCode);
				}
				return "PARSER_ERROR";
			}catch(Exception e){
				throw e;
			}finally{
				// The stream is closed on every path, including the early success return.
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {
						LogWrapper.w(TAG, e);
					}
				}
			}
		}
	}

	/**
	 * オフライン時の処理
	 * @return 終了原因文字列
	 */
	private String processOffLine(){
		return "OFFLINE_ERROR";
	}

}
