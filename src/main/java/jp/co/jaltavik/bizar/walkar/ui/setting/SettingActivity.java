/*
 * Builds the settings screen as a list of category headers and tappable rows, and sends each tap,
 * by the row's number, to a help, Q&A or terms page, a version dialog, or a cache-clear
 * confirmation. One flag, buttonValidFlag, gates input. onResume opens it, and a back press or row
 * tap closes it. It opens again when a dialog is dismissed, or when the activity resumes after a
 * started page closes. Clearing the cache removes each cached AR content's record and stored file
 * for the active organization, then shows a success dialog.
 */
package jp.co.jaltavik.bizar.walkar.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArContentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.BaseFileController;
import jp.co.jaltavik.bizar.walkar.task.FileDeleter;
import jp.co.jaltavik.bizar.walkar.task.TaskRequestUrlFactory;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
* 設定画面
* 
*/
public class SettingActivity extends Activity  implements AdapterView.OnItemClickListener {

	/** ログ用TAG */
	private static final String LOG_TAG = "SettingActivity";

	private ListView listView = null;

	private HelpListAdapter adapter = null;

	/**
	 * Input gate shared by onKeyUp and onItemClick. It starts false, so nothing responds until
	 * onResume sets it. Each accepted action closes it, so a double tap cannot start two pages or
	 * dialogs.
	 */
	private boolean buttonValidFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_custom_list);

		// タイトルの設定
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		TextView titleView = (TextView)findViewById(R.id.customtitle);
		titleView.setText(getResources().getString(R.string.title_activity_setting));

		createList();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Reopened on every resume, including the return from a HelpPageActivity started by a row
		// tap; that is what lets rows respond again after those pages close.
		buttonValidFlag = true;

		// 言語設定が変更された場合にアプリを終了する
		if(CheckLocale.changedLanguage(this)) {
			DialogFactory.showChangeLangageAndAppFinish(this);
		}
	}

	@Override
	public void finish() {
		super.finish();
		LogWrapper.d(LOG_TAG, "finish");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogWrapper.d(LOG_TAG, "onDestroy");
	}


	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Back is always reported as handled, even while the gate is closed, so repeated back
		// presses during finishing are swallowed. Other keys get the default handling.
		boolean ret = true;
		switch (keyCode) {

		//	ハードキーの戻るキー
		case KeyEvent.KEYCODE_BACK:
			if(buttonValidFlag) {
				buttonValidFlag = false;
				finish();
			}
			break;

		default:
			ret = super.onKeyUp(keyCode, event);
		}

		return ret;
	}

	private void createList() {
	
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		ArrayList<HelpListItem> list = createHelpListItem();

		adapter = new HelpListAdapter(this, list);
		listView.setAdapter(adapter);
	}

	/**
	 * Rows appear in the order added. The third HelpListItem argument is the number onItemClick
	 * compares: the four category headers use 0, the setting_title_rader_range row uses 5, cache
	 * clear 6, help 1, Q&A 2, terms 3 and version 4.
	 */
	private ArrayList<HelpListItem> createHelpListItem () {

		ArrayList<HelpListItem> list = new ArrayList<HelpListItem>();

		HelpListItem item = null;

		item = new HelpListItem(getString(R.string.setting_category_setting), "",
				0, R.layout.category_item_help);
		list.add(item);

		item = new HelpListItem(getString(R.string.setting_title_rader_range), "",
				5, R.layout.list_item_help_slideber);
		list.add(item);

		item = new HelpListItem(getString(R.string.setting_category_appdata), "",
				0, R.layout.category_item_help);
	    list.add(item);

	    item = new HelpListItem(getString(R.string.setting_title_cache_clear),
	    		getString(R.string.setting_subtitle_cache_clear), 6, R.layout.list_item_help);
	    list.add(item);

		item = new HelpListItem(getString(R.string.setting_category_help), "",
				0, R.layout.category_item_help);
	    list.add(item);

	    item = new HelpListItem(getString(R.string.setting_title_help), "",
	    		1, R.layout.list_item_help);
	    list.add(item);

	    item = new HelpListItem(getString(R.string.setting_title_qa), "",
	    		2, R.layout.list_item_help);
	    list.add(item);


		item = new HelpListItem(getString(R.string.setting_category_application), "",
				0, R.layout.category_item_help);
	    list.add(item);

	    item = new HelpListItem(getString(R.string.setting_title_term), "",
	    		3, R.layout.list_item_help);
	    list.add(item);

	    item = new HelpListItem(getString(R.string.setting_title_version), "",
	    		4, R.layout.list_item_help);
	    list.add(item);

	    return list;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if(buttonValidFlag) {
			buttonValidFlag = false;

			// The branches test the numbers 1, 2, 3, 4 and 6 that createHelpListItem passes. A
			// header's 0 or the slider row's 5 matches no branch, so after such a tap the gate
			// stays closed until the next onResume.
			int list_id = (int)adapter.getItemId(position);


			if (list_id ==1) {
				nextHelpView();
			}
			else if (list_id ==2) {
				nextQaView();
			}
			else if (list_id ==3) {
				nextTermView();
			}
			else if (list_id ==4) {
				showVersionInfo();
			}
			
			else if (list_id == 6) {
				nextCacheClear();
			}
        }

	}

	/**
	 * The dialog cannot be cancelled, so back and outside taps do not close it; only the neutral
	 * button does. Its dismissal reopens the input gate.
	 */
	private void showVersionInfo() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.setting_title_version);

		String msg = "";
		try {
			// Reads versionName from this app's own package. If the lookup fails, the message is
			// the app name followed by the second version string.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);

			msg = getString(R.string.version_info_message1) + packageInfo.versionName + getString(R.string.version_info_message2);

		} catch (PackageManager.NameNotFoundException e) {
			msg = getString(R.string.app_name) + getString(R.string.version_info_message2);
		}

		builder.setMessage(msg);

		// Does nothing itself; pressing the button dismisses the dialog, which fires the dismiss
		// listener below.
		DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		};
		builder.setNeutralButton(R.string.dialog_ok, neutralListener);

		AlertDialog alert = builder.create();
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface dialog) {
	        	 buttonValidFlag = true;
	        };
	    });
		alert.show();

	}


	/**
	 * nextTermView, nextHelpView and nextQaView differ only in the type value (1, 3, 4), the title
	 * and the URL. None of them reopens the gate; onResume does that when this screen returns.
	 */
	private void nextTermView() {
		Intent intent = new Intent(this, HelpPageActivity.class);
		intent.putExtra("first_flag", false);
		intent.putExtra("type", 1);
		intent.putExtra("title", getString(R.string.setting_title_term));
		intent.putExtra("url", getString(R.string.help_url_terms));
		startActivity(intent);
	}

	private void nextHelpView() {
		Intent intent = new Intent(this, HelpPageActivity.class);
		intent.putExtra("first_flag", false);
		intent.putExtra("type", 3);
		intent.putExtra("title", getString(R.string.setting_title_help));
		intent.putExtra("url", getString(R.string.help_url_help));
		startActivity(intent);
	}

	private void nextQaView() {
		Intent intent = new Intent(this, HelpPageActivity.class);
		intent.putExtra("first_flag", false);
		intent.putExtra("type", 4);
		intent.putExtra("title", getString(R.string.setting_title_qa));
		// Unlike the terms and help pages, the Q&A URL is built at run time from the application
		// context instead of read from a string resource.
		intent.putExtra("url", TaskRequestUrlFactory.createQAApiUrl(this.getApplicationContext()));
		startActivity(intent);
	}
	
	/**
	 * Only the OK button runs deleteContents. Dismissal by either button reopens the gate.
	 */
	private void nextCacheClear() {
		String title = getResources().getString(R.string.alert_dialog_title_content_cache_clear);
	    String message = getResources().getString(R.string.alert_dialog_message_content_cache_clear);

	    AlertDialog alert = DialogFactory.createOkCancelDialog(this,
	    		title, message,
	    		new DialogInterface.OnClickListener() {
	    			//OKボタン押下時処理
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				deleteContents();
	    			}
	    		},

	    		new DialogInterface.OnClickListener() {
	    			//キャンセルボタン押下
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) { }
	    		});

	    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    	@Override
	    	public void onDismiss(DialogInterface dialog) {
	    		buttonValidFlag = true;
	    	};
	    });

	    //コンテンツ削除確認ダイアログ表示
	    alert.show();
	}

	/**
	 * コンテンツを削除する
	 */
	private void deleteContents() {
		// Only the cached contents of the organization returned by getActiveOrganizationId are
		// removed.
		EnvironmentDataHelper environment = new EnvironmentDataHelper();
		String orgId = environment.getActiveOrganizationId();

		ArContentDataHelper arContentDataHelper = new ArContentDataHelper();

		// For each cached entry, the database record is deleted before its contents-info file in
		// internal storage. With an empty list the loop is skipped and the success dialog still
		// appears.
		List<ArContentsData> list = arContentDataHelper.getCacheList(orgId);
		for(int i =0; i < list.size(); i++) {
			ArContentsData content = list.get(i);
			LogWrapper.d(LOG_TAG, "delete cache. content_id=" + content.contents_id);
			arContentDataHelper.delete(orgId, content.contents_id);

			FileDeleter  deleter = new FileDeleter(this, content.contents_id, BaseFileController.FILE_TYPE_CONTENTS_INFO, BaseFileController.SAVE_TO_INTERNAL);
			deleter.deleteFile();
		}

		  String title = getString(R.string.alert_dialog_title_cache_clear_success);
		  String message = getString(R.string.alert_dialog_message_cache_clear_success);
		  DialogFactory.showInfomationDialog(this, title, message);


	}



}
