/*
 * Shows a spot's time-machine entries, loaded by active organization id and spot id, as a Gallery
 * with left and right arrows. Text fields for age, title and note follow the selected entry.
 * onCreate reads the spot id and the screen density, then setupView loads the list and registers
 * this activity as the gallery's selection and click listener. A swipe or an arrow tap calls
 * onItemSelected, which fills the fields, scales a faint background and updates the arrows.
 * Tapping the entry that is already selected shows its full image over a gray layer, and the back
 * key or a tap on the image hides it again. timemachine_list, gallery and density are set during
 * setup and then read by the callbacks.
 */
package jp.co.jaltavik.bizar.walkar.ui.spot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.SpotDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.TimemachineImageData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

/**
 * TimeMachine表示画面
 */
public class TimemachineActivity extends Activity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener{

	/**
	 * Tag for LogWrapper warnings when an image file fails to load.
	 */
	private static final String LOG_TAG="TimemachineActivity";

	/**
	 * 定数
	 */
	// TimeMachine背景画像高さ(dp)
	private static final int BACKGROUND_IMG_HEIGHT_DP = 180;

	/**
	 * Intentのキー
	 */
    /** スポットID */
	public static final String INTENT_SPOT_ID = "spot_id";

    /**
     *インスタンス
     */
	// タイムマシンデータ
	List<TimemachineImageData> timemachine_list = null;
    /// スポットID
    private String spot_id = "";
    // ギャラリービュー
    private Gallery gallery = null;
    // 画面の解像度(density)
    private float density = 0;

    /** ボタンの処理を有効にするフラグ */
    private boolean buttonValidFlag = true;;


    /**
     * Activityのライフサイクルメッソド
     * @param savedInstanceState 保存情報
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

        /**
	    * カスタムタイトルの設定
		*/
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    // requestWindowFeature must come before this call, and setFeatureInt after it, so the
	    // title views exist before setTitle and setTitleButton run.
	    setContentView(R.layout.activity_timemachine);	    	
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_button);

	    //タイトル設定
	    setTitle(getResources().getString(R.string.title_activity_timemachine));
	    //タイトルボタンテキスト設定
	    setTitleButton(getResources().getString(R.string.button_text_top), true);

	    // Fills spot_id, which setupView uses below.
	    getIntentParameter(getIntent());

	    //DPIの取得
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// density is read before setupView so background scaling never sees the initial 0. At 0,
		// the resized height would be 0 and Bitmap.createBitmap would throw. At a density of 2.0
		// the background is 180 × 2 = 360 px tall.
		density = metrics.density;

	    setupView(spot_id);
    }

    /**
     * onResumeメソッド
     */
	@Override
	public void onResume(){
	    super.onResume();

		//タイトルボタンを有効に
		buttonValidFlag = true;

    	// 言語が変更されているかチェックします
    	if(CheckLocale.changedLanguage(this)){
    		// 言語が変更されている場合は、ダイアログを表示して終了します
    		DialogFactory.showChangeLangageAndAppFinish(this);
    		return;
    	}

	}

    /**
     * Pauseイベント
     */
	@Override
	public void onPause(){
		// Setting the flag to true on pause as well as on resume re-enables the title button
		// whenever the screen comes back.
		super.onPause();

		//タイトルボタンを有効に
		buttonValidFlag = true;
	}

	/**
	 * Intentパラメータ取得
	 *
	 * @param intent Intent
	 */
	private void getIntentParameter(Intent intent) {
		//スポットIDを取得
    	Bundle extras = intent.getExtras();
    	// Replaces the "" default; if the key is absent the value becomes null and is passed to
    	// the query as is.
    	spot_id = extras.getString(INTENT_SPOT_ID);
	}

	/**
	 * カスタムタイトル用ボタン設定
	 *
	 * @param btnString　ボタンのテキスト
	 * @param visibleFlag true:表示 false:非表示
	 */
	private void setTitleButton(String btnString, boolean visibleFlag) {
		Button titleBtn = (Button) findViewById(R.id.titleButton);
		titleBtn.setText(btnString);

		if (visibleFlag) {
			titleBtn.setVisibility(View.VISIBLE);
		}else{
			titleBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * カスタムタイトル用タイトル設定
	 *
	 * @param titleString　設定する文字列
	 */
	private void setTitle(String titleString){
		// Overloads setTitle: a String argument writes the custom title bar, while the
		// TimemachineImageData version writes titleTextView in the content.
		TextView title = (TextView)findViewById(R.id.customtitle);
		title.setText(titleString);
	}

	/**
	 * タイトルボタン押下
	 * topに戻ります
	 *
	 * @param view View
	 */
	public void onClickTitleButton(View view) {
		// The flag is cleared before navigating, so repeated taps start TopActivity once.
		if(buttonValidFlag){

			//タイトルボタンを無効に
			buttonValidFlag = false;
			Intent intent = new Intent(this, TopActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("exit", false);
	        startActivity(intent);

	        // この画面を終了させる
	        finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the back key's down event is checked. While the enlarged image is visible, the
		// event hides the image and is consumed; otherwise default back handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
			event.getAction() == KeyEvent.ACTION_DOWN) {

			ImageView iv = (ImageView)findViewById(R.id.timemachineImageView);
			if(iv.getVisibility() == View.VISIBLE){
				goneTimemachineImage();
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * The adapter holds this same list, so a gallery position indexes the entry shown at that
	 * place.
	 */
	@Override
	public void onItemSelected(AdapterView<?> aview, View view, int position, long id) {

		// 選択されたデータを取得しViewにセットする
		TimemachineImageData data = timemachine_list.get(position);
		setTimemachineData(data);

		//左右の矢印の表示非表示を制御する
		setArrowVisible(position, gallery.getCount());
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterview) {
	}

	// 画像タップ時の処理
	@Override
	public void onItemClick(AdapterView<?> aview, View view, int position, long id) {

		//タップされたイメージとセレクトされたイメージを比較し、タップされたイメージだけ処理を行う
		if(position == gallery.getSelectedItemPosition()){
			//画像表示
			TimemachineImageData data = timemachine_list.get(position);

			//画像取得
			Bitmap bmp = null;
			try {
				// If loading throws, the exception is logged and bmp stays null. The image view
				// then shows nothing, but it and the gray layer are still made visible.
				bmp = UtilFile.getFileBitmap(data.image,1, this);
			} catch (Exception e) {
				LogWrapper.w(LOG_TAG, e);
			}

			//タイムマシンイメージビュー
			ImageView timemachineImageView = (ImageView)findViewById(R.id.timemachineImageView);
			timemachineImageView.setVisibility(View.VISIBLE);
			timemachineImageView.setImageBitmap(bmp);
			timemachineImageView.setAdjustViewBounds(true);

			//イメージタップ時の背景色　クリック時に中身が透けないようにグレーで塗りつぶす
			FrameLayout layout = (FrameLayout)findViewById(R.id.grayBackFrameLayout);
			// Shown together with the image; goneTimemachineImage hides both views.
			layout.setVisibility(View.VISIBLE);
		}
	}

	//左矢印タップ
	public void onClickLeftArrow(View view){
		int position = gallery.getSelectedItemPosition();
		// At position 0 the tap does nothing. Otherwise the selection moves left with animation,
		// and onItemSelected also fires to refresh the text.
		if(position > 0){
			position--;
			gallery.setSelection(position, true);

			//左右の矢印の表示非表示を制御する
			setArrowVisible(position, gallery.getCount());
		}
	}

	//右矢印タップ
	public void onClickRightArrow(View view){
		int position = gallery.getSelectedItemPosition();
		// With 3 entries and position 2 selected, 2 < 2 is false, so the tap does nothing.
		if(position < gallery.getCount()-1){
			position++;
			gallery.setSelection(position, true);

			//左右の矢印の表示非表示を制御する
			setArrowVisible(position, gallery.getCount());
		}
	}

    /**
     * TimeMachine表示画面のイメージをタップした際に呼び出される
     *
     */
    public void onClickTimemachineImageView(View view){

    	// タイムマシンイメージの拡大表示を終了させる
    	goneTimemachineImage();
    }

	/**
	 * TimemachineView構築処理
	 * @param spot_id 表示スポットのID
	 */
	private void setupView(String spot_id) {

		// The active organization id and the spot id together select which entries are loaded.
		EnvironmentDataHelper environmentDataHelper = new EnvironmentDataHelper();
		// 有効な組織IDを取得する
		String organization_id = environmentDataHelper.getActiveOrganizationId();

		// スポット情報を取得する
		SpotDataHelper spotDataHelper = new SpotDataHelper();
		// Stored in a field because onItemSelected and onItemClick index into it later.
		this.timemachine_list = spotDataHelper.getTimeMachine(organization_id,spot_id);

		//ギャラリー生成
		gallery = (Gallery) findViewById(R.id.gallery);

		//Adapter生成
		TimemachineImageAdapter adapter_galley = new TimemachineImageAdapter(this,timemachine_list);

		gallery.setAdapter(adapter_galley);
		gallery.setOnItemSelectedListener(this);
		// With an empty list getCount is 0, so setArrowVisible(0, 0) hides the left arrow, but 0 ≠
		// −1 keeps the right arrow visible.
		gallery.setOnItemClickListener(this);
		//初期選択ID
		gallery.setSelection(0);
		//左右の矢印の表示非表示を制御する
		setArrowVisible(0, gallery.getCount());
	}

	/**
	 * タイムマシンデータをViewにセットする
	 * @param item
	 */
	private void setTimemachineData( TimemachineImageData item ){

		// 背景画像をセットする
		setGalleryBackground(item);

		// スポット年代を表示する
		setDetailYear(item);

		// タイトルをセットする
		setTitle(item);

		// ノートを設定する
		setNote(item);
	}

    /**
     * 背景画像をセットする
     * @param item
     */
	private void setGalleryBackground(TimemachineImageData item) {

		// 背景イメージの取得
		Bitmap image = null;
		try {
			// On an exception or a null result the method returns, leaving the previous entry's
			// background in place.
			image = UtilFile.getFileBitmap(item.image,1, this);
		} catch (Exception e) {
			LogWrapper.w(LOG_TAG, e);
		}

		if (image == null) {
			return;
		}

		// リサイズ後の画像サイズを設定する
		int resized_height = (int)(BACKGROUND_IMG_HEIGHT_DP * density);
		// Height is fixed and width keeps the aspect ratio: at 360 px target, a 600×400 image
		// gives scale 0.9 and width 540.
		float scale = resized_height / (float)image.getHeight();
		int resized_width = (int)(image.getWidth() * scale);

		// 画像をリサイズする
		Bitmap dispBitmap = Bitmap.createBitmap(
				resized_width,
				resized_height,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(dispBitmap);

		//imageの領域
		Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
		//Canvasの領域
		Rect dst = new Rect(0, 0, resized_width, resized_height);

		// Drawing the whole source rect into the destination rect performs the resize into the new
		// bitmap.
		canvas.drawBitmap(image, src, dst, null);

		// 背景画像を表示する
		FrameLayout galleryBackFrameLayout = (FrameLayout)findViewById(R.id.galleryBackFrameLayout);
		BitmapDrawable drawable = new BitmapDrawable(dispBitmap);
		// Alpha 0x44 is 68 of 255, about 27% opacity, so the picture stays faint behind the
		// gallery.
		drawable.setAlpha(0x44);
		galleryBackFrameLayout.setBackgroundDrawable(drawable);
	}

	/**
	 * タイトルをセットする
	 * @param item
	 */
	private void setTitle( TimemachineImageData item ){

		// タイトルをセットする
		TextView v = (TextView)findViewById(R.id.titleTextView);

        v.setText(item.title);
	}

	/**
	 * ノートをセットする
	 * @param item
	 */
	private void setNote( TimemachineImageData item ){

		// ノートを設定する
		TextView v = (TextView)findViewById(R.id.noteTextView);

		v.setText(item.note);
	}

	/**
	 * タイムマシンの年代を表示
	 */
	private void setDetailYear(TimemachineImageData timemachine_item){
		//年代テキスト
		TextView ageTextView = (TextView)findViewById(R.id.ageTextView);
		//年代を設定
		ageTextView.setText(timemachine_item.age);
	}

	/**
	 * グレーの背景レイアウトとイメージを非表示にする
	 */
	private void goneTimemachineImage(){
		//グレーの背景レイアウトを非表示
		FrameLayout layout = (FrameLayout)findViewById(R.id.grayBackFrameLayout);
		layout.setVisibility(View.GONE);

		//イメージ非表示
		ImageView timemachineImageView = (ImageView)findViewById(R.id.timemachineImageView);
		timemachineImageView.setVisibility(View.GONE);
	}

	/**
	 * 左右の矢印を選択している位置に合わせて張り替える
	 * @param position　選択位置
	 * @param count　アイテム数
	 */
	private void setArrowVisible(int position, int count){
		// Both arrows are made visible first and then hidden case by case, so an arrow hidden for
		// an earlier position reappears. With a single entry, position 0 is both first and last,
		// so both arrows are hidden.
		View leftArrow = (View)findViewById(R.id.leftarrawimage);
		View rightArrow = (View)findViewById(R.id.rightarrawimage);

		leftArrow.setVisibility(View.VISIBLE);
		rightArrow.setVisibility(View.VISIBLE);

		//一つ目は左矢印を消す
		if(position==0){
			leftArrow.setVisibility(View.GONE);
		}

		//最後の一つの場合は右矢印を消す
		if(position== count-1){
			rightArrow.setVisibility(View.GONE);
		}

		// Requests a redraw so the visibility changes appear.
		leftArrow.invalidate();
		rightArrow.invalidate();
	}


}
