/*
 * Shows the detail screen for one spot: the spot id arrives in the launching intent, and setupView
 * loads that spot for the active organization through the data helpers. It then fills an image
 * gallery, text rows, category and condition icons, and shows or hides each button according to
 * which spot fields hold text. Every handler shares buttonValidFlag: a handler runs only while it
 * is true, clears it on entry and restores it when its action ends, whether at once, on dialog
 * dismissal or in the timemachine task callback. Each link button asks for confirmation in an
 * OK/cancel dialog before opening the spot's URL with ACTION_VIEW.
 */
package jp.co.jaltavik.bizar.walkar.ui.spot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArWalkDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.SpotDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SearchCategoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CheckPointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.IAsyncTaskListener;
import jp.co.jaltavik.bizar.walkar.task.TimemachineInfoTask;
import jp.co.jaltavik.bizar.walkar.task.util.TaskDialog;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * スポット情報画面アクティビティクラス
 */
public class SpotInfoActivity extends Activity implements 
        AdapterView.OnItemSelectedListener {
	/** ログ用 */
    private static final String LOG_TAG = "SpotInfoActivity";

    /** インテントパラメーター：スポット情報画面を呼び出したパターン */
    /** ランドマークからの呼び出し */
    public static final int INTENT_FROM_LIST = 1;
    /** スポット詳細ページから呼び出し */
    public static final int INTENT_FROM_INFO = 2;

    /**
     * Extras key under which the caller passes the spot id as a String; getIntentParameter reads
     * it and nothing else from the intent.
     */
    public static final String INTENT_ID = "ID";

    /**
     * Spot id taken from the intent. It goes to setupView, to the timemachine task, and to
     * TimemachineActivity under the separate extra key "spot_id".
     */
    private String id = "";
    /** スポット情報を保持 */
    private SpotData spot = null;
    /** 画像表示用ギャラリー */
    private Gallery gallery = null;
    
    /**
     * Guard shared by the back key and every button handler, so that a double tap cannot open two
     * dialogs or start two tasks. It starts false and first becomes true in onResume, so taps
     * arriving before the first resume are ignored.
     */
    private boolean buttonValidFlag = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before setupView, because every setter below looks up its views
        // by id in this layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spot_info);

        // インテントで渡された引数を取得
        getIntentParameter(this.getIntent());

        // 画面制御
        setupView(id);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enabled on every resume, for example when the user returns from TimemachineActivity
        // or from a browser opened by a link button.
        buttonValidFlag = true;
        
        // データベースにコンテキストを設定
        DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
        // On each resume the singleton DatabaseFactory is handed the application context rather
        // than the activity, so it does not keep this screen alive.
        databaseFactory.setContext(getApplicationContext());
    }

    /** 
     * インテントパラメーターを取得
     *
     * @param intent      画面起動インテント
     *
     * @return               なし
     */
    private void getIntentParameter(Intent intent) {
        // The intent must carry extras. If the key is absent, Bundle.getString returns null and
        // that null id is what setupView receives.
        id = intent.getExtras().getString(INTENT_ID);
    }

    /**
     * 移動位置更新時の応答関数
     * 現在地の取得などは行っていない
     *
     * @param loc      移動位置
     *
     * @return         なし
     */
    public void changeLocation(Location loc) {
        // スポット情報画面には何も表示しない
    }

    /**
     * キー応答関数
     *
     * @param keyCode     押されたキーコード
     * @param event       キーイベント
     *
     * @return           応答したかどうか
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key counts as handled even while the flag is false, so a second press during
        // closing neither reaches the default handler nor calls finish twice.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (buttonValidFlag) {
                    buttonValidFlag = false;
                    
                    // 自画面をクローズ
                    finish();
                }
                break;
            default:
                // Keys other than back keep the default Activity behaviour and its return value.
                ret = super.onKeyUp(keyCode, event);
                break;
        }
        return(ret);
    }

    /**
     * 左ボタン応答関数
     *
     * @param v          ボタンView
     *
     * @return           なし
     */
    public void onClickLeftArrow(View v) {
        // gallery stays null when setupView returned early because no spot was found; both arrows
        // then do nothing.
        if (buttonValidFlag && gallery != null) {
            buttonValidFlag = false;
            
            // The position is 0-origin and does not wrap: at the first image, the left arrow
            // leaves the selection unchanged.
            int position = gallery.getSelectedItemPosition();
            // 左移動
            if (position > 0) {
                position--;
                gallery.setSelection(position, true);
                // Arrow visibility is updated here at once. onItemSelected also updates it when
                // the gallery reports the new selection.
                setArrowVisible(position, gallery.getCount());
            }
            
            // No dialog or task is involved, so the guard is restored before the handler returns.
            buttonValidFlag = true;
        }
    }

    /**
     * 右ボタン応答関数
     *
     * @param v          ボタンView
     *
     * @return           なし
     */
    public void onClickRightArrow(View v) {
        if (buttonValidFlag && gallery != null) {
            buttonValidFlag = false;
            
            int position = gallery.getSelectedItemPosition();
            // 右移動
            if (position < gallery.getCount()-1) {
                position++;
                gallery.setSelection(position, true);
                setArrowVisible(position, gallery.getCount());
            }
            
            buttonValidFlag = true;
        }
    }

    /**
     * タイムマシンボタン応答関数
     *
     * @param v          ボタンView
     *
     * @return         なし
     */
    public void onClickTimemachineButton(View v){
        if (buttonValidFlag) {
            buttonValidFlag = false;
            // The listener receives the task's result string. Only the exact value "SUCCESS" opens
            // TimemachineActivity; any other string is logged and shown as the alert text. The
            // guard is restored only inside this callback, so the buttons stay disabled until the
            // task reports.
            TimemachineInfoTask task = new TimemachineInfoTask(this,
                    new IAsyncTaskListener() {
                        @Override
                        public void onFinishedTask(String result) {
                            if ("SUCCESS".equals(result)) {
                                // 成功の場合
                                Intent i = new Intent(getApplicationContext(),
                                        TimemachineActivity.class);
                                // This extra uses the key "spot_id", not INTENT_ID, so the target
                                // activity reads the id under that name.
                                i.putExtra("spot_id", id);
                                startActivity(i);
                            } else {
                                // 失敗の場合はエラーを表示
                                LogWrapper.d(LOG_TAG, "result=[" + result + "]");
                                TaskDialog.showAlert(SpotInfoActivity.this, result);
                            }
                            buttonValidFlag = true;
                        }
                    }
            );
            // The spot id has to be set on the task before execute starts it.
            task.setSpotId(id);
            task.execute();
        }
    }

    /**
     * 目的地として設定ボタンの応答関数
     *
     * @param v          ボタンView
     *
     * @return           なし
     */
    public void onClickTargetSpotButton(View v) {
        // Requires a loaded spot, because both the dialog title and the saved id come from the
        // spot field.
        if (buttonValidFlag && spot != null) {
            buttonValidFlag = false;
            
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog ,int which) {
                    LogWrapper.d(LOG_TAG, "onClickGoal positive");
                    EnvironmentDataHelper environmentDataHelper = new EnvironmentDataHelper();
                    // The active organization is looked up at confirmation time, so the navigation
                    // state and the target spot are written for the organization that is active
                    // then.
                    String organizationId = environmentDataHelper.getActiveOrganizationId();
                    
                    ArWalkDataHelper arWalkDataHelper = new ArWalkDataHelper();
                    // The navigation state is set to "1" only when one already exists for the
                    // organization; a null state stays unset. The target spot is saved in both
                    // cases.
                    String navigationFlag = arWalkDataHelper.getNavigationState(organizationId);
                    if(!(navigationFlag == null)){
                        arWalkDataHelper.setNavigationState( organizationId, "1");
                    }
                    saveTargetSpot(spot.spot_id);
                }
            };
    
            // 目的地の選択を確定しますか？
            AlertDialog alert = DialogFactory.createDestination(this, spot.title,
                    positiveListener, null);
    
            // ダイアログが消えるのを検知してボタンを再度有効にする
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    buttonValidFlag = true;
                }
            });
    
            // The handler returns while the dialog is open; the flag stays false until it is
            // dismissed.
            alert.show();
        }
    }

    /**
     * 動画ボタンの応答関数
     *
     * @param v          ボタンView
     *
     * @return           なし
     */
    public void onClickMovieButton(View v) {
        // The movie, ustream, more-detail, Facebook and Twitter handlers share this pattern and
        // differ only in which spot URL field they open.
        if (buttonValidFlag) {
            buttonValidFlag = false;
            
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog ,int which) {
                    // Dismissing first fires the dismiss listener, which re-enables the buttons
                    // before the external app is launched.
                    dialog.dismiss();
                    
                    // The URL is read from the spot field at click time. setSpot shows this button
                    // only when isString holds for the field.
                    String url = spot.video_hosting_service_url;
                    // ACTION_VIEW on the parsed URL lets the system choose the app that handles
                    // it, such as a browser or video app.
                    Intent i = new Intent ( Intent.ACTION_VIEW , Uri.parse( url ) );
                    startActivity(i);
                }
            };
    
            // 外部サイトへの移動を確認する
            AlertDialog alert = DialogFactory.createOkCancelDialog(this, 
                    getResources().getString( R.string.alert_dialog_title_out_website) ,
                    getResources().getString( R.string.alert_dialog_message_out_website) ,
                    positiveListener, null );
    
            // ダイアログが消えるのを検知してボタンを再度有効にする
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    buttonValidFlag = true;
                }
            });
    
            alert.show();
        }
    }

    /**
     * ustreamボタンの応答関数
     *
     * @param v          ボタンView
     *
     * @return           なし
     */
    public void onClickUstreamButton(View v) {
        if (buttonValidFlag) {
            buttonValidFlag = false;
            
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog ,int which) {
                    dialog.dismiss();
                    
                    // Same flow as the movie button, opening ustream_url, whose button setSpot
                    // shows only when that field holds text.
                    String url = spot.ustream_url;
                    Intent i = new Intent ( Intent.ACTION_VIEW , Uri.parse( url ) );
                    startActivity(i);
                }
            };
    
            // 外部サイトへの移動を確認する
            AlertDialog alert = DialogFactory.createOkCancelDialog(this, 
                    getResources().getString( R.string.alert_dialog_title_out_website) ,
                    getResources().getString( R.string.alert_dialog_message_out_website) ,
                    positiveListener, null );
    
            // ダイアログが消えるのを検知してボタンを再度有効にする
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    buttonValidFlag = true;
                }
            });
    
            alert.show();
        }
    }

    /**
     * さらに詳しくボタンの応答関数
     *
     * @param v          ボタンView
     *
     * @return           なし
     */
    public void onClickMoreDetailButton(View v) {
        if(buttonValidFlag){
            buttonValidFlag = false;
            
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog ,int which) {
                    dialog.dismiss();
                    
                    // Opens detail_url. setSpot makes the more-detail text visible only when that
                    // field holds text.
                    String url = spot.detail_url;
                    Intent i = new Intent ( Intent.ACTION_VIEW , Uri.parse( url ) );
                    startActivity(i);
                }
            };
    
            // 外部サイトへの移動を確認する
            AlertDialog alert = DialogFactory.createOkCancelDialog(this, 
                    getResources().getString( R.string.alert_dialog_title_out_website) ,
                    getResources().getString( R.string.alert_dialog_message_out_website) ,
                    positiveListener, null );
    
            // ダイアログが消えるのを検知してボタンを再度有効にする
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    buttonValidFlag = true;
                }
            });
    
            alert.show();
        }
    }

    /**
     * Facebookボタンの応答関数
     *
     * @param v          ボタンView
     *
     * @return           なし
     */
    public void onClickFacebookButton(View v) {
        if (buttonValidFlag) {
            buttonValidFlag = false;
            
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog ,int which) {
                    dialog.dismiss();
                    
                    // Opens facebook_url. The Facebook text is GONE unless that field holds text.
                    String url = spot.facebook_url;
                    Intent i = new Intent ( Intent.ACTION_VIEW , Uri.parse( url ) );
                    startActivity(i);
                }
            };
    
            // 外部サイトへの移動を確認する
            AlertDialog alert = DialogFactory.createOkCancelDialog(this, 
                    getResources().getString( R.string.alert_dialog_title_out_website) ,
                    getResources().getString( R.string.alert_dialog_message_out_website) ,
                    positiveListener, null );
    
            // ダイアログが消えるのを検知してボタンを再度有効にする
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    buttonValidFlag = true;
                }
            });
    
            alert.show();
        }
    }

    /**
     * Twitterボタンの応答関数
     *
     * @param v          ボタンView
     *
     * @return           なし
     */
    public void onClickTwitterButton(View v) {
        if (buttonValidFlag) {
            buttonValidFlag = false;
            
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog ,int which) {
                    dialog.dismiss();
                    
                    // Opens twitter_url. The Twitter text is GONE unless that field holds text.
                    String url = spot.twitter_url;
                    Intent i = new Intent ( Intent.ACTION_VIEW , Uri.parse( url ) );
                    startActivity(i);
                }
            };
    
            // 外部サイトへの移動を確認する
            AlertDialog alert = DialogFactory.createOkCancelDialog(this, 
                    getResources().getString( R.string.alert_dialog_title_out_website) ,
                    getResources().getString( R.string.alert_dialog_message_out_website) ,
                    positiveListener, null );
    
            // ダイアログが消えるのを検知してボタンを再度有効にする
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    buttonValidFlag = true;
                }
            });
    
            alert.show();
        }
    }

    /** 
     * 目的地スポットを記憶する
     *
     * @param spot_id 目的地スポットID
     *
     * @return なし
     */
    private void saveTargetSpot(String spot_id){
        // 環境テーブルのアクティブな組織情報を取得
        EnvironmentDataHelper environmentDataHelper = new EnvironmentDataHelper();
        // The organization is read again at save time instead of being passed in, so the id is
        // stored under whichever organization is active now.
        String organizationId = environmentDataHelper.getActiveOrganizationId();
        
        // 該当の目的地スポットIDを更新する
        ArWalkDataHelper arWalkDataHelper = new ArWalkDataHelper();
        // Stores the spot id as the target spot for that organization through ArWalkDataHelper.
        arWalkDataHelper.setTargetSpotId(organizationId, spot_id);
    }

    /**
     * 各項目に表示するデータを設定する。
     *
     * @return       なし
     */
    private void setupView( String spotId){
        /// 環境テーブルのアクティブな組織情報を取得
        EnvironmentDataHelper environmentDataHelper = new EnvironmentDataHelper();
        // Every later lookup on this screen (detail, categories, active course) is keyed by this
        // organization id.
        String organizationId = environmentDataHelper.getActiveOrganizationId();

        // スポット詳細を取得
        SpotDataHelper spotDataHelper = new SpotDataHelper();
        // The result is kept in the field because setupIcon and the click handlers read the spot
        // from there, not from a parameter.
        spot = spotDataHelper.getDetail(organizationId, spotId);

        // On an early return, spot and gallery stay null and the layout keeps its default
        // visibility. The null checks in the arrow and destination handlers rely on this.
        if (spot == null) {
            // スポット情報が取得できなかった場合は何もしない
            return;
        }

        // setSpot must run first because it assigns the gallery field used by the arrows.
        // setupIcon relies on the spot field set above.
        setSpot(spot);
        setTimemachineList(spot);
        // Categories are fetched separately from the detail record, using the same organization
        // and spot id.
        List<SearchCategoryData> categoryList = spotDataHelper.getCategoryList(organizationId, spotId);
        setSpotCategory(categoryList);
        setupIcon(organizationId , spotId);
    }

    /**
     * スポット画像、スポット情報を設定する。
     *
     * @return       なし
     */
    private void setSpot(SpotData spot){
        // 画像ギャラリーの取得
        gallery = (Gallery)findViewById(R.id.gallery);
        // 画像データ構築
        SpotImageAdapter adapter = new SpotImageAdapter(this, spot.detail_image);
        // ギャラリーにデータ設定
        gallery.setAdapter(adapter);
        // The activity listens to gallery selection so that swipes also update the arrows through
        // onItemSelected.
        gallery.setOnItemSelectedListener(this);

        // スポット名表示
        TextView nameTextView = (TextView)findViewById(R.id.nameTextView);
        nameTextView.setText(spot.title);

        TextView summaryTextView = (TextView)findViewById(R.id.summaryTextView);
        summaryTextView.setText(spot.summary);

        TextView bodyTextView = (TextView)findViewById(R.id.bodyTextView);
        bodyTextView.setText(spot.note);

        setBusinessHour(spot.business_hours);

        setSpotHoliday(spot.spot_holiday);

        setAddress(spot.address);

        setTel(spot.tel);

        setFax(spot.fax);

        setMailAddress(spot.mail_address);

        setParkingArea(spot.parking_area);

        setArea(spot.area);

        Button youtubeButton = (Button)findViewById(R.id.movieButton);
        // INVISIBLE keeps the button's space, so the ustream button does not shift when the movie
        // button is hidden.
        if( isString( spot.video_hosting_service_url ) ){
            youtubeButton.setVisibility(View.VISIBLE);
        }else{
            youtubeButton.setVisibility(View.INVISIBLE);
        }
        
        Button ustreamButton = (Button)findViewById(R.id.ustreamButton);
        if( isString( spot.ustream_url ) ){
            ustreamButton.setVisibility(View.VISIBLE);
        }else{
            ustreamButton.setVisibility(View.INVISIBLE);
        }

        // The then-branch is empty on purpose: the movie link row is removed, as GONE, only when
        // both the movie URL and the ustream URL are missing.
        if( isString( spot.video_hosting_service_url ) || isString( spot.ustream_url ) ){
        }else{
            // ラベル非表示
            findViewById(R.id.movieLinkLayout).setVisibility(View.GONE);
        }

        // This controls the more-detail link text, which is shown only when detail_url holds text.
        TextView movieTextView = (TextView)findViewById(R.id.moreDetailTextView);
        if( isString( spot.detail_url ) ){
            movieTextView.setVisibility(View.VISIBLE);
        }else{
            movieTextView.setVisibility(View.INVISIBLE);
        }

        // The SNS row is shown when at least one of the Facebook and Twitter URLs holds text, and
        // collapsed when both are missing.
        if( isString( spot.facebook_url ) || isString( spot.twitter_url ) ){
            findViewById(R.id.snsTableRow).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.snsTableRow).setVisibility(View.GONE);
        }
        
        TextView facebookTextView = (TextView)findViewById(R.id.facebookTextView);
        if( isString( spot.facebook_url ) ){
            facebookTextView.setVisibility(View.VISIBLE);
            // A link is centred only when it is the only one. For example, with facebook_url set
            // and twitter_url empty, Facebook is visible and centred and Twitter is GONE.
            if( !isString( spot.twitter_url ) ){
                facebookTextView.setGravity(Gravity.CENTER);
            }
        }else{
            facebookTextView.setVisibility(View.GONE);
        }

        TextView twitterTextView = (TextView)findViewById(R.id.twitterTextView);
        if( isString( spot.twitter_url ) ){
            twitterTextView.setVisibility(View.VISIBLE);
            // This mirrors the Facebook case: Twitter is centred only when facebook_url is
            // missing.
            if( !isString( spot.facebook_url ) ){
                twitterTextView.setGravity(Gravity.CENTER);
            }
        }else{
            twitterTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 文字列かどうかチェックする。
     *
     * @return       対象が文字列の場合true、文字列でない場合false
     */
    private boolean isString( String string ){
        // Returns false only for null or the empty string; a whitespace-only value counts as text.
        boolean ret = true;
        
        if( string == null || "".equals( string ) ){
            ret = false;
        }
        
        return(ret);
    }

    /**
     * 営業時間を設定する。
     *
     * @return       なし
     */
    private void setBusinessHour(String text){
        // Only the exact empty string hides the row. Any other value, null included, takes the
        // visible branch and is passed to setText. The setters below follow the same rule.
        if ("".equals(text)) {
            ((TableRow)findViewById(R.id.businessHourTableRow)).setVisibility(View.GONE);
        } else {
            ((TableRow)findViewById(R.id.businessHourTableRow)).setVisibility(View.VISIBLE);
            TextView businessHourTextView = (TextView)findViewById(R.id.businessHoursTextView);
            businessHourTextView.setText(text);
        }
    }

    /**
     * 定休日を設定する。
     *
     * @return       なし
     */
    private void setSpotHoliday(String text){
        // Same rule for the holiday row: it is hidden only when the text is exactly empty.
        if ("".equals(text)) {
            ((TableRow)findViewById(R.id.spotHolidayTableRow)).setVisibility(View.GONE);
        } else {
            ((TableRow)findViewById(R.id.spotHolidayTableRow)).setVisibility(View.VISIBLE);
            TextView spotHolidayTextView = (TextView)findViewById(R.id.spotHolidayTextView);
            spotHolidayTextView.setText(text);
        }
    }

    /**
     * 住所を設定する。
     *
     * @return       なし
     */
    private void setAddress(String text){
        // The address row is hidden only for the exact empty string.
        if ("".equals(text)) {
            ((TableRow)findViewById(R.id.addressTableRow)).setVisibility(View.GONE);
        } else {
            ((TableRow)findViewById(R.id.addressTableRow)).setVisibility(View.VISIBLE);
            TextView addressTextView = (TextView)findViewById(R.id.addressTextView);
            addressTextView.setText(text);
        }
    }

    /**
     * 電話番号を設定する。
     *
     * @return       なし
     */
    private void setTel(String text){
        // The telephone row is hidden only for the exact empty string.
        if ("".equals(text)) {
            ((TableRow)findViewById(R.id.telTableRow)).setVisibility(View.GONE);
        } else {
            ((TableRow)findViewById(R.id.telTableRow)).setVisibility(View.VISIBLE);
            TextView telTextView = (TextView)findViewById(R.id.telTextView);
            telTextView.setText(text);
        }
    }

    /**
     * FAXを設定する。
     *
     * @return       なし
     */
    private void setFax(String text){
        if ("".equals(text)) {
            ((TableRow)findViewById(R.id.faxTableRow)).setVisibility(View.GONE);
        } else {
            ((TableRow)findViewById(R.id.faxTableRow)).setVisibility(View.VISIBLE);
            TextView faxTextView = (TextView)findViewById(R.id.faxTextView);
            // This reads spot.fax rather than the parameter. setSpot passes spot.fax, so the value
            // is the same.
            faxTextView.setText(spot.fax);
        }
    }

    /**
     * メールアドレスを設定する。
     *
     * @return       なし
     */
    private void setMailAddress(String text){
        if ("".equals(text)) {
            ((TableRow)findViewById(R.id.mailAddressTableRow)).setVisibility(View.GONE);
        } else {
            ((TableRow)findViewById(R.id.mailAddressTableRow)).setVisibility(View.VISIBLE);
            TextView mailAddressTextView = (TextView)findViewById(R.id.mailAddressTextView);
            // This likewise reads spot.mail_address, the same value that setSpot passes in as
            // text.
            mailAddressTextView.setText(spot.mail_address);
        }
    }

    /**
     * 駐車場を設定する。
     *
     * @return       なし
     */
    private void setParkingArea(String text){
        // The parking row is hidden only for the exact empty string.
        if ("".equals(text)) {
            ((TableRow)findViewById(R.id.parkingAreaTableRow)).setVisibility(View.GONE);
        } else {
            ((TableRow)findViewById(R.id.parkingAreaTableRow)).setVisibility(View.VISIBLE);
            TextView parkingAreaTextView = (TextView)findViewById(R.id.parkingAreaTextView);
            parkingAreaTextView.setText(text);
        }
    }

    /**
     * 地域を設定する。
     *
     * @return       なし
     */
    private void setArea(String text){
        // The area row is hidden only for the exact empty string.
        if ("".equals(text)) {
            ((TableRow)findViewById(R.id.areaTableRow)).setVisibility(View.GONE);
        } else {
            ((TableRow)findViewById(R.id.areaTableRow)).setVisibility(View.VISIBLE);
            TextView areaTextView = (TextView)findViewById(R.id.areaTextView);
            areaTextView.setText(text);
        }
    }

    /**
     * タイムマシンを設定する。
     *
     * @return       なし
     */
    private void setTimemachineList(SpotData spot){
        Button timeMachineButton = (Button)findViewById(R.id.timeMachineButton);
        // Only the exact value 1 shows the button. INVISIBLE keeps its layout space.
        if(spot.flag_timemachine == 1){
            // タイムマシンフラグが1ならボタンを表示する
            timeMachineButton.setVisibility(View.VISIBLE);
        }else{
            // タイムマシンフラグが1以外ならボタンは表示しない
            timeMachineButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * スポットカテゴリーのアイコンを設定する。
     *
     * @return       なし
     */
    private void setSpotCategory(List<SearchCategoryData> category_list){

        // スポットカテゴリーアイコンを描画するテーブルを取得
        TableLayout tableLayout = (TableLayout)findViewById(R.id.spotCategoryTableLayout);

        // スポットカテゴリーアイコンを表示するインスタンスを作成
        SpotCategoryIconView spotCategoryIconView = new SpotCategoryIconView(this, tableLayout);

        // スポットカテゴリーアイコンの描画
        spotCategoryIconView.setSpotCategory(category_list);
    }

    /** 
     * スポットアイコンを設定する。
     *
     * @param organizationId 組織ID
     * @param spotId スポットID
     *
     * @return なし
     */
    private void setupIcon(String organizationId , String spotId ) {
        // entry starts true and is cleared when flag_stamp is not 1, then set true again if the
        // spot is a checkpoint of the active course. It is therefore false only when both tests
        // fail; for example, flag_stamp 0 but listed in the course gives true.
        boolean entry = true;

        // スポット状態を表示するテーブルを取得
        TableLayout tableLayout = (TableLayout)findViewById(R.id.spotConditionTableLayout);

        // スポット状態を表示するインスタンスを作成
        SpotConditionIconView spotConditionIconView = new SpotConditionIconView(this, tableLayout);

        // スタンプフラグが1以外なら対象外とする
        if (spot.flag_stamp != 1) {
            entry = false;
        }

        // アクティブなコースのチェックポイントに含まれていれば対象とする
        StampRallyDataHelper stampRallyDataHelper = new StampRallyDataHelper();
        // With no active course, the result depends on flag_stamp alone.
        String courseId = stampRallyDataHelper.getActiveCourseId(organizationId);
        if (courseId != null) {
            CourseData course = stampRallyDataHelper.getCourse(organizationId, courseId);
            // A missing course or checkpoint list leaves entry as it was after the flag check.
            if ((course != null) && (course.checkpoint_list != null)) {
                for (CheckPointData checkPoint : course.checkpoint_list) {
                    String walkSpotId = checkPoint.spot_data.spot_id;
                    // Checkpoints are matched by comparing spot id strings. The loop stops at the
                    // first match.
                    if (spot.spot_id.equals(walkSpotId)) {
                        entry = true;
                        break;
                    }
                }
            }
        }

        // スポット状態を表示
        spotConditionIconView.setSpotIcon(spot, entry);
    }

    /**
     * 画像の左右矢印の表示制御関数
     *
     * @param position       現在位置
     * @param count        画像数
     *
     * @return             なし
     */
    private void setArrowVisible(int position, int count) {
        // Both arrows are shown first, then hidden at the ends. For example, with one image (count
        // 1, position 0) both are GONE; with three images at position 1 both stay visible.
        View leftButton  = findViewById(R.id.leftarrawimage);
        View rightButton = findViewById(R.id.rightarrawimage);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);

        if (position == 0) {
            // 左ボタンは不要
            leftButton.setVisibility(View.GONE);
        }

        if (position == count-1) {
            // 右ボタンは不要
            rightButton.setVisibility(View.GONE);
        }

        // 表示の更新を通知
        leftButton.invalidate();
        rightButton.invalidate();
    }

    /**
     * アイテム選択応答関数
     *
     * @param parent      選択したAdapterViewのパレント
     * @param v           Viewの要素
     * @param position    選択位置0-origin
     * @param id          View項目のID
     *
     * @return            なし
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v,
            int position, long id) {

        // The gallery calls this whenever its selection changes, whether by swipe or by
        // setSelection from the arrow handlers, so the arrows stay consistent with the current
        // image.
        setArrowVisible(position, gallery.getCount());
    }

    /**
     * アイテム非選択応答関数
     *
     * @param parent      非選択したAdapterViewのパレント
     *
     * @return            なし
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // nop
    }
}
