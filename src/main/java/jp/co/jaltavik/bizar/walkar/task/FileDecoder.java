package jp.co.jaltavik.bizar.walkar.task;

import android.content.Context;

import java.io.File;

import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

/**
 * ファイルをアプリ内記録域（File）に移動+デコードするクラス.
 */
public class FileDecoder extends BaseFileController {
	/** 文字列定数.  */
	private String TAG = "FileDecoder";

	/**
	 * コンストラクタ.
	 * @param context どこの context なのか
	 * @param parent_id 親ID
	 * @param id ベースID
	 * @param src_path ファイルの取得元
	 * @param order 処理順番
	 * @param file_type ファイルタイプ
	 * @param save_to どこに保存するか
	 * @param check_flag ファイルチェック有無
	 */
	public FileDecoder(Context context, String parent_id, String id, String src_path, int order,
			int file_type, int save_to, boolean check_flag) {
		super(context, parent_id, id, src_path, order, file_type, 0, save_to,
				check_flag);
	}

	/**
	 * ファイルを取得.
	 * @return 成功か失敗か
	 */
	public boolean decodeFile() {
		boolean rtnFlag = false;
		// パス生成
		save_path = createSavePath();
		// ファイル取得
		try {
			save_path = decode(src_path, save_path);
		} catch (Exception e) {
			LogWrapper.e(TAG, e.toString());
			// Any exception from decode ends as an empty save_path, so with check_flag set the
			// call reports failure instead of throwing.
			save_path = "";
		}
		// ファイルが正しい
		if (check_flag) {
			if (save_path != null && !save_path.equals("")) {
				rtnFlag = true;
			}
		} else {
			// Without check_flag the result is true even when decoding failed and save_path is
			// empty.
			rtnFlag = true;
		}
		return rtnFlag;
	}

	/**
	 * アプリ内記録域へファイルをコピーする処理.
	 * @param src_path コピー元のパス
	 * @param dec_path コピーしたい先のパス
	 * @return ファイルにコピーしたパス
	 * @throws Exception
	 */
	private String decode(String src_path, String dec_path) throws Exception {
		String file_name = "";
		if ((context == null || src_path == null || dec_path == null)) {
			return "";
		} else if (src_path.length() == 0 || dec_path.length() == 0) {
			return "";
		}
		// INTERNAL 保存の場合
		if (save_to == 0) {
			file_name = Util.createInternalDirPath(context, dec_path);

		} else if (save_to == 1) {
			file_name = Util.createExternalDirPath(context, dec_path);
		}
		File dec_file = new File(file_name);
		// ディレクトリがなければ生成
		if (!dec_file.getParentFile().exists()) {
			dec_file.getParentFile().mkdirs();
		}
		// ファイルを動かす（分割や合成）
		String endFix = Util.getSuffix(src_path);
		// Only these three suffixes are joined from split pieces; every other file is copied under
		// its own name.
		if (endFix.equals("cpta") || endFix.equals("cptp")
				|| endFix.equals("cptj")) {
			LogWrapper.d(TAG, "suffix:" + endFix);

			// 分割されたファイルを合成
			file_name = UtilFile.fileComposite(src_path, dec_file.getParentFile().getPath());

		} else {
			// ファイルコピー
			file_name = dec_file.getParentFile().getPath() + "/" + new File(src_path).getName();
			UtilFile.copyFile(src_path, file_name);
		}
		LogWrapper.d(TAG, "CPY:" + file_name);
		return file_name;
	}
}
