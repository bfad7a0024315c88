/*
 * Fetches AR content definitions from the server, either by a single code or by a list of content
 * IDs, and reports a result string such as "SUCCESS", "NO_DATA" or "OUT_OF_RANGE_ERROR" to the
 * listener. A request setter, plus setLocation for code mode, must be called before the task runs,
 * because onPreExecute picks the dialog style and processOnLine builds the URL from the fields
 * they set. The online path downloads XML, parses it, and hands valid entries to
 * ArContentsDwonloader. In code mode it then records cache entries, evicts the oldest ones and
 * checks the device's distance to each spot. Callers read the outcome through getContenstsList,
 * isUpdateContents and getErrorContentsId after completion.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;
import android.location.Location;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArContentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.arcontents.ArContentsParser;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class ArContentsTask extends DownLoadTask {

	/** ログ用TAG */
	private static final String TAG = "ArContentsTask";

	public static final int API_CODE = 0;		//ar_contents APIのパラメータにコードを指定している
	public static final int API_CONTENT_ID = 1;	//ar_contents APIのパラメータにコンテンツIDを指定している

	/**
	 * Defaults to code mode, so a task given no setter builds a code URL with a null code.
	 */
	private int api_type = API_CODE;

	private ArrayList<String> id_list = null;
	private String code = null;
	private ArrayList<ArContentsData> contents_list = null;
	private ArrayList<String> update_id_list = null;
	/**
	 * Filled only in code mode when the server returns NO_DATA, and replaced with a fresh list at
	 * the start of each processOnLine call.
	 */
	private ArrayList<String> error_id_list = new ArrayList<String>();
	private Location device_location = null;

	/** コンストラクタ */
	public ArContentsTask(final Activity activity, final IAsyncTaskListener listener) {
		super(activity, listener);
	}

	/** onPreExecute */
	@Override
	protected void onPreExecute() {

		// Code requests get the long-message dialog and ID-list requests the plain one; the same
		// dialog is later handed to the downloader for progress updates.
		if (api_type == API_CODE) {
			progressDialog = DialogFactory.getProgressDialogLongMessage(activity);
		} else {
			progressDialog = DialogFactory.getProgressDialog(activity);
		}
		progressDialog.show();

	}

	/** doInBackground */
	@Override
	protected String doInBackground(final String... params) {
		String rtn;
		// With no network, no request is made and the listener receives "OFFLINE_ERROR".
		if (Util.getNetworkState(activity)) {
			LogWrapper.d(TAG, "ONLine");
			rtn = processOnLine();
		} else {
			LogWrapper.d(TAG, "OFFLine");
			rtn = "OFFLINE_ERROR";
		}
		return rtn;
	}

	/** onPostExecute */
	@Override
	protected void onPostExecute(final String result) {
		LogWrapper.d(TAG, "result:"+result);
		// The exception is caught so that the listener below is still notified when the dialog can
		// no longer be dismissed.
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
	 * IDリストをパラメータとして持つAPIのリクエストパラメータを設定します。
	 * @param id_list IDリスト
	 */
	public void setRequestParameterForIdList(final ArrayList<String> id_list) {
		// Each setter overwrites api_type, so whichever setter was called last decides the mode.
		this.api_type = API_CONTENT_ID;
		this.id_list = id_list;
	}

	/**
	 * コードをパラメータとして持つAPIのリクエストパラメータを設定します。
	 * @param code コード
	 */
	public void setRequestParameterForCode(final String code) {
		this.api_type = API_CODE;
		this.code = code;
	}

	/**
	 * Locationを設定します。(コード方式のときのみ)
	 * @param location
	 */
	public void setLocation(final Location location) {
		this.device_location = location;
	}
	/**
	 * コード方式のときのみ
	 * @return Macker Id
	 */
	public int getCode() {
		// Yields 0 when code is null or not an integer, because Integer.parseInt throws
		// NumberFormatException in both cases; "12" gives 12 and "abc" gives 0.
		int id = 0;
		try {
		id = Integer.parseInt(code);
		} catch(NumberFormatException e) {
			// 整数値でない場合
		}
		return id;
	}
	/**
	 * アプリで使うコンテントの一覧を取得します。
	 * @return
	 */
	public ArrayList<String> getContenstsList() {
		// A new list is built on each call, and it stays empty until a download has succeeded and
		// set contents_list.
		ArrayList<String> list = new ArrayList<String>();
		if (contents_list != null) {
			for (int i = 0; i < contents_list.size(); i++) {
				list.add(contents_list.get(i).contents_id);
	 			LogWrapper.d(TAG, contents_list.get(i).contents_id);
			}
		}
		return list;
	}
	/**
	 * processOnLine()
	 * @return
	 */
	@Override
	protected String processOnLine() {
		String url = null;

		// apiにより異なるURLを生成します
		if (api_type == API_CODE) {
			url = TaskRequestUrlFactory.createArContentFromCodeApiUrl(activity, code);
		} else if (api_type == API_CONTENT_ID) {
			url = TaskRequestUrlFactory.createArContentFromIdApiUrl(activity, id_list);
		}

		String rst;


		//リクエスト
		error_id_list = new ArrayList<String>();

		// A null stream means the download failed, and the result is "DOWNLOAD_ERROR" without any
		// parsing.
		InputStream is = getXml(url);
		if (is == null) {
			rst = "DOWNLOAD_ERROR";
		} else {
			//parse
			ArContentsParser parser = new ArContentsParser(activity, is);
			String parserErr = parser.getErrorCode();
			if (parserErr.equals("SUCCESS_PARSE")) {
				LogWrapper.d(TAG, "パース成功");
				// Only a validate result of 0 counts as valid; any other value turns into
				// "PARSER_ERROR".
				if( parser.validate() == 0 ) {
					rst = processDownLoad(parser.getParseValue(), BaseFileController.GET_FLOM_SERVER);
				} else {// Result is not valid.
					LogWrapper.d(TAG, "parser.validate():"+parser.validate());
					rst = "PARSER_ERROR";
				} // End validate error
			} else if (parserErr.equals("NO_DATA")) {
				//ローカルでもデータが無い場合は、エラーとする
                EnvironmentDataHelper env_dh = new EnvironmentDataHelper();
                String orgId = env_dh.getActiveOrganizationId();
                ArContentDataHelper ar_cont_dh = new ArContentDataHelper();

                // ID方式のときは、リクエストしたIDのデータを削除する
                if( API_CONTENT_ID == this.api_type) {
                	// The loop runs only when an ID list was set.
                	if( this.id_list != null )
                	for( int i=0; i < this.id_list.size(); i++) {
            			String id = id_list.get(i);
                		ar_cont_dh.delete(orgId, id);
                	}
                }

                if (api_type == API_CODE) {
                	// コード方式のときは、マーカーIDがコードと一致する最初のデータを削除する
            		LogWrapper.i(TAG, "API_CODE : NO_DATA");

            		// The marker ID is compared in its decimal string form, so marker_id 12
            		// matches code "12" but not "012". Only the first match is deleted and
            		// recorded in error_id_list.
            		List<ArContentsData> allcontents_list = ar_cont_dh.getData(orgId);
            		for (ArContentsData data : allcontents_list) {
            			LogWrapper.i(TAG, data.contents_id);
            			String marker_id = Integer.toString(data.marker_id);
            			if (marker_id.equals(this.code)) {
            				error_id_list.add(data.contents_id);
        					LogWrapper.v(TAG, "Delete:"+data.contents_id);
        					ar_cont_dh.delete(orgId, data.contents_id);
        					break;
            			}
            		}
                }

				// Both modes report NO_DATA even after stored rows have been removed.
				rst = "NO_DATA";
			} else if (parserErr.equals("NG_GROUP_ID")) {
				// 組織一覧を更新する
				rst = this.getOrgList();
				// After the organization list is refreshed, the request is retried recursively,
				// once per task.
				if (rst.equals("SUCCESS")) {
					// 組織一覧取得後：成功のみ再帰
					rst = this.processOnLine();
				}
			} else {
				LogWrapper.d(TAG, "パース失敗:"+parserErr);
				rst = "PARSER_ERROR";
			}
		}
		return rst;
	}

	/**
	 * Runs the downloader with a progress maximum of 100. On "SUCCESS" it keeps the downloader's
	 * content and update lists, and in code mode it also updates the cache. It then applies the
	 * distance check, whose error replaces whatever the download returned.
	 */
	private String processDownLoad(final ArrayList<ArContentsData> list, final int getFrom) {
		//DownLoad
		ArContentsDwonloader downLoader = new ArContentsDwonloader(activity);
		downLoader.setProgress(progressDialog, 100);
		String result = downLoader.processDownLoad(list, getFrom);

		if( result.equals("SUCCESS") ) {
			contents_list = downLoader.getContenstsList();
			update_id_list = downLoader.getUpdateContentsIdList();

		    // API_CODE APIリクエスト時のときのみキャッシュの有無を保持する
            if (api_type == API_CODE) {
    			// idをDBに保持
    			addCacheInfo(list);
    			// キャッシュするAR動画数を超えていたら、古い順に削除。
    			deleteOldCache();
            }
		} //Data DownLoad Success

		//コード方式のときに、距離を判定する
		if (api_type == API_CODE && device_location != null) {
			// Entries whose gps_info is null or whose range is 0 are skipped, so a range of 0
			// means no distance limit. For example, range 100 and a distance of 150 return
			// "OUT_OF_RANGE_ERROR" at once.
			for (int i=0; i < list.size(); i++) {
				if (list.get(i).gps_info == null || list.get(i).gps_info.range == 0) {
					continue;
					}
				Location spot_location;
				spot_location = new Location("SpotLocation");
				// The spot takes the device's altitude, so only latitude and longitude come from
				// the content data.
				spot_location.setAltitude(device_location.getAltitude());
				spot_location.setLatitude(list.get(i).gps_info.latitude);
				spot_location.setLongitude(list.get(i).gps_info.longitude);

				if (device_location.distanceTo(spot_location) > list.get(i).gps_info.range) {
					return "OUT_OF_RANGE_ERROR";
				}
			}
		}

		return result;
	}

	/**
	 * キャッシュするAR動画数を超えていたら、古い順に削除。
	 */
	private void deleteOldCache() {
		//org_idを取得
		EnvironmentDataHelper env_dh = new EnvironmentDataHelper();
		String orgId = env_dh.getActiveOrganizationId();

		//キャッシュ動画一覧を取得
		ArContentDataHelper acd_helper = new ArContentDataHelper();
		List<ArContentsData> list = acd_helper.getCacheList(orgId);

		//キャッシュ数を超えていたら、削除
		int max = activity.getResources().getInteger(R.integer.ar_contents_max);
		// The loop keeps going while the list is longer than the max resource. Removing index i
		// and then stepping i back makes every pass take element 0, so with max 5 and 7 cached
		// entries the first two are deleted.
		for (int i = 0; max < list.size(); i++) {
			//先頭のデータを削除
			ArContentsData cont_data = list.get(i);

			list.remove(i);
			i--;

			LogWrapper.i(TAG, "delete cache. content_id = "+cont_data.contents_id);
			deleteArContents(orgId, cont_data.contents_id);
		}
	}

	/**
	 * 新しく追加されたキャッシュフラグを保持。
	 * @param list APIの結果をパースしたArContentsDataリスト
	 */
	private void addCacheInfo(final ArrayList<ArContentsData> list) {
		EnvironmentDataHelper env_dh = new EnvironmentDataHelper();
		String orgId = env_dh.getActiveOrganizationId();
		ArContentDataHelper acd_helper = new ArContentDataHelper();
		acd_helper.addContentCacheId(orgId, list);
	}

	/**
	 * 新しくきたリストと同cat_id,tag_idのキャッシュを上書きするために、一度削除する。
	 * @param list APIの結果をパースしたArContentsDataリスト
	 */
	private void deleteByList(final List<ArContentsData> list) {
		//org_idを取得
		EnvironmentDataHelper env_dh = new EnvironmentDataHelper();
		String orgId = env_dh.getActiveOrganizationId();

		for (int i=0; i<list.size(); i++) {
			ArContentsData contents = list.get(i);
			deleteArContents(orgId, contents.contents_id);
		}
	}



	// AR動画のファイルを破棄
	private void deleteArContents(final String orgId, final String contentId) {

		// The stored file of the info type is removed first, and then the database row for the
		// same organization and content ID.
		FileDeleter file_deleter = new FileDeleter(activity, contentId, BaseFileController.FILE_TYPE_CONTENTS_INFO, BaseFileController.SAVE_TO_INTERNAL);
		file_deleter.deleteFile();

		ArContentDataHelper dataHelper = new ArContentDataHelper();
		dataHelper.delete(orgId, contentId);


		LogWrapper.d(TAG, "deleted ArContents. contentId="+contentId);
	}

	/**
	 * 更新されたコンテントかどうかを返します。
	 * @param id needs update contents
	 * @return
	 */
	public boolean isUpdateContents(final String id) {
		// Returns false before any successful download, since update_id_list is null until then.
		return (update_id_list == null) ? false : update_id_list.contains(id);
	}

	/**
	 * 無効なコンテントのID一覧を取得します。
	 * @return
	 */
	public ArrayList<String> getErrorContentsId() {
		// ERROR_NO_DATAのものも含まれる
		return error_id_list;
	}

}
