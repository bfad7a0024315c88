/*
 * Shows the captured image whose path arrives in the launching intent and loads a share text for
 * the given contents id. From here the user can share the image or go back to the top screen.
 * Sharing copies the image into a "tmp" folder next to it and sends that copy with ACTION_SEND.
 * finish passes that folder to UtilFile.DeleteFile when the copy still exists. buttonValidFlag is
 * false until onResume and is cleared by each handled tap or back press, so one action runs per
 * press. The share handler sets it back to true after launching.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArContentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

public class CaptureActivity extends Activity {
    
    private static final String TAG = "CaptureActivity";
    /**
     * Intent extra keys read in onCreate; callers must use these names for the path and contents
     * id to arrive.
     */
    public static final String INTENT_FILE_PATH = "file_path";
    public static final String INTENT_CONTENTS_ID = "contents_id";
    
    /**
     * Stays "" when the intent carries no extras.
     */
    private String file_path = "";
    private String contents_id = "";
    private File tempFile = null;
    /**
     * Read once in onCreate; it stays "" when no content row matches the contents id.
     */
    private String twitter_comment = "";
    /**
     * Gates the top button, the share button and the back key; false until the first onResume.
     */
    private boolean buttonValidFlag =  false;
    /**
     * True between onPause and onResume; while it is set, a share tap is ignored.
     */
    private boolean pausingFlag = false;
    /**
     * Set by a back key-down here, so a key-up whose key-down never reached this activity does not
     * finish it.
     */
    private boolean backkey_down_flg = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        
        // With no extras both ids keep their "" defaults, and the lookup and image load below run
        // with "".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            file_path = extras.getString(INTENT_FILE_PATH);
            contents_id = extras.getString(INTENT_CONTENTS_ID);
        }
        // Must follow the extras read, because the lookup uses contents_id.
        twitter_comment = getTwitterCommnet(contents_id);
        setCaptureImage(file_path, R.id.backImage);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        buttonValidFlag =  true;
        pausingFlag = false;

        // After a language change the dialog is shown, and buttonValidFlag is already true.
        if (true == CheckLocale.changedLanguage(this)) {
            DialogFactory.showChangeLangageAndAppFinish(this);
        }
    }
    
    @Override
    public void finish() {
        // tempFile is set only by sharing, so finishing without sharing deletes nothing.
        if ((tempFile != null) && tempFile.exists()) {
            UtilFile.DeleteFile(tempFile.getParentFile());
            // Cleared so a second finish call does not try to delete again.
            tempFile = null;
        }
        
        super.finish();
    }
    
    @Override
    public void onPause() {
        pausingFlag = true;
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean result = true;
        switch (keyCode) {
        // Key-down is consumed (returns true) without finishing; the finish happens on key-up.
        case KeyEvent.KEYCODE_BACK:
            backkey_down_flg = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
}
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                LogWrapper.d(TAG, "onKeyUp");
                // Both flags are needed: the key-down flag ties the release to a press seen here,
                // and buttonValidFlag keeps a repeated release from calling finish twice.
                if(backkey_down_flg){
                    if(buttonValidFlag){
                        buttonValidFlag = false;
                        finish();
                        backkey_down_flg = false;
                    }
                }
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }
    
    /**
     * @param filePath path of the captured image
     * @param resId ID of the ImageView
     */
    private void setCaptureImage(String filePath, int resId) {
        
        LogWrapper.i(TAG, "filePath:" + filePath);
        // The bitmap is decoded by UtilFile.getBitmap from the path given in the intent.
        Bitmap bm = UtilFile.getBitmap(filePath);
        LogWrapper.i(TAG, "img height:" + bm.getHeight());
        
        ImageView image = (ImageView) findViewById(resId);
        image.setImageBitmap(bm);
    }
    
    /**
     * @param contentsId
     * @return
     */
    private String getTwitterCommnet(String contentsId) {
        
        String result = "";
        
        EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
        // The lookup is scoped to the active organization as well as the contents id.
        String orgId = enviroment.getActiveOrganizationId();
        
        ArContentDataHelper helper = new ArContentDataHelper();
        List<ArContentsData> dataList = helper.getData(orgId, contentsId);
        // Only the first matching row is used; a null or empty result leaves the comment "".
        if ((dataList != null) && (dataList.size() > 0)) {
            
            result = dataList.get(0).tw_desc;
        }
        LogWrapper.i(TAG, "getTwitterCommnet:" + contentsId);
        LogWrapper.i(TAG, "getTwitterCommnet:" + result);
        
        return result;
    }
    

    /**
     * @param v
     */
    public void onClickTop(View v) {

        if (buttonValidFlag) {
            // Cleared before starting TopActivity so a quick second tap cannot launch it twice.
            buttonValidFlag = false;

            Intent intent = new Intent(CaptureActivity.this, TopActivity.class);
            // CLEAR_TOP returns to an existing TopActivity in the task, and "exit" false is passed
            // along to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("exit", false);
            startActivity(intent);
            finish();
        }
    }
    
    /**
     * @param v
     */
    public void onClickShare(View v) {
        
        LogWrapper.d(TAG, "onClickTitleButton");
        
        // A tap that arrives while the activity is pausing is dropped.
        if ((pausingFlag == false) && (buttonValidFlag)) {
            buttonValidFlag = false;
            
            intentShare(file_path);
        }
    }
 
    /**
     * @param filePath path of the captured image
     */
    private void intentShare(String filePath) {
        
        // The copy is made again only when there is none yet or it was deleted; otherwise repeated
        // shares reuse it.
        if (tempFile == null) {
            tempFile = createTemporyImageFile(filePath);
        } else if (tempFile.exists() == false) {
            tempFile = createTemporyImageFile(filePath);
        }
        LogWrapper.d(TAG, "Into intentShare method.");
        // The MIME type comes from the copy's file extension; for example ".../tmp/a.jpg" gives
        // "jpg" and then "image/jpeg".
        String extension = MimeTypeMap.getFileExtensionFromUrl(tempFile.getAbsolutePath());
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        
        LogWrapper.d(TAG, "twitter_comment:" + twitter_comment);
        LogWrapper.d(TAG, "tempFile:" + tempFile.getPath());
        
        Intent intent = new Intent();
        //set the send action in the intent.
        intent.setAction(Intent.ACTION_SEND);
        //put the twitter_comment as a string for the intent.
        intent.putExtra(Intent.EXTRA_TEXT, twitter_comment);
        //put the comment as the title for the intent.
        intent.putExtra(Intent.EXTRA_TITLE, twitter_comment);
        // Lets the receiving app read the file URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //set the type as a MIME type.
        intent.setType(mimetype);
        //put the file URI as the stream for the intent.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
        // Needed because the share target runs in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        
        // Re-enabled as soon as the chooser is launched, so the user can share again when they
        // return.
        buttonValidFlag =  true;
    }
    
    /**
     * Copies the image into a "tmp" folder next to it for sharing.
     * 
     * @param orgFilePath
     * @return the copied file
     */
    private File createTemporyImageFile(String orgFilePath) {

        // For "/a/b/img.png" the copy path is "/a/b/tmp/img.png".
        File file = new File(orgFilePath);
        File result = new File(file.getParentFile() + "/tmp/" + file.getName());
        
        // The tmp folder is created on first use.
        if (result.getParentFile().exists() == false) {
            result.getParentFile().mkdirs();
        }
        // A failed copy is only logged; the path is still returned, so the file may not exist.
        try {
            UtilFile.copyFile(orgFilePath, result.getPath());
        } catch (Exception e) {
            LogWrapper.e(TAG, "Exception");
        }
        
        return result;
    }
}
