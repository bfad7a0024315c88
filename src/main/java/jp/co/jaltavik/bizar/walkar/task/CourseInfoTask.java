/*
 * Downloads one stamp-rally course and syncs it into the local database and image files, reporting
 * the outcome as a result string such as "SUCCESS", "DOWNLOAD_ERROR" or "NO_DATA" to the listener.
 * setCourseId must be called before the task runs, because processOnLine uses that field for the
 * request URL and for database lookups. The flow runs onPreExecute, which shows a dialog, then
 * doInBackground and processOnLine, which fetch categories and then the course XML.
 * processDownLoad reconciles categories and checkpoints and then either re-downloads images
 * (createDownLoadList, getData, extractDownLoadFile) or merges flag_point values into the stored
 * copy. onPostExecute closes the dialog and notifies the listener.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CheckPointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.stamp.WalkrallyInfomationParser;
import jp.co.jaltavik.bizar.walkar.task.util.DatabaseChecker;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class CourseInfoTask extends DownLoadTask {
	
	private static final String TAG = "CourseInfoTask";

	/** コースID */
	private String courseId = "";

	public CourseInfoTask(Activity activity, IAsyncTaskListener listener) {
		super(activity, listener);
	}
	 	
	@Override
	protected void onPreExecute() {
			
		// The same dialog is later handed to getData during image downloads and dismissed in
		// onPostExecute.
		progressDialog = DialogFactory.getProgressDialog(activity);
		progressDialog.show();
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		// The varargs are ignored; the outcome depends only on network state, and when offline the
		// database is never touched.
		String rtn;
		// ネットワーク情報
		if (Util.getNetworkState(activity)) {
			// オンライン
			LogWrapper.d(TAG ,"ONLine");
			rtn = processOnLine();
		} else {
			// オフライン
			LogWrapper.d(TAG ,"OFFLine");
			rtn = "OFFLINE_ERROR";
		}
		return rtn;
	}
	@Override
	protected void onPostExecute(String result) {
		LogWrapper.d(TAG ,"result:" + result);
		// dismiss can throw IllegalArgumentException if the dialog's window is no longer attached,
		// so it is caught and logged and the listener still receives the result.
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			LogWrapper.e(TAG ,e.toString());
		}
		
		if (listener != null) {
			listener.onFinishedTask(result);
		}
	}
	/**
	 * コースIDをセット
	 * @param courseId
	 */
	public void setCourseId(String courseId) {
		this.courseId  = courseId;

	}

	//******************************************************************************************
	// オンライン処理
	//******************************************************************************************
	@Override
	protected String processOnLine() {
		// The category fetch comes first; if it does not return "SUCCESS", its result is returned
		// as is and no course request is made.
		String result;

		// カテゴリ情報の取得
		result = getSearchCategory(false);
		if (result.equals("SUCCESS"))
		{
			StampRallyDataHelper stamprallyHelper = new StampRallyDataHelper();
			// The active course id is read for the active organization.
			String entryId = stamprallyHelper.getActiveCourseId(new EnvironmentDataHelper().getActiveOrganizationId());
			// The URL combines the requested courseId with the course currently stored as active
			// for the active organization.
			String url = TaskRequestUrlFactory.createCourseInfoApiUrl(activity, courseId, entryId);
			InputStream is = getXml(url);
	
			// getXml signals a failed fetch with null, which maps to DOWNLOAD_ERROR.
			if (is == null) {
				result = "DOWNLOAD_ERROR";
			} else {
				try {
					WalkrallyInfomationParser parser = null;
					parser = new WalkrallyInfomationParser(activity, is);
					String errorCode = parser.getErrorCode();
					
					// パース
					if (errorCode.equals("SUCCESS_PARSE")) {
						// 成功
						LogWrapper.d(TAG, "パース成功");
		
						//有効性チェック
						if (parser.validate() == 0) {						
							// validate() returns 0 for an acceptable document; the parsed
							// CourseData then goes through the full sync, with getFrom fixed at 0.
							result = processDownLoad(parser.getParseValue(), 0);
						} else {
													
							// validate() is called a second time here only so its code can be
							// logged.
							LogWrapper.d(TAG, "parser.validate():" + parser.validate());
							result = "PARSER_ERROR";
						}
					} else {
						if (errorCode.equals("NO_DATA")) {
							// パース対象なし
							EnvironmentDataHelper environment = new EnvironmentDataHelper();
						    String orgId = environment.getActiveOrganizationId();

						    StampRallyDataHelper helper = new StampRallyDataHelper();// コースの取り出し
						    // The server has no data for this course, so the stored copy is
						    // removed; deleteCourse receives the course even when the lookup
						    // returned null.
						    CourseData course = helper.getCourse(orgId, courseId);
						    
						    // 元からDBに 存在する場合は、削除は必須。
						    DatabaseChecker.deleteCourse(activity, orgId, course); 
						    if(course != null){
						    	// If the removed course was the organization's active course, its
						    	// active marker is also cleared, so nothing points at a deleted
						    	// course.
						    	String active_course_id = helper.getActiveCourseId(orgId);
						    	
								if (active_course_id != null) {
									if (active_course_id.equals(course.course_id)) {
										//	起動中のコースだったらactiveを削除
										helper.deleteActiveCourseId(orgId, course.course_id);
									}
								}
							}
							 
	
							result = "NO_DATA";
						} else if (errorCode.equals("NG_GROUP_ID")){
							// 組織IDが変更された
							// organization_idを取得して課題情報取得から行う。
							result = getOrgList();
							if(result.equals("SUCCESS"))
							{
								// Recursion: after the organization list is refreshed, the whole
								// online flow runs once more.
								result = processOnLine();
							}
						} else {
							// エラーコード格納
							LogWrapper.d(TAG, "パース失敗:" + errorCode);
							result = "PARSER_ERROR";
						}
					}
				} finally {
					// The stream is closed on every parse outcome, after any recursive retry has
					// finished.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							LogWrapper.w(TAG, e);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * download処理
	 * @param courseInfoData
	 * @param getFrom
	 * @return
	 */
	private String processDownLoad(CourseData courseInfoData, int getFrom) {

		// The steps run in this order: the storage check, category registration for each
		// checkpoint's spot, removal of checkpoints the server dropped, and then the update
		// decision; the reconciliation steps run whether or not the course changed.
		LogWrapper.i(TAG, "processDownLoad.");
		
		EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
	    String orgId = enviroment.getActiveOrganizationId();

	    StampRallyDataHelper helper = new StampRallyDataHelper();// コースの取り出し

		// If either storage area is unavailable, the method returns CAPACITY_ERROR before any
		// database write.
		if(!Util.isExteranlMemoryAvailable() || !Util.isInternalMemoryAvailable()){
			return "CAPACITY_ERROR";
		}
		
		// カテゴリDBに存在しない場合は、登録。
		for (int i = 0; i < courseInfoData.checkpoint_list.size(); i++) {
			CheckPointData cd = (CheckPointData) (courseInfoData.checkpoint_list.get(i));
			DatabaseChecker.matchCategoryData(orgId, cd.spot_data);
		}
		
		matchCheckpointByServerData(orgId, courseInfoData);
		
		//	更新れているかの判断。
		LogWrapper.d(TAG,"update_date : " + courseInfoData.update_date);
		// A true result takes the re-download branch; false keeps the stored course.
		boolean isUpdate = helper.isBefore(courseInfoData.update_date, orgId, courseInfoData.course_id);

		if(isUpdate)	// コースが更新されている
		{
			LogWrapper.i(TAG, "update.");
			// Returning here skips setCourse, so the database keeps the previous course record.
			if (!fileDownLoad(courseInfoData, getFrom).equals("SUCCESS")) {
				LogWrapper.e(TAG,"DOWNLOAD_ERROR");
				return "DOWNLOAD_ERROR";
			}
		} else {
			// スポットポイントのみを更新したかもしれないから、マスターデータでアップデート
			LogWrapper.i(TAG, "no update.");
			// In the no-update branch, only flag_point values from the server are copied into the
			// stored course, and that stored object replaces the server object. Other server-side
			// field changes are therefore not written by the setCourse call below.
			CourseData dbCourseInfoData = helper.getCourse(orgId, courseInfoData.course_id);
			// スポットポイントのアイコンのみを更新。
			updateCheckpointSpotPointIcon (courseInfoData, dbCourseInfoData);
			courseInfoData = dbCourseInfoData;
		}
		// Saves either the server course, whose image fields extractDownLoadFile has replaced with
		// local save paths, or the merged database copy.
		helper.setCourse(courseInfoData, orgId);
		
		LogWrapper.i(TAG, "processDownLoad END.");
		return "SUCCESS";
	}

	/**
	 *  スポットポイントのアイコンを更新。
	 * @param xmlCourseInfoData
	 * @param dbCourseInfoData
	 */
	private void updateCheckpointSpotPointIcon (CourseData xmlCourseInfoData, CourseData dbCourseInfoData){ 
		// xmlCourseInfoData.checkpoint_list dbCourseInfoData.checkpoint_list それぞれ、checkpoint_id をキーに loopを回し、合ったかのチェック
		for(int i = 0; i< xmlCourseInfoData.checkpoint_list.size(); i++)
		{
			// Each server checkpoint is matched against stored checkpoints by checkpoint_id, and
			// the first match wins via break. Server checkpoints with no stored match change
			// nothing, and dbCourseInfoData is modified in place.
			CheckPointData xmlCheckPointData = (CheckPointData)(xmlCourseInfoData.checkpoint_list.get(i));

			for(int j = 0; j< dbCourseInfoData.checkpoint_list.size(); j++)
			{
			
				CheckPointData dbCheckPointData = (CheckPointData)(dbCourseInfoData.checkpoint_list.get(j));
				// A stored checkpoint without spot_data is skipped with a warning before its id is
				// compared.
				if(dbCheckPointData.spot_data== null){
					LogWrapper.w(TAG, "spot_data is null." );
					
				} else {
					if (xmlCheckPointData.checkpoint_id.equals(dbCheckPointData.checkpoint_id)) {
						dbCheckPointData.spot_data.flag_point= xmlCheckPointData.spot_data.flag_point;
						break;
					}
				}
			}
			
		}//for
	}
	
	/**
	 *   スポットポイントの比較をして、DBからもデータを削除
	 * 
	 * @param organizationId
	 * @param courseInfoData
	 */
	private void matchCheckpointByServerData(String organizationId,
			 CourseData courseInfoData){ 
		StampRallyDataHelper helper = new StampRallyDataHelper();// コースの取り出し
		
	    // If no stored course exists, for example on the first download, or it has no checkpoint
	    // list, there is nothing to delete.
	    CourseData courseInfoDataDb= helper.getCourse(organizationId,courseInfoData.course_id);
	    if(courseInfoDataDb == null)
	    {
	    	return;
	    }
	    // The stored list is trimmed in place until it holds only the checkpoints missing from the
	    // server data.
	    ArrayList<CheckPointData> dbCheckpointList = courseInfoDataDb.checkpoint_list;
	    if(dbCheckpointList == null)
	    	return;
	    
	    // dbCheckpointList と 新規コースのcheckpoint_list を比較。新規コースに入っていたら dbCheckpointList から外す。
	    for(int i = 0; i< dbCheckpointList.size(); i++)
		{
	    	CheckPointData currenDbCheckpoint = dbCheckpointList.get(i);
			    	
	    	for(int j = 0; j< courseInfoData.checkpoint_list.size(); j++){
		    	CheckPointData checkpointData = null;
		    	checkpointData = courseInfoData.checkpoint_list.get(j);
		    	
		    	// 含んでいたら削除対象から外す
		    	if(checkpointData.checkpoint_id.equals(currenDbCheckpoint.checkpoint_id))
		    	{
		    		// After remove(i), the following element shifts into index i, and i-- makes
		    		// the loop examine it next. For example, with stored [A,B,C] and server [A,C],
		    		// A is removed giving [B,C]; B is kept; C is removed; the result [B] is
		    		// deleted.
		    		dbCheckpointList.remove(i);
		    		i--;
		    		break;
		    	}
	    	}
		}
		
		// 残っているものがサーバに存在しないもの。なので、削除
	    DatabaseChecker.deleteCheckPoint(activity, organizationId, courseInfoData.course_id, dbCheckpointList);
	    
	    // チェックポイントと履歴からもデータ削除
	    helper.deleteCheckpoint(organizationId, courseId ,dbCheckpointList);//checkpoint_list checkpoint_idを削除基準とする。
	    helper.deleteCheckpointHistory(organizationId, courseId ,dbCheckpointList);//checkpoint_list checkpoint_idを削除基準とする。
	   
	}	
	
	/**
	 * ファイル削除
	 * @param courseInfoData
	 */
	private void deleteOldFile(CourseData courseInfoData) {
		LogWrapper.i(TAG, "deleteOldFile");
		FileDeleter fileDelete = new FileDeleter(activity, courseInfoData.course_id, BaseFileController.FILE_TYPE_STAMP_COURCE, BaseFileController.SAVE_TO_EXTERNAL);
		fileDelete.deleteFile();
		fileDelete = new FileDeleter(activity,  courseInfoData.course_id, BaseFileController.FILE_TYPE_STAMP_COURCE, BaseFileController.SAVE_TO_INTERNAL);
		fileDelete.deleteFile();
	}

	/**
	 * ファイルダウンロード
	 * @param courseInfoData
	 * @param getFrom
	 * @return
	 */
	private String fileDownLoad(CourseData courseInfoData, int getFrom) {
		LogWrapper.d(TAG, "fileDownLoad.");
		// getData downloads every entry using the task's progress dialog; the results are read
		// back through each entry's getSavePath.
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
		// A null course yields a null list, which extractDownLoadFile turns into DOWNLOAD_ERROR.
		// The order in which entries are added is a contract, because extractDownLoadFile maps
		// results back by position.
		ArrayList<FileDownloader> downLoadList = null;

		if (courseInfoData == null) {
			LogWrapper.d(TAG, "null");
		} else {
			downLoadList = new ArrayList<FileDownloader>();

			// 対象画像を追加
			// 選択されたイメージをDLList に追加
			//対象画像
			if(courseInfoData.course_type == 2){
				// MAPを使うので必要
				downLoadList.add(new FileDownloader(context, null, courseInfoData.course_id, courseInfoData.course_map_image, 0, BaseFileController.FILE_TYPE_STAMP_COURCE, getFrom, BaseFileController.SAVE_TO_INTERNAL, false));
			}
			// The course-level images come next, in the order back, frame, thumbnail, which are
			// positions 1 to 3 when a map image was added and 0 to 2 otherwise.
			downLoadList.add(new FileDownloader(context, null, courseInfoData.course_id, courseInfoData.back_image, 0, BaseFileController.FILE_TYPE_STAMP_COURCE, getFrom, BaseFileController.SAVE_TO_INTERNAL, false));
			downLoadList.add(new FileDownloader(context, null, courseInfoData.course_id, courseInfoData.stamp_frame, 0, BaseFileController.FILE_TYPE_STAMP_COURCE, getFrom, BaseFileController.SAVE_TO_INTERNAL, false));
			downLoadList.add(new FileDownloader(context, null, courseInfoData.course_id, courseInfoData.thumb_image, 0, BaseFileController.FILE_TYPE_STAMP_COURCE, getFrom, BaseFileController.SAVE_TO_INTERNAL, false));

			for (CheckPointData checkPointData : courseInfoData.checkpoint_list) {
				// Each checkpoint adds exactly two entries, in this order: its stamp image, then
				// its spot thumbnail.
				downLoadList.add(new FileDownloader(context, courseInfoData.course_id, checkPointData.checkpoint_id, checkPointData.stamp_image, 0, BaseFileController.FILE_TYPE_STAMP_CHECKPOINT, getFrom, BaseFileController.SAVE_TO_INTERNAL, false));

				String spotThumbnailUrl = "";

				// スポット画像のファイル名からサムネイル取得用URLを作成
				try {
					// Only the last path segment of the spot image is kept; for example, a file
					// part of /img/spot/b.jpg gives b.jpg, which is passed to
					// createImageSpotthumb.
					URL url = new URL(checkPointData.spot_data.image);
					String filename = url.getFile();

					String[] array = filename.split("/");
					filename = array[array.length - 1];
					spotThumbnailUrl = TaskRequestUrlFactory.createImageSpotthumb(context, filename);
				} catch (MalformedURLException e) {
					LogWrapper.d(TAG, e.toString());
					// If the image string is not a valid URL, it is downloaded unchanged instead
					// of being turned into a thumbnail URL.
					spotThumbnailUrl = checkPointData.spot_data.image;
				}

				// image_thumbnail取得
				downLoadList.add(new FileDownloader(context, null, checkPointData.spot_data.spot_id, spotThumbnailUrl, 0, BaseFileController.FILE_TYPE_SPOT_IMAGE, getFrom, BaseFileController.SAVE_TO_INTERNAL, false));
			}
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
		LogWrapper.d(TAG, "extractDownLoadFile");

		if (courseInfoData == null || downLoadList == null) {
			LogWrapper.d(TAG, "null");
			return "DOWNLOAD_ERROR";
		} else {
			// サイズを確認
			if (downLoadList.size() == 0) {
				LogWrapper.d(TAG, "size() error");
				return "DOWNLOAD_ERROR";
			} else {
				// count tracks how many course-level entries have been consumed, so the checkpoint
				// entries start right after them. An empty save path is treated as a failed
				// download and ends the method.
				int count = 0;

				if(courseInfoData.course_type == 2){
					if (downLoadList.get(count).getSavePath().equals("")) {
						LogWrapper.d(TAG, "dl error");
						return "DOWNLOAD_ERROR";
					} else {
						courseInfoData.course_map_image = downLoadList.get(count).getSavePath();
						count++;

						LogWrapper.d(TAG, "course_map_image:" + courseInfoData.course_map_image);
					}
				}

				if (downLoadList.get(count).getSavePath().equals("")) {
					LogWrapper.d(TAG, "dl error");
					return "DOWNLOAD_ERROR";
				} else {
					courseInfoData.back_image = downLoadList.get(count).getSavePath();
					count++;

					LogWrapper.d(TAG, "back_image:" + courseInfoData.back_image);
				}
				if (downLoadList.get(count).getSavePath().equals("")) {
					LogWrapper.d(TAG, "dl error");
					return "DOWNLOAD_ERROR";
				} else {
					courseInfoData.stamp_frame = downLoadList.get(count).getSavePath();
					count++;

					LogWrapper.d(TAG, "stamp_frame:" + courseInfoData.stamp_frame);
				}
				if (downLoadList.get(count).getSavePath().equals("")) {
					LogWrapper.d(TAG, "dl error");
					return "DOWNLOAD_ERROR";
				} else {
					courseInfoData.thumb_image = downLoadList.get(count).getSavePath();
					count++;

					LogWrapper.d(TAG, "thumb_image:" + courseInfoData.thumb_image);
				}
				// stamp_image, image

				for (int i = 0; i < courseInfoData.checkpoint_list.size(); i++) {


					// Checkpoint i uses positions count+2i for its stamp image and count+2i+1 for
					// its spot thumbnail. For example, a type-2 course with 3 checkpoints has
					// count 4, and checkpoint 2 reads positions 8 and 9 out of 10 entries.
					if (downLoadList.get(i*2 + count).getSavePath().equals("")) {
						LogWrapper.d(TAG, "dl error");
						return "DOWNLOAD_ERROR";
					} else {
						courseInfoData.checkpoint_list.get(i).stamp_image = downLoadList.get(i*2 + count).getSavePath();
					}
					if (downLoadList.get(i*2 + count + 1).getSavePath().equals("")) {
						LogWrapper.d(TAG, "dl error");
						return "DOWNLOAD_ERROR";
					} else {
						courseInfoData.checkpoint_list.get(i).spot_data.image= downLoadList.get(i*2 + count+1).getSavePath();
					}
				}
			}

			return "SUCCESS";
		}
	}
	
}
