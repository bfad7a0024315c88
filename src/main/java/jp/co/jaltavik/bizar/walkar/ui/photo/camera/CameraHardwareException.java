package jp.co.jaltavik.bizar.walkar.ui.photo.camera;

public class CameraHardwareException extends Exception {
	/**
	 * Wraps the RuntimeException from Camera.open so callers must handle it as a checked error.
	 */
	public CameraHardwareException(Throwable throwable) {
		super(throwable);
	}
}
