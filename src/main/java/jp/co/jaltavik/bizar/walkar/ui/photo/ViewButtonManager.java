/*
 * Holds the activity's shutter, web and map buttons and tracks whether they accept touches and
 * which web link is attached. The constructor needs the activity's content view to already hold
 * these ids, because later calls use the looked-up buttons directly. invalid and valid switch all
 * three buttons' enabled state together with buttonState. setWebLinkButton and clearWebLinkButton
 * show or hide the web button and store or erase the title and URL that getTitle, getURL and
 * isWebLinkExist report.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * ビュー関係のボタンを管理.
 * 
 */
public class ViewButtonManager {

    /** TAG */
    private static final String TAG = "ViewButtonManager";

    /** アクティビティ */
    private Activity activity = null;

    /** ボタン */
    /** カメラボタン */
    private Button camera_btn = null;
    /** webリンクボタン */
    private Button web_link_btn = null;
    /** mapボタン */
    private Button map_btn = null;

    // 1. ボタンステータス.
    private boolean buttonState = true;

    // 2. webリンクフラグ.
	private boolean webLinkFlag = false;

	// 3. webリンクデータ.
	private String title = "";
	/**
	 * Meaningful only while webLinkFlag is true; clearWebLinkButton resets both to empty strings.
	 */
	private String url = "";

    /**
     * 初期化. コンストラクタ
     */
	public ViewButtonManager(Activity act) {
		this.activity = act;
		// Each construction resets the state to enabled with no web link.
		init();
	}

    /**
     * 初期化処理.
     */
    private void init() {

        // ボタンの指定
        camera_btn = (Button) activity.findViewById(R.id.buttonShutter);
        web_link_btn = (Button) activity.findViewById(R.id.buttonWeb);
        map_btn = (Button) activity.findViewById(R.id.buttonMap);

        // ステータスの指定
        buttonState = true;

        // Only the flag is reset; the web button's visibility stays as the layout defines it until
        // set or cleared.
        webLinkFlag = false;

        // ボタン
        changeButtonEnabled(camera_btn, true);
        changeButtonEnabled(web_link_btn, true);
        changeButtonEnabled(map_btn, true);
    }

    // ボタンステータス取得.
    public boolean getButtonState() {
    	// Mirrors the last valid or invalid call; setWebLinkButton re-enables the web button
    	// without changing it, so after invalid then setWebLinkButton this still reads false.
    	return buttonState;
    }

    // 全ての常時表示ボタンをタッチ不可にする.
    public void invalid() {
        buttonState = false;
        changeButtonEnabled(camera_btn, false);
        changeButtonEnabled(web_link_btn, false);
        changeButtonEnabled(map_btn, false);
    }

    // 全ての常時表示ボタンをタッチ可能にする.
    protected void valid() {
        buttonState = true;
        changeButtonEnabled(camera_btn, true);
        changeButtonEnabled(web_link_btn, true);
        changeButtonEnabled(map_btn, true);
    }

    // ボタンの有効・無効を変更する.
    private void changeButtonEnabled(View view, boolean enable) {
        // The view must be non-null, so every button id must exist in the current layout.
        view.setEnabled(enable);
    }


    /*
     * アニメーション
     */
    // 向き変更.
    protected void layoutOrientation(int orientation) {
        LogWrapper.d(TAG, "orientation" + orientation);

        // Orientation is in degrees; any other value, such as 45, uses the 0-degree layout.
        if (orientation == 0) {
            // 0.
            layoutOrientation_0();
        } else if (orientation == 90) {
            // 90.
            layoutOrientation_90();
        } else if (orientation == 180) {
            // 180.
            layoutOrientation_180();
        } else if (orientation == 270) {
            //270.
            layoutOrientation_270();
        } else {
            layoutOrientation_0();
        }
    }


    /**
     * 0度変更（横表示）.
     */
    private void layoutOrientation_0() {
    }

    /**
     * 90度変更（縦表示）.
     */
    private void layoutOrientation_90() {

    }

    /**
     * 180度変更（横表示）.
     */
    private void layoutOrientation_180() {
    }

    /**
     * 270度変更（縦表示）.
     */
    private void layoutOrientation_270() {

    }

    /*
     * ここからボタンのステータス管理
     */
    // カメラボタンの表示・非表示
    public void viewCameraButton(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE and leaves the enabled state unchanged.
        camera_btn.setVisibility(visibility);
    }

    // カメラボタン表示・非表示状態の取得
    public int getCameraButtonVisiblity() {
        return camera_btn.getVisibility();
    }

    // web_linkボタン追加
    public void setWebLinkButton(String web_title, String websiteUrl) {

        LogWrapper.d(TAG, "addWebLinkButton website_url:" + websiteUrl);

        // web_linkボタンの表示
        web_link_btn.setVisibility(View.VISIBLE);
        // Enabling here overrides an earlier invalid call for this one button.
        changeButtonEnabled(web_link_btn, true);

        webLinkFlag = true;
        title = web_title;
        url = websiteUrl;
    }

    // WEBリンクボタンのクリア
    public void clearWebLinkButton() {
        // web_linkボタンを非表示.
        web_link_btn.setVisibility(View.GONE);
        // Hiding does not change the enabled state, so a later show keeps whatever state valid or
        // invalid last set.
        webLinkFlag = false;
        title = "";
        url = "";
    }

    public String getTitle() {
    	LogWrapper.d(TAG, "getTitle");
    	return title;
    }
    
    public String getURL() {
    	LogWrapper.d(TAG, "getURL");
    	return url;
    }
    
    public boolean isWebLinkExist(){
        // True from setWebLinkButton until clearWebLinkButton or a new construction.
        return webLinkFlag;
    }

    // 位置情報ボタンの表示
    public void viewMapButton(int visibility) {
        map_btn.setVisibility(visibility);
    }

    public int getMapButtonVisiblity() {
        return map_btn.getVisibility();
    }
}
