/*
 * Data holder for one marker: id, contents id, a capture_off flag, web URL, range and location.
 * All fields are public and set by the single constructor.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo;

import android.location.Location;

public class MarkerInfo {
    
    /**
     * The constructor overwrites every field, so these initial values never remain on a
     * constructed object.
     */
    public int marker_id = -1;
    
    public String contents_id = "";
    
    public boolean capture_off = false;
    
    public String web_url = "";
    
    public int range = 0;
    
    public Location location = null;
    
    /**
     * @param markerId
     * @param contentsId
     * @param captureOff
     * @param webUrl
     * @param range
     * @param loc
     */
    public MarkerInfo(int markerId, String contentsId, boolean captureOff, String webUrl, int range, Location loc) {
        this.marker_id = markerId;
        this.contents_id = contentsId;
        this.capture_off = captureOff;
        this.web_url = webUrl;
        this.range = range;
        this.location = loc;
    }
}
