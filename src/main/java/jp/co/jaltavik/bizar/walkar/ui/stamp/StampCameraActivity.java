/*
 * Runs a stamp-rally camera screen on top of the AR drawing activity. Each preview frame is handed
 * to native code and polled for a marker, and a marker that maps to a checkpoint of the active
 * course not yet stamped is recorded as checked and starts a zoom animation with a sound. When
 * that animation ends, endAnimation starts an ItemGetTask and, based on its result string, shows a
 * popup of obtained items, a period alert, or an error alert that rolls the stamp back. The flags
 * buttonValidFlag, hardkey_flag, isAnimating and alerting are shared by the preview callback,
 * dialog handlers and lifecycle methods: they are set while an animation, popup or dialog is in
 * progress and cleared by the handler that closes it. The checked list is reloaded from storage
 * after every stamp set or clear.
 */
package jp.co.jaltavik.bizar.walkar.ui.stamp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArContentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CheckPointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.IAsyncTaskListener;
import jp.co.jaltavik.bizar.walkar.task.ItemGetTask;
import jp.co.jaltavik.bizar.walkar.task.util.TaskDialog;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.photo.ArDrawActivity;
import jp.co.jaltavik.bizar.walkar.ui.photo.MarkerInfo;
import jp.co.jaltavik.bizar.walkar.ui.photo.ViewButtonManager;
import jp.co.jaltavik.bizar.walkar.ui.photo.ViewFrameImage;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.GLNdkRenderer;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.IRenderer;
import jp.co.jaltavik.bizar.walkar.ui.stamp.anime.AnimationEventListener;
import jp.co.jaltavik.bizar.walkar.ui.stamp.anime.ZoomInOutAnimation;
import jp.co.jaltavik.bizar.walkar.ui.stamp.popup.GetItemPopupDialog;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.jni.Nativelib;

public class StampCameraActivity extends ArDrawActivity implements AnimationEventListener {

    private static final int STAMP_GET_IMAGE_WIDTH = 360;

    private static final int STAMP_GET_IMAGE_HEIGHT = 640;

    private static final int STAMP_COMPLETE_IMAGE_WIDTH = 360;

    private static final int STAMP_COMPLETE_IMAGE_HEIGHT = 640;

    private static final String LOG_TAG = "StampCameraActivity";

    /** スタンプ取得時の効果音 */
    private MediaPlayer se_get_stamp = null;

    /** コース完了時の効果音 */
    private MediaPlayer se_complete_stamp = null;

    /** デコードファイル削除 */
    private boolean deleteDecodeFileFlag = false;

    /** ボタン押下制御 */
    private boolean buttonValidFlag = false;

    /** アニメーション中フラグ */
    private boolean isAnimating = false;

    /**
     * Active course loaded in onCreate; processMarker reads its title and course_id, so a course
     * must exist by the time markers are detected.
     */
    private CourseData dbCourseData = null;

    /**
     * Checkpoint ids already stamped for the active course, read by isGetStamp and isComplete, and
     * reloaded after every setStampCheck or clearStampCheck so its size tracks the stored count.
     */
    private List<String> dbCheckedList = null;

    /** アラートダイアログ中フラグ */
    private boolean alerting = false;

    /** アイテム取得用ASyncTask */
    private ItemGetTask itemGetTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // USE_GPS is set false after the superclass setup; createRenderer passes this flag on when
        // it builds the renderer.
        USE_GPS = false;
        LogWrapper.d(LOG_TAG, "onCreate");
        // Frames go to CustomPreviewCallback, which drives marker detection and stamping.
        this.setPreviewCallback(new CustomPreviewCallback());
        se_get_stamp = MediaPlayer.create(getApplicationContext(), R.raw.se_get);
        se_complete_stamp = MediaPlayer.create(getApplicationContext(), R.raw.se_comp);
        // loadCourse must run before any frame reaches processMarker, which reads dbCourseData and
        // dbCheckedList.
        loadCourse();
        setPreference();
        // Inflates the stamp overlay and adds it on top of the AR drawing frame layout.
        setupView();
    }

    @Override
    public void onResume() {
        // isMode is reset before super.onResume so the superclass resumes in mode 0.
        isMode = 0;
        super.onResume();
        LogWrapper.d("ArDrawActivity", "onResume");

        setDisableButton();
        setCourseInfomation();
        // Cleared on every resume, so only a finish() that follows makes onDestroy delete decode
        // files.
        deleteDecodeFileFlag = false;
        // If the item popup is still visible on return, input stays blocked, leaving the popup's
        // OK handler as the only path that re-enables buttons and hardware keys.
        View popupView = findViewById(R.id.popupFrame);
        if (popupView.getVisibility() == View.GONE || popupView.getVisibility() == View.INVISIBLE) {
            buttonValidFlag = true;
            hardkey_flag = true;
        } else {
            buttonValidFlag = false;
            hardkey_flag = false;
        }
    }

    @Override
    public void finish() {
        // Marks that the activity is ending for good so onDestroy deletes decode files; a destroy
        // without finish() keeps them.
        deleteDecodeFileFlag = true;
        super.finish();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        LogWrapper.d("ArDrawActivity", "onPause");

        // Input flags are set to enabled on pause, and onResume then recomputes them from the
        // popup's visibility.
        buttonValidFlag = true;
        hardkey_flag = true;
        LogWrapper.d("ArDrawActivity", "onPause END");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogWrapper.d("ArDrawActivity", "onDestroy");
        if (deleteDecodeFileFlag) {
            deleteDecodeFiles();
        }
        // MediaPlayer.create returns null when it fails, hence the null checks before release.
        if (se_complete_stamp != null) {
            se_complete_stamp.release();
        }
        if (se_get_stamp != null) {
            se_get_stamp.release();
        }
        super.onDestroy();
    }

    @Override
    public void notifyInitilizeGLSurfaceViewComplete() {
        // Runs when the superclass reports the GL surface view is initialized, so
        // initializeModelVisible works on the renderer getRenderer returns at that point.
        initializeModelVisible();
    }

    /**
     * コースを読み込む.
     */
    private void loadCourse() {
        // Resolves the organization, then its active course id, then loads the course and its
        // checked checkpoint ids into the fields the preview callback uses.
        EnvironmentDataHelper environment = new EnvironmentDataHelper();
        String orgId = environment.getActiveOrganizationId();

        StampRallyDataHelper helper = new StampRallyDataHelper();
        String courseId = helper.getActiveCourseId(orgId);
        this.dbCourseData = helper.getCourse(orgId, courseId);
        this.dbCheckedList = helper.getStampCheck(orgId, courseId);
    }

    /**
     * viewの構成.
     */
    private void setupView() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.activity_ar_draw_layout);
        LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout.addView(inf.inflate(R.layout.activity_stamp_camera, null));
    }

    /**
     * Cameraを有効にするボタンを無効に設定する
     */
    private void setDisableButton() {
        ViewButtonManager buttonManager = getButtonManager();
        buttonManager.viewCameraButton(View.GONE);
        buttonManager.viewMapButton(View.GONE);
        buttonManager.invalid();
        buttonManager.clearWebLinkButton();
    }

    /**
     * コース情報を設定する
     */
    private void setCourseInfomation() {
        // コース情報を取得
        EnvironmentDataHelper environment = new EnvironmentDataHelper();
        // Reads the course from storage again instead of using dbCourseData, so the title follows
        // the current active course on each resume; a missing course leaves the title as it was.
        String orgId = environment.getActiveOrganizationId();

        StampRallyDataHelper stamprally = new StampRallyDataHelper();
        String courseId = stamprally.getActiveCourseId(orgId);
        CourseData course = stamprally.getCourse(orgId, courseId);
        if (course == null) {
            LogWrapper.d(LOG_TAG, "course is null.");
        } else {
            TextView title = (TextView) findViewById(R.id.titleTextView);
            title.setText(course.title);
        }
    }

    @Override
    public void endAnimation(final String courseId, final String checkpoint_id, final int markerId) {
            // Called when a stamp animation ends: the stamped marker's model is shown first and
            // hidden again only when the item task ends with an unrecognized result. SUCCESS shows
            // the item popup, NO_DATA just releases input, the two period errors show an alert,
            // and any other result undoes the stamp.
            final IRenderer renderer = getRenderer();
            ((GLNdkRenderer) renderer).setVisible(markerId, true);

            // アイテムの取得を行う
            itemGetTask = new ItemGetTask(this, new IAsyncTaskListener() {

                @Override
                public void onFinishedTask(String result) {
                    LogWrapper.d(LOG_TAG, "result=[" + result + "]");
                    // SUCCESS keeps input blocked until the popup's OK button is pressed; the list
                    // comes from the same task instance whose result this is.
                    if ("SUCCESS".equals(result)) {
                        // コンプリートポップアップのビューを取得
                        View popupView = findViewById(R.id.popupFrame);

                        // ダイアログのタイトルを設定
                        String popupTitle = getResources().getString(R.string.popup_title_stamp_item);
                        // コンプリートポップアップを表示
                        final GetItemPopupDialog completePopup = new GetItemPopupDialog(getApplicationContext(),
                            (ViewGroup) popupView, popupTitle);
                        // With close and detail hidden, the OK button's listener is the only path
                        // that clears isAnimating and re-enables input.
                        completePopup.goneCloseButton();
                        completePopup.goneDetailButton();
                        // OKボタンの押下処理を設定
                        completePopup.setPositiveOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                isAnimating = false;
                                completePopup.gone();
                                buttonValidFlag = true;
                                hardkey_flag = true;
                            }
                        });
                        // リストデータを設定
                        completePopup.setList(itemGetTask.getResultList());
                        // ポップアップを表示
                        completePopup.show();
                    } else if ("NO_DATA".equals(result)) {
                        // NO_DATA releases input at once with nothing shown, and the stamp stays
                        // recorded.
                        isAnimating = false;
                        buttonValidFlag = true;
                        hardkey_flag = true;
                    } else if (result.equals("TERM_ERROR")) {
                        // While alerting is true, processMarker neither starts a new stamp nor
                        // opens another dialog, until this alert is dismissed.
                        alerting = true;
                        // The task supplies the valid period, which fills the format string in
                        // order as start then end.
                        String termStart = itemGetTask.getTermStart();
                        String termEnd = itemGetTask.getTermEnd();

                        DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                alerting = false;
                                isAnimating = false;
                                buttonValidFlag = true;
                                hardkey_flag = true;
                            }
                        };

                        String format = getString(R.string.alert_dialog_message_point_term_outside);
                        String msg = String.format(format, termStart, termEnd);
                        // アラートダイアログを表示させる。
                        DialogFactory.createDialog(StampCameraActivity.this, android.R.drawable.ic_dialog_alert,
                            getString(R.string.alert_dialog_title), msg, neutralListener);
                    } else if (result.equals("TERM_ERROR_PARENT")) {
                        // Same handling as TERM_ERROR with the course-period message, and the
                        // stamp also stays recorded.
                        alerting = true;
                        String termStart = itemGetTask.getTermStart();
                        String termEnd = itemGetTask.getTermEnd();

                        DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                alerting = false;
                                isAnimating = false;
                                buttonValidFlag = true;
                                hardkey_flag = true;
                            }
                        };

                        String format = getString(R.string.alert_dialog_message_course_term_outside);
                        String msg = String.format(format, termStart, termEnd);
                        // アラートダイアログを表示させる。
                        DialogFactory.createDialog(StampCameraActivity.this, android.R.drawable.ic_dialog_alert,
                            getString(R.string.alert_dialog_title), msg, neutralListener);
                    } else {
                        // Any other result is treated as failure: the stamp stored by
                        // processMarker is cleared, the checked list reloaded so isGetStamp sees
                        // the checkpoint as new again, and the marker's model hidden.
                        alerting = true;
                        EnvironmentDataHelper environment = new EnvironmentDataHelper();
                        String orgId = environment.getActiveOrganizationId();

                        StampRallyDataHelper helper = new StampRallyDataHelper();
                        helper.clearStampCheck(orgId, courseId, checkpoint_id);
                        dbCheckedList = helper.getStampCheck(orgId, courseId);
                        ((GLNdkRenderer) renderer).setVisible(markerId, false);
                        // 選択が「Neutral」であることを示す。
                        DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                alerting = false;
                                isAnimating = false;
                                buttonValidFlag = true;
                                hardkey_flag = true;
                            }
                        };
                        TaskDialog.showAlert(StampCameraActivity.this, result, neutralListener);
                    }
                }
            });
            // Course and checkpoint ids are set before execute so the task's work sees them.
            itemGetTask.setCourseId(courseId);
            itemGetTask.setCheckpointId(checkpoint_id);
            // isAnimating stays true until one of the handlers above clears it, so processMarker
            // starts no second animation that would replace itemGetTask while this task is
            // pending.
            itemGetTask.execute();
    }

    /**
     * 取得済みのチェックポイントを表示する.
     */
    public void initializeModelVisible() {
        // Hides the model of every checkpoint in the active course, then shows those whose ids are
        // in the stored checked list, so the scene matches saved progress. Only the first AR
        // content row of a checkpoint supplies its marker id; a checkpoint with no rows is
        // skipped, and a checked id matching no checkpoint is ignored.
        EnvironmentDataHelper environment = new EnvironmentDataHelper();
        String orgId = environment.getActiveOrganizationId();

        StampRallyDataHelper helper = new StampRallyDataHelper();
        String courseId = helper.getActiveCourseId(orgId);
        CourseData course = helper.getCourse(orgId, courseId);
        final IRenderer renderer = getRenderer();

        // 全て非表示
        ArContentDataHelper arContentsDataHelper = new ArContentDataHelper();
        for (CheckPointData checkpoint : course.checkpoint_list) {
            List<ArContentsData> list = arContentsDataHelper.getData(orgId, checkpoint.contents_id);
            if (list.size() > 0) {
                ArContentsData content = list.get(0);
                ((GLNdkRenderer) renderer).setVisible(content.marker_id, false);
            }
        }

        // 取得済みチェックポイントを表示
        List<String> checkedList = helper.getStampCheck(orgId, courseId);
        for (String checkpoint_id : checkedList) {
            for (CheckPointData checkpoint : course.checkpoint_list) {
                if (checkpoint.checkpoint_id.equals(checkpoint_id)) {
                    List<ArContentsData> list = arContentsDataHelper.getData(orgId, checkpoint.contents_id);
                    if (list.size() > 0) {
                        ArContentsData content = list.get(0);
                        ((GLNdkRenderer) renderer).setVisible(content.marker_id, true);
                    }
                }
            }
        }

    }

    /*
     * (非 Javadoc)
     * @see
     * jp.co.jaltavik.bizar.walkar.ui.photo.ArDrawActivity#createRenderer(java.util
     * .ArrayList)
     */
    @Override
    protected IRenderer createRenderer(ArrayList<MarkerInfo> marker_list) {
        LogWrapper.d("ArDrawActivity", "createRenderer");
        // Builds the renderer from mContents with the GPS flag and registers this activity for
        // screenshots before adding markers.
        IRenderer render = mContents.createRenderer(USE_GPS);
        LogWrapper.d("ArDrawActivity", "createRenderer :" + render);
        render.setScreenshotCallback(this);

        // For each marker its info is registered before its model is loaded, and the same
        // device_location is passed on each pass; an empty list returns a renderer with no
        // markers.
        for (int i = 0; i < marker_list.size(); i++) {
            ((GLNdkRenderer) render).addMarkerInfo(marker_list.get(i).marker_id,
                marker_list.get(i).contents_id, marker_list.get(i).capture_off,
                marker_list.get(i).web_url, marker_list.get(i).range, marker_list.get(i).location);
            render.loadModel(marker_list.get(i).marker_id);
            render.setLocationValue(device_location);
        }
        LogWrapper.d("ArDrawActivity", "createRenderer END");

        return render;
    }

    /**
     * Topボタンを押下した時の処理.
     *
     * @param v View
     */
    public void onClickTop(final View v) {
        // buttonValidFlag is cleared first so a repeated tap cannot start TopActivity twice;
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing TopActivity on the stack, and finish()
        // sets the flag that deletes decode files in onDestroy.
        if (buttonValidFlag) {
            buttonValidFlag = false;
            Intent intent = new Intent(this, TopActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("exit", false);
            this.startActivity(intent);
            this.finish();
        }
    }

    /**
     * Preview用のCallback.
     */
    final class CustomPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames arriving while paused are dropped without restarting the preview.
            if (isPausing()) {
                return;
            }

            // An exception from processing is logged and re-enables input, and the finally block
            // restarts the preview for every frame past the pause check, whether or not processing
            // threw.
            try {
                processAR(data);
            } catch (Exception e) {
                LogWrapper.e(LOG_TAG, "", e);
                buttonValidFlag = true;
                hardkey_flag = true;
            } finally {
                restartPreview();
            }
        }

        private void processAR(byte[] data) {
            // Per frame: update the info overlay, poll native marker results, handle a detection,
            // then hand this frame to native code, so the marker values read here are those native
            // code holds before this frame is passed in.
            changeViewUI();

            int markerId = Nativelib.nativeGetMarker();
            int detectedMarkerId = Nativelib.nativeGetDetectedMarkerId();

            // detectedMarkerId decides whether anything was detected, while markerId is what
            // processMarker uses, treating a negative value as an unregistered marker.
            if (detectedMarkerId >= 0) {
                LogWrapper.i(LOG_TAG, "Detected Marker. markerId=[" + markerId + "], detectedMarkerId=[" + detectedMarkerId + "]");
                processMarker(markerId);
            }

            if (data != null) {
                if (isArInitialized()) {
                    // 縦画面かどうかで画像の渡し方を切り替える
                    if (Util.getScreenOrientation(StampCameraActivity.this) == 1) {
                        Nativelib.nativeAcceptVideoImage(data, 1);
                    } else {
                        Nativelib.nativeAcceptVideoImage(data, 0);
                    }
                }
            } else {
                // With no frame data the callback thread sleeps 500 ms before the finally block
                // restarts the preview.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    // スリープしていた時にエラーが発生してもログ出力はしない
                }
            }
        }

        private void processMarker(int markerId) {
            // 組織IDを取得
            EnvironmentDataHelper environment = new EnvironmentDataHelper();
            String orgId = environment.getActiveOrganizationId();
            // A negative id shows the stamp error dialog with the course title once; alerting
            // stays true until its neutral button is pressed, so later frames do not stack
            // dialogs.
            if (markerId < 0) {
                LogWrapper.w(LOG_TAG, "Not regist Marker ID : " + markerId);
                if (!alerting) {
                    alerting = true;
                    DialogFactory.showStampError(StampCameraActivity.this, dbCourseData.title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch(which) {
                                case DialogInterface.BUTTON_NEUTRAL:
                                    alerting = false;
                                    break;
                            }
                        }
                    });
                }

            } else if (markerId >= 0 && !alerting) {
                CheckPointData checkpoint = getCheckPoint(orgId, dbCourseData.course_id, markerId);
                // The network check comes before the stamp test, so the offline alert appears even
                // for a checkpoint already stamped or a marker that matches no checkpoint.
                if (!Util.getNetworkState(StampCameraActivity.this)) {
                    // オフラインの時は通知
                    alerting = true;
                    DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            alerting = false;
                        }
                    };
                    TaskDialog.showAlert(StampCameraActivity.this, "OFFLINE_ERROR", neutralListener);
                } else {
                    // getCheckPoint returns null when no checkpoint uses this marker; isGetStamp
                    // then stays false and nothing is stamped.
                    boolean isGetStamp = false;
                    if (checkpoint != null) {
                        isGetStamp = isGetStamp(orgId, dbCourseData.course_id, checkpoint);
                        LogWrapper.d(LOG_TAG, "Check Stamp checkpoint : " + checkpoint.checkpoint_id + ", Marker ID : " + markerId);
                        LogWrapper.d(LOG_TAG, "Check Stamp checkpoint : " + isGetStamp);
                    }

                    // 新しい場合のみ、アニメーション中ではない場合のみ処理を行う
                    if (!isAnimating && isGetStamp) {
                        buttonValidFlag = false;
                        hardkey_flag = false;
                        String courseId = dbCourseData.course_id;
                        StampRallyDataHelper helper = new StampRallyDataHelper();
                        // Stored before the animation starts, so the reloaded list and the
                        // completion test already include this checkpoint.
                        helper.setStampCheck(orgId, courseId, checkpoint.checkpoint_id);
                        dbCheckedList = helper.getStampCheck(orgId, courseId);

                        // Compares the reloaded checked count with stamp_num: with stamp_num 5 and
                        // four earlier stamps, this fifth stamp makes the size 5 and takes the
                        // complete branch.
                        if (isComplete(orgId, courseId)) {
                            // 全スタンプ制覇したことを登録
                            helper.setComplete(orgId, courseId);

                            // 全スタンプ制覇アニメーション
                            ZoomInOutAnimation anime = new ZoomInOutAnimation(
                                findViewById(R.id.stampCompleteImageView), se_complete_stamp,
                                180, 320,
                                courseId, checkpoint.checkpoint_id, markerId, StampCameraActivity.this);
                            // isAnimating is set before startAnimation, so frames arriving during
                            // the animation skip stamping until endAnimation's handlers clear it.
                            isAnimating = true;
                            anime.startAnimation();
                        } else {
                            // スタンプ取得アニメーション
                            ZoomInOutAnimation anime = new ZoomInOutAnimation(
                                findViewById(R.id.stampGetImageView), se_get_stamp,
                                180, 320,
                                courseId, checkpoint.checkpoint_id, markerId, StampCameraActivity.this);
                            // Only the image view and sound differ from the complete branch; both
                            // pass the ids and this activity so endAnimation can show the model
                            // and request items.
                            isAnimating = true;
                            anime.startAnimation();
                        }
                    }

                }
            }
        }

        private CheckPointData getCheckPoint(String orgId, String courseId, int markerId) {
            // Scans the course's checkpoints in order and returns the first whose first AR content
            // row has this marker id, or null when none matches or the course is missing.
            CheckPointData targetCheckpoint = null;
            if (dbCourseData != null) {
                for (CheckPointData checkpoint : dbCourseData.checkpoint_list) {
                    ArContentDataHelper contentHelper = new ArContentDataHelper();
                    List<ArContentsData> contents = contentHelper.getData(orgId, checkpoint.contents_id);
                    if (contents.size() > 0) {
                        ArContentsData content = contents.get(0);
                        if (content.marker_id == markerId) {
                            targetCheckpoint = checkpoint;
                            break;
                        }
                    }
                }
            } else {
                LogWrapper.d(LOG_TAG, "course is null.");
            }
            return targetCheckpoint;
        }

        private boolean isGetStamp(String orgId, String courseId, CheckPointData checkpoint) {
            // Linear scan of the cached list: true means the checkpoint id is not yet stamped.
            boolean isNew = true;
            for (String checkpoint_id : dbCheckedList) {
                if (checkpoint.checkpoint_id.equals(checkpoint_id)) {
                    isNew = false;
                    break;
                }
            }
            return isNew;
        }

        public boolean isComplete(String orgId, String courseId) {
            // True only on exact equality, so a checked count above stamp_num reads as not
            // complete.
            boolean isComplete = false;
            if (dbCheckedList.size() == dbCourseData.stamp_num) {
                isComplete = true;
            }
            return isComplete;
        }

        /**
         * 情報を表示するか否かを決める
         */
        private void changeViewUI() {
            // -1 means no marker and is also used when AR is not initialized; the info picture
            // shows for any other value, including other negatives.
            int marker_id = -1;
            if (isArInitialized()) {
                marker_id = Nativelib.nativeGetMarker();
            }
            ViewFrameImage frameImage = getFrameImage();
            frameImage.viewInfoPicture(marker_id != -1 ? true : false);
        }
    }
}
