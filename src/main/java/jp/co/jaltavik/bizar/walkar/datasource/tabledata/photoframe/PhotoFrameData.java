/*
 * Holds one photo frame owned by an organization: its type, display order, image and thumbnail
 * names, two text lines, and open, close, update and acquisition dates kept as strings.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.photoframe;

/**
 * フォトフレームデータ
 */
public class PhotoFrameData {
	/** プリセットフレーム */
	public static final int PHOTOFRAME_PRESET = 0;
	
	public String org_id; 		 //団体ID
	public String frame_id; 	 //フレームID
	/**
	 * Starts at 0, which equals PHOTOFRAME_PRESET, so a new frame counts as a preset frame until
	 * changed.
	 */
	public int type; 			 //フォトフレームタイプ
	public int order; 	 		 //順番
	public String image_name; 	 //フォトフレームイメージ
	public String thumb_name; 	 //フォトフレームのサムネイル画像
	public String title; 		 //フレームテキスト1
	public String note; 		 //フレームテキスト2
	public int image_hv; 		 //画像縦横比
	public String open_date; 	 //公開日
	public String close_date; 	 //公開終了日
	public String update_date; 	 //更新日
	public String get_date; 	 //取得日
	
	public PhotoFrameData(){
		org_id 		= "";
		frame_id 	= "";
		type 		= 0;
		order 		= 0;
		image_name 	= "";
		thumb_name 	= "";
		title 		= "";
		note 		= "";
		image_hv 	= 0;
		open_date 	= "";
		close_date 	= "";
		update_date = "";
		get_date 	= "";
	}
		
	
}
