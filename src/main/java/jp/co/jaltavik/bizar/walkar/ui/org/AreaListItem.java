/*
 * Plain data for one area row: id, name, current-choice flag.
 */
package jp.co.jaltavik.bizar.walkar.ui.org;

public class AreaListItem {
	/**
	 * 組織ID
	 */
	public String id = "";
	/**
	 * 組織名
	 */
	public String name = "";
	/**
	 * 選択項目
	 */
	public boolean choiced = false;
}
