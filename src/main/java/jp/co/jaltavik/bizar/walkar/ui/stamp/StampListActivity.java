/*
 * Lists the stamp-rally courses of the active organization, marking each as completed, in progress
 * or not joined and whether it has stamps, with the in-progress course moved to the top. The list
 * is rebuilt on every resume unless the app language has changed, in which case a dialog is shown
 * instead. Tapping a course runs CourseInfoTask, and only a "SUCCESS" result opens
 * StampTabActivity with that course id. buttonValidFlag blocks repeated taps: onResume sets it, a
 * tap clears it, and the task callback sets it again.
 */
package jp.co.jaltavik.bizar.walkar.ui.stamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.StampRallyDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp.CourseData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.task.CourseInfoTask;
import jp.co.jaltavik.bizar.walkar.task.IAsyncTaskListener;
import jp.co.jaltavik.bizar.walkar.task.util.TaskDialog;
import jp.co.jaltavik.bizar.walkar.ui.TopActivity;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

public class StampListActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final String LOG_TAG = "StampListActivity";

	/** コースID文字列 */
	private String course_id = null;

	/** ボタン押下可フラグ */
	private boolean buttonValidFlag = false;

	/** インテント情報：遷移元画面ID格納用キー */
	public static final String INTENT_PARENT = "intent_parent";

	/** 遷移元画面ID格納用：詳細画面[1]*/
	public static final int INTENT_FROM_DETAIL = 1;

	/** 遷移元画面ID格納用：トップ画面[2]*/
	public static final int INTENT_FROM_TOP = 2;

	/** 遷移元画面ID */
	private int parent_id = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// カスタムタイトルの設定
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The custom-title feature must be requested before setContentView, and the title layout
		// can only be installed after it, so these three calls must stay in this order.
		setContentView(R.layout.activity_custom_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_button);
		// インテント情報の取得
		this.getIntentParameter(this.getIntent());

		/* カスタムタイトルの設定 */
		this.setTitle(getResources().getString(R.string.title_activity_stamp_rally_list));
		// Only a start from the detail screen shows the title button; a start from the top screen,
		// or one without the extra, hides it.
		if (INTENT_FROM_DETAIL == this.parent_id) {
			// 詳細画面からの場合
			this.setTitleButton(getResources().getString(R.string.button_text_top), true);
		} else {
			// 詳細画面以外からの場合
			this.setTitleButton(getResources().getString(R.string.button_text_top), false);
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		// 親クラスのメソッド実行
		super.onResume();
		// ボタン押下可フラグをtrue
		buttonValidFlag = true;

		// When the language has changed the list is not built, though the flag is still set to
		// true above.
		if (CheckLocale.changedLanguage(this)) {
			DialogFactory.showChangeLangageAndAppFinish(this);
		} else {
			// ListViewのセットアップ
			setupView();
		}
	}

	/**
	 * インテントからパラメータの取得
	 * @param i 遷移元からのインテント
	 */
	private void getIntentParameter(Intent i) {
		// A missing INTENT_PARENT key gives 0, which is handled like any origin other than the
		// detail screen.
		this.parent_id = i.getExtras().getInt(INTENT_PARENT);
	}

	/**
	 * タイトルボタンの設定
	 * @param text ボタンに表示する文字列
	 * @param visible ボタンの状態[表示(VISIBLE)：true、非表示(GONE)：false]
	 */
	private void setTitleButton(String text, boolean visible) {
		// ボタンインスタンスの生成
		Button button = (Button)findViewById(R.id.titleButton);
		// タイトルをボタンにセット
		button.setText(text);
		// GONE rather than INVISIBLE, so the hidden button takes no space in the title bar.
		if (visible) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}

	/**
	 * カスタムタイトルの設定
	 * @param text 表示する文字列
	 */
	private void setTitle(String text) {
		// テキストビューインスタンスの生成
		TextView textView = (TextView)findViewById(R.id.customtitle);
		// タイトルをテキストビューにセット
		textView.setText(text);
	}

	/**
	 * タイトルボタン押下時の処理(トップ画面へ遷移)
	 * @param v 押下されたビュー
	 */
	public void onClickTitleButton(View v) {
		// The flag is cleared before navigating, so a second press arriving before finish()
		// completes does nothing.
		if (buttonValidFlag) {
			// ボタン押下可フラグをfalse
			buttonValidFlag = false;
			// TopActivityへの遷移
			Intent intent = new Intent(this, TopActivity.class);
	        // If TopActivity is already in the task, the activities above it are cleared instead
	        // of a new copy being stacked.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("exit", false);
			startActivity(intent);
			finish();
		}
	}

	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The flag stays false until the course-info task reports back, so taps made while it runs
		// are ignored.
		if (buttonValidFlag) {
			// ボタン押下可フラグをfalse
			buttonValidFlag = false;
			StamprallyListItem item = (StamprallyListItem)parent.getItemAtPosition(position);

			// Kept in a field because the callback below reads the course id from the activity,
			// not from item.
			this.course_id = item.id;
			LogWrapper.d(LOG_TAG, "courseId = [" + this.course_id + "]");

			IAsyncTaskListener completionTask = new IAsyncTaskListener() {
				@Override
				public void onFinishedTask(String result) {
					// Only the exact string "SUCCESS" opens the next screen; any other result,
					// including null, is logged and shown as an alert.
					if ("SUCCESS".equals(result)) {
						// 次画面（StampTabActivity）のインテントを作成
						Intent i = new Intent(getApplicationContext(), StampTabActivity.class);
						// 遷移元画面情報の付加
						i.putExtra("intent_parent", 1);
						// The extra written just above uses the same key and value as
						// INTENT_PARENT and INTENT_FROM_DETAIL, so the next screen sees this list
						// as a detail-screen origin.
						i.putExtra("ID", StampListActivity.this.course_id);
						// StampTabActivityに遷移
						StampListActivity.this.startActivity(i);
					} else {
						LogWrapper.w(LOG_TAG, "result=[" + result + "]");
						// エラー表示
						TaskDialog.showAlert(StampListActivity.this, result);
					}
					// ボタン押下可フラグをtrue
					StampListActivity.this.buttonValidFlag = true;
				}
			};
	
			// コース情報取得タスクの実行
			CourseInfoTask task = new CourseInfoTask(StampListActivity.this, completionTask);
			task.setCourseId(item.id);
	
			// The course id must be set before execute() so the task fetches the tapped course.
			task.execute();
		}
	}

	/**
	 * ListView のセットアップ(データ一覧の取得)
	 */
	private void setupView() {
		// 取得した組織IDを使用し、DBよりデータを取得する
		EnvironmentDataHelper tabledata = new EnvironmentDataHelper();
		// 有効な組織IDをDBから取得
		String orgId = tabledata.getActiveOrganizationId();
		// データ取得用インスタンスの生成
		StampRallyDataHelper stampRallyDataHelper = new StampRallyDataHelper();
		// コースデータを取得
		List<CourseData> list = stampRallyDataHelper.getCourseList(orgId);
		// リストビューの設定
		setList(list, orgId);
	}

	/**
	 * リストビューの設定
	 * @param list ＤＢから取得した[COURSE]表のデータ
	 * @param orgId 組織ID
	 */
	private void setList(List<CourseData> list, final String orgId) {
		// データベースから到達状況を取得する
		StampRallyDataHelper stamprallyDataHelper = new StampRallyDataHelper();

		// 進行中のコースID
		String activeCourseId = stamprallyDataHelper.getActiveCourseId(orgId);
		// Items are collected here first so the in-progress course can be reordered before the
		// adapter receives them.
		List<StamprallyListItem> addList = new ArrayList<StamprallyListItem>();

		// 完了済みのコースID
		List<String> completeList = stamprallyDataHelper.getComplete(orgId);

		// リストビュー用のアダプターを生成
		StamprallyListAdapter mAdapter = new StamprallyListAdapter(this);

		// リスト形式でコースデータを１個づつ処理
		Iterator<CourseData> itr = list.iterator();
		while (itr.hasNext()) {
			CourseData data;
			data = itr.next();
			StamprallyListItem item = new StamprallyListItem();
			// コースＩＤ
			item.id = data.course_id;
			// サムネイル情報
			item.image = data.thumb_image;
			// タイトル
			item.name = data.title;
			// サマリ情報
			item.summary = data.summary;

			// スタンプチェック
			List<String> stampList = stamprallyDataHelper.getStampCheck(orgId, data.course_id);
			// A course counts as stamped when the stamp check returns at least one entry.
			if (stampList.size() > 0) {
				item.stamped = true;
			} else {
				item.stamped = false;
			}

			// 状態：完了[2]、進行中[1]、未参加[0]
			if (completeList.contains(data.course_id)) {
				// Completion is checked first, so a course that is both completed and active gets
				// state 2.
				item.state = 2;
			} else if (null != activeCourseId && activeCourseId.equals(data.course_id)) {
				item.state = 1;
			} else {
				item.state = 0;
			}
			// 参加リストに追加
			addList.add(item);
		}

		//一番上に進行中のコースを持ってくる。
		for(StamprallyListItem item : addList) {
			// Only the first in-progress item is moved, and the loop breaks right after changing
			// the list, so the iterator is never advanced past the change. For example, states [0,
			// 2, 1, 0] become [1, 0, 2, 0].
			if (1 == item.state) {
				addList.remove(item);
				addList.add(0, item);
				break;	//一つだけの前提でbreakしてみる。
			}
		}

		//アダプターにデータを追加
		for(StamprallyListItem item : addList) {
			// Items reach the adapter in their final order, with any in-progress course first.
			mAdapter.add(item);
		}

		// リストビューを取得
		ListView listView = (ListView)findViewById(R.id.list);
		// Taps are handled by this activity's onItemClick.
		listView.setOnItemClickListener(this);
		// アダプターを設定
		listView.setAdapter(mAdapter);
	}
}
