/*
 * Deletes the decrypted files and preference keys that were saved for picture and billboard AR
 * contents. Callers queue contents with the two setters before running the task, and
 * doInBackground then walks that list off the UI thread. Each item is routed by its content type.
 * The stored path is read from preferences, the folder holding that file is removed, and then the
 * key is cleared. doInBackground always returns true, so the listener is always given "SUCCESS".
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovieManage;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArContentDao;

public class DeleteDecodeFilesTask extends AsyncTask<String, Integer, Boolean> implements ITaskErrorCode {

	/** タグ */
	private static final String TAG = "DeleteDecodeFilesTask";

	protected Activity activity;						//アクティビティ

	protected IAsyncTaskListener listener = null;		//非同期終了イベント

	/**
	 * Stays null until a setter is called, and doInBackground reads it, so it must be filled
	 * before execute; a null list deletes nothing.
	 */
	private ArrayList<ArContentsData> contents_list = null;

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param listener 非同期終了イベント
	 */
	public DeleteDecodeFilesTask(Activity activity, IAsyncTaskListener listener) {
		this.activity = activity;
		this.listener = listener;
	}


	protected void onPreExecute() {
	}


	protected Boolean doInBackground(String... params) {

		if( contents_list != null ){
			for( int i = 0; i < contents_list.size(); i++ ){
				deleteDecodedFiles(contents_list.get(i));
			}
		}

		return true;

	}

	protected void onPostExecute(Boolean result) {


		//終了原因取得
		String errorCode = "SUCCESS";
		if(!result) {
			errorCode = "FAILED_ERROR";
		}

		if(listener != null) {
			listener.onFinishedTask(errorCode);
		}
	}

	public void setDeleteContentsDataList(ArrayList<ArContentsData> list) {
		// Replaces any list queued earlier, and later calls to setDeleteContentsData append to
		// this same list object.
		contents_list = list;
	}

	public void setDeleteContentsData(ArContentsData contents){
		// Created lazily, so a single-item caller needs no list of its own.
		if( contents_list == null ){
			contents_list = new ArrayList<ArContentsData>();
		}
		contents_list.add(contents);
	}

	/**
	 * Content types other than picture and billboard movie match no branch and return false
	 * without touching files or preferences.
	 */
	public boolean deleteDecodedFiles( ArContentsData data ){

		LogWrapper.d(TAG, "deleteDecodedFiles");
		boolean rtn = false;
		if(data.content_type == ArContentDao.TYPE_PIC1) {		//画像
			rtn = deleteDecryptedPic1Files(data);
		} else if(data.content_type == ArContentDao.TYPE_BILLBOARD_MOVIE) {		//ビルボード
			rtn = deleteDecryptedBillboardFiles(data);
		}

		return rtn;

	}


	/**
	 * 画像1の復号化済みファイルを削除する
	 * @return true:成功　false:失敗
	 */
	private boolean deleteDecryptedPic1Files(ArContentsData data) {

		LogWrapper.d(TAG, "deleteDecryptedPic1Files");

		//////////////////////////////////////////////////////////////
		//すでに同じファイル欄を持っているファイルが存在する場合は首尾よく消去する
		String key = Util.createPreferencesKey("key_pic1_image", data.contents_id);
		String file_name = Util.getPreferences(activity, key, "");
		File file = new File( file_name);
		// The whole parent folder is deleted, not just the file, and only when the stored path
		// points to a file that exists.
		if( file.exists() && file.getParentFile() != null ){
			UtilFile.DeleteFile(file.getParentFile());
		}

		// The key is removed even when no file was found, so a stale entry does not survive.
		Util.removePreferencesKey(activity, key);

		return true;

	}


	/**
	 * ビルボードの復号化済みファイルを削除する
	 * @return true:成功　false:失敗
	 */
	private boolean deleteDecryptedBillboardFiles(ArContentsData data) {

		//////////////////////////////////////////////////////////////
		//音声ファイル
		//すでに同じファイル欄を持っているファイルが存在する場合は首尾よく消去する
		String soundkey = Util.createPreferencesKey("key_billboard_sound", data.contents_id);
		String imagekey = Util.createPreferencesKey("key_billboard_image_", data.contents_id);
		String file_name = Util.getPreferences(activity, soundkey, "");

		File file = new File( file_name);
		if( file.exists() && file.getParentFile() != null ){
			UtilFile.DeleteFile(file.getParentFile());
		}

		Util.removePreferencesKey(activity, soundkey);


		//////////////////////////////////////////////////////////////
		//画像ファイル　個数分ある
		ArrayList<BillboardMovieManage> billboardList = data.billboard_movie_manage;
		// Image keys use a 1-based suffix, so three billboard entries clear the prefix plus 1, 2
		// and 3; only the keys are removed here, not image files.
		for(int i = 1; i <= billboardList.size(); i++) {
			Util.removePreferencesKey(activity, imagekey+i);
		}

		return true;

	}

}
