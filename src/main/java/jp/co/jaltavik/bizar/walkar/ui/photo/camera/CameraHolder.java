package jp.co.jaltavik.bizar.walkar.ui.photo.camera;

import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
 * Process-wide owner of the single camera device, allowing at most one user at a time.
 */
public class CameraHolder {

	private static final String TAG = "CameraHolder";

    // Camera parameters read when the device is actually opened.
    private Camera.Parameters mParameters;

    // The currently opened camera device.
    private Camera mCameraDevice;

    /**
     * Wall-clock time before which releaseCamera defers the real release; zero means no deferral.
     */
    private long mKeepBeforeTime = 0;

    private int mUsers = 0;

    private static CameraHolder sHolder;

    private final Handler mHandler;

    private static final int RELEASE_CAMERA = 1;

    @SuppressWarnings("unchecked")
    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    // Handles the delayed release of the camera. The message is queued by
    // releaseCamera() while keep() is in effect and removed again by open().
    // When it runs and there is still no user, the camera is released.
    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RELEASE_CAMERA: {
                    synchronized (CameraHolder.this) {
                        if (mUsers == 0) releaseCamera();
                    }
                }
            }
        }
    }

    private CameraHolder() {
    	// Delayed releases run on this dedicated thread, not on the caller's thread.
    	HandlerThread cameraThread = new HandlerThread(TAG);
    	cameraThread.start();
		mHandler = new MyHandler(cameraThread.getLooper());
    }

    public synchronized Camera open() throws CameraHardwareException {
        // Only one user may hold the camera; a second open fails the assertion.
        new CameraAssert(mUsers == 0);
        // A device kept alive by keep() is reused without reopening.
        if (mCameraDevice == null) {
            try {
                mCameraDevice = Camera.open();
            } catch (RuntimeException e) {
            	LogWrapper.e(TAG, "fail to connect Camera", e);
                throw new CameraHardwareException(e);
            }
            mParameters = mCameraDevice.getParameters();
        }
        ++mUsers;
        // Cancels any pending delayed release so the reused device is not released under the new
        // user.
        mHandler.removeMessages(RELEASE_CAMERA);
        mKeepBeforeTime = 0;
        return mCameraDevice;
    }

    public synchronized Camera tryOpen() {
        try {
            // Returns null instead of asserting when the camera is already in use.
            return mUsers == 0 ? open() : null;
        } catch (CameraHardwareException e) {
            // In eng builds, rethrow the exception
            if ("eng".equals(Build.TYPE)) {
                // Eng builds surface the failure; other builds return null.
                throw new RuntimeException(e);
            }
            return null;
        }
    }

    public synchronized void release() {
        new CameraAssert(mUsers == 1);
        --mUsers;
        // Preview is stopped even when the actual release is deferred by keep().
        mCameraDevice.stopPreview();

        // Release the camera right now
        releaseCamera();
    }

    private synchronized void releaseCamera() {
        new CameraAssert(mUsers == 0);
        new CameraAssert(mCameraDevice != null);

        long now = System.currentTimeMillis();
        // Within the keep window the release is rescheduled for the remaining time, e.g. 1200 ms
        // left sends the message 1200 ms later.
        if (now < mKeepBeforeTime) {
            mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA, mKeepBeforeTime - now);
            return;
        }
        mCameraDevice.release();
        mCameraDevice = null;
    }

    public synchronized void keep() {
        // keep() may also be called when there is no current user.
        new CameraAssert((mUsers == 1) || (mUsers == 0));
        // Keeps the device open for 3000 ms after the next release.
        mKeepBeforeTime = System.currentTimeMillis() + 3000;
    }

}
