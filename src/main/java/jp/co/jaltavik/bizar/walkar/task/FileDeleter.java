package jp.co.jaltavik.bizar.walkar.task;

import android.content.Context;

import java.io.File;

import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

/**
 * ダウンロードしたファイルを削除するクラス.
 */
public class FileDeleter extends BaseFileController {

	/** コンストラクタ.
	 * @param context どこの context なのか
	 * @param id ベースID
	 * @param file_type ファイルタイプ
	 * @param save_to どこに保存するか
	 */
	public FileDeleter(Context context, String id, int file_type, int save_to) {
		super(context, "", id, "", 0, file_type, 0, save_to,
				false);

	}
	/** コンストラクタ.
	 * @param context どこの context なのか
	 * @param parent_id 親ID
	 * @param id ベースID
	 * @param file_type ファイルタイプ
	 * @param save_to どこに保存するか
	 */
	public FileDeleter(Context context, String parent_id, String id, int file_type, int save_to) {
		super(context, parent_id, id, "", 0, file_type, 0, save_to,
				false);

	}
	/**
	 * ファイルを削除します.
	 */
	public void deleteFile() {
		String base_path = createDeleteFilePath();
		File file = new File(base_path);

		// ファイルが存在すれば削除
		if (file.exists()) {
			// The whole folder is handed to DeleteFile, not just one file.
			UtilFile.DeleteFile(file);
		}
	}
	/**
	 * 削除するフォルダを生成.
	 * @return フォルダパス
	 */
	private String createDeleteFilePath() {
		String file_path = "";
		// Each file_type maps to one folder under the save root; an unknown type leaves the path
		// empty, so the root itself is resolved and deleted.
		if (file_type == 1) {
			file_path = "org/" + id;
		} else if (file_type == 11) {
			file_path = "category/" + id;
		} else if (file_type == 21) {
			file_path = "spot/" + id;
		} else if (file_type == 23) {
			// Types 23 and 22 remove only one subfolder of a spot, while 21 removes the whole spot
			// folder including both.
			file_path = "spot/" + id + "/old";
		} else if (file_type == 22) {
			file_path = "spot/" + id + "/spot";
		} else if (file_type == 31) {
			// スタンプ
			file_path = "stamp/" + id;
		} else if (file_type == 32) {
			// スタンプポイントアイテム
			file_path = "stamp/" + parent_id + "/" + id;
		} else if (file_type == 41 || file_type == 42
				|| file_type == 43) {
			// コンテンツ
			file_path = "contents/" + id;
		} else if (file_type == 51
				|| file_type == 52) {
			// フレーム情報
			file_path = "photoframe/" + id;
		} else if (file_type == 61) {
			// ギフト画像情報
			file_path = "gift/" + id;
		}

		// 「INTERNAL」保存の場合
		if (save_to == 0) {
			file_path = Util.createInternalDirPath(
					context, file_path);

		} else if (save_to == 1) {
			file_path = Util.createExternalDirPath(
					context, file_path);
		}
		return file_path;
	}
}
