/*
 * Contract for a renderer driven by OpenGL ES GL10 draw calls. It covers surface size and
 * orientation, the pause, resume and destroy lifecycle, model loading, visibility, next and
 * previous frames, capture, and setters and getters for location, marker and contents id.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo;

import android.location.Location;

import javax.microedition.khronos.opengles.GL10;

public interface ISubRenderer {
	
	/**
	 * @param angle
	 */
    void setOrientation(int angle);
    
    /**
     * @param w
     * @param h
     */
    void onSurfaceChanged(int w, int h);
	
    void onDrawFrame(GL10 gl);
    
    void onPause();

    void onResume();

    void onDestroy();

    void loadModel(int categoryNo);

    /**
     * @param isVisible
     */
    void setVisible(boolean isVisible);

    void nextFrame();
    
    void prevFrame();
    
    void startCapture();
    
    void captureDraw(GL10 gl);
    
    void setLocationValue(Location loc);
    
    void setMarkerInfo(int category);
    
    int getMarkerInfo();
    
    void setContentsId(String contentsId);
    
    String getContentsId();
}
