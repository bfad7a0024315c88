package jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp;

/**
 * Completion history row; update_date holds the completion time, as the field comment says.
 */
public class StampCompHistoryData 
{
	/** コースID */
	public String course_id = "";			/* コースID */
	/** 完了日時 */
	public String update_date = "";			/* 完了日時 */
}
