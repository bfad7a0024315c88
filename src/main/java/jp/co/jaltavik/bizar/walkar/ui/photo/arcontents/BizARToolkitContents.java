/*
 * Loads AR content records for a list of ids from the database, wraps each in a per-type content
 * object and keeps those that validate and share one marker type. validateContentsData with an id
 * list fills class_list and contents_list and must run first. getContents, getAllContents and
 * getActiveContents then read contents_list, and setActiveContentsId narrows what
 * getActiveContents returns. createRenderer passes the active records to a GLNdkRenderer. Neither
 * list is ever cleared, so a second validation appends to what an earlier one kept.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo.arcontents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.ArContentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.GLNdkRenderer;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.IRenderer;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.billboard.ContentsBillboard;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.pic1.ContentsPic1;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.datasource.dao.arcontents.ArContentDao;

/**
 * BizARToolkit用
 *
 */
public class BizARToolkitContents implements IBizARToolkitContents {

	/** TAG */
	private static final String TAG = "BizARToolkitContents";

	/** Context */
	private Context context = null;

	/** コンテンツクラスのリスト */
	private ArrayList<IBizARToolkitContents> class_list = null;

	/** ArContentsDataのリスト */
	private ArrayList<ArContentsData> contents_list = null;

	/** 表示中のcontents_idリスト */
	private ArrayList<String> active_contents_list = null;

	// マーカサイズ
	int markerType = 0;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public BizARToolkitContents(Context context) {
		this.context = context;
		class_list = new ArrayList<IBizARToolkitContents>();
		contents_list = new ArrayList<ArContentsData>();
	}

	@Override
	public boolean validateContentsData(ArrayList<String> id_list) {

		LogWrapper.d(TAG, "validateContentsData");

		// A null list returns false without touching either list.
		if (id_list != null) {

			int count = 0;

			// ----- DBから、各Contentsプラグインの設定値を取り出す
			EnvironmentDataHelper enviroment = new EnvironmentDataHelper();
			// Records are looked up only within the active organization.
			String orgId = enviroment.getActiveOrganizationId();
			ArContentDataHelper helper = new ArContentDataHelper();

			boolean rtn = false;
			for (int i = 0; i < id_list.size(); i++) {

				// ----- 指定したidのデータを取り出す
				List<ArContentsData> data_outlist = helper.getData(orgId, id_list.get(i));
				if (data_outlist == null) {
					LogWrapper.d(TAG, "No data.");
					continue;
				}
				if (data_outlist.size() == 0) {
					LogWrapper.d(TAG, "0 data.");
					continue;
				}

				// count tallies every record found, so one rejected record fails the call: for
				// example, 3 records found and 2 accepted gives 2 != 3 and returns false, though
				// the 2 stay in the lists.
				count += data_outlist.size();
				for (int ii = 0; ii < data_outlist.size(); ii++) {

					// ----- DBに登録されていたContentsのTypeに応じてContentsをインスタンス化する
					IBizARToolkitContents content = null;
					LogWrapper.d(TAG, "content_type" + data_outlist.get(ii).content_type);
					// Only these two types are wrapped; any other type leaves content null and rtn
					// false, so the record is rejected.
					if (data_outlist.get(ii).content_type == ArContentDao.TYPE_PIC1) {
						content = new ContentsPic1(context, data_outlist.get(ii));
					} else if (data_outlist.get(ii).content_type == ArContentDao.TYPE_BILLBOARD_MOVIE) {
						content = new ContentsBillboard(context, data_outlist.get(ii));
					} else {
						rtn = false;
					}

					// 入力データ確認
					if (content != null) {
						LogWrapper.d(TAG, "validateContentsData");
						rtn = content.validateContentsData(data_outlist.get(ii).contents_id);
					}

					// OK
					if (rtn) {
						//サイズが違うコンテンツは同時に実行しない
						if (class_list.size() == 0) {
							// The first accepted record fixes markerType, and later records with a
							// different marker type are dropped.
							markerType = data_outlist.get(ii).marker_type;
							class_list.add(content);
							contents_list.add(data_outlist.get(ii));
						} else {
							if (markerType == data_outlist.get(ii).marker_type) {
								class_list.add(content);
								contents_list.add(data_outlist.get(ii));
							}
						}
					}
				}
			}

			// Returns true only when every record found was accepted.
			if (class_list.size() == 0 || class_list.size() != count) {
				LogWrapper.d(TAG, "No corect data.");
				LogWrapper.d(TAG, "No corect data. :" + count);
				
				return false;
			}

		} else {
			LogWrapper.d(TAG, "validateContentsData No data.");
			return false;
		}

		return true;
	}

	@Override
	public boolean validateContentsData(String contentsId) {
		// The container does not validate single ids; this overload always returns false here.
		LogWrapper.d(TAG, "No work.");
		return false;
	}

	// 指定したcontents_idのデータ取得
	@Override
	public ArContentsData getContents(String contentsId) {

		if (contents_list != null) {
			for (int i = 0; i < contents_list.size(); i++) {
				// Returns the first match, or null when no validated record has this id.
				if (contents_list.get(i).contents_id.equals(contentsId)) {
					return contents_list.get(i);
				}
			}
		}
		return null;
	}

	@Override
	public ArrayList<ArContentsData> getAllContents() {
		return contents_list;
	}

	@Override
	public ArrayList<ArContentsData> getActiveContents() {

		ArrayList<ArContentsData> contentsList = new ArrayList<ArContentsData>();

		// Without an active list, the internal list itself is returned; with one, results keep
		// contents_list order rather than the order of the id list.
		if (active_contents_list != null) {
			for (ArContentsData data : contents_list) {
				if (active_contents_list.contains(data.contents_id)) {
					contentsList.add(data);
				}
			}
			return contentsList;
		} else {
			return contents_list;
		}
	}

	/**
	 * GLRendererを生成します。 描画処理を行うクラス
	 */
	@Override
	public IRenderer createRenderer(boolean gpsOn) {
		// Uses whatever active set is in place at the moment of this call.
		return new GLNdkRenderer(context, getActiveContents(), gpsOn);
	}

	public int getMarkerType() {
		// Stays 0 until a record has been accepted.
		return markerType;
	}

	// 今表示させているコンテントのリスト
	public void setActiveContentsId(ArrayList<String> id_list) {
		// Stores the caller's list itself, so later changes to it affect getActiveContents.
		this.active_contents_list = id_list;
	}
}
