/*
 * Fetches the spots around a location from the server in the background, saves them locally, and
 * marks which spots are visible. Call setRequestParameter before running the task; afterwards,
 * read getFarthestDistance and getSpotCount, which processDownLoad fills in on the background
 * thread. processOnLine refreshes categories and replaces the category filter with the currently
 * selected subcategory ids. It then calls getSpotList, which requests the list and hands the
 * parsed spots to processDownLoad. On SUCCESS or NO_DATA, processOnLine checks the goal spot and
 * removes it from the walk targets if it can no longer be fetched. Cancellation is checked at
 * several points and reported as CANCEL.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArWalkDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.CategoryDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.SpotDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SubSearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.spot.SpotInfomationListParser;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.spot.SpotInfomationParser;
import jp.co.jaltavik.bizar.walkar.task.util.DatabaseChecker;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class SpotListTask extends DownLoadTask {

	/** ログ出力用のタグ */
	private static final String TAG = "SpotListTask";
	/** 現在位置 */
	private Location location = null;
	/** 半径(メートル) */
	private int range = 0;
	/** カテゴリID */
	private ArrayList<String> search_category = null;
	/** 出発地、目的地、宿泊施設のいずれかを指定する */
	private ArrayList<String> search_option = null;
	/** コースID */
	private String course_id = "";
	/** 最大スポット数 */
	private int limits = 0;
	/** 目的地 */
	private String goal_id = "";
	/** 最遠スポットまでの距離 */
	private int farthest_distance = 0;
	/** 取得したスポット数 */
	private int spot_count = 0;
	
	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param listener コールバック用リスナ
	 */
	public SpotListTask(Activity activity, IAsyncTaskListener listener) {
		super(activity, listener);
	}

	@Override
	protected void onPreExecute() {

		// 途中経過を表示するプログレスダイアログ
		progressDialog = DialogFactory.getProgressDialog(activity);
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... arg0) {
		String rtn;
		// A task cancelled before it starts returns CANCEL without any network access.
		if( isCancelled() ) {
			rtn = "CANCEL";
		}
		else if( Util.getNetworkState(activity) ) {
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
		if( progressDialog != null ) {
			try {
				// Because the exception is caught, the listener below is still notified even when
				// the dialog cannot be dismissed.
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				LogWrapper.e(TAG, e.toString());
			}
		}
		if(listener != null){
			listener.onFinishedTask(result);
		}
	}
	
	/**
	 * Android calls this instead of onPostExecute once the task is cancelled, so in that case
	 * neither the dismissal nor the listener call in onPostExecute runs.
	 */
	@Override
	protected void onCancelled() {
	}

	/**
	 * パラメータを設定する
	 * @param location GPS情報
	 * @param range 半径(メートル)
	 * @param categoryList カテゴリリスト
	 * @param searchOption 
	 * @param courseId コースID
	 * @param limits 最大スポット数
	 * @param goalId 目的地スポットID
	 */
	public void setRequestParameter(Location location, int range, ArrayList<String> categoryList, ArrayList<String> searchOption, String courseId, int limits, String goalId) {
		// location must be non-null: it is used to build the URL and as the origin for every
		// distanceTo call in processDownLoad.
		this.location = location;
		this.range = range;
		this.search_category = categoryList;
		this.limits = limits;
		this.search_option = searchOption;
		this.course_id = courseId;
		this.goal_id = goalId;
	}

	/**
	 * 最遠距離のスポットまでの距離を取得する
	 * @return 最遠距離のスポットまでの距離（メートル）
	 */
	public int getFarthestDistance() {
		return farthest_distance;
	}

	/**
	 * 取得したスポット件数を取得する
	 * @return スポット件数
	 */
	public int getSpotCount() {
		return spot_count;
	}
	
	/**
	 * オンライン処理
	 * @return 結果コード
	 */
	@Override
	protected String processOnLine() {
		// カテゴリ情報を取得する
		String result = getSearchCategory(true);
		if( result.equals("SUCCESS") ) {
			if( isCancelled() ) {
				result = "CANCEL";
			}
			else {
				// 選択されたサブカテゴリを取得する
				search_category = getSelectedSubSearchCategoryId();
				// スポット情報を取得する
				result = getSpotList();
				// The goal check also runs on NO_DATA, so a goal spot can be removed even when no
				// spots were found nearby.
				if( result.equals("SUCCESS") ||
					result.equals("NO_DATA") ) {
					// 目的地のアクティブが変更された場合、目的地の削除処理を実行する
					boolean rtn = isActiveGoalSpot();
					// isActiveGoalSpot also returns false when goal_id is empty; the guard below
					// keeps removeTargetSpotId from being called in that case.
					if( !rtn ) {
						// アクティブが変更になっている
						EnvironmentDataHelper envDataHelper = new EnvironmentDataHelper();
						String organizationId = envDataHelper.getActiveOrganizationId();
						ArWalkDataHelper ardataHelper = new ArWalkDataHelper();
						// 目的地を削除する
						if( goal_id != null && !goal_id.equals("") ) {
							ardataHelper.removeTargetSpotId(organizationId, goal_id);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * カテゴリIDを取得します
	 * @return カテゴリIDリスト
	 */
	public ArrayList<String> getSelectedSubSearchCategoryId() {
		// Flattens every selected subcategory id across all categories in database order. With no
		// categories stored, the result is an empty list.
		ArrayList<String> idList = new ArrayList<String>();

		// カテゴリ情報を取得する
		CategoryDataHelper helper = new CategoryDataHelper();
		ArrayList<SearchCategoryData> category_list = (ArrayList<SearchCategoryData>) helper.getData();
		if( category_list != null ) {
			for( SearchCategoryData category : category_list ) {
				if (category.sub_category_list != null ) {
					for( SubSearchCategoryData subcategory : category.sub_category_list ) {
						if( subcategory.selected ) {
							idList.add(subcategory.sub_category_id);
						}
					}
				}
			}
		}
		return idList;
	}

	/**
	 * スポット情報を取得します
	 * @return 結果コード
	 */
	private String getSpotList(){
		String rtn;
		if( isCancelled() ) {
			rtn = "CANCEL";
		}
		else {
			String url;
			try {
				url = TaskRequestUrlFactory.createSpotListApiUrl(activity, location, range, limits, search_category, search_option, course_id);
			} catch(Exception e) {
				// URLの生成に失敗した場合
				LogWrapper.e(TAG, e.toString());
				// Returning here, before getXml, means no stream was opened, so there is nothing
				// to close.
				return "DOWNLOAD_ERROR";
			}
			// スポットリストを取得するAPIを呼び出す
			InputStream is = getXml(url);
			if (is == null) {
				rtn = "DOWNLOAD_ERROR";
			}
			else {
				try {
					//リストデータ取得
					SpotInfomationListParser parser = new SpotInfomationListParser(activity, is);
					//パースの状態取得
					String error_code = parser.getErrorCode();
					if (error_code.equals("SUCCESS_PARSE") ) {
						// 正常パース
						LogWrapper.d(TAG, "\u30d1\u30fc\u30b9\u6210\u529f" );
						if ( parser.validate() == 0 ) {
							rtn = processDownLoad(parser.getParseValue(), 0);
						}
						else {
							LogWrapper.d(TAG, "parser.validate():" + parser.validate());
							rtn = "PARSER_ERROR";
						}
					}
					else if (error_code.equals("NG_GROUP_ID") ) {
						// 組織一覧取得
						rtn = getOrgList();
						if (rtn.equals("SUCCESS")){
							// 成功したら再取得する
							rtn = getSpotList();
						}
					} 
					else if( error_code.equals("NO_DATA")){
						LogWrapper.d(TAG, "\u8a72\u5f53\u30b9\u30dd\u30c3\u30c8\u306a\u3057:" + error_code );
						SpotDataHelper dbHelperSpot = new SpotDataHelper();
						// As in processDownLoad, this turns the query flag off for every stored
						// spot, but here no spot is turned back on, so none remain visible.
						dbHelperSpot.clearVisibleAll();

						rtn = "NO_DATA";
					} 
					else {
						LogWrapper.d(TAG, "\u30d1\u30fc\u30b9\u5931\u6557:" + error_code );
						rtn = "PARSER_ERROR";
					}
				} finally {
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
		return rtn;
	}

	/**
	 * 目的地のスポット情報を取得し、アクティブかどうかを確認する
	 * @return 処理結果 true 目的地スポットの情報を正常に取得できた false 取得できなかった
	 */
	private boolean isActiveGoalSpot() {
		boolean isActive = false;
		LogWrapper.d(TAG, "isActiveGoalSpot");
		if ( ( goal_id != null ) && !goal_id.equals("") ) {
			// The goal spot is requested with an empty course id, not the task's course_id.
			String url = TaskRequestUrlFactory.createSpotInfoApiUrl(activity, goal_id, "");
			InputStream is = getXml(url);
			if (is != null) {
				try {
					//リストデータ取得
					SpotInfomationParser parser = new SpotInfomationParser(activity, is);
					//パースの状態取得
					String error_code = parser.getErrorCode();
					if (error_code.equals("SUCCESS_PARSE") ) {
						// 正常パース
						LogWrapper.d(TAG, "\u30d1\u30fc\u30b9\u6210\u529f" );
						if ( parser.validate() == 0 ) {
							// Only a successful parse that also validates with 0 counts as active.
							// A failed download, a parse error, or NO_DATA leaves the result
							// false.
							isActive = true;
						}
						else {
							LogWrapper.w(TAG, "parser.validate():" + parser.validate());
						}
					}
					else if ( error_code.equals("NO_DATA") ) {
						// 情報がなくなっている
						deleteSpot( goal_id );
					}
					else {
						LogWrapper.w(TAG, "\u30d1\u30fc\u30b9\u5931\u6557:" + error_code );
					}
				} finally {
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
		return isActive;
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
	 * ダウンロード処理
	 * @param list スポット詳細情報リスト
	 * @param getFrom
	 * @return 処理結果
	 */
	private String processDownLoad(ArrayList<SpotData> list, int getFrom) {
		LogWrapper.i(TAG, "processDownLoad.");

		String result = "SUCCESS";

		EnvironmentDataHelper dbHelperEnv = new EnvironmentDataHelper();
		String organizationId = dbHelperEnv.getActiveOrganizationId();
		SpotDataHelper helper = new SpotDataHelper();

		ArrayList<SpotData> updateList = new ArrayList<SpotData>();

		// SDカード空き容量チェック
		if(!Util.isExteranlMemoryAvailable() || !Util.isInternalMemoryAvailable()) {
			result = "CAPACITY_ERROR";
		}
		else {
			// DB接続
			SQLiteDatabase db = helper.getSQLiteDatabase();

			// カテゴリ情報がDBと一致するか確認
			for(int i = 0; i < list.size(); i++) {
				SpotData spot = list.get(i);
				DatabaseChecker.matchCategoryData(db, organizationId, spot);
			}

			// スポット数を保存する
			spot_count = list.size();

			// A single Location is reused for every spot; only its latitude and longitude change
			// on each iteration.
			Location spotLocation = new Location("Spot Location");
			for( SpotData data : list ) {

				if( isCancelled() ) {
					return "CANCEL";
				}

				// サーバの更新日時とDBの更新日時を比較する
				boolean update = helper.isBeforeForList(db, data.update_date, organizationId, data.spot_id);
				if ( update ) {			
					// データが更新された場合
					LogWrapper.i(TAG, "update.");
					updateList.add(data);
				}
				else {
					// データが更新されていなかった場合
					LogWrapper.i(TAG, "no update.");
					// For an unchanged spot, the stored record keeps its local image paths; the
					// four flags and the GPS info are copied over from the server copy.
					SpotData spot = helper.getDetail(db, organizationId, data.spot_id);
					spot.flag_point = data.flag_point;
					spot.flag_arcontent = data.flag_arcontent;
					spot.flag_stamp = data.flag_stamp;
					spot.flag_timemachine = data.flag_timemachine;
					// GPS情報の再代入が必要
					spot.gps_info = data.gps_info;
					updateList.add(spot);
				}

				// 最遠距離のスポットまでの距離を更新する
				spotLocation.setLatitude(data.gps_info.latitude);
				spotLocation.setLongitude(data.gps_info.longitude);
				// distanceTo returns meters, and the cast truncates. For spots at 120.7 m and
				// 340.2 m, farthest_distance ends as 340.
				double disdance = location.distanceTo(spotLocation);
				if (farthest_distance < disdance) {
					farthest_distance = (int)disdance;
				}
			}
			// 接続を解除する
			helper.closeSQLiteDatabase();

			// キャンセルされたかチェックする
			if( isCancelled() ) {
				// Resetting the distance means a cancelled run reports 0, even though spot_count
				// already holds the server's count.
				farthest_distance = 0;
				return "CANCEL";
			}

			// スポット情報を登録する(DB)
			helper.setList(updateList, organizationId);
			// 全スポットのクエリパラメータをOFFにする
			helper.clearVisibleAll();
			// 取得したスポットをクエリパラメータONにする
			helper.updateVisibleOn(list, organizationId);
			LogWrapper.i(TAG, "processDownLoad END.");
		}

		return result;
	}

}
