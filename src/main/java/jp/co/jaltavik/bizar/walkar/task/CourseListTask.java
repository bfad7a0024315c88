/*
 * Fetches the stamp-rally course list for the active organization and keeps the local database and
 * thumbnails in step with it, then reports a result string to the listener. The task lifecycle is
 * the same as for one course: a dialog is shown, a network check runs, processOnLine executes, and
 * then the dialog is dismissed and the listener called. processDownLoad first deletes stored
 * courses the server no longer lists (deleteDiff). It then re-downloads the thumbnail for each
 * changed course, or reuses the stored record, and writes the whole list with setCourseList.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.stamp.WalkrallyListParser;
import jp.co.jaltavik.bizar.walkar.task.util.DatabaseChecker;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class CourseListTask extends DownLoadTask {
	
	private static final String TAG = "CourseListTask";
 	
	public CourseListTask(Activity activity, IAsyncTaskListener listener) {
		super(activity, listener);
	}
	
	@Override
	protected void onPreExecute() {
			
		// The dialog is shared with getData while thumbnails download and is dismissed in
		// onPostExecute.
		progressDialog = DialogFactory.getProgressDialog(activity);
		progressDialog.show();
	}
	@Override
	protected String doInBackground(String... arg0) {
		// The varargs are ignored; when offline the result is OFFLINE_ERROR and nothing is fetched
		// or deleted.
		String rtn;
		// ネットワーク情報
		if (Util.getNetworkState(activity)) {
			// オンライン
			LogWrapper.d(TAG, "ONLine");
			rtn = processOnLine();
		} else {
			// オフライン
			LogWrapper.d(TAG, "OFFLine");
			rtn = "OFFLINE_ERROR";
		}
		return rtn;
	}
	@Override
	protected void onPostExecute(String result) {
		LogWrapper.d(TAG, "result:" + result);
		// The caught IllegalArgumentException covers a dialog whose window is already detached, so
		// the listener is still notified.
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			LogWrapper.e(TAG, e.toString());
		}
		
		if (listener != null) {
			listener.onFinishedTask(result);
		}
	}
	
	//******************************************************************************************
	// オンライン処理
	//******************************************************************************************
	@Override
	protected String processOnLine() {
		String rtn;
		// No category fetch comes first; the list request is sent directly.
		String url = TaskRequestUrlFactory.createCourseListApiUrl(activity);
		InputStream is = getXml(url);

		// A null stream from getXml means the fetch failed.
		if (is == null) {
			rtn = "DOWNLOAD_ERROR";
		} else {
			try {
				WalkrallyListParser parser = null;

				parser = new WalkrallyListParser(activity, is);

				String errorCode = parser.getErrorCode();

				// パース
				if (errorCode.equals("SUCCESS_PARSE")) {
					// 成功
					LogWrapper.d(TAG, "パース成功");

					// 有効性チェック
					if (parser.validate() == 0) {
						//選別されたデータ
						rtn = processDownLoad(parser.getParseValue(), 0);
					} else {
						rtn = "PARSER_ERROR";

						LogWrapper.d(TAG, "parser.validate():" + parser.validate());
					}
				} else {
					if (errorCode.equals("NO_DATA")) {
						// パース対象なし
						// 課題データの全削除
						EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
						String orgId = enviroment.getActiveOrganizationId();
						StampRallyDataHelper helper = new StampRallyDataHelper();// コースの取り出し
						
					    // The server lists no courses, so every stored course of the active
					    // organization is handed to deleteCourse.
					    List<CourseData> list = helper.getCourseList(orgId);
						DatabaseChecker.deleteCourse(activity, orgId, list);
						
						rtn = "NO_DATA";
					} else if (errorCode.equals("NG_GROUP_ID")){
						// 組織IDが変更された
						// organization_idを取得して課題情報取得から行う
						rtn = getOrgList();
						if(rtn.equals("SUCCESS"))
						{
							// Retries the entire list fetch once after refreshing organizations.
							rtn = processOnLine();
						}
						
					} else {
						// エラーコード格納
						LogWrapper.d(TAG, "パース失敗:" + errorCode);
						rtn = "PARSER_ERROR";
					}

				}

			}
			finally {
				// The stream is closed on every outcome, including after a recursive retry.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						LogWrapper.w(TAG, e);
					}
				}
			}
		}
		return rtn;
	}

	/**
	 * download処理
	 * @param courseInfoDataList
	 * @param getFrom
	 * @return
	 */
	private String processDownLoad(ArrayList<CourseData> courseInfoDataList, int getFrom) {

		// deleteDiff runs before the update loop, so courses that are missing from the server are
		// removed even if a later download fails.
		LogWrapper.i(TAG, "processDownLoad.");

		EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
		String orgId = enviroment.getActiveOrganizationId();
		StampRallyDataHelper helper = new StampRallyDataHelper();// コースの取り出し

		if(!Util.isExteranlMemoryAvailable() || !Util.isInternalMemoryAvailable()){
			return "CAPACITY_ERROR";
		}

		// Collects one record per server course, in server order, holding either the freshly
		// downloaded server object or the stored copy.
		ArrayList<CourseData> arrCourseInfoData = new ArrayList<CourseData>();

		//	サーバ上の最新のデータとの比較。サーバに存在しないものはファイルもDBも削除
		deleteDiff(orgId ,courseInfoDataList);

		LogWrapper.d(TAG, "list size" + courseInfoDataList.size());
		for (int i = 0; i < courseInfoDataList.size(); i++) {
			CourseData courseInfoData = courseInfoDataList.get(i);
			//	更新されているかの判断。
			boolean isUpdate = helper.isBefore(courseInfoData.update_date, orgId, courseInfoData.course_id);

			if (isUpdate)	// コースが更新されている
			{
				LogWrapper.i(TAG, "update.");

				// Old course files are cleared from both external and internal storage before the
				// new thumbnail is fetched.
				deleteOldFile(courseInfoData);// ファイル削除

				if (!fileDownLoad(courseInfoData, getFrom).equals("SUCCESS")) {
					LogWrapper.e(TAG, "DOWNLOAD_ERROR");
					// One failed course aborts the whole run before setCourseList, so none of this
					// run's records are saved, although files already downloaded for earlier
					// courses remain.
					return "DOWNLOAD_ERROR";
				}
				arrCourseInfoData.add(courseInfoData);
			} else {
				LogWrapper.i(TAG, "no update.");
				// An unchanged course keeps its stored record, including the local thumbnail path
				// saved earlier.
				CourseData dbCourseInfoData = helper.getCourse(orgId, courseInfoData.course_id);
				LogWrapper.d(TAG, "thumb_image:" + dbCourseInfoData.thumb_image);
				arrCourseInfoData.add(dbCourseInfoData);
			}	
		}

		LogWrapper.i(TAG, "helper.setData :" + arrCourseInfoData.size() + ", " + orgId);
		// Writes the assembled list, which pairs each server course with either fresh or stored
		// data.
		helper.setCourseList(arrCourseInfoData, orgId);

		LogWrapper.i(TAG, "processDownLoad END.");
		return "SUCCESS";
	}
	
	/**
	 * ファイル削除
	 * @param courseInfoData
	 */
	private void deleteOldFile(CourseData courseInfoData) {
		LogWrapper.i(TAG, "deleteOldFile");
		FileDeleter fileDelete = new FileDeleter(activity, courseInfoData.course_id, BaseFileController.FILE_TYPE_STAMP_COURCE, BaseFileController.SAVE_TO_EXTERNAL);
		fileDelete.deleteFile();
		fileDelete = new FileDeleter(activity, courseInfoData.course_id, BaseFileController.FILE_TYPE_STAMP_COURCE, BaseFileController.SAVE_TO_INTERNAL);
		fileDelete.deleteFile();
	}

	/**
	 *  courseInfoDataList はサーバ上の全てのコースデータ。
	 * DBに存在するにも関わらず、サーバから削除されたデータの削除。
	 * サーバ上に存在しないもののデータベースと画像ファイルの削除
	 * 
	 * @param organizationId
	 * @param courseInfoDataList
	 */
	private void deleteDiff(String organizationId,
			ArrayList<CourseData> courseInfoDataList){ 
		// The stored list is trimmed in place until it holds only courses absent from the server
		// list.
		StampRallyDataHelper helper = new StampRallyDataHelper();// コースの取り出し
		
	    List<CourseData> dbCourseInfoDataList= helper.getCourseList(organizationId);
	    
	    for(int i = 0; i< dbCourseInfoDataList.size(); i++)
		{
	    	CourseData currenDbCourseInfoData = dbCourseInfoDataList.get(i);
	    	
	    	for(int j = 0; j< courseInfoDataList.size(); j++){
		    	CourseData courseInfoData = null;
		    	courseInfoData = courseInfoDataList.get(j);
		    	// 含んでいたら削除対象から外す
		    	if(courseInfoData.course_id.equals(currenDbCourseInfoData.course_id))
		    	{
		    		// The remove(i)/i-- pair re-examines the element that shifted into slot i. For
		    		// example, stored [X,Y,Z] with server [Y] leaves [X,Z] to delete.
		    		dbCourseInfoDataList.remove(i);
		    		i--;
		    		break;
		    	}
	    	}
		}
		
		// 残っているものがサーバに存在しないもの。なので、削除
	    DatabaseChecker.deleteCourse(activity, organizationId, dbCourseInfoDataList);
	}
	
	/**
	 * ファイルダウンロード
	 * @param courseInfoData
	 * @param getFrom
	 * @return
	 */
	private String fileDownLoad(CourseData courseInfoData, int getFrom) {
		LogWrapper.d(TAG, "fileDownLoad.");
		// Each changed course downloads a one-entry list, and the save path is then copied back
		// into the course.
		ArrayList<FileDownloader> downLoadList = createDownLoadList(activity, courseInfoData, getFrom);

		getData(downLoadList, progressDialog);

		// 選択画像のみをコースデータにセット
		if (! extractDownLoadFile(activity, courseInfoData, downLoadList).equals("SUCCESS")) {
			return "DOWNLOAD_ERROR";
		}
		LogWrapper.d(TAG, "fileDownLoad END.");
		return "SUCCESS";
	}

	/**
	 * ダウンロードリストを作成
	 * @param context
	 * @param courseInfoData
	 * @param getFrom
	 * @return
	 */
	private ArrayList<FileDownloader> createDownLoadList(Context context, CourseData courseInfoData, int getFrom) {
		// Only the thumbnail is queued, so a non-null course always produces exactly one entry.
		ArrayList<FileDownloader> downLoadList = null;

		if (courseInfoData == null) {
			LogWrapper.d(TAG, "null");
		} else {
			downLoadList = new ArrayList<FileDownloader>();
			// 対象画像
			downLoadList.add(new FileDownloader(context, null, courseInfoData.course_id, courseInfoData.thumb_image,
					0, BaseFileController.FILE_TYPE_STAMP_COURCE, getFrom, BaseFileController.SAVE_TO_INTERNAL, false));
		}

		return downLoadList;
	}
	/**
	 * Listからファイル名を選択画像のみ抽出
	 * @param context
	 * @param courseInfoData
	 * @param downLoadList
	 * @return
	 */
	private String extractDownLoadFile(Context context, CourseData courseInfoData, ArrayList<FileDownloader> downLoadList) {
		int count = 0;
		LogWrapper.d(TAG, "extractDownLoadFile");

		if (courseInfoData == null || downLoadList == null) {
			LogWrapper.d(TAG, "null");
			return "DOWNLOAD_ERROR";
		} else {
			// サイズを確認
			if ((downLoadList.size() == 0) || (3 < downLoadList.size())) {
				LogWrapper.d(TAG, "size() error");
				return "DOWNLOAD_ERROR";
			} else {
			
				// An empty save path means the thumbnail download failed, and the course is not
				// updated.
				if (downLoadList.get(0 + count).getSavePath().equals("")) {
					LogWrapper.d(TAG, "dl error");
					return "DOWNLOAD_ERROR";
				} else {
					// With the single-entry list built here, the first branch runs and thumb_image
					// becomes the local save path.
					if (1 == downLoadList.size()) {
						courseInfoData.thumb_image = downLoadList.get(0 + count).getSavePath();
					}
					else if (2 <= downLoadList.size()) {
						courseInfoData.thumb_image = downLoadList.get(0 + count).getSavePath();
					}
					
					LogWrapper.d(TAG, "title_image:" + courseInfoData.thumb_image);
				}
			}

			return "SUCCESS";
		}
	}

}
