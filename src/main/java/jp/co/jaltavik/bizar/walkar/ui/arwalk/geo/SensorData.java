/*
 * Smooths accelerometer and magnetometer readings with a low-pass filter and turns them into the
 * device's azimuth, pitch and roll in radians. Callers feed raw sensor values through the two
 * update methods and then call updateCameraCoordinates. That method builds a rotation matrix from
 * the filtered vectors, remaps its axes for the current screen orientation and stores a new
 * CameraCoordinates. getCameraCoordinates returns that object, and it returns null until
 * updateCameraCoordinates has run once.
 */
package jp.co.jaltavik.bizar.walkar.ui.arwalk.geo;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;

import jp.co.jaltavik.bizar.walkar.utility.Util;

public class SensorData {

	private static final String TAG = "SensorData";

	// 計算に必要な定数一覧
	private static final int VECTOR_SIZE = 9;
	private final int X = 0;
	private final int Y = 1;
	private final int Z = 2;
	private final int AZIMUTH = 0;
	private final int PITCH = 1;
	private final int ROLL = 2;

	// 加速度値・磁界値
	private float[] mAccelLPF = { 0, 0, 0 };
	private float[] mMagneLPF = { 0, 0, 0 };
	private CameraCoordinates mCameraCoordinates = null;

	private Context mContext;

	public CameraCoordinates getCameraCoordinates() {
		return mCameraCoordinates;
	}

	// センサー値の平滑化に使う係数
	private final float FILTER_VALUE = 0.1f;

	/**
	 * コンストラクタ
	 */
	public SensorData(Context context) {
		mContext = context;
	}

	/**
	 * 加速度更新
	 * 
	 * @param values
	 */
	public void updateAccelerometer(float[] values) {
		// Each axis keeps 90% of its old value and takes 10% of the new sample. For example, an
		// old value of 0 and a sample of 9.8 give 0.98, so the output settles over many samples
		// and brief jitter is damped.
		mAccelLPF[X] = values[0] * FILTER_VALUE + mAccelLPF[X] * (1.0f - FILTER_VALUE);
		mAccelLPF[Y] = values[1] * FILTER_VALUE + mAccelLPF[Y] * (1.0f - FILTER_VALUE);
		mAccelLPF[Z] = values[2] * FILTER_VALUE + mAccelLPF[Z] * (1.0f - FILTER_VALUE);
	}

	/**
	 * 磁界更新
	 * 
	 * @param values
	 */
	public void updateMagneticField(float[] values) {
		mMagneLPF[X] = values[0] * FILTER_VALUE + mMagneLPF[X] * (1.0f - FILTER_VALUE);
		mMagneLPF[Y] = values[1] * FILTER_VALUE + mMagneLPF[Y] * (1.0f - FILTER_VALUE);
		mMagneLPF[Z] = values[2] * FILTER_VALUE + mMagneLPF[Z] * (1.0f - FILTER_VALUE);
	}

	/**
	 * カメラ方向の取得
	 */
	public void updateCameraCoordinates() {
		// 変換用のCoordinatesを作成
		CameraCoordinates result = new CameraCoordinates();
		float[] I = new float[VECTOR_SIZE];
		float[] I2 = new float[VECTOR_SIZE];
		float[] R = new float[VECTOR_SIZE];

        int sOrientation = jp.co.jaltavik.bizar.walkar.utility.Util.getScreenOrientation(mContext);
        
		if (SensorManager.getRotationMatrix(I, R, mAccelLPF, mMagneLPF)){
			if (sOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				// In landscape the device axes are swapped before the angles are read, so the
				// angles follow the screen's orientation.
				SensorManager.remapCoordinateSystem(I, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, I2);
			} else {
				SensorManager.remapCoordinateSystem(I, SensorManager.AXIS_X, SensorManager.AXIS_Z, I2);
			}
		}
		
		float[] camera_orientation = new float[3];
		// getOrientation writes azimuth, pitch and roll, in radians, into indexes 0, 1 and 2.
		SensorManager.getOrientation(I2, camera_orientation);

		// 方角を設定
		result.azimuth = camera_orientation[AZIMUTH];
		result.pitch = camera_orientation[PITCH];
		result.roll = camera_orientation[ROLL];

		// データをセット.
		mCameraCoordinates = result;
	}
}
