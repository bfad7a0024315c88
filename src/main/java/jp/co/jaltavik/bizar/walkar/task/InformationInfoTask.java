/*
 * Fetches the information list from the server's information API and keeps it for the caller,
 * reporting the outcome to the listener as an ITaskErrorCode string. doInBackground checks the
 * network first and reports OFFLINE_ERROR without a request when offline. Otherwise processOnLine
 * downloads and parses the XML, and on success processData stores the parsed list that
 * getResultList returns. No progress dialog is shown.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.info.InfomationData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.info.InfomationListParser;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * インフォメーション情報取得APIのTask.
 */
public class InformationInfoTask extends DownLoadTask {

	/** ログ用タグ文字列. */
	private static final String TAG = "InformationInfoTask";

	/** 情報入れるList. */
	private ArrayList<InfomationData> list = null;

	/**
	 * コンストラクタ.
	 * @param activity activity
	 * @param listener 非同期処理コールバック用リスナー
	 */
	public InformationInfoTask(Activity activity,
			IAsyncTaskListener listener) {
			super(activity, listener);
	}

	@Override
	protected void onPreExecute() {
		// 処理なし
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = "";
		if (Util.getNetworkState(activity)) {
			LogWrapper.d(TAG, "ONLine");
			result = processOnLine();
		} else {
			LogWrapper.d(TAG, "OFFLine");
			result = ITaskErrorCode.OFFLINE_ERROR;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		LogWrapper.d(TAG, "result:" + result);
		// リスナーを指定した場合は通知
		if (listener != null) {
			listener.onFinishedTask(result);
		}
	}

	/**
	 * 取得したList返却.
	 * @return list List
	 */
	public ArrayList<InfomationData> getResultList() {
		// Stays null until a request succeeds, so read it only after the listener has received
		// SUCCESS.
		return list;
	}

	/* (non-Javadoc)
	 * @see jp.co.jaltavik.bizar.walkar.task.DownLoadTask#processOnLine()
	 */
	@Override
	protected String processOnLine() {
		String result = ITaskErrorCode.SUCCESS;
		String requestUrl = TaskRequestUrlFactory.createInformationInfoApiUrl(activity);
		InputStream xml = null;
		xml = getXml(requestUrl);
		// A null stream from getXml means nothing was downloaded; this is reported as
		// DOWNLOAD_ERROR and no parsing is done.
		if (xml == null) {
			result = ITaskErrorCode.DOWNLOAD_ERROR;
		} else  {
			try {
				String error_code = "";
				InfomationListParser parser = new InfomationListParser(activity, xml);
				error_code = parser.getErrorCode();
				if (error_code.equals("SUCCESS_PARSE")) {
					LogWrapper.d(TAG, "パース成功");
					// A non-zero validate() means the parsed values failed their checks; validate
					// is called a second time only to log its value.
					if (parser.validate() == 0) {
						result = processData(parser.getParseValue());
					} else {
						result = ITaskErrorCode.PARSER_ERROR;
						LogWrapper.d(TAG, "parser.validate():" + parser.validate());
					}
				} else if (error_code.equals("NG_GROUP_ID")) {
					// NG_GROUP_ID means the group is out of date: the organisation list is
					// refreshed, then the whole request is repeated once.
					result = getOrgList();
					// エラーの場合は処理停止
					if (result.equals(ITaskErrorCode.SUCCESS)) {
						// Only a SUCCESS from getOrgList leads to the repeated request; any other
						// code from it is returned as it is.
						result = processOnLine();
					}
				} else if (error_code.equals("NO_DATA")) {
					result = ITaskErrorCode.NO_DATA;
				} else {
					result = ITaskErrorCode.PARSER_ERROR;
					LogWrapper.d(TAG, "パース失敗:" + error_code);
				}
			} finally {
				// The stream is closed whether parsing returned normally or threw, and a failure
				// to close is only logged.
				if (xml != null) {
					try {
						xml.close();
					} catch (IOException e) {
						LogWrapper.w(TAG, e);
					}
				}
			}
		}
		return result;
	}

	/**
	 * 取得したデータを処理.
	 * @param newList インフォメーション追加リスト
	 * @return 処理結果
	 */
	private String processData(ArrayList<InfomationData> newList) {
		// The parsed list is kept by reference and replaces any earlier result.
		list = newList;
		return ITaskErrorCode.SUCCESS;
	}

} // end InformationInfoTask
