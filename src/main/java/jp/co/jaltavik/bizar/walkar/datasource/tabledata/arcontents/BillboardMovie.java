/*
 * Holds the playback settings of one billboard movie: frame size and count, frame rate, an
 * optional sound URL, a placement transform of scale with per-axis offset and rotation, and a loop
 * flag. The constructor zeroes every number except movie_hv, which starts at -1, and sets the
 * strings to empty.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents;

/**
 * 看板ムービーデータ
 */
public class BillboardMovie {
	public String contents_id; //コンテンツID 
	public int movie_hv; //画像縦横比
	public int width; //幅
	public int height; //高さ
	public int image_count; //画像枚数
	public int fps; //フレーム値
	public int max_frame;//最大フレーム数
	public String sound_url; //サウンドURL
	public float scale; //サイズ
	public float offset_x; //X座標
	public float offset_y; //Y座標
	public float offset_z; //Z座標
	public float rotate_x; //X回転
	public float rotate_y; //Y回転
	public float rotate_z; //Z回転
	public int loop_flag; //繰り返しフラグ
	public String update_date; //更新ポイント
	
	public BillboardMovie(){
		this.contents_id = "";
		this.movie_hv = -1;
		this.width = 0;
		this.height = 0;
		this.image_count = 0;
		this.fps = 0;
		this.max_frame = 0;
		this.sound_url = "";
		this.scale = 0;
		this.offset_x = 0;
		this.offset_y = 0;
		this.offset_z = 0;
		this.rotate_x = 0;
		this.rotate_y = 0;
		this.rotate_z = 0;
		this.loop_flag = 0;
		this.update_date = "";
	}
}
