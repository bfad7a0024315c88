/*
 * Fetches a spot's timemachine image list from the server, downloads each image to internal
 * storage and saves the list through SpotDataHelper. setSpotId must be called before executing.
 * doInBackground checks the network, and processOnLine then requests XML and parses it with
 * OldTimeParser. A valid result goes to processDownLoad; "NO_DATA" removes the spot's local files
 * and rows; "NG_GROUP_ID" refreshes the organization list and asks again. A progress dialog is
 * shown in onPreExecute, passed to getData during downloads, and dismissed in onPostExecute before
 * the status reaches the listener.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.SpotDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.TimemachineImageData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.spot.OldTimeParser;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class TimemachineInfoTask extends DownLoadTask {
	@SuppressWarnings("unused")
	private static final String TAG = "TimemachineInfoTask";
	/**
	 * Used for the request URL, for deletion and for storing the list, so it must be set before
	 * execute.
	 */
	private String spotId = null;

	public TimemachineInfoTask(Activity act,IAsyncTaskListener lis) {
		super(act, lis);
	}

	@Override
	protected void onPreExecute(){
		progressDialog = DialogFactory.getProgressDialog(activity);
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params){
		String rtn = null;

		if (Util.getNetworkState(activity) == true) {
			LogWrapper.d(TAG,"ONLine");
			rtn = processOnLine();
		} else {
			LogWrapper.d(TAG,"OFFLine");
			rtn = "OFFLINE_ERROR";
		}

		return rtn;
	}

	/* (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		LogWrapper.d(TAG,"result:" + result);

		try {
			// dismiss can throw IllegalArgumentException when the dialog's window is no longer
			// attached; catching it lets the listener still be notified.
			progressDialog.dismiss();
		}
		catch (IllegalArgumentException e) {
			LogWrapper.e(TAG,e.toString());
		}

		if (listener != null) {
			listener.onFinishedTask(result);
		}
	}

	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

	@Override
	protected String processOnLine() {
		String rtn = null;

		String url = TaskRequestUrlFactory.createTimemachineApiUrl(activity, spotId);

		InputStream is = getXml(url);

		// A null stream means the request failed, so parsing is skipped.
		if (is == null) {
			rtn = "DOWNLOAD_ERROR";
		} else {
			try {
				OldTimeParser parser = new OldTimeParser(activity,is);

				String errCode = parser.getErrorCode();
				if(errCode.equals("SUCCESS_PARSE")){
					LogWrapper.d(TAG,"パース成功");
					// validate returns 0 for a valid result; any other value is reported as
					// "PARSER_ERROR".
					if (parser.validate() == 0) {
						rtn = processDownLoad(parser.getParseValue(), 0);
					} else{
						LogWrapper.d(TAG,"parser.validate():"+parser.validate());
						rtn = "PARSER_ERROR";
					}
				}else if(errCode.equals("NO_DATA")){
					EnvironmentDataHelper environment = new EnvironmentDataHelper();
					deleteTimemachine(environment.getActiveOrganizationId(), this.spotId);
					rtn = "NO_DATA";
				}
				else if(errCode.equals("NG_GROUP_ID")){
					// After refreshing the organization list the request is retried once by recursion.
					rtn = getOrgList();
					// If getOrgList does not return "SUCCESS", its status is returned unchanged.
					if(rtn.equals("SUCCESS")) {
						rtn = processOnLine();
					}
				} else{
					LogWrapper.d(TAG,"パース失敗:"+errCode);
					rtn = "PARSER_ERROR";
				}
			} finally {
				// The stream is closed whatever the parse outcome; a failure to close is only
				// logged.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						LogWrapper.w(TAG, e);
					}
				}
			}
		}

		return rtn;
	}

	/**
	 * Both external and internal memory must be available, otherwise the result is
	 * "CAPACITY_ERROR". The first failed image returns "DOWNLOAD_ERROR" before setTimeMachine
	 * runs, although deleteDiff may already have removed the old data.
	 */
	private String processDownLoad(
			ArrayList<TimemachineImageData> timeInfoList,
			int getFrom) {
		LogWrapper.i(TAG,"processDownLoad.");
		String rtn = null;

		EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
		String orgId = enviroment.getActiveOrganizationId();


		SpotDataHelper helper = new SpotDataHelper();

		ArrayList<TimemachineImageData> contents_list = new ArrayList<TimemachineImageData>();

		if (Util.isExteranlMemoryAvailable() && Util.isInternalMemoryAvailable()) {

			deleteDiff(orgId, spotId, timeInfoList);

			LogWrapper.d(TAG, "list size" + timeInfoList.size());
			for (int i = 0; i < timeInfoList.size(); i++) {
				TimemachineImageData data = timeInfoList.get(i);

				boolean update = true;

				if (update) {
					LogWrapper.i(TAG,"update.");
					if (!fileDownLoad(data, getFrom).equals("SUCCESS")) {
						rtn = "DOWNLOAD_ERROR";
						LogWrapper.e(TAG,rtn);
						return rtn;
					} else {
						contents_list.add(data);
					}
				} else {
					LogWrapper.i(TAG,"no update.");

					List<TimemachineImageData> dbData = helper.getTimeMachine(orgId, data.spot_id);
					for (int j = 0; j < dbData.size(); j++) {
						contents_list.add(dbData.get(j));
					}
				}
			}

			LogWrapper.i(TAG,"helper.setData :" + contents_list.size() + ", " + orgId);

			// Reached only after every image downloaded; each entry's image now holds its local
			// save path.
			helper.setTimeMachine(contents_list, orgId, spotId);

			rtn = "SUCCESS";

			LogWrapper.i(TAG,"processDownLoad END.");
		} else {
			rtn = "CAPACITY_ERROR";
		}

		return rtn;
	}

	/**
	 * Drops from the stored list each entry whose image_id is also in the server list. If any
	 * stored entry is left, all of the spot's files and rows are deleted. For example, stored
	 * {A,B} and server {A,C} leaves B, so everything is deleted; a new server entry such as C
	 * alone triggers nothing.
	 */
	private void deleteDiff(String orgId, String spotId,
			ArrayList<TimemachineImageData> timeInfoList) {

		SpotDataHelper helper = new SpotDataHelper();
		List<TimemachineImageData> dbList = helper.getTimeMachine(orgId, spotId);
		for (int i = 0; i < dbList.size(); i++) {
			TimemachineImageData dbData = dbList.get(i);
			for(int j=0; j < timeInfoList.size(); j++) {
			    TimemachineImageData serverData = timeInfoList.get(j);

				if (dbData.image_id.equals(serverData.image_id)) {
					dbList.remove(i);
					// Removing shifts the next element into slot i, so the index is stepped back
					// to avoid skipping it.
					i--;
					break;
				}
			}
		}

		if (dbList.size() > 0) {
			deleteTimemachine(orgId, spotId);
		}
	}

	private void deleteTimemachine(String orgId, String spotId) {

		// Files of the old-spot type are removed from internal storage before the spot's database
		// rows are deleted.
		FileDeleter timemachineDeleter = new FileDeleter(activity, spotId, BaseFileController.FILE_TYPE_SPOT_OLD, BaseFileController.SAVE_TO_INTERNAL);
		timemachineDeleter.deleteFile();

		SpotDataHelper helper = new SpotDataHelper();
		helper.delete(orgId, spotId);
	}

	private String fileDownLoad(TimemachineImageData data, int getFlom) {
		LogWrapper.d(TAG,"fileDownLoad.");

		String rtn = null;

		ArrayList<FileDownloader> dlList = createDownLoadList(activity, data, getFlom);


		// getData's return value is ignored; success is decided only by extractDownLoadFile.
		getData(dlList, this.progressDialog);

		if (!extractDownLoadFile(activity, data, dlList).equals("SUCCESS")) {
			rtn = "DOWNLOAD_ERROR";
		} else {
			LogWrapper.d(TAG,"fileDownLoad END.");
			rtn = "SUCCESS";
		}
		return rtn;
	}

	private ArrayList<FileDownloader> createDownLoadList(Context context,
			TimemachineImageData data, int getFlom) {
		ArrayList<FileDownloader> rtn = null;

		if (data == null) {
			LogWrapper.d(TAG,"null");
		} else {
			rtn = new ArrayList<FileDownloader>();

			// The file is identified by the image's order number, and its URL is used as given.
			rtn.add(new FileDownloader(context,
					null,
					Integer.toString(data.order),
					data.image,
					0,
					BaseFileController.FILE_TYPE_SPOT_OLD,
					getFlom,
					BaseFileController.SAVE_TO_INTERNAL,
					false));
		}
		return rtn;
	}

	private String extractDownLoadFile(Context context, TimemachineImageData data,
			final ArrayList<FileDownloader> dlList) {
		LogWrapper.d(TAG,"extractDownLoadFile");
		String rtn = null;

		if ((data == null) || (dlList == null)) {
			LogWrapper.d(TAG,"null");
			rtn = "DOWNLOAD_ERROR";
		} else if ((dlList.size() == 0) || (2 < dlList.size())) {
			LogWrapper.d(TAG,"size() error");
			rtn = "DOWNLOAD_ERROR";
		} else if (dlList.get(0).getSavePath().equals("")) {
			LogWrapper.d(TAG,"dl error");
			rtn = "DOWNLOAD_ERROR";
		} else {
			data.image= dlList.get(0).getSavePath();
			LogWrapper.d(TAG,"title_image:" + data.image);
			if ("".equals(data.image) || (data.image == null)) {
				LogWrapper.d(TAG,"not file error");
				rtn = "DOWNLOAD_ERROR";
			} else {
				rtn = "SUCCESS";
			}
		}

		return rtn;
	}

}
