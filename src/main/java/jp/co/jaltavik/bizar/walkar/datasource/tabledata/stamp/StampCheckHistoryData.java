/*
 * Stamp history record that adds a checkpoint ID to the inherited course ID and date.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp;

public class StampCheckHistoryData extends StampCompHistoryData
{
    /** スタンプラリーポイントID */
    public String checkpoint_id = "";       /* スタンプラリーポイントID */
    
}
