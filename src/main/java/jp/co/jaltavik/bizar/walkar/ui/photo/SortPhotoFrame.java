package jp.co.jaltavik.bizar.walkar.ui.photo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.photoframe.PhotoFrameData;

/**
 * フォトフレーム並べ替え処理クラス.
 *
 */
public class SortPhotoFrame {
	
	private static final String TAG = "SortPhotoFrame";

	/**
	 * フォトフレーム画像並べ替え処理メソッド(昇順)
	 * 
	 * @param contents_data_list
	 */
	public static void sortPhotoFrame(List<PhotoFrameData> contents_data_list) {
		if (contents_data_list != null) {
			// A null list is ignored; the list is sorted in place.
			sort(contents_data_list, true);
		}
	}

	/**
	 * フォトフレーム画像並べ替え処理メソッド
	 * 
	 * @param list
	 * @param ascendingOrder
	 */
	private static void sort(List<PhotoFrameData> list, final boolean ascendingOrder) {
		Collections.sort(list, new Comparator<PhotoFrameData>() {
			public int compare(PhotoFrameData c1, PhotoFrameData c2) {
				int flag = ascendingOrder ? 1 : -1;

				// Higher order returns flag, so ascending places smaller order first; equal orders
				// keep their relative position because Collections.sort is stable.
				return (c1.order > c2.order ? flag * 1 : (c1.order == c2.order ? 0 : flag * -1));
			}
		});
	}
}
