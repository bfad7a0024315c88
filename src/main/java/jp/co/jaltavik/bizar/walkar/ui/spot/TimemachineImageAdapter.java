/*
 * Adapter that supplies the Gallery with one ImageView per entry, using the same list the activity
 * indexes. getView loads each entry's image file and converts it with BitmapConverter, using a 160
 * dp height and an 80 width threshold. It then recycles the loaded bitmap and sizes the view to
 * the converted one. When loading fails or yields null, it returns an ImageView with no image.
 * Recycled views passed in as convertView are reused.
 */
package jp.co.jaltavik.bizar.walkar.ui.spot;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.TimemachineImageData;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

/**
 * Timemachineギャラリーのアダプター
 */
public class TimemachineImageAdapter extends BaseAdapter{
	private static final String LOG_TAG = "TimemachineImageAdapter";
	private Context context;
	private List<TimemachineImageData> list = null;

	// TimeMachineの画像表示縦幅(dp)
	private static final int HEIGHT_DP = 160;
	// TimeMachineの画像サイズ閾値(幅)
	private static final int BITMAP_WIDTH_THRESHOLD = 80;

	/**
	 * コンストラクタ
	 * @param context
	 * 		画面のコンテキスト
	 */
	public TimemachineImageAdapter(Context context,List<TimemachineImageData> list){
		this.context = context;
		// Keeps the caller's list reference, so getCount and getView read the same list the
		// activity indexes.
		this.list = list;
	}

	/**
	 * データの数を返す
	 */
	public int getCount() {
		return list.size();
	}

	/**
	 * 引数のindexの位置にあるオブジェクトを返す
	 */
	public Object getItem(int position){
		return position;
	}

	/**
	 * 引数のindexの位置にあるRow Idを返す
	 */
	public long getItemId(int position){
		// The row id is simply the position.
		return position;
	}

	/**
	 * Viewオブジェクトを返す
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// 再利用するView
		ImageView iv = (ImageView)convertView;

		// リストからデータを取得する
		TimemachineImageData item = list.get(position);

		//画像取得
		Bitmap bmp = null;
		try {
			// An exception is logged and bmp stays null, which leads to the empty view below.
			bmp = UtilFile.getFileBitmap(item.image,1, context);
		} catch (Exception e) {
			LogWrapper.w(LOG_TAG, e);
		}

		//画像が取得できない場合は画像なしのViewを返す
		if (bmp == null) {
			if (iv == null) {
				iv = new ImageView(context);
			}
			// Clears any image left on a reused view, so a failed load does not show a stale
			// picture.
			iv.setImageBitmap(null);
			return iv;
		}

		//画像の縦サイズを変更
		BitmapConverter converter = new BitmapConverter(context,bmp,HEIGHT_DP,BITMAP_WIDTH_THRESHOLD);
		Bitmap dispBitmap = converter.convert();
		//元画像はもう使わないためリサイクルする
		bmp.recycle();

		//画像サイズ取得
		float width = dispBitmap.getWidth();
		float height = dispBitmap.getHeight();

		//ImageViewが生成されていなければ生成する
		if (iv == null) {
			iv = new ImageView(context);
		}

		//センタリング
		iv.setScaleType(ImageView.ScaleType.CENTER);
		// The layout size is set to the converted bitmap's exact pixel size; CENTER scaling then
		// draws it unscaled.
		Gallery.LayoutParams params = new Gallery.LayoutParams((int)width, (int)height);
		iv.setLayoutParams(params);
		iv.setImageBitmap(dispBitmap);

		//背景色設定
	    iv.setBackgroundColor(0x00FFFFFF);

		return iv;
	}
}
