/*
 * Holds a context and progress dialog settings for download code, and runs lists of file
 * downloaders or decoders one after another. While they run it moves the dialog from its current
 * value towards a given maximum. calcDegreeOfProgressPerProcess splits the remaining span evenly
 * among the items. getData always ends with the dialog at the maximum, while decodeData does so
 * only when every file decodes.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

public class BaseDwonloader implements ITaskErrorCode {
	
	/**
	 * ログ用TAG
	 */
	private static final String TAG = "BaseDwonloader";
	
	/**
	 * contextクラス
	 */
	protected Context context = null;
	
	/**
	 * プログレスダイアログ
	 */
	protected ProgressDialog progress_dialog = null;
	
	/**
	 * プログレスダイアログの最大値
	 */
	protected int progress_max_value = 0;

	/**
	 * コンストラクタ
	 */
	public BaseDwonloader(final Context context) {
		this.context = context;
	}

	/**
	 * setProgress
	 */
	public void setProgress(final ProgressDialog progress_dialog, int progress_max_value ) {
		this.progress_dialog = progress_dialog;
		this.progress_max_value = progress_max_value;
		
		LogWrapper.d(TAG, "progressMaxValue:"+progress_max_value);
	}

	/**
	 * Download data.
	 */
	protected void getData(final ArrayList<FileDownloader> download_list, final ProgressDialog progress, final float progress_max_value ) {

		// Progress starts from the dialog's current value, so earlier stages keep their share.
		// With no dialog the files are still fetched but no progress is shown.
		int progress_init_value = 0;
		float progress_counter = 0.0f;		
		if (progress != null) {
			progress_init_value = progress.getProgress();
			progress_counter = 
					calcDegreeOfProgressPerProcess(progress_init_value, progress_max_value, download_list.size(), false);
		}

		// The loop stops at the first item whose getData returns false. Progress is set after each
		// item using the index of the item just finished, so with start 20 and step 20 the values
		// are 20, 40, 60 and 80, then 100 below.
		for (int i = 0; i < download_list.size() && download_list.get(i).getData(); i++) {
			if (progress != null) {
				progress.setProgress(progress_init_value + (int) (i * progress_counter));
			}
		}

		if (progress != null) {
			progress.setProgress((int)progress_max_value);
		}

	}


	/**
	 * Decode data.
	 */
	protected boolean decodeData(
		final ArrayList<FileDecoder> decode_list
		, final ProgressDialog progress
		, float progress_max_value ) {

		int progress_init_value = 0;
		float progress_counter = 0.0f;
		if (progress != null) {
			progress_init_value = progress.getProgress();
			progress_counter =
					calcDegreeOfProgressPerProcess( progress_init_value, progress_max_value, decode_list.size(), false);
		}

		for (int i = 0; i < decode_list.size(); i++) {

			// The first failed decode returns false at once and leaves the dialog short of its
			// maximum.
			if (decode_list.get(i).decodeFile() == false) {
				return false;
			}

			if (progress != null) {
				progress.setProgress(progress_init_value + (int) (i * progress_counter));
			}
		}

		if (progress != null) {
			progress.setProgress((int)progress_max_value);
		}

		return true;
	}


	/**
	 * Returns the share of the remaining progress that each item gets, and halves it when decode
	 * is true. For example, start 20, max 100 and 4 items give 20 per item, or 10 with decode.
	 */
	protected float calcDegreeOfProgressPerProcess(
		  	final int progress_init_value
		, final float ProgressMaxValue
		, final int processe_count
		, final boolean decode) {

		// A start above the maximum, or zero items, gives a step of 0, which also avoids dividing
		// by zero.
		if (progress_init_value > ProgressMaxValue || processe_count == 0) {
			return 0.0f;
		}

		if (decode) {
			return (ProgressMaxValue - progress_init_value) / (float) (processe_count * 2);
		} else {
			return (ProgressMaxValue - progress_init_value) / (float) processe_count;
		}
	}


}
