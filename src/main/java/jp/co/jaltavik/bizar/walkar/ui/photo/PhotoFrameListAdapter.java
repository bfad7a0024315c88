/*
 * ArrayAdapter that fills each row of the frame list from a PhotoFrameData. It reuses the recycled
 * row view when one is given. The thumbnail is loaded from file and rotated 90 degrees when
 * image_hv is 1. The title and note have line codes removed by Util.removeLineCode.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.photoframe.PhotoFrameData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;
import jp.co.jaltavik.bizar.walkar.utility.UtilImage;

public class PhotoFrameListAdapter extends ArrayAdapter<PhotoFrameData>{
	private static final String TAG ="PhotoFrameListAdapter";
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * The row layout inflated for each new row; super also receives it as its resource.
	 */
	private int layout_id = 0;

	public PhotoFrameListAdapter(Context context, int textViewResourceId, List<PhotoFrameData> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.layout_id = textViewResourceId;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v;
		// Recycled rows are reused, so each field is set again for the current item.
		if (convertView != null) {
			v = convertView;
		} else {
			// Not attached here because the ListView adds the row itself.
			v = inflater.inflate(layout_id, parent, false);
		}
		
		PhotoFrameData item = getItem(position);

		if (item != null) {
			LogWrapper.d(TAG, "PhotoFrameData id:" + item.frame_id);

			// Thumbnail, rotated for frames with image_hv == 1
			ImageView thumbnail = (ImageView) v.findViewById(R.id.thumbImageView);
			LogWrapper.d(TAG, "PhotoFrameData thumb_name:" + item.thumb_name);
			// A missing view or thumbnail name skips the image for this row.
			if((thumbnail != null) && (item.thumb_name != null)){
				
				try {
					Bitmap frame_bmp = UtilFile.getFileBitmap(item.thumb_name, 1, context);
					if(item.image_hv == 1){
						frame_bmp = UtilImage.imageRotate(frame_bmp, 90);
					}
					thumbnail.setImageBitmap(frame_bmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			LogWrapper.d(TAG, "item.type:" + item.type);
			TextView textTitleView = (TextView) v.findViewById(R.id.titleTextView);
			// Title and note are set only when both the view and the text exist.
			if ((textTitleView != null) && (item.title != null)) {
				textTitleView.setText(Util.removeLineCode(item.title));
			}
			
			TextView textNoteView = (TextView) v.findViewById(R.id.noteTextView);
			if ((textNoteView != null) && (item.note != null)) {
				textNoteView.setText(Util.removeLineCode(item.note));
			}
		}
		return v;
	}
}
