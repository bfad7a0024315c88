/*
 * Writes captured bitmaps to disk and builds the paths they are written to.
 * getStoreCaptureImageFilePath gives a timestamped .jpg path under external storage and creates
 * its folder. storeCaptureImage writes a JPEG there, recycles the bitmap and adds a row to the
 * MediaStore images table. getTempCaptureImageFilePath gives a path under the app's private files
 * directory, and saveCaptureImage writes any compress format with no recycling or registration.
 * Apart from the log tag, the only state is the Context given at construction.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * 画像保存整形クラス PhotoActivity用
 *
 */
public class SaveImage {
	
	/** TAG */
	private String TAG = "SaveImage";

	/** コンテキスト */
	private Context context;
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public SaveImage(Context context) {
		this.context = context;
	}

	/**
	 * 撮影した画像を保存し、MediaStoreに登録する
	 * 
	 * @param screenshot
	 * @param filepath
	 */
	public boolean storeCaptureImage(Bitmap screenshot, String filepath) {

		LogWrapper.d(TAG, "storeCaptureImage() screenshot:" + screenshot + " filepath:" + filepath);

		if (screenshot == null || filepath == null) {
			LogWrapper.d(TAG, "storeCaptureImage() null:");
			return false;
		}

		// ファイル保存
		Bitmap savebitmap = screenshot;
		File file = new File(filepath);

		try {
			LogWrapper.d(TAG, "storeCaptureImage(): file read");
			
			FileOutputStream fos = new FileOutputStream(file);
			// Once the write succeeds, this same bitmap is recycled below, so callers must not
			// draw it again; on failure it is left intact.
			savebitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();

		} catch (Exception e) {
			// A failure while opening, compressing or closing returns false before anything is
			// recycled or registered.
			return false;
		}

		// 後始末
		savebitmap.recycle();

		LogWrapper.d(TAG, "storeCaptureImage(): file read ");

		// MediaStore登録
		long dateTaken = System.currentTimeMillis();

		// DATA holds the given path, SIZE reads the length just written, and DATE_TAKEN is the
		// registration time rather than the shutter time.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, filepath);
		values.put(MediaStore.Images.Media.SIZE, file.length());
		values.put(MediaStore.Images.Media.TITLE, file.getName());
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);

		ContentResolver cr = context.getContentResolver();
		cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		// The result depends only on whether the file exists, not on the MediaStore insert above.
		if (file.isFile()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 撮影した画像を保存先用のファイルパスを返す
	 */
	public String getStoreCaptureImageFilePath() {

		String capDirParent = context.getString(R.string.capture_directory_parent);
		String capDirChild = context.getString(R.string.capture_directory_child);
		// The three parts are joined with no separator, so any slash between them must come from
		// the resource strings themselves.
		String directory = Environment.getExternalStorageDirectory()
				+ capDirParent + capDirChild;
		// Two calls within the same formatted time unit give the same path, and a later save would
		// overwrite the earlier file.
		String filepath =  directory + "/" + getDate() + ".jpg";

		// フォルダがなければCreate
		File dir = new File(directory);
		// Creating the folder here lets storeCaptureImage open the file directly.
		if (!dir.exists()) {
			LogWrapper.d(TAG, "make directory");
			dir.mkdirs();
		}
		return filepath;
	}

	/**
	 * 撮影した日付を返す
	 */
	private String getDate() {
		String pattern = context.getString(R.string.capture_filename_format);
		// The pattern comes from resources and uses the default locale, formatting the current
		// time.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date date = new Date();
		return sdf.format(date);
	}

	/**
	 * 撮影バッファ用テンポラリファイルパスを返す
	 */
	public String getTempCaptureImageFilePath(String filename) {

		// getParentFile takes the folder of the full path, so a filename with subfolders has them
		// created too.
		String file_path = context.getFilesDir() + "/tmp/" + filename;
		File file = new File(file_path);

		// ディレクトリがなければ作成
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
			LogWrapper.d(TAG, "make directory");
		}

		return file_path;
	}
	
	/**
	 * 撮影した画像を指定形式で保存する
	 * 
	 * @param screenshot
	 * @param format
	 * @param filepath
	 */
	public boolean saveCaptureImage(Bitmap screenshot, Bitmap.CompressFormat format, String filepath) {

		LogWrapper.d(TAG, "saveCaptureImage() screenshot:" + screenshot + " filepath:" + filepath);

		if (screenshot == null || filepath == null) {
			LogWrapper.d(TAG, "saveCaptureImage() null:");
			return false;
		}

		// ファイル保存
		Bitmap savebitmap = screenshot;
		File file = new File(filepath);

		try {
			LogWrapper.d(TAG, "saveCaptureImage(): file read");
			
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100 is the maximum for lossy formats; PNG ignores it.
			savebitmap.compress(format, 100, fos);
			fos.close();

		} catch (Exception e) {
			LogWrapper.d(TAG, e.toString());
			return false;
		}

		LogWrapper.d(TAG, "saveCaptureImage(): file read ");

		if (file.isFile()) {
			return true;
		} else {
			return false;
		}
	}
}
