/*
 * Registers a quest item pickup. It asks the server for the items of a course, or of one
 * checkpoint in it, then claims the point present found there and stores the awarded point in the
 * local database. Callers set course_id, and optionally checkpoint_id, before running the task; a
 * non-empty checkpoint_id selects both the stamp item URL and the checkpoint form of the database
 * write. processOnLine parses the item list, processDownLoad picks one present, downloadPoint
 * requests that point, and processPoint saves it and adds one entry to result_list. A progress
 * dialog is shown before the work and dismissed before the listener gets the result.
 */
package jp.co.jaltavik.bizar.walkar.task;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.PointDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.GetPointHistoryData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.PointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.point.PointGetParser;
import jp.co.jaltavik.bizar.walkar.datasource.xmlparser.stamp.ItemParser;
import jp.co.jaltavik.bizar.walkar.ui.stamp.GetItemListItem;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

/**
 * クエストGet を登録するTaskクラス.
 */
public class ItemGetTask extends DownLoadTask {

	/** ログ用タグ文字列. */
	private static final String TAG = "ItemGetTask";

	/** コースID. */
	private String course_id = "";
	/** チェックポイントID. */
	private String checkpoint_id = "";
	/** スタンプポイントとコンプリート情報のリスト. */
	private List<GetItemListItem> result_list = new ArrayList<GetItemListItem>();

	/** 有効期間（開始）. */
	private String term_start = "";
	/** 有効期間（終了）. */
	private String term_end = "";

	/**
	 * コンストラクタ.
	 * @param activity activity
	 * @param listener 非同期処理コールバック用リスナー
	 */
	public ItemGetTask(Activity activity,
			IAsyncTaskListener listener) {
			super(activity, listener);
	}
	/**
	 * 有効期間の取得.
	 * @return term_start term_start
	 */
	public String getTermStart() {
		// Empty unless the point request answered with a term-outside error, in which case it
		// holds the start of the term as read by the parser.
		return term_start;
	}

	/**
	 * 有効期間の取得.
	 * @return term_end term_end
	 */
	public String getTermEnd() {
		return term_end;
	}
	@Override
	protected void onPreExecute() {
		// プログレスバー表示
		progressDialog = DialogFactory.getProgressDialog(activity);
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = "";
		if (Util.getNetworkState(activity)) {
			LogWrapper.d(TAG, "ONLine");
			result = processOnLine();
		} else {
			LogWrapper.d(TAG, "OFFLine");
			result = ITaskErrorCode.OFFLINE_ERROR;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		LogWrapper.d(TAG, "result:" + result);
		// An IllegalArgumentException from dismiss is only logged, so the listener is still
		// notified.
		try {
		    progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
		    LogWrapper.e(TAG, e.toString());
		}
		// リスナーを指定した場合は通知
		if (listener != null) {
			listener.onFinishedTask(result);
		}
	}

	/**
	 * コースIDセット.
	 * @param course_id コースID
	 */
	public void setCourseId(String course_id) {
		this.course_id = course_id;
	}

	/**
	 * チェックポイントIDセット.
	 * @param checkpoint_id チェックポイントID
	 */
	public void setCheckpointId(String checkpoint_id) {
		this.checkpoint_id = checkpoint_id;
	}
	/**
	 * クエストGetリスト取得.
	 * @return result_list クエストGetリスト
	 */
	public List<GetItemListItem> getResultList() {
		return result_list;
	}

	/* (non-Javadoc)
	 * @see jp.co.jaltavik.bizar.walkar.task.DownLoadTask#processOnLine()
	 */
	@Override
	protected String processOnLine() {
		String result = ITaskErrorCode.SUCCESS;

		String requestUrl;
		// A null or empty checkpoint_id means a course-level request; for example, course "C1"
		// with no checkpoint uses createCompleteItemApiUrl(activity, "C1").
		if (checkpoint_id != null && !"".equals(checkpoint_id)) {
			requestUrl = TaskRequestUrlFactory.createStampItemApiUrl(
					activity, course_id, checkpoint_id);
		} else {
			requestUrl = TaskRequestUrlFactory.createCompleteItemApiUrl(
					activity, course_id);
		}
		InputStream xml = null;
		xml = getXml(requestUrl);
		if (xml == null) {
			result = ITaskErrorCode.DOWNLOAD_ERROR;
		} else {
			try {
				String errorCode = "";
				ItemParser parser = new ItemParser(activity, xml);
				errorCode = parser.getErrorCode();
				if (errorCode.equals("SUCCESS_PARSE")) {
					LogWrapper.d(TAG, "パース成功");
					if (parser.validate() == 0) {
						result = processDownLoad(parser.getParseValue(), 0);
					} else {
						result = ITaskErrorCode.PARSER_ERROR;
						LogWrapper.d(TAG, "parser.validate():"
								+ parser.validate());
					}
				} else if (errorCode.equals("NO_DATA")) {
					// Returning from inside the try still runs the finally block, so the stream is
					// closed.
					return ITaskErrorCode.NO_DATA;
				} else if (errorCode.equals("NG_GROUP_ID")) {
					result = getOrgList();
					// エラーの場合は処理停止
					if (result.equals(ITaskErrorCode.SUCCESS)) {
						// After a successful getOrgList, the whole item request starts again from
						// the choice of URL.
						result = processOnLine();
					}
				} else {
					result = ITaskErrorCode.PARSER_ERROR;
					LogWrapper.d(TAG, "パース失敗:" + errorCode);
				}
			} finally {
				if (xml != null) {
					try {
						xml.close();
					} catch (IOException e) {
						LogWrapper.w(TAG, e);
					}
				}
			}
		}
		return result;
	}

	/**
	 * XMLからのデータを処理.
	 * @param list データList
	 * @param get_from 取得元
	 * @return 処理結果
	 */
	private String processDownLoad(ArrayList<PresentSet> list, int get_from) {
		// プレゼントデータ取得
		// とりあえず先頭の要素だけを処理
		ArrayList<PresentData> present_list = new ArrayList<PresentData>();
		// Every present that has a non-empty point_set_id, from every set, is collected in list
		// order; presents without one are logged and skipped.
		for (int i = 0; i < list.size(); i++) {
			PresentSet data = list.get(i);
			for (int j = 0; j < data.present_list.size(); j++) {
				PresentData present = data.present_list.get(j);
				if (present.point_set_id == null || present.point_set_id.equals("")) {
					LogWrapper.w(TAG, "no present data. present_set id=["
							+ data.present_set_id + "], present id=["
							+ present.present_id + "]");
					continue;
				}
				present_list.add(present);
			}
		}
		// If no present had a point_set_id, no point request is made. Otherwise only the first
		// collected present goes to downloadPoint, so with presents P1 then P2, only P1's point is
		// requested.
		if (present_list.isEmpty()) {
			return ITaskErrorCode.NO_DATA;
		}

		// ポイントプレゼントを処理
		String result = downloadPoint(present_list.get(0));
		return result;
	}

	/**
	 * ポイントプレゼントを処理.
	 * @param present プレゼントデータ
	 * @return 処理結果
	 */
	private String downloadPoint(PresentData present) {
		EnvironmentDataHelper enviroDataHelper = new EnvironmentDataHelper();
		// The active organisation ID is read before the request and passed on to processPoint for
		// the database write.
		String orgId = enviroDataHelper.getActiveOrganizationId();
		String requestUrl = TaskRequestUrlFactory.createGetPointApiUrl(activity,
				present.point_set_id);
		String result = ITaskErrorCode.SUCCESS;
		InputStream xml = null;
		xml = getXml(requestUrl);
		if (xml == null) {
			result = ITaskErrorCode.DOWNLOAD_ERROR;
		} else {
			try {
				String errorCode = "";
				PointGetParser parser = new PointGetParser(activity, xml);
				errorCode = parser.getErrorCode();
				if (errorCode.equals("SUCCESS_PARSE")) {
					LogWrapper.d(TAG, "パース成功");
					if (parser.validate() == 0) {
						result = processPoint(orgId, present,
								parser.getParseValue());
					} else {
						result = ITaskErrorCode.PARSER_ERROR;
						LogWrapper.d(TAG, "parser.validate():"
								+ parser.validate());
					}
				} else if (errorCode.equals("NG_GROUP_ID")) {
					result = getOrgList();
					// エラーの場合は処理停止
					if (result.equals(ITaskErrorCode.SUCCESS)) {
						// This re-runs processOnLine, which requests the item list again from the
						// start rather than repeating only the point request.
						result = processOnLine();
					}
				} else if (errorCode.equals("NG_TERM_OUTSIDE")) {
					// Term-outside answers copy the term from the parser into term_start and
					// term_end before returning, so getTermStart and getTermEnd hold it when the
					// listener receives TERM_ERROR or TERM_ERROR_PARENT.
					term_start = parser.getTermStart();
					term_end = parser.getTermEnd();
					return ITaskErrorCode.TERM_ERROR;
				} else if (errorCode.equals("NG_TERM_OUTSIDE_PARENT")) {
					term_start = parser.getTermStart();
					term_end = parser.getTermEnd();
					return ITaskErrorCode.TERM_ERROR_PARENT;
				} else {
					result = ITaskErrorCode.PARSER_ERROR;
					LogWrapper.d(TAG, "パース失敗:" + errorCode);
				}
			} finally {
				if (xml != null) {
					try {
						xml.close();
					} catch (IOException e) {
						LogWrapper.w(TAG, e);
					}
				}
			}
		}
		return result;
	}

	/**
	 * ポイントデータを処理.
	 * @param orgId 有効団体ID
	 * @param present プレゼントデータ
	 * @param point 取得したpointデータ
	 * @return 処理結果
	 */
	private String processPoint(String orgId, PresentData present,
			GetPointHistoryData point) {
		PointDataHelper dbHelper = new PointDataHelper();
		// The point returned by the server must carry the requested point_set_id. On a mismatch
		// nothing is written or added to result_list, and the method still returns SUCCESS.
		if (!present.point_set_id.equals(point.point_id)) {
			LogWrapper.w(TAG, "Illegal point data. point_id=["
					+ present.point_set_id + "]");
		} else {
			// The same checkpoint_id test as the choice of URL decides whether the point is
			// recorded against the checkpoint or the whole course.
			if (checkpoint_id != null && !"".equals(checkpoint_id)) {
				PresentData presentData = present;
				dbHelper.addDataForCheckPoint(point, orgId, presentData);
			} else {
				PresentData presentData = present;
				dbHelper.addDataForCourse(point, orgId, presentData);
			}
			GetItemListItem itemData = new GetItemListItem();
			// pointは１に設定
			itemData.type = 1;
			// The title is read back from the database after the write; if no row is found, an
			// empty title is used.
			PointData pointData = dbHelper.getPointData(orgId, point.point_id);
			if (pointData != null) {
				itemData.title = pointData.title;
			} else {
				itemData.title = "";
			}
			// The note holds the awarded point count as text; for example, points 50 gives "50".
			itemData.note = Integer.toString(point.points);
			result_list.add(itemData);
		}
		return ITaskErrorCode.SUCCESS;
	}

} // end ItemGetTask
