/*
 * Base view holding the state that spot overlays share: device location, spot list, camera pose
 * and destination. Each setter stores its value and calls invalidate, so the subclass's onDraw
 * runs with the new state. Pose updates are thinned out so that only a change of at least one
 * degree in some angle is stored.
 */
package jp.co.jaltavik.bizar.walkar.ui.arwalk.view;

import android.content.Context;
import android.location.Location;
import android.view.View;

import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.DisplayInfomation;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.geo.CameraCoordinates;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * @class BaseAirView
 * @brief Airベースクラス
 */
public class BaseAirView extends View {
	// logcatに出力する際のタグ
	private static final String TAG = "BaseAirView";

	// 現在位置/姿勢更新の最小判断閾値
	private static final float VARIABLE_THRESHOLD = (float) Math.toRadians(1);

    // コンテキスト
    protected Context context = null;

	// デバイス位置共通データ
	protected Location device_location = null;
	// スポットデータ共通データ
	protected ArrayList<SpotData> spot_list = null;

	// カメラ座標系共通データ
	protected CameraCoordinates camera_coord = null;

	// 目的地情報
	protected DisplayInfomation destination_info = null;

	public BaseAirView(Context context) {
		super(context);

		this.context = context;

	    // 描画キャッシュ無効
		setDrawingCacheEnabled(false);
	}

	/**
	/** 現在位置を変更
	 * @param location 現在位置
	 */
	public void changeDeviceLocation(Location location) {
		if (location == null) {
			LogWrapper.i(TAG, "location is null.");
		}
		// A null location is still stored, which makes AirTagView skip drawing until a real
		// location arrives.
		this.device_location = location;
		invalidate();
	}

	/**
	/** 姿勢を変更
	 * @param cameraCoordinates 姿勢情報
	 */
	public void changeCameraCoordinates (CameraCoordinates cameraCoordinates) {
		if (cameraCoordinates == null) {
			// 何もしない
			return;
		}

		// On the first pose the value is stored here; the check below then compares it with
		// itself, finds no difference and does not store it again.
		if (this.camera_coord == null) {
			// カメラデータがセットされていない場合はそのままセット
			this.camera_coord = cameraCoordinates;
			invalidate();
		}

		if (checkCameraCoordinatesValue(cameraCoordinates)) {
			this.camera_coord = cameraCoordinates;
			invalidate();
		}
	}

	/**
	 * 姿勢情報の差分確認
	 *
	 * @param cameraCoordinates 新規データ
	 * @return true: 差分あり
	 */
	private boolean checkCameraCoordinatesValue (CameraCoordinates cameraCoordinates) {
		boolean ret = true;

		// 姿勢の絶対値
		float diffAzimuth = Math.abs(cameraCoordinates.azimuth - camera_coord.azimuth);
		float diffPitch = Math.abs(cameraCoordinates.pitch - camera_coord.pitch);
		float diffRoll = Math.abs(cameraCoordinates.roll - camera_coord.roll);

		// The threshold is one degree in radians, so the angles are compared as radians. A change
		// of at least that in any single angle counts, for example azimuth moving 0.02 rad (about
		// 1.15°).
		if (diffAzimuth < VARIABLE_THRESHOLD &&
			diffPitch < VARIABLE_THRESHOLD &&
			diffRoll < VARIABLE_THRESHOLD) {
			// 更新不要
			ret = false;
		}

		return ret;
	}


	/**
	/** Spotデータを変更
	 * @param spotDataList スポットデータArray
	 */
	public void setSpotDataList(ArrayList<SpotData> spotDataList) {
		// スポットリストを変更
		LogWrapper.d(TAG, "setSpotDataList size:" + spotDataList.size());
		// The list is kept by reference, so setDestinationSpot's append lands in the list that was
		// passed in. A null argument throws from size() in the log call.
		this.spot_list = spotDataList;
		invalidate();
	}

	/**
	/** 目標地点をセット
	 * @param target 目標地点
	 */
	public void setDestinationSpot(SpotData target) {
		if (target != null) {
			destination_info = null;
			// spot_list must be set whenever target is non-null. The last spot with a matching id
			// wins; if none matches, target is appended and destination_info stays null.
			for (SpotData spotData : spot_list) {
				if (spotData.spot_id.equals(target.spot_id)) {
					destination_info = new DisplayInfomation(context, spotData);
				}
			}
			// 見つからなかった場合、スポットリストに追加
			if (destination_info == null) {
				LogWrapper.d(TAG, "destination_info null.");
				spot_list.add(target);
				invalidate();
			}
		} else {
			// 目標地点無し
			destination_info = null;
		}
	}
}
