package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;
import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.SpotDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class ThumbnailDownloadTask extends DownLoadTask {
	@SuppressWarnings("unused")
	private static final String TAG = "ThumbnailDownloadTask";
	/**
	 * Stays null until setParameter is called; a null list makes downloadImages return
	 * "DOWNLOAD_ERROR".
	 */
	private ArrayList<SpotData> spotList = null;
    /**
     * Optional; when null, per-spot progress notifications are skipped.
     */
    private CallBackTaskProgress callback = null;

	public ThumbnailDownloadTask(Activity act,IAsyncTaskListener lis) {
		super(act, lis);
		LogWrapper.i(TAG,"ThumbnailDownloadTask");
	}

	@Override
	protected String doInBackground(String... params) {

		// Always starts with getFrom 0, which is passed unchanged into each FileDownloader.
		return downloadImages(spotList, 0);
	}

	@Override
	protected void onPostExecute(String result) {
		LogWrapper.i(TAG,"result:" + result);

		if (listener != null) listener.onFinishedTask(result);
	}

	@Override
	protected void onCancelled() {

		LogWrapper.i(TAG,"result:" + "CANCEL");

		if(listener != null) listener.onFinishedTask("CANCEL");

	}

	public void setParameter(
			ArrayList<SpotData> spot_list) {
		spotList = spot_list;
	}

    public void setCallBack(CallBackTaskProgress _callback) {
        callback = _callback;
    }

	/**
	 * Cancellation returns "CANCEL" and low internal memory returns "CAPACITY_ERROR" at once.
	 * "OFFLINE_ERROR" stops the loop, while any other failure is recorded and the loop goes on.
	 * rtn is never reset to "SUCCESS", so the latest failure code is returned even when later
	 * spots succeed.
	 */
	private String downloadImages(ArrayList<SpotData> spotlist,
			int getFrom) {
		String rtn = "SUCCESS";

		String errCode;

		EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
		String orgId = enviroment.getActiveOrganizationId();

		SpotDataHelper helper = new SpotDataHelper();

        // 各画像の取得
		if (spotlist != null){
			for(SpotData data : spotlist) {
				if(isCancelled()){
					rtn = "CANCEL";
					break;
				}
				else if (!Util.isInternalMemoryAvailable()) {
				    return "CAPACITY_ERROR";
				}

				if(!data.image.contains("http://")) {

					LogWrapper.v(TAG,"Continue:" + data.spot_id);
					boolean result = createAirTagImage(data, false);
					if (result) {
						helper.setAirTagImage(data, orgId);
					}

	                if (callback != null) {
	                    callback.upgradeSpot(data);
	                }

			        continue;
				}

				// On success fileDownLoad has already rewritten data.image to the local save path,
				// so setThumbImage stores that path.
				errCode = fileDownLoad(data, getFrom);

				if(errCode.equals("SUCCESS")){
					helper.setThumbImage(data, orgId);

					boolean result = createAirTagImage(data, true);
					if (result) {
						helper.setAirTagImage(data, orgId);
					}

					if (callback != null) {
	                    callback.upgradeSpot(data);
	                }
				} else if (errCode.equals("OFFLINE_ERROR")) {
				    rtn = new String(errCode);
				    break;
				} else{
					rtn = new String(errCode);
				}
			}

		} else{
			rtn = "DOWNLOAD_ERROR";
		}

		return rtn;
	}

	/**
	 * The error code from getData is returned only when extraction fails; if extraction fails
	 * while getData reported nothing, the extraction error code is returned instead.
	 */
	private String fileDownLoad(SpotData data, int getFlom) {
		LogWrapper.d(TAG,"fileDownLoad.");
		String rtn = "SUCCESS";
        String errCode = null;

        ArrayList<FileDownloader> dlList = createDownLoadList(activity, data, getFlom);

        errCode = getData(dlList, progressDialog);

	    // Extraction runs even when getData reported an error, and success is judged only from the
	    // downloader's save path.
	    String extractResult = extractDownLoadFile(data, dlList);
	    if(!extractResult.equals("SUCCESS")){
	        LogWrapper.d(TAG,"Error:" + errCode);
	        // If extraction succeeds, an error from getData is ignored and "SUCCESS" is returned.
	        // If getData gave "OFFLINE_ERROR" and extraction fails, "OFFLINE_ERROR" is returned.
	        // If getData gave "SUCCESS" or null and extraction fails, "DOWNLOAD_ERROR" is
	        // returned.
	        rtn = (errCode == null || errCode.equals("SUCCESS")) ? extractResult : errCode;
	    }
	    else{
			LogWrapper.d(TAG,"fileDownLoad END.");
	    }
		return rtn;
	}

    private ArrayList<FileDownloader> createDownLoadList(Context context,
            SpotData data, int getFlom) {
        ArrayList<FileDownloader> rtn = null;

        if(data == null){
            LogWrapper.d(TAG,"null");
        } else{
            rtn = new ArrayList<FileDownloader>();
            String imageUrl = null;

            try {
                // Only the last path segment is kept, so a URL path ending in /img/pic.jpg yields
                // "pic.jpg" for the thumbnail URL. A malformed URL falls back to downloading the
                // raw image value.
                URL u = new URL(data.image);
                String file = u.getFile();
                String[] str = file.split("/");
                file = str[str.length - 1];

                imageUrl = TaskRequestUrlFactory.createImageSpotthumb(context, file);

            } catch (MalformedURLException e) {
                LogWrapper.d(TAG, e.toString());
                imageUrl = data.image;
            }

            LogWrapper.d(TAG,"createDownLoadList: "+imageUrl);

            rtn.add(new FileDownloader(context,
                    null,
                    data.spot_id,
                    imageUrl,
                    0,
                    BaseFileController.FILE_TYPE_SPOT_IMAGE,
                    getFlom,
                    BaseFileController.SAVE_TO_INTERNAL,
                    true));
        }
        return rtn;
    }

	private String extractDownLoadFile(SpotData data,
			ArrayList<FileDownloader> dlList) {
		LogWrapper.d(TAG,"extractDownLoadFile");
		String rtn = null;

		if ((data == null) || (dlList == null)){
			LogWrapper.d(TAG,"null");
			rtn = "DOWNLOAD_ERROR";
		} else if (dlList.size() != 1) {
			LogWrapper.d(TAG,"size() error");
			rtn = "DOWNLOAD_ERROR";
		} else if (dlList.get(0).getSavePath().equals("")) {
			LogWrapper.d(TAG,"dl error");
			rtn = "DOWNLOAD_ERROR";
		} else {
			data.image= dlList.get(0).getSavePath();
			LogWrapper.d(TAG,"title_image:" + data.image);
			rtn = "SUCCESS";
		}

		return rtn;
	}

    /**
     * Has an empty default body; callers subclass it and override upgradeSpot to react to each
     * finished spot.
     */
    public static class CallBackTaskProgress {
        public void upgradeSpot(SpotData spot){};
    }
}
