/*
 * Lists photo frames for the active organization, sorted with SortPhotoFrame, under a custom title
 * bar. The list is rebuilt on every resume and after the area dialog's OK. A single-choice dialog
 * changes the active organization, with a leading "no selection" entry that clears it. Leaving, by
 * tapping an item or pressing back, sets RESULT_OK with an "area" flag that tells whether the area
 * was changed. An "id" extra is added only when a frame was picked. buttonValidFlag blocks
 * repeated title taps and back presses, and the dialog's dismissal re-enables it.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.OrganizationDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.PhotoFrameDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.org.OrganizationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.photoframe.PhotoFrameData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.setting.HelpPageActivity;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

public class PhotoFrameListActivity extends ListActivity{

    private final static String TAG = "PhotoFrameListActivity";
	/**
	 * Replaced on each list rebuild; onListItemClick reads rows from it.
	 */
	private PhotoFrameListAdapter pflAdapter = null;
    private boolean buttonValidFlag = false;
    private final static int END_TYPE_SELECT_ITEM = 0;
    private final static int END_TYPE_BACK_KEY = 1;
    /**
     * Only a list selection changes this, so the "id" extra is added only in that case.
     */
    private int end_type = END_TYPE_BACK_KEY;
    private String select_frame_id = "";
    
    private final static int DIALOG_SINGLE_CHOICE = 1;
    /**
     * null stands for no area; it starts as the active organization each time the dialog is built.
     */
    private String result_org_id = null;
    /**
     * Reset in onCreate and set only by the dialog's OK, even when the same area is chosen again.
     */
    private boolean change_area = false;
    
    @Override
    protected Dialog onCreateDialog(int id) {
        
        Dialog dialog;
        switch (id) {
        case DIALOG_SINGLE_CHOICE:

            OrganizationDataHelper localHelper = new OrganizationDataHelper();
            ArrayList<OrganizationData> org_list = (ArrayList<OrganizationData>) localHelper.getList();

            // First entry stands for "no area selected"
            ArrayList<String> orglist = new ArrayList<String>();
            ArrayList<String> orgID_list = new ArrayList<String>();
            // The same placeholder heads both lists, so index j in items matches index j in
            // itemIds, and j > 0 maps to organization j-1.
            orglist.add(getResources().getString(R.string.select_item_non_select));
            orgID_list.add(getResources().getString(R.string.select_item_non_select));
            
            for (OrganizationData orgData : org_list) {
            	orglist.add(orgData.name);
            	orgID_list.add(orgData.org_id);
            }
            
            final CharSequence[] items = orglist.toArray(new CharSequence[orglist.size()]);
            final CharSequence[] itemIds = orgID_list.toArray(new CharSequence[orgID_list.size()]);
            int activePosition = 0;
            final EnvironmentDataHelper helper = new EnvironmentDataHelper();
            // Starting from the active id means OK without a new choice keeps the current area.
            result_org_id = helper.getActiveOrganizationId();

            // If no id matches, including when the active id is null, position 0 (the placeholder)
            // stays checked; duplicate ids would check the last match.
            for (int j = 0; j < itemIds.length; j++) {

                if (itemIds[j].equals(result_org_id)) {
                    activePosition = j;
                }
            }

            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_select_photo_area)
                .setSingleChoiceItems(items, activePosition, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Position 0 is the placeholder, so it maps to no area instead of its
                        // label text.
                        if (whichButton == 0) {
                            result_org_id = null;
                        } else {
                            result_org_id = (String) itemIds[whichButton];
                        }
                    }
                })
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (result_org_id != null) {
                            helper.setActiveOrganizationId(result_org_id);
                        } else {
                            helper.setActiveOrganizationId(null);
                        }
                        
                        // The list is reloaded at once with frames of the new area.
                        resetPhotoFrameList();
                        change_area = true;
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
            // Runs after OK, Cancel or a back dismissal, so buttons are enabled again in every
            // case.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    buttonValidFlag = true;
                }
            });
            break;

        default:
            dialog = null;
            break;
        }
        return dialog;
    }

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Window features must be requested before setContentView, and the custom title layout is
		// applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

	    setContentView(R.layout.activity_list);
	    
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_button);
        
        this.setTitle(getResources().getString(R.string.title_activity_photo_frame_list));
        // The title button gets its label but is hidden.
        this.setTitleButton(getResources().getString(R.string.button_title_photo_area), false);
        change_area = false;
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	buttonValidFlag = true;
    	
        // After a language change only the dialog appears, and the list is not rebuilt.
        if (CheckLocale.changedLanguage(this)) {
            DialogFactory.showChangeLangageAndAppFinish(this);
        } else {
            resetPhotoFrameList();
        }
    }
    
    @Override
    public void onPause() {
        // Resets the gate so buttons work again once the activity returns.
        buttonValidFlag = true;
        super.onPause();
    }
    
    private void setTitle(String string) {

        TextView textView = (TextView) findViewById(R.id.customtitle);
        textView.setText(string);
    }

    private void setTitleButton(String string, boolean isVisible) {

        Button button = (Button) findViewById(R.id.titleButton);
        button.setText(string);

        if (isVisible) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }
    
    /**
     * @param v
     */
    public void onClickTitleButton(View v) {

        if (buttonValidFlag) {
            buttonValidFlag = false;

            // Removing first makes showDialog call onCreateDialog again, so the organization list
            // and checked position are current instead of cached.
            removeDialog(DIALOG_SINGLE_CHOICE);
            showDialog(DIALOG_SINGLE_CHOICE);
        }
    }
    
	private void resetPhotoFrameList(){
	    EnvironmentDataHelper environment = new EnvironmentDataHelper();
	    String org_id = environment.getActiveOrganizationId();
	    
	    PhotoFrameDataHelper frameDataHelper = new PhotoFrameDataHelper();
		// No active organization lists every frame.
		if (org_id == null) {
			createList(frameDataHelper.getList());
			LogWrapper.d(TAG ,"No org.");
		} else {
			LogWrapper.d(TAG, org_id);
			createList(frameDataHelper.getList(org_id));
		}
	}
	private void createList(List<PhotoFrameData> list) {

	    LogWrapper.d(TAG ,"createList");
	    SortPhotoFrame.sortPhotoFrame(list);
		ListView listView = getListView();
		
		// When the list is null the previous adapter stays in place.
		if ((listView != null) && (list != null)) {
			LogWrapper.d(TAG, "onListItemClick spot list:" + list.size());

			pflAdapter = new PhotoFrameListAdapter(this, R.layout.list_item_photoframe, list);
			listView.setAdapter(pflAdapter);	
		}
	}
	
	/* (non Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		LogWrapper.d(TAG, "onListItemClick pos:"+position);
		
		PhotoFrameData pfData = pflAdapter.getItem(position);
		
		// Item taps are not gated by buttonValidFlag; the first tap on a row finishes the
		// activity.
		if(pfData != null){
			end_type = END_TYPE_SELECT_ITEM;
			select_frame_id = pfData.frame_id;
			backToPhotoFrame();
		}
	}

	/* (non Javadoc)
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		 
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back also returns RESULT_OK; without a selection the result has no "id", only the
            // "area" flag.
            if (buttonValidFlag) {
                buttonValidFlag = false;
                backToPhotoFrame();
            }
            break;
        default:
            result = super.onKeyUp(keyCode, event);
            break;
        }
        return result;
	}
	
	public void onClickHelpImageView(View view){
		nextHelpView();
	}
    private void nextHelpView(){
        Intent i = new Intent(this, HelpPageActivity.class);
        i.putExtra("first_flag", false);
        // Extras read by HelpPageActivity to pick the help page and its title.
        i.putExtra("type", 3);
        i.putExtra("title", getString(R.string.setting_title_help));
        i.putExtra("url", getString(R.string.help_url_help));
        startActivity(i);
    }
	
	private void backToPhotoFrame(){
		setReturnValue();
		finish();
	}
	
	private void setReturnValue() {

		// The component is set, but the intent is passed only as result data to setResult.
		Intent i = new Intent(this, PhotoFrameActivity.class);
		if(end_type == END_TYPE_SELECT_ITEM){
			i.putExtra("id", this.select_frame_id);
		}
		i.putExtra("area", change_area);
		this.setResult(Activity.RESULT_OK, i);
	}
}
