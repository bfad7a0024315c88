/*
 * Fetches one file from a server URL, an app resource or an asset, and writes it to internal or
 * external storage as chosen by the inherited get_from and save_to codes. getData builds the
 * destination with createSavePath, hands it to getFile, and keeps the returned location in
 * save_path. An empty string from getFile stands for failure. Server failures also set the
 * inherited error_code for the caller to read.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.content.Context;

import java.io.InputStream;

import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.ServerAccessErrorException;
import jp.co.jaltavik.bizar.walkar.utility.ServerAccessTimeoutException;
import jp.co.jaltavik.bizar.walkar.utility.ServerAccesser;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

/**
 * サーバーからファイルをダウンロードし内部域（File）にコピーするクラス.
 */
public class FileDownloader extends BaseFileController {

	/** 文字列定数. */
	private String TAG = "FileDownloader";

	/**
	 * コンストラクタ.
	 * @param context どこの context なのか
	 * @param parent_id 親ID
	 * @param id ベースID
	 * @param scrpath ファイルの取得元
	 * @param order 処理順番
	 * @param file_type ファイルタイプ
	 * @param get_from どこから取得するか
	 * @param save_to どこに保存するか
	 * @param check_flag ファイルチェック有無
	 */
	public FileDownloader(Context context, String parent_id, String id,
			String scrpath, int order, int file_type, int get_from, int save_to,
			boolean check_flag) {
		super(context, parent_id, id, scrpath, order, file_type, get_from, save_to,
				check_flag);
	}

	/**
	 * ファイルを取得.
	 * @return 成功か失敗か
	 */
	public boolean getData() {
		boolean rtnFlag = false;
		// パス生成
		save_path = createSavePath();
		// ファイル取得
		save_path = getFile(src_path, save_path);
		// ファイルが正しい
		if (check_flag) {
			// With check_flag set, success needs a non-empty path from getFile. With it cleared,
			// the call reports success even when getFile returned "" after a failure, so callers
			// must then check save_path themselves.
			if (save_path != null && !save_path.equals("")) {
				rtnFlag = true;
			}
		} else {
			rtnFlag = true;
		}
		if (rtnFlag) {
			LogWrapper.d(TAG, save_path);
		}
		return rtnFlag;
	}

	/**
	 * サーバー、Resources、Assetsから指定アプリ内記録域へファイルをコピーする処理.
	 * @param src_path Resources、Assets の保存先、もしくはURL
	 * @param dec_path コピーしたい先のパス
	 * @return ファイルにコピーしたパス
	 */
	protected String getFile(String src_path, String dec_path) {
		String file_name = "";
		// A missing or empty context or path yields "" without touching error_code, so this
		// failure shows only as the empty path.
		if ((context == null || src_path == null || dec_path == null)) {
			return "";
		} else if (src_path.length() == 0 || dec_path.length() == 0) {
			return "";
		}
		LogWrapper.d(TAG, "Path:" + src_path);
		try {
			// サーバーから取得
			if (get_from == 0) {
				LogWrapper.d(TAG, "GET_FLOM_SERVER");
				byte[] data = ServerAccesser.HttpToData(context, src_path);
				// A null body writes nothing and leaves file_name "", which the check in getData
				// treats as failure.
				if (data != null) {
					// INTERNAL 保存の場合
					if (save_to == 0) {
						file_name = UtilFile.DataToInternalFile(context, dec_path, data);
					// EXTERNAL 保存の場合
					} else if (save_to == 1) {
						file_name = UtilFile.DataToExternalFile(context, dec_path, data);
					}
				}

				// Resoucesから取得
			} else if (get_from == 1) {
				LogWrapper.d(TAG, "GET_FLOM_RESOUCE");
				// The resource lookup gets Util.getPreffix of the path rather than the path
				// itself, while the asset branch passes src_path unchanged.
				InputStream input = UtilFile.ResoucesToData(context, Util.getPreffix(src_path));
				// INTERNAL 保存の場合
				if (save_to == 0) {
					file_name = UtilFile.saveToInternalMemory(context, input, dec_path);
				// EXTERNAL 保存の場合
				} else if (save_to == 1) {
					file_name = UtilFile.saveToExternalMemory(context, input, dec_path);
				}
			} else if (get_from == 2) {
				LogWrapper.d(TAG, "GET_FLOM_ASSETS");
				InputStream input = UtilFile.AssetToData(context, src_path);
				// INTERNAL 保存の場合
				if (save_to == 0) {
					file_name = UtilFile.saveToInternalMemory(context, input, dec_path);
				// EXTERNAL 保存の場合
				} else if (save_to == 1) {
					file_name = UtilFile.saveToExternalMemory(context, input, dec_path);
				}
			}
		} catch (ServerAccessErrorException e) {
			error_code = ITaskErrorCode.DOWNLOAD_ERROR;
			if (e.getMessage() != null) {
				LogWrapper.d(TAG, e.getMessage());
			}
			file_name = "";
		} catch (ServerAccessTimeoutException e) {
			error_code = ITaskErrorCode.TIMEOUT_ERROR;
			if (e.getMessage() != null) {
				LogWrapper.d(TAG, e.getMessage());
			}
			file_name = "";
		} catch (Exception e) {
			// Any other exception is logged but leaves error_code as it was, so the caller sees
			// only an empty path.
			LogWrapper.d(TAG, e.toString());
			file_name = "";
		}
		LogWrapper.d(TAG, "Path:" + file_name);
		return file_name;
	}
}
