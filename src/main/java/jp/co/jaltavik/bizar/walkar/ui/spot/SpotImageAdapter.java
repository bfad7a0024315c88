/*
 * Supplies one ImageView per image record for a Gallery. Each image file is loaded by name and
 * resized through BitmapConverter to 160 dp high and at most 80 percent of the screen width. The
 * view is then sized to match the result. An image that fails to load becomes an empty view
 * instead of an error.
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

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.ImageManageData;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

/**
* Spotの画像を表示するAdapterクラス
*
*/
public class SpotImageAdapter extends BaseAdapter {

	/** ログ用TAG */
	private static final String LOG_TAG = "ImageAdapter";
	/** コンテキスト */
	private Context mContext;

	/** Spotの画像情報リスト */
	private List<ImageManageData> mList = null;

	/** Bitmap幅の閾値(SPOTアイコン画像が画面幅に対して表示する割合％) */
	private static final int BITMAP_WIDTH_THRESHOLD = 80;
	/** Bitmap高さの閾値(dp) 160dpを基準にする */
	private static final int HEIGHT_DP = 160;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param list Spotの画像情報リスト
	 */
	public SpotImageAdapter(Context context, List<ImageManageData> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
        return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This adapter keeps no bitmap cache, so every call loads and converts the file again.
		ImageManageData data = mList.get(position);
		Bitmap bmp = null;

		try {
			// Any exception here is logged and then handled like a null result.
			bmp = UtilFile.getFileBitmap(data.image, 1, mContext);
		} catch (Exception e) {
			LogWrapper.w(LOG_TAG, e);
		}
		if (bmp == null) {
			// convertView is reused when given. Every view this adapter returns is an ImageView,
			// so this cast and the one below hold.
			ImageView emptyView = (convertView != null) ? (ImageView) convertView : new ImageView(mContext);
			emptyView.setImageBitmap(null);
			return emptyView;
		}

		//スポットアイコンのサイズを変換する
		BitmapConverter bmpConverter = new BitmapConverter(mContext, bmp, HEIGHT_DP, BITMAP_WIDTH_THRESHOLD);
		Bitmap dispBmp = bmpConverter.convert();
		// The source can be recycled at once because convert draws into a newly created bitmap.
		bmp.recycle();

		int width = dispBmp.getWidth();
		int height = dispBmp.getHeight();

		ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
        	imageView = new ImageView(mContext);
        }

        // With CENTER scaling and layout params equal to the bitmap size, the image appears at its
        // converted size with no further scaling.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        Gallery.LayoutParams params = new Gallery.LayoutParams(width, height);
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(dispBmp);
        // The alpha byte is 00, so this background is fully transparent whatever the RGB part.
        imageView.setBackgroundColor(0x00FFFFFF);	// コンテナの色(RGB部分) 白
		return imageView;
	}

}
