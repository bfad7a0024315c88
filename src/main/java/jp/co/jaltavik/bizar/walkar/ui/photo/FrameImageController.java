/*
 * Loads the photo frame records for the active organization, or every frame when no organization
 * is active, and sorts them with SortPhotoFrame. It then builds ImageViews of frame images, scaled
 * so a picture of the saved size fits the display area. setSaveImageSize and setDisplayFrameSize
 * must both be called before createFrameView, because getScale divides by the picture size and
 * uses the display size.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.PhotoFrameDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.photoframe.PhotoFrameData;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;
import jp.co.jaltavik.bizar.walkar.utility.UtilImage;

public class FrameImageController {
	private String TAG = "FrameImageController";
	private Context context = null;
	
	/**
	 * All four sizes stay 0 until the setters are called.
	 */
	private int show_frame_width = 0;
	private int show_frame_height = 0;
	private int picture_width = 0;
	private int picture_height = 0;
	private ArrayList<PhotoFrameData> frame_list = null;
	
	public FrameImageController(Context con) {
		context = con;
		loadFrames();
	}
	/**
	 * Linear search by frame_id; returns null when no frame matches.
	 */
	public PhotoFrameData getFrame(String frame_id){
		if(frame_list == null){
			loadFrames();
		}
		for(int i = 0; i < frame_list.size(); i++){
			if(frame_list.get(i).frame_id.equals(frame_id)){
				return frame_list.get(i);
			}
		}
		return null;
	}
	/**
	 * Passing true forces a reload from the data helper even when a list is already cached.
	 */
	public ArrayList<PhotoFrameData> getFrameList(boolean is_load){
		if((frame_list == null) || is_load){
			loadFrames();
		}
		return frame_list;
	}
	public void setDisplayFrameSize(int width, int height){
		show_frame_width = width;
		show_frame_height = height;
	}
	public void setSaveImageSize(int width, int height){
		picture_width = width;
		picture_height = height;
	}
	
	private void loadFrames(){
		EnvironmentDataHelper environment = new EnvironmentDataHelper();
		String org_id = environment.getActiveOrganizationId();
		
		PhotoFrameDataHelper pfDataHelper = new PhotoFrameDataHelper();
		if (org_id == null) {
			// With no active organization, every frame is listed.
			frame_list = (ArrayList<PhotoFrameData>)pfDataHelper.getList();
		} else {
			frame_list = (ArrayList<PhotoFrameData>)pfDataHelper.getList(org_id);
		}
		SortPhotoFrame.sortPhotoFrame(frame_list);
	}
	public ImageView createFrameView(int index){
		LogWrapper.d(TAG, "queueFrameView:"+index);
		ImageView view = null;
		if(frame_list == null){
			LogWrapper.d(TAG, "frameList == null");
			return view;
		}
		// An out-of-range index gives null instead of an exception.
		if((index < 0) || (frame_list.size() <= index)){
			return view;
		}
		// Any failure while loading or resizing the image also yields null.
		try{
			view = createFrameImageView(frame_list.get(index));
		}catch(Exception e){
		}
		return view;
	}
	
	private ImageView createFrameImageView(PhotoFrameData frame_data) throws Exception{
		ImageView iview = new ImageView(this.context);
		float scale = getScale();
		LogWrapper.d(TAG, "scale:"+scale);
		Bitmap frameBmp = getFrameImage(frame_data, scale);
		// A mutable copy of the resized bitmap is what the view shows.
		frameBmp = frameBmp.copy(frameBmp.getConfig(), true);
		iview.setImageBitmap(frameBmp);
		return iview;
	}
	private Bitmap getFrameImage(PhotoFrameData frameData, float scale) throws Exception{
		Bitmap bmpDest = UtilFile.getFileBitmap(frameData.image_name, 1, context);
		return UtilImage.resizeImage(bmpDest, scale);
	}
	private float getScale(){
		float backImageScale;
		// Comparing cross products avoids dividing by zero. For a 1000x500 picture in an 800x600
		// area, 600000 > 400000, so the width limits and the scale is 0.8, which gives 800x400.
		if(picture_width*show_frame_height > picture_height*show_frame_width){
			// max scale is width.
			backImageScale = ((float)show_frame_width)/picture_width;
		}else{
			//max scale is height.
			backImageScale = ((float)show_frame_height)/picture_height;
		}
		return backImageScale;
	}
}
