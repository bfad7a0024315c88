/*
 * Holds an organization's ID and name for a list, both starting empty.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.org;

/**
 * 団体一覧データ
 */
public class OrganizationListData {
	public String org_id;
	public String name;
	
	public OrganizationListData(){
		org_id = "";
		name = "";
	}
}
