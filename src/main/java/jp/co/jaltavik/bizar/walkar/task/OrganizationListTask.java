/*
 * Downloads the organization list as an AsyncTask and makes the stored organizations match it.
 * processOnLine fetches and parses the list XML. On a valid parse, processDownLoad first removes
 * stored organizations that are missing from the server list via deleteDiff, then saves the list.
 * On NO_DATA every stored organization is removed. Both removals go through
 * deleteByOrganizationList, which deletes each organization's internal image files and table row
 * and clears the active organization id when it is among them.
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
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.org.OrganizationListParser;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * 団体リスト取得のタスク
 *
 */
public class OrganizationListTask extends DownLoadTask {

	private static final String TAG = "OrganizationListTask";

	/**
	 * コンストラクタ
	 *
	 * @param activity
	 * @param listener
	 */
	public OrganizationListTask(final Activity activity
			, final IAsyncTaskListener listener) {
		super(activity, listener);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = DialogFactory.getProgressDialog(activity);
		progressDialog.show();
	}

	@Override
	protected String doInBackground(final String... params) {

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
	 * オンライン処理
	 *
	 * @return 処理結果
	 */
	@Override
	protected String processOnLine() {
		String api = TaskRequestUrlFactory.createOrgListApiUrl(activity);

		// インターネットからのXMLダウンロード
		InputStream is = getXml(api);
		if (is == null) {
			// ダウンロードエラー
			return "DOWNLOAD_ERROR";
		}

		String rtn = null;

		try {
			OrganizationListParser parser = new OrganizationListParser(activity, is);

			final String errorCode = parser.getErrorCode();
			// Unlike OrganizationInfoTask, any code not matched below is mapped to PARSER_ERROR
			// rather than returned as is.
			if (errorCode.equals("SUCCESS_PARSE")) {
				LogWrapper.d(TAG, "パース成功");

				if (parser.validate() == 0) {
					// ファイルダウンロード処理
					rtn = processDownLoad(parser.getParseValue(), 0);
				} else {
					LogWrapper.d(TAG, "parser.validate():" + parser.validate());
					// パースエラー
					rtn = "PARSER_ERROR";
				}
			} else if (errorCode.equals("NO_DATA")) {
				// An empty list from the server means no organization should remain, so all are
				// removed and the result is SUCCESS.
				deleteAllOrganization();
				rtn = "SUCCESS";
			} else if (errorCode.equals("NG_GROUP_ID")) {

				rtn = getOrgList();
				// The retry runs only after getOrgList reports SUCCESS; otherwise its code is
				// returned.
				if (rtn.equals("SUCCESS")) {
					// Recursive retry after refreshing the list, once per task.
					rtn = processOnLine();
				}
			} else {
				LogWrapper.d(TAG, "パース失敗:" + errorCode);
				// パースエラー
				rtn = "PARSER_ERROR";
			}
		} finally {
			// The stream is closed on every path, including the recursive retry; a failed close is
			// only logged.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogWrapper.w(TAG, e);
				}
			}
		}

		return rtn;
	}

	private String processDownLoad(final ArrayList<OrganizationListData> list,
			final int get_from) {

		LogWrapper.i(TAG, "processDownLoad.");

		OrganizationDataHelper helper = new OrganizationDataHelper();

		// Storage is checked before deleteDiff, so CAPACITY_ERROR leaves every stored organization
		// untouched.
		if (!Util.isExteranlMemoryAvailable() || !Util.isInternalMemoryAvailable()) {
			return "CAPACITY_ERROR";
		}

		// Stale organizations are removed before setList so that their files and rows are gone
		// when the new list is stored.
		deleteDiff(list);

		LogWrapper.i(TAG, "helper.setData :" + list.size());
		helper.setList(list);

		LogWrapper.i(TAG, "processDownLoad END.");

		String result = "SUCCESS";
		return result;
	}

	/**
	 * サーバーのリストに無い団体を削除する
	 *
	 * @param list 団体情報のリスト
	 */
	private void deleteDiff(final List<OrganizationListData> list) {

		OrganizationDataHelper helper = new OrganizationDataHelper();
		List<OrganizationData> dbList = helper.getList();

		// dbList is reduced in place to the rows with no matching server org_id. Example: stored
		// A, B, C and server B; at i=1, B matches and is removed, and i drops back to 0. The next
		// pass then reads C at index 1, leaving A and C to delete.
		for (int i = 0; i < dbList.size(); i++) {
			OrganizationData dbData = dbList.get(i);

			for (int j = 0; j < list.size(); j++) {

				OrganizationListData serverData = list.get(j);

				if (dbData.org_id.equals(serverData.org_id)) {
					// IDが一致する団体が存在したら削除対象ではない
					dbList.remove(i);
					// Stepping i back compensates for the shift caused by remove, so the element
					// that moved into index i is not skipped.
					i--;
					break;
				}
			}
		}

		deleteByOrganizationList(dbList);
	}

	/**
	 * 団体情報をすべて削除する
	 */
	private void deleteAllOrganization() {
		OrganizationDataHelper helper = new OrganizationDataHelper();
		List<OrganizationData> list = helper.getList();

		deleteByOrganizationList(list);
	}

	/**
	 * 団体リストのファイルをすべて削除する
	 *
	 * @param list 団体のリスト
	 */
	private void deleteByOrganizationList(final List<OrganizationData> list) {

		EnvironmentDataHelper environment = new EnvironmentDataHelper();
		// The active id is read once before the loop; matching entries clear it in storage, but
		// this local copy is not updated.
		String orgId = environment.getActiveOrganizationId();
		OrganizationDataHelper helper = new OrganizationDataHelper();

		for (int i = 0; i < list.size(); i++) {
			OrganizationData dbData = list.get(i);
			FileDeleter deleter = new FileDeleter(activity, dbData.org_id, BaseFileController.FILE_TYPE_ORG_IMAGE, BaseFileController.SAVE_TO_INTERNAL);
			// ファイルの削除
			deleter.deleteFile();
			// テーブルの削除
			helper.delete(dbData.org_id);

			// Compared from the org_id side, so a null active id never matches.
			if (dbData.org_id.equals(orgId)) {
				// 削除対象の団体とAR起動団体が同じ場合、AR起動団体を null に
				environment.setActiveOrganizationId(null);
			}
		}
	}
}
