/*
 * Shows the stamp sheet for one stamp-rally course, named by the course ID in the launching
 * Intent, and runs entry, camera, spot-detail and completion actions from it. onCreate adds the
 * course to the completion history once the database shows it complete. Each onResume builds a new
 * StampSheetView, fills stamp images for checked checkpoints and picks which bottom button to
 * show. One shared buttonValidFlag lets only one user action run at a time: each handler clears it
 * on entry and sets it again when its dialog closes or its async task reports back, so taps in
 * between are ignored.
 */
package jp.co.jaltavik.bizar.walkar.ui.stamp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArContentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.ArWalkDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.SpotDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.db.DatabaseFactory;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CheckPointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.ArContentsTask;
import jp.co.jaltavik.bizar.walkar.task.BaseFileController;
import jp.co.jaltavik.bizar.walkar.task.FileDeleter;
import jp.co.jaltavik.bizar.walkar.task.IAsyncTaskListener;
import jp.co.jaltavik.bizar.walkar.task.ItemGetTask;
import jp.co.jaltavik.bizar.walkar.task.SpotInfoTask;
import jp.co.jaltavik.bizar.walkar.task.util.TaskDialog;
import jp.co.jaltavik.bizar.walkar.ui.spot.SpotInfoTabActivity;
import jp.co.jaltavik.bizar.walkar.ui.stamp.popup.GetItemPopupDialog;
import jp.co.jaltavik.bizar.walkar.ui.stamp.popup.SpotDetailPopupDialog;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.ui.utility.Term;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * onTouch handles presses on spot detail buttons whose tag holds a spot ID, and onFinishedTask
 * receives the result of the ArContentsTask started by goCameraActivity.
 */
public class StampSheetActivity extends Activity implements View.OnTouchListener, IAsyncTaskListener {
	
	/**
	 * Key of the Intent extra that carries the course ID; getIntentParameter reads it.
	 */
	public static final String INTENT_ID = "ID";
	
	public static final String LOG_TAG = "StampSheetActivity";
	/**
	 * Set from the Intent in onCreate before any other use; every database lookup here pairs it
	 * with the active organization ID.
	 */
	private String course_id = "";
	private StampSheetView stamp_sheet_view = null;
	/**
	 * False until onResume runs, so no action can start before the screen is resumed; each handler
	 * checks it and clears it before doing work.
	 */
	private boolean buttonValidFlag = false;
	/**
	 * Kept as a field so the task's own listener can read the result list and term strings after
	 * the task finishes.
	 */
	private ItemGetTask itemGetTask = null;
	/**
	 * Set by goCameraActivity and read in onFinishedTask to get the list of content IDs for the
	 * camera screen.
	 */
	private ArContentsTask task = null; 

	
	/**
	 * Only reads the course ID and updates completion history here; the view and buttons are built
	 * in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogWrapper.d(LOG_TAG, "onCreate()");
		setContentView(R.layout.activity_stamp_sheet);
		
		// Must run before checkComplete and before onResume, since both read course_id.
		getIntentParameter(getIntent());
		
		EnvironmentDataHelper envHelper = new EnvironmentDataHelper();
		String orgId = envHelper.getActiveOrganizationId();
		
		// 達成済みならば履歴に加える
		checkComplete(orgId,course_id);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        LogWrapper.d(LOG_TAG, "onResume()");
        // Buttons become usable again on every resume, including after returning from a screen
        // opened while the flag was cleared.
        buttonValidFlag = true;
        // DB接続のためDatabaseFactoryにコンテキストを設定
		DatabaseFactory databaseFactory = DatabaseFactory.getInstance();
		databaseFactory.setContext(getApplicationContext());
		
		EnvironmentDataHelper envHelper = new EnvironmentDataHelper();
		String orgId = envHelper.getActiveOrganizationId();
		StampRallyDataHelper stampHelper = new StampRallyDataHelper();
		CourseData course = stampHelper.getCourse(orgId,course_id); 
		// A new StampSheetView is built on each resume, so stamps and buttons are redrawn from the
		// current database state after returning from another screen.
		stamp_sheet_view = new StampSheetView(getApplicationContext(), this);
		stamp_sheet_view.setCourse(course);
		// スタンプ更新
		refleshStamp();
		// 遷移ボタン設定
		setupEntryButton(orgId, course);
	}
	
	/**
	 * stamp_sheet_view is only created in onResume; its course information is removed here and the
	 * reference dropped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stamp_sheet_view.removeCourseInfomation();
		stamp_sheet_view = null;
	}	

	/**
	 * 戻るボタンで画面を閉じる。ボタン無効中は何もしない。
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// The back key is always consumed (result true), so while an action is running the system
		// never handles back and the screen stays open.
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(buttonValidFlag){
				buttonValidFlag = false;
				finish();
			}
			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}
	
	/**
	 * Intentパラメータの取得
	 * 
	 * @param intent
	 */
    private void getIntentParameter(Intent intent) {
        // Bundle.getString returns null for a missing key, so course_id becomes null when the
        // extra is absent.
        Bundle bundle = intent.getExtras();
        course_id = bundle.getString(INTENT_ID);
    }
    
    /**
     * 達成済みか判断
     * 今回達成した場合は、未達成→達成に変更
     * 
     * @param orgId 組織ID
     * @param courseId コースID
     */
    private void checkComplete(String orgId,String courseId) {
        
        // The history is checked first so that setComplete runs only for a course not yet listed,
        // which keeps duplicate history entries from being added on each onCreate.
        StampRallyDataHelper helper = new StampRallyDataHelper();
        
        // この組織IDの達成情報を全て取得
        List<String> completeList = helper.getComplete(orgId);
        for (String compCourseId : completeList) {
            // 文字列比較
            if (compCourseId.equals(courseId)) {
                // 達成済みだった場合は何もしない
                return;
            }
        }
        // 未達成だった
        // DBにチェック情報があるので達成済みかのチェックはここでやります
        boolean complete = helper.isComplete(orgId,courseId);   
        // Completion is judged by the helper from the stored checkpoint data, not from the view.
        if(complete){
        	helper.setComplete(orgId,courseId);        	
        	LogWrapper.i(LOG_TAG, "add complete history. courseId=[" + courseId + "]");
        }
    }
    
    /**
     * スタンプを更新する(設定されているスタンプのみ)
     */
    private void refleshStamp() {
    	// コースを取得
    	EnvironmentDataHelper envHelper = new EnvironmentDataHelper();
        String orgId = envHelper.getActiveOrganizationId();
        // The loop below builds one entry per checkpoint, in checkpoint_list order: the
        // checkpoint's stamp_image if its ID is among the checked IDs, or null if not.
        StampRallyDataHelper stampHelper = new StampRallyDataHelper();
    	CourseData course = stampHelper.getCourse(orgId,course_id);
    	if(course != null){
	    	// チェック済みのスタンプをDBから取得
	    	List<String> checkedList = stampHelper.getStampCheck(orgId, course_id);
	    	// イメージリストを作成
	    	List<String> checkStampList = new ArrayList<String>();
	    	// Example: checkpoints A, B, C with only C checked gives [null, null, C's
	    	// stamp_image]; the list size always equals checkpoint_list's size, and null marks an
	    	// empty slot.
	    	for(CheckPointData checkpoint : course.checkpoint_list){
	    		// チェック済みかどうか？
	    		String image = null;
	    		for(String chckedId : checkedList){
	    			if(checkpoint.checkpoint_id.equals(chckedId)){
	    				image = checkpoint.stamp_image;;
	    				break;
	    			}
	    		}
	    		checkStampList.add(image);
	    	}
	    	stamp_sheet_view.setStampList(checkStampList);
    	}
    	else{
    		LogWrapper.d(LOG_TAG,"course is null.");
    	}
    }
    
    /**
     * Chooses the bottom controls: the completion display when every stamp is checked, otherwise
     * the camera button if this course is the active one, or the pre-entry button if it is not.
     */
    private void setupEntryButton(String orgId,CourseData course){
    	
    	// Completion compares only counts: with stamp_num 3, three stored check IDs count as
    	// complete and two do not.
    	boolean isCompleted = false;
    	
    	if(course != null && course_id != null){
	        // 達成済みチェック
	        StampRallyDataHelper helper = new StampRallyDataHelper();
	        // The count test runs only when the loaded course's own ID matches the requested ID;
	        // otherwise isCompleted stays false.
	        if(course.course_id.equals(course_id)){
		        List<String> list = helper.getStampCheck(orgId, course_id);
		        if(list.size() == course.stamp_num){
		        	isCompleted = true;
		        }
	        }
	        
	        if(isCompleted){
        		// 達成済みアイコン設定
	        	boolean gotItem = helper.gotCompleteItem(orgId, course_id);
	        	enableCompleteIcon(gotItem);
	        }
	        else{
	        	// 遷移ボタンまたはステータスをイネーブルにする
				String courseId = helper.getActiveCourseId(orgId);
				if(courseId == null || ! courseId.equals(course_id)){
					enableEntry(false);
	            }else{
	            	enableEntry(true);
	            }
	        }
    	}
        else LogWrapper.d(LOG_TAG,"this.course_id");
        
    }
	
   /**
    * Pre-entry button handler: it repeats the completion test with fresh data, then hands off to
    * onClickComplete or onClickEntry. It sets the flag back to true before each handoff because
    * those handlers require it true and clear it themselves.
    */
   public void onClickStatusTextView(View v) {
    	
	   if(buttonValidFlag){
		   buttonValidFlag = false;
			
			EnvironmentDataHelper envHelper = new EnvironmentDataHelper();
			String orgId = envHelper.getActiveOrganizationId(); 
			
			StampRallyDataHelper stampHelper = new StampRallyDataHelper();
			CourseData course = stampHelper.getCourse(orgId,course_id);

	        // 達成済みチェック
			boolean isCompleted = false;
	        StampRallyDataHelper helper = new StampRallyDataHelper();
	        if(course.course_id.equals(course_id)){
		        List<String> list = helper.getStampCheck(orgId, course_id);
		        if(list.size() == course.stamp_num){
		        	isCompleted = true;
		        }
	        }
			if(isCompleted){
				// 達成時の処理へ
				buttonValidFlag = true;
				onClickComplete(v);
			}else{
				String courseId = helper.getActiveCourseId(orgId);
				if(courseId == null || ! courseId.equals(course_id)){
					buttonValidFlag = true;
					onClickEntry(v);
	            }else{
	            	buttonValidFlag = true;
	            }
			}
	   }
}
	
	/**
	 * 参加ボタン押下時の処理
	 * 
	 * @param v
	 */
	public void onClickEntry(View v) {
		// Entry is offered only inside the course term. When out of term, inTerm's alert sets the
		// flag again on dismiss; when in term, the confirmation dialog's dismiss listener does it.
		if(buttonValidFlag){
			buttonValidFlag = false;
			
			EnvironmentDataHelper env = new EnvironmentDataHelper();
			String orgId = env.getActiveOrganizationId(); 
			
			StampRallyDataHelper stamprallyDataHelper = new StampRallyDataHelper();
			final CourseData course = stamprallyDataHelper.getCourse(orgId, course_id);
			
			if(inTerm()) {
			
				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {		
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, content files and rows of the previously active course are
						// deleted before this course becomes active, then the camera button is
						// enabled.
						EnvironmentDataHelper env = new EnvironmentDataHelper();
						String orgId = env.getActiveOrganizationId();
						
						// 遷移前にアクティブだった以前のコースファイルを全て削除
						StampRallyDataHelper stamprallyDataHelper = new StampRallyDataHelper();
					    String beforeCouseId = stamprallyDataHelper.getActiveCourseId(orgId);
					    if (beforeCouseId != null) {
					    	CourseData beforeCourse = stamprallyDataHelper.getCourse(orgId,beforeCouseId); 				        	
							deleteCourseContents(orgId,beforeCourse);
					    }
					    
						
						// DBのアクティブのスタンプラリーIDを更新
						stamprallyDataHelper.setActiveCourseId(orgId,course_id);
						
						// 参加アイコンの表示
						enableEntry(true);				
					}
				};
		    	// The course title is shown in the confirmation dialog; no listener is given for
		    	// the negative button, so cancelling only dismisses it.
		    	AlertDialog alert = DialogFactory.createStamprallyEntry(this, course.title, positiveListener, null);
		    	alert.setOnDismissListener(new DialogInterface.OnDismissListener() {				
		    		public void onDismiss(DialogInterface dialog) {
		    			buttonValidFlag = true; 				
		    		}
		    	});
		    	alert.show();   
		   }
		}
    }
	
    /**
     * 達成ボタン押下時の処理
     * 
     * @param view
     */
    public void onClickComplete(View view) {
    	// Runs ItemGetTask for this course and branches on its result string: "SUCCESS" shows the
    	// item popup, "TERM_ERROR" and "TERM_ERROR_PARENT" show the point-term or course-term
    	// message, and any other value goes to TaskDialog.showAlert.
    	if(buttonValidFlag){
    		buttonValidFlag = false;
    		LogWrapper.v(LOG_TAG, "onClickComplete");
    		
    		itemGetTask = new ItemGetTask(this, new IAsyncTaskListener() {
    			
    			@Override
    			public void onFinishedTask(String result) {
    				LogWrapper.d(LOG_TAG, "result = " + result);
    				if ("SUCCESS".equals(result)) {
    					final View popupView = findViewById(R.id.popupCompleteFrame);
    					final String popupTitle = getResources().getString(R.string.popup_title_complete_item);
    					final GetItemPopupDialog completePopup = new GetItemPopupDialog(
    							StampSheetActivity.this, (ViewGroup) popupView, popupTitle);
    					completePopup.setPositiveOnClickListener(new View.OnClickListener() {
    						
    						@Override
    						public void onClick(View view) {
    							// The flag is restored only when the popup's positive button
    							// closes it, so no other action can start while the popup is open.
    							completePopup.gone();
    							buttonValidFlag = true;
    						}
    					});
    					// The popup lists the items collected by the finished task.
    					completePopup.setList(itemGetTask.getResultList());
    					completePopup.show();
    					// Switches the bottom area to the item-received text and hides the claim
    					// button.
    					enableCompleteIcon(true);
    						} else if (result.equals("TERM_ERROR")) {
    							String termStart = itemGetTask.getTermStart();
    							String termEnd = itemGetTask.getTermEnd();
    							DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
    								@Override
    								public void onClick(DialogInterface dialog, int which) {
    									dialog.dismiss();
    									buttonValidFlag = true;
    								}
    							};
    							
    							String format = getString(R.string.alert_dialog_message_point_term_outside);
    							// The resource format takes two arguments, filled with the term
    							// start and end strings that the task returned.
    							String msg = String.format(format, termStart, termEnd);
    							DialogFactory.createDialog(StampSheetActivity.this, android.R.drawable.ic_dialog_alert, getString(R.string.alert_dialog_title),
    									msg, neutralListener);
    							
    						} else if (result.equals("TERM_ERROR_PARENT")) {
    							String termStart = itemGetTask.getTermStart();
    							String termEnd = itemGetTask.getTermEnd();
    							DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
    								@Override
    								public void onClick(DialogInterface dialog, int which) {
    									dialog.dismiss();
    									buttonValidFlag = true;
    								}
    							};
    							
    							// Same handling as the point-term branch, but with the course-term
    							// message.
    							String format = getString(R.string.alert_dialog_message_course_term_outside);
    							String msg = String.format(format, termStart, termEnd);
    							DialogFactory.createDialog(StampSheetActivity.this, android.R.drawable.ic_dialog_alert, getString(R.string.alert_dialog_title),
    									msg, neutralListener);
    							
    						} else {
    							TaskDialog.showAlert(StampSheetActivity.this, result);
    							buttonValidFlag = true;
    						}
    					}
    				});
    		// The course ID must be set before execute, since the task reads it when it runs.
    		itemGetTask.setCourseId(course_id);
    		itemGetTask.execute();
    	}
    }
    
    /**
     * カメラボタン押下時の処理
     * 
     * @param view
     */
    public void onClickCamera(View view) {
    	// When in term, the flag stays cleared until onFinishedTask receives the content task's
    	// result. When out of term, inTerm's alert sets it again on dismiss.
    	if(buttonValidFlag){
    		buttonValidFlag = false;
    		LogWrapper.v(LOG_TAG, "onClickCamera");
    		if(inTerm()){
    			goCameraActivity();
    		}
    	}
    }

        

	/**
	 * Dims the detail button's parent while pressed and restores it on cancel, outside, release,
	 * or a move out of bounds. A release inside opens the popup for the spot ID in the view's tag.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		LogWrapper.v(LOG_TAG, "onTouch");
		
		// For a view with no scroll, getDrawingRect gives (0,0,width,height), matching the
		// view-local event coordinates. Example: on a 100×40 view, a release at (50.4, 39.6)
		// rounds to (50, 40), and Rect.contains excludes the bottom edge, so it counts as outside.
		Rect outRect = new Rect();
		v.getDrawingRect(outRect);
		boolean inside = outRect.contains(Math.round(event.getX()), Math.round(event.getY()));
		View parent = (View)v.getParent();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 押されたらくすませる
	        stamp_sheet_view.changeStateDetailButton(parent,false);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			// キャンセル時は元に戻す
			stamp_sheet_view.changeStateDetailButton(parent,true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			stamp_sheet_view.changeStateDetailButton(parent,true);
			if (inside) {// 範囲内で離したら詳細を表示
				String spotId = (String)v.getTag();
				onClickDialogButton(v,spotId);
				
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (inside == false) {
				// 範囲外に出たら元に戻す
				stamp_sheet_view.changeStateDetailButton(parent,true);
			}
		}
		// Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
		// (MOVE, UP) coming to this listener.
		return true;
	}
	
    /**
     * ダイアログの表示
     * 
     * @param view
     * @param spotId
     */
    public void onClickDialogButton(View view,final String spotId) {
    		
    	// Loads the spot from the database, shows its popup in popupFrame and wires the close,
    	// video, ustream_url, goal and detail buttons. The flag is restored right after show so
    	// those buttons, each guarded by the flag, can run.
    	if(buttonValidFlag){
    		buttonValidFlag = false;
    		LogWrapper.v(LOG_TAG, "onClickDialogButton(" + spotId + ")");
    		
    		// スポットの詳細情報をDBから取得
    		EnvironmentDataHelper environment = new EnvironmentDataHelper();
    		SpotDataHelper helper = new SpotDataHelper();
    		final SpotData detailInfo = helper.getDetail(environment.getActiveOrganizationId(),spotId);
    		
    		final ViewGroup viewGroup = (ViewGroup) findViewById(R.id.popupFrame);
    		// The popup title comes from the loaded SpotData's title field.
    		final SpotDetailPopupDialog spotPopup = new SpotDetailPopupDialog(this, viewGroup, detailInfo.title);
    		spotPopup.setSpot(detailInfo);
    		spotPopup.setCloseOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onClickCloseButton(spotPopup); 
                }
            });
    		spotPopup.setYoutubeButtonOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onClickMovieButton(detailInfo.video_hosting_service_url);
                }
            });
    		spotPopup.setUstreamButtonOnClickListener(new View.OnClickListener() {
    			public void onClick(View view) {
    				onClickUstreamButton(detailInfo.ustream_url);
    			}
    		});
    		spotPopup.setGoalButtonOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onClickGoalButton(detailInfo);
                }
            });
            spotPopup.setDetailOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onClickDetailButton(spotId);  
                }
            });
            spotPopup.show();
            buttonValidFlag = true;
    	}
    }
    
      
    /**
     * Ustreamボタン押下時の処理
     * 
     * @param ustream_url
     */
    protected void onClickUstreamButton(final String ustream_url) {
    	// Asks before leaving the app; on OK it opens ustream_url with ACTION_VIEW. When no app
    	// can handle the URL, the ActivityNotFoundException is logged and nothing opens.
    	if(buttonValidFlag){
    		buttonValidFlag = false;
			final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int which) {
						dialog.dismiss();
						try {
    						Uri uri = Uri.parse(ustream_url);
    						Intent i = new Intent(Intent.ACTION_VIEW, uri);
    						startActivity(i);
    					} catch (ActivityNotFoundException e) {
    						LogWrapper.w(LOG_TAG, e);
    					}
    				}
    		};
    		final AlertDialog alert = DialogFactory.createOkCancelDialog(this,
    				getResources().getString(R.string.alert_dialog_title_out_website),
    				getResources().getString(R.string.alert_dialog_message_out_website),
    				dialogListener, null);
    		// Dismissal follows both OK and cancel, so the flag comes back either way.
    		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
    			public void onDismiss(DialogInterface dialog) {
    				buttonValidFlag = true;
    			}
    		});
    		alert.show();
    	}
    }
    
    /**
     * 動画ボタン押下時の処理
     * 
     * @param url
     */
    protected void onClickMovieButton(final String url) {
    	// Same confirm-then-open flow as onClickUstreamButton, applied to the spot's
    	// video_hosting_service_url.
    	if(buttonValidFlag){
    		buttonValidFlag = false;
			LogWrapper.v(LOG_TAG, "onClickMovieButton(" + url + ")");
			
			final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int which) {
						dialog.dismiss();
						try {
    						Uri uri = Uri.parse(url);
    						Intent i = new Intent(Intent.ACTION_VIEW, uri);
    						startActivity(i);
    					} catch (ActivityNotFoundException e) {
    						LogWrapper.w(LOG_TAG, e);
    					}
    				}
    		};
    		final AlertDialog alert = DialogFactory.createOkCancelDialog(this,
    				getResources().getString(R.string.alert_dialog_title_out_website),
    				getResources().getString(R.string.alert_dialog_message_out_website),
    				dialogListener, null);
    		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
    			public void onDismiss(DialogInterface dialog) {
    				buttonValidFlag = true;
    			}
    		});
    		alert.show();
		}
    }
    
    
    /**
     * ゴールボタン押下時の処理
     * 
     * @param spot
     */
    public void onClickGoalButton(final SpotData spot) { 
    	// After confirmation, stores this spot as the destination for the organization. The
    	// dismiss listener sets the flag again whether or not the user confirmed.
    	if(buttonValidFlag){
    		buttonValidFlag = false;
			LogWrapper.d(LOG_TAG, "onClickGoal");
			DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {		
	    		public void onClick(DialogInterface dialog, int which) {
	    			LogWrapper.d(LOG_TAG, "onClickGoal positive");
	    			EnvironmentDataHelper env = new EnvironmentDataHelper();
	    			String orgId = env.getActiveOrganizationId();
	    			        // 現在の状態を判断する
	                        ArWalkDataHelper arWalkDataHelper = new ArWalkDataHelper();
	                        String state = arWalkDataHelper.getNavigationState(orgId); 
	                        // The navigation state is overwritten with "1" only when one already
	                        // exists; when it is null it is left unset, and only the target spot
	                        // is stored.
	                        if(state != null){
	                            // 状態がある場合はナビゲーション状態を"1"にする
	                            arWalkDataHelper.setNavigationState(orgId, "1"); 
	                        }
	                        // 目的地をセット
	                        arWalkDataHelper.setTargetSpotId(orgId, spot.spot_id);
	    		}
			};
	    	AlertDialog alert = DialogFactory.createDestination(this, spot.title, positiveListener, null);
	    	alert.setOnDismissListener(new DialogInterface.OnDismissListener() {				
	    		public void onDismiss(DialogInterface dialog) {
	    			buttonValidFlag = true; 				
	    		}
	    	});
	    	alert.show();
    	}
    }
    

    /**
    * 閉じるボタン押下時の処理
    *
    * @param spotPopup
    */
   public void onClickCloseButton(SpotDetailPopupDialog spotPopup) {
	   // Hides the spot popup only when no other action is running; the flag is cleared and
	   // restored around gone().
	   if(buttonValidFlag){
    		buttonValidFlag = false;
    		spotPopup.gone();
    		buttonValidFlag = true;
    	}
   }

   /**
    * 詳細ボタン押下時の処理
    *
    * @param spotId
    */
   public void onClickDetailButton(final String spotId) {
       // Runs SpotInfoTask for the spot. On "SUCCESS" it opens SpotInfoTabActivity with extras
       // intent_parent=2 and spot_id; otherwise it shows the error. The flag is restored in both
       // cases.
       if(buttonValidFlag){
    	   buttonValidFlag = false;
	   		LogWrapper.v(LOG_TAG, "onClickDetail(" + spotId + ")");
			SpotInfoTask task = new SpotInfoTask(this, new IAsyncTaskListener() {
				
				@Override
				public void onFinishedTask(String result) {
					if ("SUCCESS".equals(result)) {
        				Intent i = new Intent(getApplicationContext(), SpotInfoTabActivity.class);
        				i.putExtra("intent_parent", 2);
        				i.putExtra("spot_id", spotId);
        				StampSheetActivity.this.startActivity(i);
					} else {
						LogWrapper.w(LOG_TAG, "result = [" + result + "]");
    					TaskDialog.showAlert(StampSheetActivity.this, result);
					}
					buttonValidFlag = true;
				}
			});
			task.setSpotId(spotId);
			task.execute();
       }
   }
   
   /*
    * カメラアクティビティを起動する
    */
   private void goCameraActivity() {

	   //コースデータ取得
	   EnvironmentDataHelper environment = new EnvironmentDataHelper();
	   // Collects every checkpoint's contents_id in checkpoint order and runs ArContentsTask. Its
	   // result comes back to this activity's onFinishedTask.
	   StampRallyDataHelper helper = new StampRallyDataHelper();
	   CourseData course = helper.getCourse(environment.getActiveOrganizationId(),course_id);
	   
	   ArrayList<String> idList = new ArrayList<String>();
	   for(CheckPointData checkpoint : course.checkpoint_list){
		   idList.add(checkpoint.contents_id);
		   LogWrapper.d(LOG_TAG, checkpoint.contents_id);
	   }
	   // Stored in the field so onFinishedTask can read the content list from this same task.
	   task = new ArContentsTask(this, this);
	   task.setRequestParameterForIdList(idList);
	   task.execute();
   }
    /*
     * 開始アイコンを設定する
     */
    private void enableEntry(boolean entry){
    	// Only the camera button's label and click target change. With true it opens the camera
    	// flow; with false it shows the pre-entry label and routes to onClickStatusTextView, which
    	// chooses between entry and completion.
    	TextView view1 = (TextView) findViewById(R.id.statusTextView);
        Button cameraButton = (Button) findViewById(R.id.cameraButton);
    	if(entry == true){
            cameraButton.setText(R.string.button_text_stamp_camera);
            cameraButton.setOnClickListener(new Button.OnClickListener(){
        		public void onClick(View v){
        			onClickCamera(v);
        		}
        	});
    	}
    	else{
    		cameraButton.setText(R.string.status_text_pre_entry);
    		cameraButton.setOnClickListener(new Button.OnClickListener(){
        		public void onClick(View v){
        			onClickStatusTextView(v);
        		}
        	});
    	}    	
    }
    
    /*
     * 達成アイコンを設定する
     * 
     * @param gotItem 景品を獲得しているかどうか
     */
    private void enableCompleteIcon(boolean gotItem){

    	// Hides the status text and camera button, then shows exactly one of completeTextView
    	// (item already received) or completeButton (item still to claim).
    	TextView statusTextView = (TextView)findViewById(R.id.statusTextView);
        statusTextView.setVisibility(View.GONE);
        Button cameraButton = (Button)findViewById(R.id.cameraButton);
        cameraButton.setVisibility(View.GONE);

    	if(gotItem){
    		// アイテム獲得済み表示
    		TextView completeTextview = (TextView) findViewById(R.id.completeTextView);
            completeTextview.setVisibility(View.VISIBLE);
            // ボタンは非表示
            Button completeButton = (Button) findViewById(R.id.completeButton);
            completeButton.setVisibility(View.GONE);
    	}
    	else{
    		// ボタン表示
    		Button completeButton = (Button) findViewById(R.id.completeButton);
            completeButton.setVisibility(View.VISIBLE);
            // テキストは非表示
            TextView completeTextview = (TextView) findViewById(R.id.completeTextView);
            completeTextview.setVisibility(View.GONE);
    	}
    }

	/**
	 * This is where the flag cleared by onClickCamera is set again, on success and on failure.
	 */
	@Override
	public void onFinishedTask(String result) {
		if ("SUCCESS".equals(result)) {
			// カメラアクティビティに遷移
			Intent intent = new Intent(this,StampCameraActivity.class);
			// The content IDs returned by the task are passed to StampCameraActivity under the
			// "contents_id" key.
			intent.putStringArrayListExtra("contents_id", task.getContenstsList());
			startActivity(intent);
		} else {
			LogWrapper.i(LOG_TAG, "result = [" + result + "]");
			TaskDialog.showAlert(this, result);
		}
		buttonValidFlag = true;
	}
	
    /*
     * スタンプ登録に必要なコンテンツを削除する
     */
    private void deleteCourseContents(String orgId,CourseData course) {
    	
    	// For each checkpoint of the given course, deletes its internal content info file first
    	// and then its database row for the organization.
    	ArContentDataHelper helper = new ArContentDataHelper();
    	for(CheckPointData checkpoint : course.checkpoint_list){
    		String contentId = checkpoint.contents_id;
    		FileDeleter deleter = new FileDeleter(this,contentId,BaseFileController.FILE_TYPE_CONTENTS_INFO,BaseFileController.SAVE_TO_INTERNAL);
    		deleter.deleteFile();
    		helper.delete(orgId,contentId);
    	}
    }
    
    /**
     * スタンプ登録期間のチェック
     * @return true:現在期間内, false:現在期間外 
     */
    private boolean inTerm() {
    	// コースを取得 
    	EnvironmentDataHelper env = new EnvironmentDataHelper();
		// Checks the current time against the course's valid_start and valid_end with
		// Term.internal. Out of term it shows an alert whose dismiss sets the flag again, and
		// callers rely on this to restore buttons after a false result. In term it returns true
		// and leaves the flag alone.
		String orgId = env.getActiveOrganizationId(); 
		
		StampRallyDataHelper stamprallyDataHelper = new StampRallyDataHelper();
		final CourseData course = stamprallyDataHelper.getCourse(orgId, course_id);
		
    	// 現在日時がコース登録期間内か確認
		Term term = new Term(course.valid_start, course.valid_end);
        if (!term.internal(new Date())) {
        	// 期間外
        	Dialog dialog = DialogFactory.createAlertDialog(this, 
					getResources().getString(R.string.alert_dialog_title),
					getResources().getString(R.string.alert_dialog_message_stamp_term_entry_error));
        	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    			public void onDismiss(DialogInterface dialog) {
    				buttonValidFlag = true;
    			}
    		});
			dialog.show();
			
			return false;
        }
		
		return true;
	}
}
