/*
 * Fetches one spot's details from the server on a background thread and stores them locally, with
 * a progress dialog shown meanwhile. Call setSpotId before running the task. The background work
 * checks the network, then runs processOnLine. That method refreshes search categories and
 * requests the spot together with the active course id. If the parsed spot is valid it is saved
 * through processDownLoad; on NO_DATA the local spot is removed; on NG_GROUP_ID the organization
 * list is refreshed and the request retried. onPostExecute passes the resulting code string to the
 * listener.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.SpotDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.ImageManageData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.spot.SpotInfomationParser;
import jp.co.jaltavik.bizar.walkar.task.util.DatabaseChecker;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class SpotInfoTask extends DownLoadTask {

	/** ログ出力用のタグ */
	private static final String TAG = "SpotInfoTask";
	/** スポットID */
	private String spotId = null;
	
	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param listener コールバック用リスナ
	 */
	public SpotInfoTask(Activity activity, IAsyncTaskListener listener) {
		super(activity, listener);
	}

	@Override
	protected void onPreExecute() {
		// 途中経過を表示するプログレスダイアログ
		progressDialog = DialogFactory.getProgressDialog(activity);
		// The same progressDialog field is later handed to getData during image downloads, so it
		// must be created here before doInBackground runs.
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String rtn;
		// Without a network connection the task returns OFFLINE_ERROR and leaves the database and
		// files untouched.
		if( Util.getNetworkState(activity) ) {
			LogWrapper.d(TAG, "ONLine");
			rtn = processOnLine();
		}
		else {
			LogWrapper.d(TAG, "OFFLine");
			rtn = "OFFLINE_ERROR";
		}
		return rtn;
	}

	@Override
	protected void onPostExecute(String result) {
		LogWrapper.d(TAG, "result:" + result);
		//プログレスダイアログのdismiss対象が見つからない場合を考慮
		try {
			// Because the exception is caught, the listener below is still notified even when the
			// dialog cannot be dismissed.
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			LogWrapper.e(TAG, e.toString());
		}
		if(listener != null){
			// The listener gets OFFLINE_ERROR, DOWNLOAD_ERROR, PARSER_ERROR, NO_DATA,
			// CAPACITY_ERROR, SUCCESS, or any code passed through from getSearchCategory or
			// getOrgList.
			listener.onFinishedTask(result);
		}
	}

	/**
	 * スポットIDを設定します
	 * @param spotId スポットID
	 */
	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

	/**
	 * オンライン処理
	 * @return 結果コード
	 */
	@Override
	protected String processOnLine() {
		// カテゴリ情報を取得する
		String result = getSearchCategory(false);
		// A non-SUCCESS category result skips the spot request entirely and is returned unchanged
		// after the warning log.
		if( result.equals("SUCCESS") ){
			// アクティブなコースIDを取得する
			StampRallyDataHelper dbHelperSR = new StampRallyDataHelper();
			// The course id looked up with key "1" is sent along with spotId when the spot-info
			// URL is built.
			String course_id = dbHelperSR.getActiveCourseId("1");
			String url = TaskRequestUrlFactory.createSpotInfoApiUrl(
					activity, spotId, course_id);
			InputStream is = getXml(url);
			if (is == null) {
				result = "DOWNLOAD_ERROR";
			}
			else {
				try {
					//リストデータ取得
					SpotInfomationParser parser = new SpotInfomationParser(activity, is);
					//パースの状態取得
					String error_code = parser.getErrorCode();
					if (error_code.equals("SUCCESS_PARSE") ) {
						// 正常パース
						LogWrapper.d(TAG, "\u30d1\u30fc\u30b9\u6210\u529f" );
						// A validate result of 0 means the parsed spot is usable; any other value
						// ends as PARSER_ERROR, and validate is called a second time only for the
						// log.
						if ( parser.validate() == 0 ) {
							// The getFrom value 0 is passed on to every FileDownloader this
							// download creates.
							result = processDownLoad(parser.getParseValue(), 0);
						}
						else {
							LogWrapper.w(TAG, "parser.validate():" + parser.validate());
							result = "PARSER_ERROR";
						}
					}
					else if (error_code.equals("NO_DATA") ) {
						// 対象スポットのデータが存在しなかった場合
						deleteSpot( spotId );
						// Before NO_DATA is reported, deleteSpot has already removed the spot's
						// internal images and its database row.
						result = "NO_DATA";
					}
					else if (error_code.equals("NG_GROUP_ID") ) {
						// 組織一覧取得
						String rtn = getOrgList();
						if (rtn.equals("SUCCESS")){
							// 成功したら再取得する
							result = processOnLine();
						}
						else {
							result = rtn;
						}
					} 
					else {
						LogWrapper.w(TAG, "\u30d1\u30fc\u30b9\u5931\u6557:" + error_code );
						result = "PARSER_ERROR";
					}
				} finally {
					// The finally block closes the stream whether parsing succeeds or throws; a
					// close failure is only logged and does not change the result.
					try {
						if( is != null ) {
							is.close();
						}
					} catch(IOException e) {
						LogWrapper.w(TAG, e);
					}
				}
			}
		}
		else {
			LogWrapper.w(TAG, "processOnLine result = [" + result + "]");
		}
		return result;
	}

	
	/**
	 * ダウンロード処理
	 * @param data 1スポットの詳細情報
	 * @param getFrom 呼び出し元
	 * @return 結果コード
	 */
	private String processDownLoad(SpotData data, int getFrom ) {
		LogWrapper.i(TAG, "processDownLoad.");

		String result = "SUCCESS";

		EnvironmentDataHelper dbHelperEnv = new EnvironmentDataHelper();
		String organizationId = dbHelperEnv.getActiveOrganizationId();
		SpotDataHelper helper = new SpotDataHelper();
		// SDカード空き容量チェック
		if( !Util.isExteranlMemoryAvailable() || !Util.isInternalMemoryAvailable() ) {
			result = "CAPACITY_ERROR";
		}
		else {
			//カテゴリ情報がDBと一致するか確認
			DatabaseChecker.matchCategoryData(organizationId, data);
			// サーバの更新日時とDBの更新日時を比較する
			boolean update = helper.isBeforeForInfo(data.update_date, dbHelperEnv.getActiveOrganizationId(), data.spot_id);
			if(update) {
				// データが更新された場合	
				LogWrapper.i(TAG, "update.");
				// deleteOldFile also deletes the spot's database row, so the spot exists locally
				// again only once setDetail below runs.
				deleteOldFile(data);
				// 添付ファイルをダウンロード
				result = fileDownLoad(data, getFrom);
				if( ! result.equals("SUCCESS") ) {
					LogWrapper.e(TAG, "DOWNLOAD_ERROR");
					//スポットのDBへの登録をしない
					return "DOWNLOAD_ERROR";
				}
			}
			else {
				// データが更新されていなかった場合
				LogWrapper.i(TAG, "no update.");
				// The stored record keeps its local image paths; from the server copy, only
				// flag_point is carried over.
				SpotData dbData = helper.getDetail(dbHelperEnv.getActiveOrganizationId(), data.spot_id);
				//クエリパラメータは現在の指定パラメータで上書きする
				dbData.flag_point = data.flag_point;
				data = dbData;
			}
			//スポットデータに変更を加えて再保存　クエリフラグの変更を加える
			helper.setDetail(data, dbHelperEnv.getActiveOrganizationId());
			LogWrapper.i(TAG, "processDownLoad END.");
		}
		return result;
	}

	/**
	 * 古いファイルを削除する
	 * @param data スポット詳細情報
	 */
	private void deleteOldFile(SpotData data) {
		// Removes the icon and main image from both external and internal storage, then the
		// database row. Unlike deleteSpot, it does not touch FILE_TYPE_SPOT_OLD files.
		LogWrapper.i(TAG, "deleteOldFile");
		// スポットのアイコンを削除する
		FileDeleter file = new FileDeleter(activity, data.spot_id, BaseFileController.FILE_TYPE_SPOT_IMAGE, BaseFileController.SAVE_TO_EXTERNAL);
		file.deleteFile();
		file = new FileDeleter(activity, data.spot_id, BaseFileController.FILE_TYPE_SPOT_IMAGE, BaseFileController.SAVE_TO_INTERNAL);
		file.deleteFile();
		// スポットのメイン画像を削除する
		file = new FileDeleter(activity, data.spot_id, BaseFileController.FILE_TYPE_SPOT_BLD, BaseFileController.SAVE_TO_EXTERNAL);
		file.deleteFile();
		file = new FileDeleter(activity, data.spot_id, BaseFileController.FILE_TYPE_SPOT_BLD, BaseFileController.SAVE_TO_INTERNAL);
		file.deleteFile();
		// スポット情報を削除する
		SpotDataHelper helper = new SpotDataHelper();
		helper.delete("1", data.spot_id);
	}

	/**
	 * スポット詳細情報とスポットアイコン、メイン画像を削除します
	 * @param spot_id スポット詳細ID
	 */
	private void deleteSpot(String spot_id) {
		// スポットのメイン画像を削除する
		FileDeleter file = new FileDeleter(activity, spot_id, BaseFileController.FILE_TYPE_SPOT_BLD, BaseFileController.SAVE_TO_INTERNAL);
		file.deleteFile();
		// スポットのアイコンを削除する
		file = new FileDeleter(activity, spot_id, BaseFileController.FILE_TYPE_SPOT_IMAGE, BaseFileController.SAVE_TO_INTERNAL);
		file.deleteFile();
		// スポットのタイムマシン画像を削除する
		file = new FileDeleter(activity, spot_id, BaseFileController.FILE_TYPE_SPOT_OLD, BaseFileController.SAVE_TO_INTERNAL);
		file.deleteFile();
		// スポットID情報を削除する
		SpotDataHelper helper = new SpotDataHelper();
		helper.delete("1", spot_id);
	}

	/**
	 * スポット情報の画像と詳細画像をダウンロードします。
	 * @param data スポット情報
	 * @param getFrom 呼び出し元
	 * @return 結果コード
	 */
	private String fileDownLoad(SpotData data, int getFrom){		
		// The spot's own image is downloaded first, then each detail image one at a time; the
		// first failure stops the sequence.
		LogWrapper.d(TAG, "fileDownLoad.");
		String result;
		//スポット画像用リストを作成
		ArrayList<FileDownloader> list = createDownLoadList(activity, data, getFrom);
		//ファイルダウンロード
		getData(list, progressDialog);
		//ファイルダウンロードの結果抽出
		result = extractDownLoadFile(activity, data, list);
		if(!result.equals("SUCCESS")){
			return "DOWNLOAD_ERROR";
		}
		
		// 詳細画像が無い場合はSUCCESSを返す
		result = "SUCCESS";
		for (ImageManageData img : data.detail_image) {
			// 詳細画像用リストを作成
			list = createDownLoadList(activity, img, getFrom);
			// ファイルダウンロード
			getData(list, progressDialog);
			// ファイルダウンロードの結果抽出
			result = extractImageDownLoadFile(activity, img, list);
			if (!result.equals("SUCCESS")) {
				// Breaking here leaves later detail images undownloaded and returns
				// DOWNLOAD_ERROR. Earlier entries keep the local paths already written into them.
				break;
			}
		}
		
		LogWrapper.d(TAG, "fileDownLoad END.");
		return result;
	}
	
	/**
	 * スポット情報用リストを作成します
	 * @param data　スポットデータ
	 * @return　ダウンロード用リスト　スポットデータが無い場合にはnull
	 */
	private ArrayList<FileDownloader> createDownLoadList(Context context, SpotData data, int getFrom){
		// Builds at most one entry: the spot's image, saved to internal storage with the last
		// FileDownloader flag false. Null input gives a null list, which extractDownLoadFile turns
		// into DOWNLOAD_ERROR.
		ArrayList<FileDownloader> list = null;
		if(data == null){
			LogWrapper.d(TAG, "null");
		}
		else{
			list = new ArrayList<FileDownloader>();
			// 画像　ダウンロードリストセット
			list.add(new FileDownloader(context, null, data.spot_id, data.image, 0, BaseFileController.FILE_TYPE_SPOT_IMAGE, getFrom, BaseFileController.SAVE_TO_INTERNAL, false));
		}
		return list;
	}

	/**
	 * スポットの画像ダウンロード結果を抽出します
	 * @return ダウンロード結果
	 */
	private String extractDownLoadFile(Context context, SpotData data, ArrayList<FileDownloader> list) {
		LogWrapper.d(TAG, "extractDownLoadFile");
		String result;
		if(data != null && list != null) {
			// Lists of 1 to 3 entries pass this check, but only index 0 is read.
			if(	list.size() != 0 && 3 >= list.size()) {
				// An empty save path means the download failed. On success, data.image is
				// overwritten with the local path, and that path is what setDetail stores.
				if(list.get(0).getSavePath().equals("")) {
					result = "DOWNLOAD_ERROR";
					LogWrapper.d(TAG, "dl error");
				}
				else {
					data.image = list.get(0).getSavePath();
					LogWrapper.d(TAG, "title_image:" + data.image );
					result = "SUCCESS";
				}
			}
			else {
				result = "DOWNLOAD_ERROR";
				LogWrapper.d(TAG, "size() error");
			}
		}
		else {
			result = "DOWNLOAD_ERROR";
			LogWrapper.d(TAG, "null");
		}
		return result;
	}
	
	/**
	 * スポット詳細画像用リストを作成します
	 * @param data 　画像管理データ
	 * @return　ダウンロード用リスト　画像管理データが無い場合にはnull
	 */
	private ArrayList<FileDownloader> createDownLoadList(Context context, ImageManageData data, int getFrom){
		// Same as the SpotData overload, except the file type is FILE_TYPE_SPOT_BLD and the last
		// FileDownloader flag is true.
		ArrayList<FileDownloader> list = null;
		if(data == null){
			LogWrapper.d(TAG, "data == null");
		}
		else{
			list = new ArrayList<FileDownloader>();
			// 画像　ダウンロードリストセット
			list.add(new FileDownloader(context, null, data.spot_id, data.image, 0, BaseFileController.FILE_TYPE_SPOT_BLD, getFrom, BaseFileController.SAVE_TO_INTERNAL, true));
		}
		return list;
	}
	
	/**
	 * スポット詳細画像のダウンロード結果を抽出します
	 * @param context
	 * @param data
	 * @param list
	 * @return ダウンロード結果コード SUCCESS DOWNLOAD_ERROR
	 */
	private String extractImageDownLoadFile(Context context, ImageManageData data, ArrayList<FileDownloader> list) {
		LogWrapper.d(TAG, "extractDownLoadFile");
		String result;
		if(data != null && list !=null){
			// Unlike extractDownLoadFile, this requires exactly one entry.
			if( list.size() != 1)
			{
				result = "DOWNLOAD_ERROR";
			}
			else {
				if(list.get(0).getSavePath().equals("")) {
					result = "DOWNLOAD_ERROR";
					LogWrapper.d(TAG, "dl error");
				}
				else {
					// This writes the local path into the detail_image entry itself, so the
					// SpotData saved later carries it.
					data.image = list.get(0).getSavePath();
					LogWrapper.d(TAG, "image:" + data.image);
					result = "SUCCESS";
				}
			}
		}
		else {
			result = "DOWNLOAD_ERROR";	
		}
		return result;
	}


}
