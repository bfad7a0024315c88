/*
 * Shows spots as a list sorted by distance from the device, with a non-clickable footer row, and
 * opens a spot's detail screen once an asynchronous fetch of that spot succeeds. Data arrives from
 * outside in steps: setSpotDataManager then changeSpotData load spot_list, changeLocation stores
 * the device location, and sortSpotData filters, sorts and rebuilds the adapter through
 * createList. The createList call in onCreate returns without building a list while
 * device_location is still null. buttonValidFlag lets only one back press or item tap act at a
 * time; onResume or the fetch callback turns it back on.
 */
package jp.co.jaltavik.bizar.walkar.ui.arwalk;

import android.app.ListActivity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArWalkDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.IAsyncTaskListener;
import jp.co.jaltavik.bizar.walkar.task.SpotInfoTask;
import jp.co.jaltavik.bizar.walkar.task.util.TaskDialog;
import jp.co.jaltavik.bizar.walkar.ui.spot.SpotInfoTabActivity;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * ARED表示用のリストアクティビティクラス
 *
 */
public class AirTagListActivity extends ListActivity  {
	
	private static final String TAG = "AirTagListActivity";
	
	/** スポットデータリスト */
	private ArrayList<SpotData> spot_list = null;
	/** GPS位置情報 */
	private Location device_location = null;
	
	/** スポット一覧リストのアダプタ */
	private SpotListAdapter slAdapter = null;
	
	/** アクティビティの有効フラグ */
	private boolean buttonValidFlag = false;
	
	/** スポットの詳細情報に遷移したときのリスナー */
	private IGotoSpotDetailListener goto_spotdetail_listener = null;
	
	/** スポットデータ管理オブジェクト */
	private SpotDataManager spotDataManager = null;
		
	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogWrapper.d(TAG, "onCreate");
		
		setContentView(R.layout.activity_ar_walk_list);
		
		TextView t = (TextView) findViewById(R.id.customtitle);
		t.setText(getResources().getString(R.string.title_activity_ar_walk_list));
		

		// フッターを追加 (see <this>.createFooter() )
		ListView listView = getListView();
		// Passing false for isSelectable keeps the footer from being clickable, so onListItemClick
		// only sees spot rows.
		listView.addFooterView(createFooter(listView), null, false);
		
		//リスト表示の作成
		createList();
	}
	
	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
		LogWrapper.d(TAG, "onResume");
		
		// ボタンを有効にする
		buttonValidFlag = true;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// The back key is reported as handled even when the flag is off, so a press while an
		// action is pending does nothing.
		boolean ret = true;

		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The flag is cleared before finish so a second back press during closing does not
			// call finish again.
			if(buttonValidFlag) {
				buttonValidFlag = false;
				finish();
			}
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return ret;
	}
	
	/**
	 * リストの作成
	 */
	private void createList()
	{
		LogWrapper.d(TAG, "createList");
		
		ListView listView = getListView();
		
		//GPSの情報がない場合は、リストを生成できない
		if(device_location == null)
		{
			// Any adapter set earlier stays in place; only a later call with a location rebuilds
			// the list.
			LogWrapper.w(TAG, "device_location is null.");
			return;
		}
		
		//リストの作成
		if (listView != null &&
				spot_list != null)
		{
			LogWrapper.d(TAG, "createList spot list:" + spot_list.size());
			// A new adapter is built on every call from the current spot_list and device_location,
			// replacing the previous one.
			slAdapter = new SpotListAdapter(this, R.layout.list_item_spot,
					spot_list, device_location);
			listView.setAdapter(slAdapter);
		}
	}
	
	/**
	 * リストの終端表示を作成
	 * @param parent リストビューの親ビュー 
	 * @return 終端表示の生成ビュー
	 */
    private View createFooter(ViewGroup parent)
    {
        // Inflating against the ListView with attachToRoot false gives the footer the list's
        // layout parameters without adding it; addFooterView does the adding.
        return LayoutInflater.from(this).inflate(R.layout.list_item_footer, parent, false);
    }
    
	/** {@inheritDoc} */
	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
	    	
		if(buttonValidFlag) {
	    	// Cleared before the fetch starts; the task callback or onResume turns it back on.
	    	buttonValidFlag = false;
	    	
	    	LogWrapper.d(TAG, "onListItemClick pos:" + position);
	    	
			// The footer is not selectable, so position always indexes a spot row of the adapter.
			final SpotData data = slAdapter.getItem(position);
			if(data == null)
			{
				return;
			}
			
			if (goto_spotdetail_listener != null)
			{
				// The listener is told before the fetch runs, whatever its outcome.
				goto_spotdetail_listener.onGotoSpotDetail();
			}
			
			//スポット詳細情報の取得
			SpotInfoTask task = new SpotInfoTask(this, new IAsyncTaskListener(){

				@Override
				public void onFinishedTask(String message) {
					// Only the exact message "SUCCESS" opens the detail screen; any other text is
					// shown to the user as an alert.
					if("SUCCESS".equals(message)){
						Intent i = new Intent(getApplication(), SpotInfoTabActivity.class);
						i.putExtra("spot_id", data.spot_id);
						startActivity(i);
					}else{
						TaskDialog.showAlert(AirTagListActivity.this, message);
					}
					// Re-enabled on both success and failure so the list accepts taps again.
					buttonValidFlag = true;
				}
			});
			// The spot id must be set before execute so the task fetches the tapped spot.
			task.setSpotId(data.spot_id);
			task.execute();
		}
	}	
	
	/**
	 * スポットデータ管理オブジェクトを設定
	 * @param spotDataManager スポットマネージャ
	 */
	public void setSpotDataManager(SpotDataManager spotDataManager)
	{
		this.spotDataManager = spotDataManager;
	}
	
	/**
	 * スポットデータを変更する
	 */
	public void changeSpotData()
	{
		// Only swaps the list reference; nothing is redrawn until sortSpotData runs, and that
		// method removes items from and reorders this same list object.
		spot_list = spotDataManager.getSpotList();
	}
	
	/**
	 * 指定のスポットのサムネイル画像を更新する
	 * @param spotId スポットID
	 */
	public void updateThumbImage(String spotId) {
		if (slAdapter != null) {
			
			ListView listView = getListView();
	    	// The visible range can include the footer, whose position equals the adapter count;
	    	// the check below stops there.
	    	int firstVisiblePosition = listView.getFirstVisiblePosition();
	    	int lastVisiblePosition = listView.getLastVisiblePosition();

	    	LogWrapper.v(TAG, "VisiblePosition:" + firstVisiblePosition + " - " + lastVisiblePosition);
	    	
	    	// The upper bound is inclusive, so a range of 3 to 7 checks five rows.
	    	for (int i = firstVisiblePosition; i < lastVisiblePosition + 1; i++) {
	    		if (slAdapter.getCount() <= i) {
	    			break;
	    		}
	    		SpotData check = slAdapter.getItem(i);	    		
	    		if (check.spot_id.equals(spotId)) {
	    			LogWrapper.d(TAG, "notifyDataSetChanged");
                	
    				// notifyDataSetChanged must run on the UI thread, so this method can be called
    				// from a worker thread; runOnUiThread runs it at once if already on the UI
    				// thread.
    				final Runnable run = new Runnable(){
    					public void run(){
    						if (slAdapter != null) {
    							slAdapter.notifyDataSetChanged();
    						}
    					}
    				};
    				runOnUiThread(run);
    				
	    			// Only the first visible row with this spot id triggers a refresh.
	    			break;
	    		}
	    	}
        }
	}
	
	/**
	 * GPS位置情報を設定
	 * @param location GPS位置情報
	 */
	public void changeLocation(Location location)
	{
		// Only stored; it takes effect at the next sortSpotData or createList.
		device_location = location;
	}
	
	/**
	 * 指定範囲にあるスポットでソートする
	 * @param spotRange スポットの表示範囲
	 */
	public void sortSpotData(int spotRange)
	{
		// One Location object is reused for each spot to measure its distance from the device.
		Location location = new Location("spot location");
		
    	//検索カテゴリーの表示範囲ではないデータを表示しないようにリストから除く
		//ターゲットのスポットIDは除かない		
		String goalId = getDestinationSpotId(); 
		if(goalId == null)
		{
			// An empty string lets the equals check below run without a null test.
			goalId = "";
		}
		
		if (device_location != null) {
			for (int i = 0; i < spot_list.size(); i++) {
				SpotData data = spot_list.get(i);
				location.setAltitude(device_location.getAltitude());
				location.setLatitude(data.gps_info.latitude);
				location.setLongitude(data.gps_info.longitude);
				float dataDist = device_location.distanceTo(location);
				// spotRange is compared with metres from Location.distanceTo: with a range of 500,
				// a spot 320 m away stays and one 800 m away is removed.
				if (spotRange >= dataDist) {
	    			//範囲に含まれるデータは何もせず
				} else {
	    			//カテゴリーの表示範囲を超えたら
					//除去対象が目的地でないか確認
					if(!goalId.equals(data.spot_id))
					{
						//除去
						spot_list.remove(i);
						// Stepping back after a removal keeps the loop from skipping the element
						// that slid into index i.
						i--;
					}
	    		}
			}
		}
		
		if (device_location != null) {
			// Ascending order puts the nearest spot first.
			sortDistance(spot_list, true);
		}
		
		// Rebuilds the adapter so the filtered, sorted list appears; with no location this call
		// does nothing.
		createList();
	}
	
	/**
	 * 目的地のスポットIDを取得
	 * @return スポットID
	 */
	private String getDestinationSpotId()
	{
        EnvironmentDataHelper environment = new EnvironmentDataHelper();
        ArWalkDataHelper helper = new ArWalkDataHelper();
        
        // The destination is the target spot stored for the active organization.
        return helper.getTargetSpotId(environment.getActiveOrganizationId());
	}
	
	/**
	 * 検索カテゴリーの設定
	 * @param categoryIdList 有効カテゴリーIDリスト
	 * @param spotConditionsList 有効スポット条件IDリスト
	 */
	public void setSearchCategory(ArrayList<String> categoryIdList,
			ArrayList<String> spotConditionsList)
	{
		
	}
	
	/**
	 * スポットの詳細情報に遷移したときのリスナーを設定
	 * @param listener リスナー
	 */
    public void setGotoSpotDetailListener(IGotoSpotDetailListener listener) {
    	goto_spotdetail_listener = listener;
    }
    
    /**
     * スポットデータの距離でソート
     * @param list スポットリスト
     * @param ascendingOrder 昇順フラグ
     */
    private void sortDistance(ArrayList<SpotData> list, final boolean ascendingOrder) {

    	Collections.sort(list, new Comparator<SpotData>(){
    		public int compare(SpotData sp1, SpotData sp2) {
    			// flag flips every result's sign, turning the nearest-first order into
    			// farthest-first when ascendingOrder is false.
    			int flag = ascendingOrder ? 1 : -1;
    			
    			//sp1の端末との距離を計算
    			Location sp1Location = new Location("sp1Location");
    			// Both distances are recomputed on every comparison, so device_location must not
    			// be null while sorting.
    			sp1Location.setAltitude(device_location.getAltitude());
    			sp1Location.setLatitude(sp1.gps_info.latitude);
    			sp1Location.setLongitude(sp1.gps_info.longitude);
    			float sp1Dist = device_location.distanceTo(sp1Location);
    			
    			//sp2の端末との距離を計算
    			Location sp2Location = new Location("sp2Location");
    			sp2Location.setAltitude(device_location.getAltitude());
    			sp2Location.setLatitude(sp2.gps_info.latitude);
    			sp2Location.setLongitude(sp2.gps_info.longitude);
    			float sp2Dist = device_location.distanceTo(sp2Location);
    			
    			// With ascending order, spots at 120 m and 300 m give -1, so the 120 m spot sorts
    			// first.
    			if ( sp1Dist > sp2Dist ) {
    				return flag * 1;
    			} else if ( sp1Dist < sp2Dist ) {
    				return flag * -1;
    			} else {
    				return flag * 0;
    			}
    		}
    	});
    }

    /**
     * プログレス表示
     */
    public void showProgressCircle() {
    	View view = findViewById(R.id.downloadProgressBarList);
    	// The null check lets these progress methods work on a layout without the progress view.
    	if (view != null) {
    		view.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * プログレス非表示
     */
    public void hideProgressCircle() {
    	View view = findViewById(R.id.downloadProgressBarList);
    	if (view != null) {
    		view.setVisibility(View.GONE);
    	}
    }
    
    /**
     * プログレス表示状態の取得
     * @return trueの場合、表示中
     */
    public boolean getProgressCircleVisibility() {
    	boolean ret = false;
    	View view = findViewById(R.id.downloadProgressBarList);
    	if (view != null) {
    		if(view.getVisibility() == View.VISIBLE)
    		{
    			ret = true;
    		}
    	}
    	return ret;
    }
}
