package jp.co.jaltavik.bizar.walkar.ui.photo.camera;

public class CameraAssert {
	@SuppressWarnings("unused")
	public CameraAssert(boolean cond) {
        // Throws AssertionError as soon as it is constructed with false, so callers use it as a
        // statement.
        if (!cond) throw new AssertionError();
    }
}
