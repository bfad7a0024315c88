package jp.co.jaltavik.bizar.walkar.ui.arwalk.geo;

/**
 * CameraCoordinatesのデータクラスです.
 */
public class CameraCoordinates {
    /**
     * azimuth
     *                  
     *                   North 
     *                     0
     *                     ^
     *                     |
     *   West -π/2 < --- Device ---> East π/2
     *                     |
     *                     v
     *                    π or -π
     *                   South
     */
    public float azimuth = 0.0f;
    /**
     * Pitch and roll are in radians as returned by SensorManager.getOrientation; all three stay 0
     * until the first update.
     */
    public float pitch = 0.0f;
    public float roll = 0.0f;
}
