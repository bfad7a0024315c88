/*
 * Downloads the AR content records for the active organization, fetches and decrypts their files,
 * and saves the records and decrypted-file locations on the device. processDownLoad drives the
 * flow: each incoming record is compared with the stored one, and only changed records lose their
 * old files and rows and are downloaded again. Each download runs in two passes: first the shared
 * title and marker files, then the files for the record's type, PIC1 or billboard movie. All
 * records are saved to the database before any file is decrypted, and decrypted paths are kept in
 * preferences under keys built from the content id. contents_list and update_id_list are rebuilt
 * on every processDownLoad call and read back through the two getters.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArContentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovie;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.BillboardMovieManage;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.Pic1;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArContentDao;

/**
 * 本アプリに紐づくすべてのARコンテンツ情報をダウンロードするためのクラス
 */
public class ArContentsDwonloader extends BaseDwonloader {

	/** ログ出力用タグ名 */
	private static final String TAG = "ArContentsDwonloader";
	/** コンテンツデータリスト */
	private ArrayList<ArContentsData> contents_list = null;
	/** 更新されたコンテンツデータのIDリスト */
	private ArrayList<String> update_id_list = null;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public ArContentsDwonloader(Context context) {
		super(context);
	}

	/**
	 * コンテンツデータリスト
	 * @return <code>contents_list</code>
	 */
	public ArrayList<ArContentsData> getContenstsList() {
		// Holds the records from the last processDownLoad call, both re-downloaded and unchanged
		// ones, with local file paths in their fields; null until the first call.
		return contents_list;
	}

	/**
	 * 更新されたコンテンツデータのIDリスト
	 * @return <code>update_id_list</code>
	 */
	public ArrayList<String> getUpdateContentsIdList() {
		// Holds only the ids of records downloaded again in the last call, in the order they were
		// handled; unchanged records never appear here.
		return update_id_list;
	}

	/**
	 * コンテンツデータ及びコンテンツ関連ファイルのダウンロードと、DBへの書き込みを行う。
	 * @param data_list コンテンツデータリスト
	 * @param getFrom アクセス種別
	 * @return 処理結果を表すresultCode<p>
	 *  SUCCESS</br> CAPACITY_ERROR</br> DOWNLOAD_ERROR<br>
	 */
	public String processDownLoad(ArrayList<ArContentsData> data_list, int getFrom) {
		LogWrapper.i(TAG, "processDownLoad.");
		String rtn = "";
		EnvironmentDataHelper enviromentDataHelper = new EnvironmentDataHelper();
		ArContentDataHelper arContentDataHelper = new ArContentDataHelper();
		// The lists are replaced before the storage check, so after an early CAPACITY_ERROR the
		// getters return empty lists rather than the previous call's results.
		contents_list = new ArrayList<ArContentsData>();
		update_id_list = new ArrayList<String>();
		// Both stores must pass: shared files and decrypted copies go to internal storage, while
		// PIC1 and billboard media are downloaded to external storage.
		if (!Util.isExteranlMemoryAvailable() || !Util.isInternalMemoryAvailable()) {
			return "CAPACITY_ERROR";
		}
		// content情報
		LogWrapper.d(TAG, "list size" + data_list.size());
		// The per-item progress share is computed once from the dialog's current position, its
		// maximum and the record count, then passed to every download and decode step; it stays 0
		// when there is no dialog.
		float progress_amount = 0;
		if (progress_dialog != null) {
			progress_amount = calcDegreeOfProgressPerProcess(progress_dialog.getProgress(), progress_max_value, data_list.size(), true);
		}
		for (int i = 0; i < data_list.size(); i++) {
			ArContentsData contents_data = data_list.get(i);
			LogWrapper.v(TAG, "Last update date:" + contents_data.update_date);

			// A true result sends the record down the re-download path; otherwise the stored rows
			// for this organization and content id are reused.
			boolean isUpdate = arContentDataHelper.isBefore(contents_data.update_date, enviromentDataHelper.getActiveOrganizationId(), contents_data.contents_id);
			if (isUpdate) {
				// 更新の場合
				LogWrapper.i(TAG, "update.");
				// Old files and the old row are removed before the download, so a failed download
				// leaves this record with neither, and the early return skips all later records
				// and the database save.
				deleteOldFile(contents_data);
				arContentDataHelper.delete(enviromentDataHelper.getActiveOrganizationId(), contents_data.contents_id);
				rtn = fileDownLoad(contents_data, getFrom, progress_dialog, progress_amount);
				if (!rtn.equals("SUCCESS")) {
					LogWrapper.e(TAG, "DOWNLOAD_ERROR");
					return "DOWNLOAD_ERROR";
				} else {
					// By this point the extract methods have replaced the record's URL fields with
					// local save paths, so the stored row points at the downloaded files.
					contents_list.add(contents_data);
					update_id_list.add(contents_data.contents_id);
				}
			} else {
				// 更新のないデータ
				LogWrapper.i(TAG, "no update.");
				// Unchanged records come back from the database with their earlier local paths;
				// zero or several rows may be added for one content id.
				List<ArContentsData> get_list = arContentDataHelper.getData(enviromentDataHelper.getActiveOrganizationId(), contents_data.contents_id);
				for (int j = 0; j < get_list.size(); j++) {
					contents_list.add(get_list.get(j));
				}
			}
		} // End Content情報の処理
		// DBにコンテンツ情報を保存
		if (!arContentDataHelper.setData(contents_list, enviromentDataHelper.getActiveOrganizationId())) {
			return "DOWNLOAD_ERROR";
		}
		// 残り容量をチェック(復号チェック)
		if (!Util.isInternalMemoryAvailable()) {
			return "CAPACITY_ERROR";
		} else {
			// ダウンロードに成功したファイルの復号化
			for (int i = 0; i < contents_list.size(); i++) {
				ArContentsData contents_data = contents_list.get(i);
				rtn = decodeFiles(contents_data, progress_dialog, progress_amount);
				if (!rtn.equals("SUCCESS")) {
					return rtn;
				}
			}
		}
		// 進捗を最大にする
		if (progress_dialog != null) {
			// Sets the dialog to its maximum, whatever the per-step increments added up to.
			progress_dialog.setProgress(progress_max_value);
		}
		LogWrapper.i(TAG, "processDownLoad END.");
		return "SUCCESS";
	}

	/**
	 * コンテンツの古いファイルを削除
	 * @param contents コンテンツデータ
	 */
	private void deleteOldFile(ArContentsData contents) {
		LogWrapper.i(TAG, "deleteOldFile");
		// Removes this content's downloaded media from external storage, then its decrypted copies
		// and preference keys; the record's content_type decides which decrypted files are looked
		// up.
		FileDeleter deleter = new FileDeleter(context, contents.contents_id, BaseFileController.FILE_TYPE_CONTENTS_DATA, BaseFileController.SAVE_TO_EXTERNAL);
		deleter.deleteFile();
		deleteDecodedFiles(contents);
	}

	/**
	 * コンテンツのファイル種別毎処理
	 * @param contents コンテンツデータ
	 * @param mode アクセス種別
	 * @param progress_dialog プログレスダイアログ
	 * @param progress_amount 進捗量
	 * @return 処理結果を表すresultCode<p>
	 *  SUCCESS</br> DOWNLOAD_ERROR<br>
	 */
	private String fileDownLoad(ArContentsData contents, int mode, ProgressDialog progress_dialog, float progress_amount) {
		LogWrapper.d(TAG, "fileDownLoad.");
		String rtn = "";
		// コンテンツのフォルダ直下に保存されるファイル(title_image,marker_patt,marker_image)
		ArrayList<FileDownloader> downloader = createDownLoadList(context, contents, mode);
		getData(downloader, progress_dialog, progress_amount);
		rtn = extractDownLoadFile(context, contents, downloader);
		if (!rtn.equals("SUCCESS")) {
			return "DOWNLOAD_ERROR";
		}
		// Cleared so that a record of a type other than PIC1 or billboard movie returns an empty
		// string rather than the first pass's SUCCESS.
		rtn = "";
		// Second pass: the record's type-specific files are downloaded, and their save paths are
		// written into the pic1 or billboard objects.
		if (contents.content_type == ArContentDao.TYPE_PIC1) {
			// 写真1枚の場合の画像をダウンロード
			downloader = createPic1DownLoadList(context, contents.pic1, mode);
			getData(downloader, progress_dialog, progress_amount);
			rtn = extractPic1DownLoadFile(contents.pic1, downloader);
		} else if (contents.content_type == ArContentDao.TYPE_BILLBOARD_MOVIE) {
			// 順次再生のファイルをダウンロード
			downloader = createBillboardMovieDownLoadList(context, contents.billboardMovie, contents.billboard_movie_manage, mode);
			getData(downloader, progress_dialog, progress_amount);
			rtn = extractBillboardMovieDownLoadFile(contents.billboardMovie, contents.billboard_movie_manage, downloader);
		}
		LogWrapper.d(TAG, "fileDownLoad END.");
		return rtn;
	}

	/**
	 * コンテンツのファイル種別毎復号処理。
	 * @param contents コンテンツデータ
	 * @param progress_dialog プログレスダイアログ
	 * @param progress_amount 進捗量
	 * @return 処理結果を表すresultCode<p>
	 *  SUCCESS</br> DOWNLOAD_ERROR<br>
	 */
	private String decodeFiles(ArContentsData contents, ProgressDialog progress_dialog, float progress_amount) {
		LogWrapper.d(TAG, "decodeFiles");
		String rtn = "";
		// Decoders are built from fields that already hold local download paths, so this must run
		// after the extract methods; the decrypted path is then saved in preferences rather than
		// in the record.
		if (contents.content_type == ArContentDao.TYPE_PIC1) {
			ArrayList<FileDecoder> decoder = createPic1DecodeList(context, contents.pic1);
			if (!decodeData(decoder, progress_dialog, progress_amount)) {
				return "DOWNLOAD_ERROR";
			}
			// Pic1
			rtn = extractPic1DecodeFile(context, contents.pic1, decoder);
		} else if (contents.content_type == ArContentDao.TYPE_BILLBOARD_MOVIE) {
			ArrayList<FileDecoder> decoder2 = createBillboardMovieDecodeList(context, contents.billboardMovie, contents.billboard_movie_manage);
			if (!decodeData(decoder2, progress_dialog, progress_amount)) {
				return "DOWNLOAD_ERROR";
			}
			// BillboardMovie
			rtn = extractBillboardMovieDecodeFile(context, contents.billboardMovie, contents.billboard_movie_manage, decoder2);
		}
		LogWrapper.d(TAG, "decodeFiles END.");
		return rtn;
	}

	/**
	 * ダウンロードリクエストを作成
	 * @param context コンテキスト
	 * @param contents コンテンツデータ
	 * @param mode アクセス種別
	 * @return ダウンロードリクエストリスト
	 */
	private ArrayList<FileDownloader> createDownLoadList(Context context, ArContentsData contents, int mode) {
		if (contents == null) {
			LogWrapper.d(TAG, "null");
			return null;
		}
		ArrayList<FileDownloader> downloader = new ArrayList<FileDownloader>();
		// サムネイル画像
		int order = 0;
		FileDownloader download = new FileDownloader(context, null, contents.contents_id, contents.title_image, order, BaseFileController.FILE_TYPE_CONTENTS_INFO, mode, BaseFileController.SAVE_TO_INTERNAL, false);
		downloader.add(download);
		// マーカーテンプレート
		if (contents.marker_type == 0) {
			download = new FileDownloader(context, null, contents.contents_id, contents.marker_patt, order, BaseFileController.FILE_TYPE_CONTENTS_MARKER, mode, BaseFileController.SAVE_TO_INTERNAL, true);
			downloader.add(download);
		}
		// ARマーカー画像
		download = new FileDownloader(context, null, contents.contents_id, contents.marker_image, order, BaseFileController.FILE_TYPE_CONTENTS_MARKER, mode, BaseFileController.SAVE_TO_INTERNAL, false);
		downloader.add(download);
		return downloader;
	}

	/**
	 * コンテンツのファイル解析。
	 * @param context コンテキスト
	 * @param contents コンテンツデータ
	 * @param downloader ダウンロードリクエストリスト
	 * @return 処理結果を表すresultCode<p>
	 *  SUCCESS</br> DOWNLOAD_ERROR</br>
	 */
	private String extractDownLoadFile(Context context, ArContentsData contents, ArrayList<FileDownloader> downloader) {
		LogWrapper.d(TAG, "extractDownLoadFile");
		String rtn = "DOWNLOAD_ERROR";
		if (contents == null || downloader == null) {
			LogWrapper.d(TAG, "null");
			return "DOWNLOAD_ERROR";
		}
		// Lists of one to three entries pass this check.
		if (downloader.size() == 0 || 3 < downloader.size()) {
			LogWrapper.d(TAG, "size() error");
			return "DOWNLOAD_ERROR";
		}
		// The title image path is stored without an empty-path check, unlike the marker pattern
		// below.
		contents.title_image = downloader.get(0).getSavePath();
		LogWrapper.d(TAG, "title_image:" + contents.title_image);
		// Index mapping, for example: marker_type 0 gives [title, pattern, image], so the image
		// path is at index 2; otherwise [title, image], so it is at index 1.
		if (contents.marker_type == 0) {
			if (downloader.get(1).getSavePath().equals("")) {
				LogWrapper.d(TAG, "dl error");
				return "DOWNLOAD_ERROR";
			}
			contents.marker_patt = downloader.get(1).getSavePath();
			LogWrapper.d(TAG, "marker_patt:" + contents.marker_patt);
			contents.marker_image = downloader.get(2).getSavePath();
			LogWrapper.d(TAG, "marker_image:" + contents.marker_image);
		} else {
			contents.marker_image = downloader.get(1).getSavePath();
			LogWrapper.d(TAG, "marker_image:" + contents.marker_image);
		}
		rtn = "SUCCESS";
		return rtn;
	}

	/**
	 * PIC1コンテンツ情報のダウンロードリクエストを作成
	 * @param context コンテキスト
	 * @param pic1 PIC1コンテンツデータ
	 * @param mode アクセス種別
	 * @return ダウンロードリクエストリスト
	 */
	private ArrayList<FileDownloader> createPic1DownLoadList(Context context, Pic1 pic1, int mode) {
		if (pic1 == null) {
			LogWrapper.d(TAG, "null");
			return null;
		}
		ArrayList<FileDownloader> downloader = new ArrayList<FileDownloader>();
		// PIC1画像
		FileDownloader download = new FileDownloader(context, null, pic1.contents_id, pic1.image_url, 0, BaseFileController.FILE_TYPE_CONTENTS_DATA, mode, BaseFileController.SAVE_TO_EXTERNAL, true);
		downloader.add(download);
		return downloader;
	}

	/**
	 * PIC1コンテンツ ダウンロード後のファイルリストから保存先パスを抽出する。
	 * @param pic1 PIC1コンテンツデータ
	 * @param downloader ダウンロードリクエストリスト
	 * @return 処理結果を表すresultCode<p>
	 *  SUCCESS</br> DOWNLOAD_ERROR</br>
	 */
	private String extractPic1DownLoadFile(Pic1 pic1, ArrayList<FileDownloader> downloader) {
		String rtn = "DOWNLOAD_ERROR";
		if (pic1 == null || downloader == null) {
			return rtn;
		}
		// Exactly one entry is expected, matching the list built by createPic1DownLoadList.
		if (downloader.size() != 1) {
			return rtn;
		}
		// ダウンロード確認
		if (downloader.get(0).getSavePath().equals("")) {
			return rtn;
		}
		pic1.image_url = downloader.get(0).getSavePath();
		rtn = "SUCCESS";
		return rtn;
	}

	/**
	 * PIC1コンテンツのダウンロードファイル復号リクエストを作成する。
	 * @param context コンテキスト
	 * @param pic1 PIC1コンテンツデータ
	 * @return 復号リクエストリスト
	 */
	private ArrayList<FileDecoder> createPic1DecodeList(Context context, Pic1 pic1) {
		if (pic1 == null) {
			LogWrapper.d(TAG, "null");
			return null;
		}
		ArrayList<FileDecoder> decoder = new ArrayList<FileDecoder>();
		// PIC1画像
		FileDecoder decode = new FileDecoder(context, null, pic1.contents_id, pic1.image_url, 0, BaseFileController.FILE_TYPE_CONTENTS_DATA, BaseFileController.SAVE_TO_INTERNAL, true);
		decoder.add(decode);
		return decoder;
	}

	/**
	 * PIC1ダウンロードファイルの復号結果を抽出する。
	 * @param context コンテキスト
	 * @param pic1 PIC1コンテンツデータ
	 * @param decoder 復号リクエストリスト
	 * @return 処理結果を表すresultCode<p>
	 *  SUCCESS</br> DOWNLOAD_ERROR<br>
	 */
	private String extractPic1DecodeFile(Context context, Pic1 pic1, ArrayList<FileDecoder> decoder) {
		String rtn = "DOWNLOAD_ERROR";
		if (pic1 == null || decoder == null) {
			return rtn;
		}
		if (decoder.get(0).getSavePath().equals("")) {
			return rtn;
		}
		// Key built from a fixed prefix and the content id; deleteDecryptedPic1Files builds the
		// same key to find the file and remove the entry.
		String decrypt_img_key = Util.createPreferencesKey("key_pic1_image", pic1.contents_id);
		Util.setPreferences(context, decrypt_img_key, decoder.get(0).getSavePath());
		rtn = "SUCCESS";
		return rtn;
	}

	/**
	 * 順次再生コンテンツのダウンロードリクエストを作成
	 * @param context コンテキスト
	 * @param billboard 順次再生コンテンツ
	 * @param manage_list 順次再生コンテンツ管理対象ファイルリスト
	 * @param mode アクセス種別
	 * @return ダウンロードリクエストリスト
	 */
	private ArrayList<FileDownloader> createBillboardMovieDownLoadList(Context context, BillboardMovie billboard, ArrayList<BillboardMovieManage> manage_list, int mode) {
		if (billboard == null || manage_list == null) {
			LogWrapper.d(TAG, "null");
			return null;
		}
		ArrayList<FileDownloader> downloader = new ArrayList<FileDownloader>();
		// 音声ファイル
		FileDownloader download = new FileDownloader(context, null, billboard.contents_id, billboard.sound_url, 0, BaseFileController.FILE_TYPE_CONTENTS_DATA, mode, BaseFileController.SAVE_TO_EXTERNAL, true);
		downloader.add(download);
		// 順次再生コンテンツくりかえしファイル取得
		for (int i = 0; i < manage_list.size(); i++) {
			download = new FileDownloader(context, null, manage_list.get(i).contents_id, manage_list.get(i).image_object, manage_list.get(i).order_no, BaseFileController.FILE_TYPE_CONTENTS_DATA, mode, BaseFileController.SAVE_TO_EXTERNAL, true);
			downloader.add(download);
		}
		return downloader;
	}

	/**
	 * 順次再生コンテンツ ダウンロード後のファイルリストから保存先パスを抽出する。
	 * @param billboard 順次再生コンテンツ
	 * @param manage_list 順次再生コンテンツ管理対象ファイルリスト
	 * @param downloader ダウンロードリクエストリスト
	 * @return 処理結果を表すresultCode<p>
	 *  SUCCESS</br> DOWNLOAD_ERROR</br>
	 */
	private String extractBillboardMovieDownLoadFile(BillboardMovie billboard, ArrayList<BillboardMovieManage> manage_list, ArrayList<FileDownloader> downloader) {
		String rtn = "DOWNLOAD_ERROR";
		if (billboard == null || manage_list == null || downloader == null) {
			return rtn;
		}
		// The sound download at index 0 must exist and have a save path before any image path is
		// assigned.
		if (downloader.size() == 0) {
			return rtn;
		}
		if (downloader.get(0).getSavePath().equals("")) {
			return rtn;
		}
		// 音声ファイルのパスを設定
		billboard.sound_url = downloader.get(0).getSavePath();
		// ファイル設定
		for (int i = 0; i < manage_list.size(); i++) {
			for (int j = 0; j < downloader.size(); j++) {
				if (manage_list.get(i).order_no == downloader.get(j).getOrder()) {
					if (downloader.get(j).getSavePath().equals("")) {
						return rtn;
					}
					manage_list.get(i).image_object = downloader.get(j).getSavePath();
				}
			}
		}
		rtn = "SUCCESS";
		return rtn;
	}

	/**
	 * 順次再生コンテンツのダウンロードファイル復号リクエストを作成する。
	 * @param context コンテキスト
	 * @param billboard 順次再生コンテンツ
	 * @param manage_list 順次再生コンテンツ管理対象ファイルリスト
	 * @return 復号リクエストリスト
	 */
	private ArrayList<FileDecoder> createBillboardMovieDecodeList(Context context, BillboardMovie billboard, ArrayList<BillboardMovieManage> manage_list) {
		if (billboard == null || manage_list == null) {
			LogWrapper.d(TAG, "null");
			return null;
		}
		ArrayList<FileDecoder> decoder = new ArrayList<FileDecoder>();
		// 音声ファイル
		FileDecoder decode = new FileDecoder(context, null, billboard.contents_id, billboard.sound_url, 0, BaseFileController.FILE_TYPE_CONTENTS_DATA, BaseFileController.SAVE_TO_INTERNAL, true);
		decoder.add(decode);
		// 順次再生コンテンツくりかえしファイル取得
		for (int i = 0; i < manage_list.size(); i++) {
			decode = new FileDecoder(context, null, manage_list.get(i).contents_id, manage_list.get(i).image_object, manage_list.get(i).order_no, BaseFileController.FILE_TYPE_CONTENTS_DATA, BaseFileController.SAVE_TO_INTERNAL, true);
			decoder.add(decode);
		}
		return decoder;
	}

	/**
	 * 順次再生コンテンツ 復号リクエストリストから保存先パスを抽出する。
	 * @param context コンテキスト
	 * @param billboard 順次再生コンテンツ
	 * @param manage_list 順次再生コンテンツ管理対象ファイルリスト
	 * @param decoder 復号リクエストリスト
	 * @return 処理結果を表すresultCode<p>
	 *  SUCCESS</br> DOWNLOAD_ERROR</br>
	 */
	private String extractBillboardMovieDecodeFile(Context context, BillboardMovie billboard, ArrayList<BillboardMovieManage> manage_list, ArrayList<FileDecoder> decoder) {
		String rtn = "DOWNLOAD_ERROR";
		if (billboard == null || manage_list == null || decoder == null) {
			return rtn;
		}
		// Assumes at least the sound decoder is present, which the create method always adds when
		// it returns a list.
		if (decoder.get(0).getSavePath().equals("")) {
			return rtn;
		}
		// 音声ファイルのパスを設定
		String decrypt_snd_key = Util.createPreferencesKey("key_billboard_sound", billboard.contents_id);
		Util.setPreferences(context, decrypt_snd_key, decoder.get(0).getSavePath());
		// ファイル設定
		for (int i = 0; i < manage_list.size(); i++) {
			for (int j = 0; j < decoder.size(); j++) {
				if (manage_list.get(i).order_no == decoder.get(j).getOrder()) {
					if (decoder.get(j).getSavePath().equals("")) {
						return rtn;
					}
					String decrypt_img_key = Util.createPreferencesKey("key_billboard_image_", manage_list.get(i).contents_id);
					// The order number is appended to the key, so order_no 3 gives the base image
					// key plus "3"; one entry is kept per image.
					decrypt_img_key += manage_list.get(i).order_no;
					Util.setPreferences(context, decrypt_img_key, decoder.get(j).getSavePath());
				}
			}
		}
		rtn = "SUCCESS";
		return rtn;
	}

	/**
	 * 復号したコンテンツ関連のファイルを削除する。
	 * @param data 処理対象のコンテンツ情報
	 * @return 削除処理を行った場合true
	 */
	public boolean deleteDecodedFiles(ArContentsData data) {
		LogWrapper.d(TAG, "deleteDecodedFiles");
		boolean rtn = false;
		// Returns false for any other content type, since no decrypted files are tracked for it.
		if (data.content_type == ArContentDao.TYPE_PIC1) {
			rtn = deleteDecryptedPic1Files(data);

		} else if (data.content_type == ArContentDao.TYPE_BILLBOARD_MOVIE) {
			rtn = deleteDecryptedBillboardFiles(data);
		}
		return rtn;
	}

	/**
	 * 復号した写真1枚コンテンツの情報を削除
	 * @param data 処理対象のコンテンツ情報
	 * @return 常にtrue
	 */
	private boolean deleteDecryptedPic1Files(ArContentsData data) {
		LogWrapper.d(TAG, "deleteDecryptedPic1Files");
		String key = Util.createPreferencesKey("key_pic1_image", data.contents_id);
		// With no entry the name is the empty string, no existing file is found and nothing is
		// deleted, but the key is still removed.
		String file_name = Util.getPreferences(context, key, "");
		File file = new File(file_name);
		if (file.exists()) {
			if (file.getParentFile() != null) {
				// Deletes the whole parent folder of the decrypted file, not just the file, so
				// anything else in that folder is removed too.
				UtilFile.DeleteFile(file.getParentFile());
			}
		}
		Util.removePreferencesKey(context, key);
		return true;
	}

	/**
	 * 復号した順次再生コンテンツの情報を削除
	 * @param data 処理対象のコンテンツ情報
	 * @return 常にtrue
	 */
	private boolean deleteDecryptedBillboardFiles(ArContentsData data) {
		String soundkey = Util.createPreferencesKey("key_billboard_sound", data.contents_id);
		String imagekey = Util.createPreferencesKey("key_billboard_image_", data.contents_id);
		// The folder is found through the sound file's saved path; images are assumed to be in the
		// same folder, since only their keys are removed below.
		String file_name = Util.getPreferences(context, soundkey, "");
		File file = new File(file_name);
		if (file.exists()) {
			if (file.getParentFile() != null) {
				UtilFile.DeleteFile(file.getParentFile());
			}
		}
		Util.removePreferencesKey(context, soundkey);
		ArrayList<BillboardMovieManage> res = data.billboard_movie_manage;
		// Removes image keys with suffixes 1 to the row count, so keys saved under other order
		// numbers are left behind; for example, 3 rows clear suffixes 1, 2 and 3.
		for (int i = 1; i <= res.size(); i++) {
			Util.removePreferencesKey(context, imagekey + i);
		}
		return true;
	}

}
