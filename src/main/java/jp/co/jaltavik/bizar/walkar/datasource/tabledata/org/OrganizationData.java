/*
 * Holds one organization's ID, name, text colour, background image and update marker; every field
 * starts as an empty string.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.org;

/**
 * 団体情報データ
 */
public class OrganizationData {
	public String org_id;
	public String name;
	public String text_color;
	public String back_image;
	public String update_date;
	
	public OrganizationData(){
		org_id 		= "";
		name 		= "";
		text_color  = "";
		back_image 	= "";
		update_date = "";
	}
}
