/*
 * Holds the image and placement for the Pic1 part of one content: an image file name, a scale, and
 * per-axis offset and rotation. Numbers start at 0 except movie_hv, which starts at -1, and
 * strings start empty.
 */
package jp.co.jaltavik.bizar.walkar.datasource.tabledata.arcontents;

/**
 * 撮影データ
 */
public class Pic1 {
	public String contents_id; //コンテンツID
	public String image_url; //画像ファイル名
	public int movie_hv; //画像縦横比
	public float scale; //サイズ
	public float offset_x; //X座標
	public float offset_y; //Y座標
	public float offset_z; //Z座標
	public float rotate_x; //X回転
	public float rotate_y; //Y回転
	public float rotate_z; //Z回転
	public String update_date; //更新ポイント
	
	public Pic1(){
		this.contents_id = "";
		this.image_url = "";
		this.movie_hv = -1;
		this.scale = 0;
		this.offset_x = 0;
		this.offset_y = 0;
		this.offset_z = 0;
		this.rotate_x = 0;
		this.rotate_y = 0;
		this.rotate_z = 0;
		this.update_date = "";
	}
}
