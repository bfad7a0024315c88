/*
 * Holds one spot's data and its place relative to the device, projects the spot onto the camera
 * screen and renders its AR tag bitmap. calcDisplayPoint or calcDisplayPoint2 fills the public
 * point and distance fields from the device location and the camera's azimuth, pitch and roll;
 * createTag then draws title, distance and point mark onto a copy of a cached base image. The base
 * image is the spot's own tag image or, when that is empty, either a background with a scaled
 * thumbnail or a no-image drawable. createTag and its helpers depend on the paints and point state
 * that only the AR constructor sets up.
 */
package jp.co.jaltavik.bizar.walkar.ui.arwalk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.PointDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.PointData;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.geo.CameraCoordinates;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;
import jp.co.jaltavik.bizar.walkar.utility.UtilFile;

/**
 * ARに表示する情報クラス
 *
 */
public class DisplayInfomation {
	
	/** ログ用TAG */
	private static final String TAG = "DisplayInfomation";
	
	/** 文字表示]エリアの幅 */
    private static final int TEXT_AREA_WIDTH = 150;
    /** 文字表示エリアの行数 */
    private static final int TEXT_ROW_COUNT = 3;
    /** 文字表示エリアの文字のサイズ */
    private static final int TEXT_SIZE = 20;
	
    /** ポイントマークの無視状態 */
    private static final int POINT_NONE = 0;
    /** ポイントマークの未獲得状態 */
    private static final int POINT_UNTAKEN = 1;
    /** ポイントマークの獲得済み状態 */
    private static final int POINT_TAKEN = 2;
    
    /** サムネイル画像の表示サイズ横幅 */
    private static final int THUMBNAIL_SIZE_X = 100;
    /** サムネイル画像の表示サイズ縦幅 */
    private static final int THUMBNAIL_SIZE_Y = 100;
    
    /** サムネイル画像のタグ内表示位置オフセットX */
    private static final int THUMBNAIL_OFFSET_X = 12;
    /** サムネイル画像のタグ内表示位置オフセットY */
    private static final int THUMBNAIL_OFFSET_Y = 12;
    
    /** 文字のタグ内表示位置オフセットX */
    private static final int TEXT_OFFSET_X = 120;
    
    /** ポイントマークのタグ内表示位置オフセットX */
    private static final int POINTMARK_OFFSET_X = 0;
    /** ポイントマークのタグ内表示位置オフセットY */
    private static final int POINTMARK_OFFSET_Y = 0;
    
	//コンテキスト
	private Context context = null;
	//スポットデータ
	private SpotData spot_data = null;
	//スポットの位置情報
	public Location spot_location = null;
	//目的地フラグ
	public boolean isDestination = false;
	//表示座標
	public Point point = null;
	//距離
	public float distance = Float.MAX_VALUE;
	
	//サムネイル画像
	private Bitmap thumbnail = null;
	/**
	 * Set from outside through setTagRect; until then it is an empty rectangle.
	 */
	private Rect tag_rect = new Rect();
	
	//文字列の色
	public int text_color = Color.BLACK;
	//距離の色
	public int dist_text_color = Color.BLACK;
	
	/**
	 * When true, the last text row shows the distance instead of more title text.
	 */
	private boolean WRITE_DISTANCE = true;
	
	//ポイントの状態
	private int point_state = POINT_NONE;
	
	/** 文字描画用のペイント */
	private Paint title_paint = null;
	
	/** 距離文字描画用のペイント */
	private Paint dist_paint = null;

	/** 再描画フラグ */
	private boolean invalidate = false;
	
	/**
	 * コンストラクタ　非AR用
	 * @param spotData スポットデータ
	 */
	public DisplayInfomation(SpotData spotData)
	{

		spot_data = spotData;
		if (spotData != null) {
			// Only the non-AR constructor's location is built here; paints and point state stay
			// unset, so createTag cannot be used with this instance.
			spot_location = new Location("SpotLocation");
			spot_location.setAltitude(0);
			spot_location.setLatitude(spot_data.gps_info.latitude);
			spot_location.setLongitude(spot_data.gps_info.longitude);
		}
	}
	
	/**
	 * コンストラクタ　AR用　（サムネイル画像や表示文字列などの描画準備も行う）
	 * @param context コンテキスト
	 * @param spotData スポットデータ
	 */
	public DisplayInfomation(Context context, SpotData spotData)
	{
		this.context = context;
		spot_data = spotData;
		if (spot_data != null) {
			spot_location = new Location("SpotLocation");
			spot_location.setAltitude(0);
			spot_location.setLatitude(spot_data.gps_info.latitude);
			spot_location.setLongitude(spot_data.gps_info.longitude);
			// The point state is computed once here; after that only setPointTakenState changes
			// it.
			point_state = getPointState();
		}
		// Both paints take their colors now, so later changes to the public text_color or
		// dist_text_color fields do not reach text already set up.
		dist_text_color = context.getResources().getColor(R.color.AirtagDistanceTextColor);
		title_paint = new Paint();
		title_paint.setTextSize(TEXT_SIZE);
		title_paint.setColor(text_color);
		
		dist_paint = new Paint();
		dist_paint.setTextSize(TEXT_SIZE);
		dist_paint.setColor(dist_text_color);	
	}
	
	/**
	 * スポットのポイント状態を取得する
	 */
	private int getPointState() {
		int ret = POINT_NONE;
		// A spot with a zero flag_point or no point data shows no mark.
		if ((spot_data.flag_point != 0) && (spot_data.point != null)) {
        	// Only once-only points are checked against stored earnings; any other term type is
        	// always treated as not yet taken.
        	if (spot_data.point.term == PointData.TERM_TYPE_ONCE) {
        		//1回のみ取得ポイントの場合
        		//既に獲得済みか確認
        		EnvironmentDataHelper environment = new EnvironmentDataHelper();
        		String orgId = environment.getActiveOrganizationId();
                
                PointDataHelper helper = new PointDataHelper();
                if (helper.gotPoint(orgId, spot_data.spot_id, spot_data.point.point_id)) {
                	ret =  POINT_TAKEN;
                	return ret;
                }
        	}
        	ret = POINT_UNTAKEN;
		}		
		return ret;
	}
	
	/** スポットデータ取得 */
	public SpotData getSpotData() {
		return spot_data;
	}

	/** 状態変更された場合のタグ画像の再描画要求 */
	public void invaliateAirtagImage()
	{
		// Makes the next createTag reload the base image even though a cached one exists.
		invalidate = true;
	}
	
	/**
	 * ターゲットとして設定
	 */
	public void setDestination()
	{
		isDestination = true;
	}
	
	/**
	 * ターゲットから解除
	 */
	public void clearDestination()
	{
		isDestination = false;
	}
	
	/**
	 * ポイント表示状態を「獲得済み」状態に変更
	 */
	public void setPointTakenState() {
		point_state = POINT_TAKEN;
	}
		
	/**
	 * タグ矩形情報の設定
	 * @param rect タグ矩形
	 */
	public void setTagRect(Rect rect)
	{
		// The given Rect is stored as is, so later changes by the caller show through getTagRect.
		tag_rect = rect;
	}
	
	/**
	 * タグ矩形情報の取得
	 * @return タグ矩形
	 */
	public Rect getTagRect()
	{
		return tag_rect;
	}
	
	/**
	 * 端末との距離を計算して返却
	 * @param deviceLocation デバイスのGPS位置情報
	 * @return 距離
	 */
	public float getDistance(Location deviceLocation)
	{
		// Location.distanceTo returns metres, which the range checks and distance text rely on.
		return deviceLocation.distanceTo(spot_location);
	}
	
	/**
	 * 始点から終点の方位角を計算して返却
	 * @param deviceLocation 端末GPS位置情報
	 * @return 方位角
	 */
	public double getAzimuth(Location deviceLocation) {
			
		// bearingTo gives degrees east of true north; the value is turned into radians for the
		// trigonometry in the projection methods.
		return Math.toRadians(deviceLocation.bearingTo(spot_location));
	}
	
	/**
	 * 始点から終点の方位角を計算して返却
	 * @param deviceLocation デバイスのGPS位置情報
	 * @param camera_azimuth 	地面に平行な方向を0 として北を基準とした方位角を返す0 ＜= azimuth ＜= 360
	 * @return 方位角
	 */
	public double getAzimuth(Location deviceLocation, float camera_azimuth) {
		
		double targetAZ = getAzimuth(deviceLocation);
		
		// The result is the spot's angle relative to the camera heading, passed on to sin, cos and
		// tan, which work in radians.
		return targetAZ - camera_azimuth;
	}

	/**
	 * スクリーン上のポイントを計算
	 * @param deviceLocation デバイスのGPS位置情報
	 * @param cameraCoordinates デバイスの現在座標情報
	 * @param scleanWidth スクリーンの幅
	 * @param scleanDistance スクリーンの距離
	 * @param scale ディスプレーの倍率
	 * @return true 計算できた
	 */
	public boolean calcDisplayPoint( Location deviceLocation, CameraCoordinates cameraCoordinates, 
			int scleanWidth, double scleanDistance, float scale ) {
		
		boolean ret = false;
		// Reset first so a spot with no location or one behind the camera leaves point null and
		// distance at Float.MAX_VALUE.
		point = null;
		distance = Float.MAX_VALUE;
		
		if( spot_location == null ) {
			thumbnail = null;
		} else {
			distance = getDistance( deviceLocation );
			
			// タグ座標の計算===================================
			double theta = getAzimuth( deviceLocation, cameraCoordinates.azimuth );
			
			// A negative cosine means the relative angle is over 90 degrees either side, so the
			// spot is behind the viewer; clearing the thumbnail makes the next createTag reload
			// it.
			if( Math.cos( theta ) < 0 ) {
				//スクリーンの後式の可能性があるものは無視
				thumbnail = null;
			} else {
				//スクリーンの方位角から、スクリーン上の水平座標を計算
				double xd = distance * Math.sin(theta);
				//スクリーン距離から、スクリーン最大距離およびスクリーン最大水平距離を計算
				double wd = 0.0;
				if (scleanDistance != 0)
				{
					// wd is the screen width scaled by forward distance over screen distance, so x
					// below simplifies to scleanDistance times tan(theta): with theta 0.3 rad and
					// distance 500, x is about 155. At zero distance wd stays 0 and x stays 0.
					wd = (scleanWidth * (distance * Math.cos(theta))) / scleanDistance;
				}
				double x = 0.0;
				if(wd != 0){
					x = (scleanWidth * xd) / wd;
				}
				//スクリーンの垂直方向追い方向
				double y = -(Math.tan(-cameraCoordinates.pitch) * scleanDistance);
				//スクリーン上の座標を取得
				//回転処理
				double xr = x * Math.cos(-cameraCoordinates.roll)
						+ y * Math.sin(-cameraCoordinates.roll);
				// Rotates the point by the negative roll so the tag stays level with the ground
				// when the device tilts sideways.
				double yr = x * -Math.sin(-cameraCoordinates.roll)
						+ y * Math.cos(-cameraCoordinates.roll);

				point = new Point();
				// Scaled to display pixels and truncated toward zero by the int cast.
				point.x = (int)(xr * scale);
				point.y = (int)(yr * scale);
				
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Airtagを透視図的に表示する際の座標計算
	 * @param deviceLocation デバイスのGPS位置情報
	 * @param cameraCoordinates デバイスの現在座標情報
	 * @param scleanDistance スクリーンの距離
	 * @param scale ディスプレーの倍率
	 */
	public void calcDisplayPoint2( Location deviceLocation, CameraCoordinates cameraCoordinates,
			double scleanDistance,float scale ) {
		
		point = null;
		
		if( spot_location == null ) {
			thumbnail = null;
		} else {
			distance = getDistance( deviceLocation );			
			// タグ座標の計算===================================
			double theta = getAzimuth( deviceLocation, cameraCoordinates.azimuth );
			LogWrapper.d(TAG, "theta:" + Math.toDegrees(theta));
			
			if( Math.cos( theta ) < 0 ) {
				//スクリーンの後式の可能性があるものは無視
				distance = Float.MAX_VALUE;
				thumbnail = null;
			}else{
				//スクリーンの方位角から、スクリーン上の水平座標を計算
				double x = scleanDistance * Math.tan( theta );
				
				//スクリーンの垂直方向追い方向
				double y = -(Math.tan( -cameraCoordinates.pitch ) * scleanDistance);
				
				//スクリーン上の座標を取得
				//回転処理
				double xr = x * Math.cos( -cameraCoordinates.roll )
						+ y * Math.sin( -cameraCoordinates.roll );
				double yr = x * -Math.sin( -cameraCoordinates.roll )
						+ y * Math.cos( -cameraCoordinates.roll );
				
				point = new Point();
				point.x = (int)(xr * scale);
				point.y = (int)(yr * scale);
			
			}
		}
	}
	
	/***
	 * Airtag用の画像を作成する
	 * @param context コンテキスト
	 * @param point_mark ポイントマーク画像
	 * @return Airtag用の画像
	 */
	public Bitmap createTag(
			Context context,
			Bitmap point_mark ) throws Exception {
		
		boolean should_load_image = shouldLoadThumbnail();
		
		// The base image is rebuilt only when none is cached, the cached one was recycled, or a
		// redraw was requested.
		if(should_load_image || invalidate)
		{
			//スポットのタグ画像を作成
			thumbnail = loadAirtagImage(context);
		}
		
		invalidate = false;
		
		//Airtag画像の作成
		Bitmap tag = thumbnail.copy(thumbnail.getConfig(), true);
		Canvas canvas = new Canvas(tag);
        
        //文字列の描画
        writeText(canvas, spot_data.title, Util.getDistanceText(context, (int)distance));
        
        //ポイントマークの描画
        drawPointMark(canvas, point_mark);

    	return tag;
	}
	
	/**
	 * Airtag画像をロードすべきかを判定（ロード済みのサムネイルが存在するか）
	 * @return 未ロード => 要 : true　/　ロード済み => 不要 : false
	 */
	private boolean shouldLoadThumbnail()
	{
		// Reload is needed when there is no cached bitmap or it has been recycled.
		boolean ret = true;
		
		if(thumbnail != null)
		{
			if(thumbnail.isRecycled())
			{
				ret = true;
			}
			else
			{
				ret = false;
			}
		}
		else
		{
			ret = true;
		}
		
		
		return ret;
	}
	
	/**
	 * AIRタグ画像をロード
	 * 画像未設定の場合は、サムネイル画像から作成
	 * @param context コンテキスト
	 * @return Airtag画像
	 */
	private Bitmap loadAirtagImage(Context context) throws Exception
	{
		Bitmap tag_img = null;
		//Airtag画像を取得
		if(spot_data.airtag_image.equals(""))
		{
			if (spot_data.image.contains("http://"))
			{
		    	//サムネイルの指定がない場合
		    	//ダウンロードの終わっていないスポットでも、サムネイル画像は有効にしたい
		    	tag_img = UtilFile.getResourcesToBmp(context, R.drawable.img_airtag_noimage);
			}
			else
			{
				//画像未指定の場合は背景を描画
				tag_img = UtilFile.getResourcesToBmp(context, R.drawable.img_airtag_bk);
				//キャンバスで描画できるようBitmapをmutableで再生成
				if(!tag_img.isMutable())
				{
					// Canvas needs a mutable bitmap, so an immutable resource bitmap is copied
					// first.
					tag_img = tag_img.copy(tag_img.getConfig(), true);
				}
				Canvas canvas = new Canvas(tag_img);
				//サムネイルの描画
				drawThumbnail(canvas, loadThumbnail(context));
			}
		}
		else
		{
			//サムネイル、EFF、JPGファイル -> AAC_FILE_TYPE_IMAGE -> 1
			tag_img = UtilFile.getFileBitmap(spot_data.airtag_image, 1, context);	
			if(!tag_img.isMutable())
			{
				// The tag image is drawn on later through createTag's copy, so it is made mutable
				// here as well.
				tag_img = tag_img.copy(Config.ARGB_8888, true);
			}
		}
		
		return tag_img;
	}
	
	/**
	 * サムネイルを読み込み縮小
	 * @param context コンテキスト
	 * @return サムネイル
	 */
	private Bitmap loadThumbnail(Context context) throws Exception
	{
		//サムネイル、EFF、JPGファイル -> AAC_FILE_TYPE_IMAGE -> 1
		Bitmap bmp = UtilFile.getFileBitmap(spot_data.image, 1, context);
		
		
		if(!bmp.isMutable())
		{
			bmp = bmp.copy(Config.ARGB_8888, true);
		}
		
		// サムネイル生成用のフォーマットを指定
		Matrix matrix = new Matrix();
		// 縮小率を計算
		float scale = Math.min((float) THUMBNAIL_SIZE_X / bmp.getWidth(), 
				(float) THUMBNAIL_SIZE_Y / bmp.getHeight());
		// 適切な縮小率でフォーマットを調整
		matrix.postScale(scale, scale);
		// フォーマットを指定してサムネイル画像を作成
		Bitmap thumbnail = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		
		return thumbnail;
	}
	
	/**
	 * サムネイルを描画
	 * @param canvas キャンバス
	 * @param thumbnail サムネイル
	 */
	private void drawThumbnail(Canvas canvas, Bitmap thumbnail)
	{
		// Centers the thumbnail in the 100x100 box: a 100x50 thumbnail gets a y offset of 25 and
		// is drawn at (12, 37).
		int iamge_offset_x = (THUMBNAIL_SIZE_X - thumbnail.getWidth()) / 2;
		int image_offset_y = (THUMBNAIL_SIZE_Y - thumbnail.getHeight()) / 2;
		canvas.drawBitmap(thumbnail, THUMBNAIL_OFFSET_X +  iamge_offset_x, THUMBNAIL_OFFSET_Y + image_offset_y, null);
	}
	
	/**
	 * 文字列の表示
	 * @param canvas 描画をするキャンバス
	 * @param title スポットのタイトル
	 * @param distance 距離文字列
	 */
	@SuppressLint("NewApi")
	private void writeText(Canvas canvas, String title, String distance) {
		
		int currentIndex = 0;
		int targetText = 0;
		// Baselines start at 20 and, after the 12-pixel offset, fall at 32, 52 and 72 for the
		// three rows.
		int linePointY = TEXT_SIZE;
		
		int rowCount;
		
		for (rowCount = 0; rowCount < TEXT_ROW_COUNT; rowCount++) {

			if (rowCount == (TEXT_ROW_COUNT - 1) && WRITE_DISTANCE) {
				canvas.drawText(distance, TEXT_OFFSET_X, linePointY + THUMBNAIL_OFFSET_Y, dist_paint);
			} else {
				
				// Once the whole title has been drawn, breakText returns 0 and the row is left
				// blank.
				String mesureString = title.substring(currentIndex);
				// breakText counts how many characters fit in 150 pixels at the 20-pixel text
				// size.
				int lineBreakPoint = title_paint.breakText(mesureString, true,
						TEXT_AREA_WIDTH, null);
				if (lineBreakPoint != 0) {

					targetText = currentIndex + lineBreakPoint;

					String line = title.substring(currentIndex, targetText);
					int index = line.indexOf("\n");

					if (index == -1) {
						currentIndex += lineBreakPoint;
					} else {
						//改行の手前までを表示し、改行の次から次の行とする
						line = line.substring(0, index);
						// The +1 skips the newline itself so the next row starts after it.
						currentIndex += index + 1;
					}

					// On the second-to-last title row, if text remains and the row was not cut at
					// a newline, the last character is replaced by "...": "Ueno Park Mus" with
					// more text after becomes "Ueno Park Mu...".
					if (rowCount == (TEXT_ROW_COUNT - 2) && index == -1
							&& title.length() > currentIndex) {
						line = line.substring(0, line.length() - 1);
						line += "...";
					}

					canvas.drawText(line, TEXT_OFFSET_X, linePointY + THUMBNAIL_OFFSET_Y,
							title_paint);
				}
			}
			//次の行用にY座標の値を更新
			linePointY += TEXT_SIZE;
		}
	}
	
	/**
	 * ポイントマークの描画
	 * @param canvas キャンバス
	 * @param point_mark ポイントマーク画像
	 */
	private void drawPointMark(Canvas canvas, Bitmap point_mark) {
		//ポイント状態（要素有り、未獲得）の場合、ポイントマークを表示
		if (point_state == POINT_UNTAKEN) {
			// distance comes from the last projection, so a spot not projected has Float.MAX_VALUE
			// and shows the mark only when range is 0; with a range of 50, a spot 30 m away shows
			// it.
			if ((distance < spot_data.point.gps_info.range) ||
					(spot_data.point.gps_info.range == 0)) {
				//多角形ポイント、半径ポイントともに、スポットまたは範囲情報を持つ
				//ため、スポットの位置に対してどちらの表示も可能である
				//距離0の場合は、距離下限なしと判定
				canvas.drawBitmap(point_mark, POINTMARK_OFFSET_X, POINTMARK_OFFSET_Y, null);
			}
		}
	}
}
