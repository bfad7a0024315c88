package jp.co.jaltavik.bizar.walkar.datasource.tabledata.stamp;

import java.util.ArrayList;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.common.GpsInfomationData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.present.PresentSet;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;

/**
 * Row of one stamp-rally checkpoint; checkpoint_type decides whether spot_data (0) or gps_info (1)
 * is the relevant location source.
 */
public class CheckPointData 
{
	/** コースID */
	public String course_id = "";			/* コースID */
	/** スタンプラリーポイントID */
	public String checkpoint_id = "";		/* スタンプラリーポイントID */
	/** ルートの順番 */
	public int route_order = 0;				/* ルートの順番 */
	/** チェックポイントタイプ 0:スポット 1:GPS */
	public int checkpoint_type = 0;			/* チェックポイントタイプ 0:スポット 1:GPS */
	/** スタンプイメージURL */
	public String stamp_image = "";			/* スタンプイメージURL */
	/** スタンプフレーム */
	public String stamp_frame = "";			/* スタンプフレーム */
	/** プレゼントセット情報 */
	public ArrayList<PresentSet> present_set_list = null;
	
	/** スポットデータ */
	public SpotData spot_data = null;
	/** GPSデータ */
	public GpsInfomationData gps_info = null;
	
	/** コンテンツID */
	public String contents_id =	"";			/* コンテンツID */
	/** 更新日時 */
	public String update_date = "";			/* 更新日時 */
}
