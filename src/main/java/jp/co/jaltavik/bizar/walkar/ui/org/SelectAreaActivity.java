/*
 * Lists every organization from OrganizationDataHelper and marks the row whose org_id equals the
 * active organization id kept by EnvironmentDataHelper. The list is rebuilt on each onResume,
 * unless CheckLocale reports a language change, in which case the app-finish dialog is shown
 * instead. Tapping a row stores its id as the active one, then runs OrganizationInfoTask for the
 * stored id. The screen closes only when the task reports "SUCCESS"; otherwise an alert shows the
 * result. The launching intent must carry extras, since INTENT_PARENT is read from them in
 * onCreate.
 */
package jp.co.jaltavik.bizar.walkar.ui.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.OrganizationDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.org.OrganizationData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.IAsyncTaskListener;
import jp.co.jaltavik.bizar.walkar.task.OrganizationInfoTask;
import jp.co.jaltavik.bizar.walkar.task.util.TaskDialog;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * 自治体選択画面
 *
 */
public class SelectAreaActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * スプラッシュ画面からの遷移
	 */
	public static final int INTENT_FROM_SPLASH = 1;
	/**
	 * トップ画面からの遷移
	 */
	public static final int INTENT_FROM_TOP = 2;
	/**
	 * 遷移元を示すインテントパラメータ名
	 */
	public static final String INTENT_PARENT = "intent_parent";
	private static final String LOG_TAG = "SelectAreaActivity";
	/**
	 * 遷移元情報
	 */
	private int parent = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogWrapper.i(LOG_TAG, "onCreate");
		// ウインドウ機能の設定
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// requestWindowFeature must come before setContentView, because window features cannot be
		// requested once content has been set; setFeatureInt then fills the custom title slot.
		setContentView(R.layout.activity_organization_choice);
		// カスタムタイトル表示
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		// タイトル文字表示
		((TextView)findViewById(R.id.customtitle))
				.setText(R.string.title_activity_org_choice);

		// getIntentParameter calls getInt on getExtras() directly, so this screen must be started
		// with a non-null extras bundle.
		getIntentParameter(getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the check marks always follow the currently
		// stored active organization.
		LogWrapper.i(LOG_TAG, "onResume");
		// ロケール言語変更
		if (CheckLocale.changedLanguage(this)) {
			// 言語変更後の復帰処理はアプリ終了で統一
			DialogFactory.showChangeLangageAndAppFinish(this);
		} else {
			// organization情報
			OrganizationDataHelper orgDataHelper = new OrganizationDataHelper();
			// enviroment情報
			EnvironmentDataHelper env = new EnvironmentDataHelper();
			// 一覧作成
			setList(orgDataHelper.getList(), env.getActiveOrganizationId());
		}

	}

	/**
	 * インテントからパラメータを取得
	 * @param intent TopActivityから遷移してきたか否かを抽出
	 */
	private void getIntentParameter(Intent intent) {
		// A missing key yields 0, which matches neither INTENT_FROM_SPLASH nor INTENT_FROM_TOP.
		parent = intent.getExtras().getInt(SelectAreaActivity.INTENT_PARENT);
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		// 選択項目の自治体情報を保持
		AreaListItem item = (AreaListItem)listView.getItemAtPosition(position);
		// When no item is found, the stored active id is left as it was, and goNextActivity still
		// runs with that earlier id.
		if (item != null) {
			// 選択しなおし
			EnvironmentDataHelper env = new EnvironmentDataHelper();
			// 選択したorg_idを保存
			env.setActiveOrganizationId(item.id);
			LogWrapper.i(LOG_TAG, "select area id = [" + item.id + "]");
		}
		goNextActivity();
	}

	private void goNextActivity() {
		// 自治体情報初期取得
		EnvironmentDataHelper env = new EnvironmentDataHelper();
		// The id is read back from the store rather than taken from the tapped item, so the path
		// without a selection also works.
		String orgId = env.getActiveOrganizationId();
		// 組織情報取得（この時点で全データを一旦取得）
		OrganizationInfoTask task = new OrganizationInfoTask(this, new IAsyncTaskListener() {
			@Override
			public void onFinishedTask(String result) {
				// Only the exact string "SUCCESS" closes the screen; any other result text is
				// shown in an alert, and the user stays on the list to choose again.
				if ("SUCCESS".equals(result)) {
					finish();
				} else {
					// 処理失敗のダイアログ表示
					TaskDialog.showAlert(SelectAreaActivity.this, result);
				}
			}
		});
		task.setOrganizationId(orgId);
		task.execute();
	}

	/**
	 * 一覧のセットアップ
	 * @param list 自治体一覧
	 * @param choiceId 現在選択している自治体
	 */
	private void setList(List<OrganizationData> list, String choiceId) {
		// The layout must contain a ListView with the id android.R.id.list.
		ListView listView = (ListView)findViewById(android.R.id.list);
		// リスナー設定
		listView.setOnItemClickListener(this);

		// 一覧表示
		AreaListAdapter adapter = new AreaListAdapter(this);
		// One row per organization, in list order; an empty list gives an adapter with no rows.
		for (OrganizationData org : list) {
			AreaListItem item = new AreaListItem();
			item.id = org.org_id;
			item.name = org.name;

			// アプリをいまどの自治体で起動しているか
			if (org.org_id.equals(choiceId)) {
				// This is set only when org_id equals choiceId; a null or unknown choiceId leaves
				// every row unmarked. org_id must be non-null for the equals call.
				item.choiced = true;
			}
			adapter.add(item);
		}
		// A fresh adapter is built on each resume, replacing the previous rows.
		listView.setAdapter(adapter);
	}
}
