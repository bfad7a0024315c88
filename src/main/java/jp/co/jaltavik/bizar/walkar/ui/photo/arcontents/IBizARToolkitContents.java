/*
 * Sets the contract shared by the container and per-type content classes: validation from ids,
 * lookup of loaded records, and renderer creation for the active ones.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo.arcontents;

import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents.ArContentsData;
import jp.co.jaltavik.bizar.walkar.ui.photo.renderer.IRenderer;

public interface IBizARToolkitContents {

	/**
	 * ContentsData登録
	 *
	 * @param id_list
	 * @return
	 */
	public boolean validateContentsData(ArrayList<String> id_list);
	
	/**
	 * ContentsData登録
	 *
	 * @param contentsId
	 * @return
	 */
	public boolean validateContentsData(String contentsId);

	/**
	 * In the shown implementation, returns the loaded record with this contents id, or null when
	 * none matches.
	 */
	public ArContentsData getContents(String contentsId);
	
	public ArrayList<ArContentsData> getAllContents();
	public ArrayList<ArContentsData> getActiveContents();
	/**
	 * GLRendererを作ります。
	 * 
	 * @return GLRenderer
	 */
	public IRenderer createRenderer(boolean gpsOn);
}
