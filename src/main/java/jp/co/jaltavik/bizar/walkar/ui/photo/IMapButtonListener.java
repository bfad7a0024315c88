/*
 * Single-method callback that hands a URL string to its implementer.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo;

public interface IMapButtonListener {

    void onMapButtonListener(String url);
    
}
