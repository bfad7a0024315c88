/*
 * Draws tag images for nearby spots over the camera view in three horizontal bands by distance,
 * and maps taps and spot ids back to the drawn tags. setDencity and then setCameraViewAngle must
 * run first, because they supply the pixels per millimetre and the viewing distance that building
 * the display objects needs. setSpotDataList marks the spot list as changed. onDraw then rebuilds
 * DisplayInfomation objects from that list, selectDrawAirtag keeps up to 20 visible ones nearest
 * first, and drawAirTag places and stacks them per band. The near, middle and far lists keep the
 * last frame's selection, and getTaginfo and getTagPositin search those lists afterwards.
 */
package jp.co.jaltavik.bizar.walkar.ui.arwalk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.location.Location;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.DisplayInfomation;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.RangeSetting;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

/**
/** 空間タグViewクラス
*/
public class AirTagView extends BaseAirView{
	// logcatに出力する際のタグ
	private static final String TAG = "AirTagView";
	private static final float MILLIMETER_PER_INCH = 25.4f;				// ミリインチ
	/**
	 * Cap on tags kept per frame; selection runs nearest first, so when more qualify the farthest
	 * visible ones are dropped.
	 */
	private static final int MAX_TAG_COUNT = 20;						// ポイント最大表示数

	// 空間タグ描画距離
	private static int NEAR_DISTANCE = 1000;
	/**
	 * These band limits are static but not final: every AirTagView constructor overwrites them
	 * from RangeSetting, for all instances at once, so the literals here hold only until the first
	 * construction.
	 */
	private static int MIDDLE_DISTANCE = 1500;
	private static int FAR_DISTANCE = 2000;
	/**
	 * getTagScale returns 0 beyond FAR_DISTANCE, which is below FAR_TAG_SCALE and is how callers
	 * recognise a tag that must not be drawn.
	 */
	private static final float NEAR_TAG_SCALE = 1.0f;				// スポットアイコン基本サイズ
	private static final float MIDDLE_TAG_SCALE = 0.8f;
	private static final float FAR_TAG_SCALE = 0.6f;

	// 計算用変数
	private double sclean_distance = 0.0;
	/**
	 * Pixels per millimetre, set by setDencity; it stays 0 until then, and
	 * changeSpotDataToDispInfo refuses to build display objects while it is not positive.
	 */
	private float density = 0.0f;
	private int widthPixels = 0;
	private int heightPixels = 0;
	/**
	 * Canvas size from the latest onDraw; selectDrawAirtag and the tap lookups read these, so they
	 * are 0 before the first draw.
	 */
	private int canvasWidth = 0;
	private int canvasHeight = 0;
	/**
	 * Size of the tag background image; every scaled rectangle, hit area and draw offset is this
	 * size times the band scale, not the size of each generated tag.
	 */
	private int tagWidth = 0;
	private int tagHeight = 0;


	// スポットデータ描画リスト
	private ArrayList<DisplayInfomation> dispInfoList = null;
	/**
	 * Reused per frame: cleared and refilled in each onDraw in nearest-first order, and between
	 * frames they hold what was last drawn for tap and position lookups.
	 */
	private ArrayList<DisplayInfomation> nearDispInfoList = new ArrayList<DisplayInfomation>();
	private ArrayList<DisplayInfomation> middleDispInfoList = new ArrayList<DisplayInfomation>();
	private ArrayList<DisplayInfomation> farDispInfoList = new ArrayList<DisplayInfomation>();
	// 更新フラグ
	private boolean data_change = false;

	private Bitmap base_tag = null;

	private Bitmap point_mark_in_range = null;

	// 再描画フラグ
	private boolean invalidate_flag = false;



	/**
	/** コンストラクタ。
	 * @param context コンテナ要素
	 */
	public AirTagView(Context context) {
		super(context);
		this.context = context;
		data_change = false;
		// The limits are read only here, so later changes to the range settings take effect only
		// when a new view is built.
		NEAR_DISTANCE = RangeSetting.getDrawingAirTagNearDistance(context);
		MIDDLE_DISTANCE = RangeSetting.getDrawingAirTagMiddleDistance(context);
		FAR_DISTANCE = RangeSetting.getDrawingAirTagFarDistance(context);

		// タグ背景画像読み込み
		base_tag = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.img_airtag_bk);
		if (!base_tag.isMutable()) {
			base_tag = base_tag.copy(Bitmap.Config.ARGB_8888, true);
		}
		tagWidth = base_tag.getWidth();
		tagHeight = base_tag.getHeight();

		// ポイントゲット画像読み込み
		loadPointMark();
	}

	/**
	 * ポイントアイコン画像読み込み
	 */
	private void loadPointMark() {
		point_mark_in_range = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_point_get);
		if (!point_mark_in_range.isMutable()) {
			point_mark_in_range = point_mark_in_range.copy(Bitmap.Config.ARGB_8888, true);
		}
	}

	/**
	 * 視線距離計算用に画面情報を設定
	 *
	 * @param metrics 画面サイズ
	 */
	public void setDencity(DisplayMetrics metrics) {
		density = metrics.densityDpi / MILLIMETER_PER_INCH;
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		LogWrapper.d(TAG, "density:" + density);
		LogWrapper.d(TAG, "widthPixels:" + String.valueOf(metrics.widthPixels));
		LogWrapper.d(TAG, "heightPixels:" + String.valueOf(metrics.heightPixels));
	}

	/**
	 * 視線距離計算用の角度を設定
	 *
	 * @param horizontalViewAngle 角度
	 */
	public void setCameraViewAngle(float horizontalViewAngle) {
		LogWrapper.d(TAG, "setCameraViewAngle" + horizontalViewAngle);
		// Distance from eye to screen, in millimetres, at which the screen width spans the
		// camera's horizontal angle: the width in mm divided by 2·tan(angle/2). With 1080 px, 18.9
		// px/mm and 60°, that is 57.1 mm / 1.155 ≈ 49.5 mm. Call setDencity first, since
		// widthPixels and density are 0 until then.
		sclean_distance = widthPixels / (2 * density * Math.tan(Math.toRadians(horizontalViewAngle/2)));
		// 再描画
		invalidate();
		LogWrapper.d(TAG, "metrics.widthPixels:" + widthPixels);
		LogWrapper.d(TAG, "sclean_distance:" + sclean_distance);
	}

	/**
	/** 現在位置を変更
	 * @param location 現在位置
	 */
	@Override
	public void changeDeviceLocation(Location location) {
		super.changeDeviceLocation(location);
	}

	/**
	/** Spotデータを変更
	 * @param spotDataList スポットデータArray
	 */
	@Override
	public void setSpotDataList(ArrayList<SpotData> spotDataList) {
		// スポットリストを変更
		data_change = true;
		// The flag is set before the base stores the list and calls invalidate, so the draw that
		// follows rebuilds the display objects.
		super.setSpotDataList(spotDataList);
	}

	/**
	/** 再描画
	 * @param spotId スポットID
	 */
	public void invalidateAirtag(String spotId) {
		// spotId is not used: the flag makes the next onDraw reload the images of every tag, and
		// no redraw is requested here.
		invalidate_flag = true;
	}

	/**
	/** 地点タグ描画処理
	 * @param canvas 描画領域
	 */
	@Override
	public void onDraw(final Canvas canvas) {

		// 親クラス描画
		super.onDraw(canvas);

		// 各種データ取得状態確認
		if (device_location == null || spot_list == null || camera_coord == null) {
			if (device_location == null) {
				LogWrapper.d(TAG, "device_location is null.");
			}
			if (spot_list == null) {
				LogWrapper.d(TAG, "spot_list is null.");
			}
			if (camera_coord == null) {
				LogWrapper.d(TAG, "camera_coord is null.");
			}
			return;
		}

		// スポットデータが無い場合は処理しない
		if (spot_list.size() == 0) {
			LogWrapper.d(TAG, "spot_list is 0.");
			return;
		}

		// スポットデータの更新
		if (data_change) {
			// The flag is cleared only on success, so a rebuild that fails (no pose, viewing
			// distance or density yet) is retried on every later draw.
			if (changeSpotDataToDispInfo(device_location, spot_list)) {
				data_change = false;
			}
		}
		// 描画画像の再読み込み
		if (invalidate_flag && dispInfoList != null) {
			invalidate_flag = false;
			LogWrapper.i(TAG, "updateSpotData");
			invaliateAirtagImage();
		}

		// 視点描画空間の設定
		canvasWidth  = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		// The canvas fields were just refreshed so that selectDrawAirtag, which reads them for its
		// visibility test, sees this frame's size.
		int drawingCenterW = canvasWidth/2;
		// 距離毎にスポット選択・設定
		ArrayList<DisplayInfomation> dispInfoList =
				selectDrawAirtag(this.dispInfoList, device_location);
		// After bucketing, the far band is drawn first at a quarter of the height and the near
		// band last at three quarters, so nearer bands paint over farther ones.
		nearDispInfoList.clear();
		middleDispInfoList.clear();
		farDispInfoList.clear();
		for (DisplayInfomation dispInfo : dispInfoList) {
			// Bucketing keeps the nearest-first order. With limits 1000/1500/2000, a distance of
			// 800 goes near, 1200 goes middle and 1800 goes far.
			if (dispInfo.distance <= NEAR_DISTANCE) {
				nearDispInfoList.add(dispInfo);
			} else if (dispInfo.distance <= MIDDLE_DISTANCE) {
				middleDispInfoList.add(dispInfo);
			} else if (dispInfo.distance <= FAR_DISTANCE) {
				farDispInfoList.add(dispInfo);
			}
		}

		// 遠距離描画
		drawAirTag(canvas, farDispInfoList, drawingCenterW, (int)(canvasHeight*1.0f/4.0f));
		// 中距離描画
		drawAirTag(canvas, middleDispInfoList, drawingCenterW, (int)(canvasHeight*2.0f/4.0f));
		// 近距離描画
		drawAirTag(canvas, nearDispInfoList, drawingCenterW, (int)(canvasHeight*3.0f/4.0f));
	}

	// 表示対象の選択
	private ArrayList<DisplayInfomation> selectDrawAirtag(
			ArrayList<DisplayInfomation> dispInfoList,
			Location deviceLocation) {

		// 表示領域
		Rect displayRect = new Rect(0, 0, canvasWidth, canvasHeight);

		// 位置情報が取得できているスポットリスト
		ArrayList<DisplayInfomation> displayList = new ArrayList<DisplayInfomation>();

		// 視点画面中心の座標を指定
		int drawingCenterW = canvasWidth/2;
		// Visibility is tested around the canvas centre, before any band offset or overlap shift
		// is applied.
		int drawingCenterH = canvasHeight/2;

		ArrayList<DisplayInfomation> resultList =
				new ArrayList<DisplayInfomation>();

		// 表示座標が有るもののみにする
		for(DisplayInfomation dispInfo : dispInfoList) {
			// 表示座標計算
			boolean isCalcPoint = dispInfo.calcDisplayPoint(
					deviceLocation,	// デバイス現在位置
					camera_coord,	// カメラ座標系
					canvasWidth,	// Z=0平面のカメラ視界のピクセル数
					sclean_distance,// カメラからZ=0平面にいる想定のピクセル表示と現在値の比
					density);		// 画面解像度

			// Entries without a computed screen point, or at FAR_DISTANCE or beyond, are left out.
			if (isCalcPoint && dispInfo.distance < FAR_DISTANCE) {
				// スポットリストに追加
				displayList.add(dispInfo);
			}
		}

		// 距離の近い順にソート
		sortDisplayInfo(displayList, true);


		float currentTagX = 0.0f;				// 現在処理中タグの幅の半分
		float currentTagY = 0.0f;				// 現在処理中タグの高さの半分

		// The list is walked nearest first, so once MAX_TAG_COUNT entries are accepted, farther
		// ones are skipped.
		for (int i = 0; i < displayList.size(); i++) {
			DisplayInfomation dispinfo = displayList.get(i);
			// コニバス表示座標の取得
			float tag_render_scale = getTagScale(dispinfo.distance);
			if (tag_render_scale < FAR_TAG_SCALE) {
				// なにもしない
				continue;
			}
			if (dispinfo.point == null) {
			continue;
			}
			// Screen y grows downward, so point.y is subtracted: a point 100 above centre on a
			// 1920-high canvas lands at y 860.
			int drawX = drawingCenterW + dispinfo.point.x;
			int drawY = drawingCenterH - dispinfo.point.y;

			currentTagX = tagWidth * tag_render_scale / 2.0f;
			currentTagY = tagHeight * tag_render_scale / 2.0f;
			// A tag counts as visible if any one of its corners lies in the canvas. A tag larger
			// than the canvas, with all four corners outside, is therefore not kept.
			Rect currentRect = new Rect(
					Math.round(drawX - currentTagX),
					Math.round(drawY - currentTagY),
					Math.round(drawX + currentTagX),
					Math.round(drawY + currentTagY));

			// 表示領域内にあるかどうか判定。
			if (displayRect.contains(currentRect.left, currentRect.top) ||
				displayRect.contains(currentRect.left, currentRect.bottom) ||
				displayRect.contains(currentRect.right, currentRect.top) ||
				displayRect.contains(currentRect.right, currentRect.bottom)) {
				if (resultList.size() < MAX_TAG_COUNT) {
					resultList.add(dispinfo);
				}
			}
		}

		return resultList;
	}

	// 距離タグ表示
	private void drawAirTag(
			Canvas canvas,
			ArrayList<DisplayInfomation> dispInfoList,
			int drawingCenterW,
			int drawingCenterH) {

		if (canvas == null || dispInfoList == null) {
			return;
		}

		float currentTagX = 0.0f;				// 現在処理中タグの幅の半分
		float currentTagY = 0.0f;				// 現在処理中タグの高さの半分
		// imageList stays index-aligned with dispInfoList because skipped entries add null, so the
		// reverse drawing loop can use the same index.
		ArrayList<Bitmap> imageList = new ArrayList<Bitmap>();
		// 座標計算
		for (int i = 0; i < dispInfoList.size(); i++) {
			DisplayInfomation dispInfo = dispInfoList.get(i);
			Bitmap tag = null;
			// コニバス表示座標の取得
			if (dispInfo.point == null) {
				imageList.add(tag);
				continue;
			}
			int drawX = drawingCenterW + dispInfo.point.x;
			int drawY = drawingCenterH - dispInfo.point.y;

			// A failing createTag is logged and leaves a null image, so only that tag goes
			// undrawn.
			try {
				tag = dispInfo.createTag(context, point_mark_in_range);
			} catch(Exception e) {
				LogWrapper.e(TAG, e.toString());
				imageList.add(tag);
				continue;
			}

			// アイコンサイズの設定
			float tag_render_scale = getTagScale(dispInfo.distance);
			// Lists from selectDrawAirtag never reach this branch, because that method already
			// drops scales below FAR_TAG_SCALE.
			if (tag_render_scale < FAR_TAG_SCALE) {
				// なにもしない
				imageList.add(tag);

			} else {
				// アイコンスケール設定。
				Matrix matrix = new Matrix();
				matrix.postScale(tag_render_scale, tag_render_scale);
				// This yields a new bitmap resized by the band scale, for example 0.8 in the
				// middle band.
				Bitmap scaleImage = Bitmap.createBitmap(tag, 0, 0, tag.getWidth(), tag.getHeight(),
						matrix, true);

				imageList.add(scaleImage);

				// アイコン描画開始座標を設定
				currentTagX = tagWidth * tag_render_scale / 2.0f;
				currentTagY = tagHeight * tag_render_scale / 2.0f;
				// The rectangle is stored on the DisplayInfomation; getTagPositin returns it, and
				// later tags in this list test against it.
				dispInfo.setTagRect(new Rect(
						Math.round(drawX - currentTagX),
						Math.round(drawY - currentTagY),
						Math.round(drawX + currentTagX),
						Math.round(drawY + currentTagY)));


				// Each tag is compared with every nearer tag before it. If any of its corners
				// falls inside one, it is lifted so its bottom edge meets that tag's top edge.
				// Example: front point.y 100, front height 60 and own half height 30 give point.y
				// = 100 + 30 + 30 = 160.
				for (int j = 0; j < i; j++ ) {
					Rect frontRect = dispInfoList.get(j).getTagRect();
					if (frontRect != null) {
						Rect currentRect = dispInfo.getTagRect();
						// 他のアイコンの上にあるかどうか判定。
						if (frontRect.contains(currentRect.left, currentRect.top) ||
							frontRect.contains(currentRect.left, currentRect.bottom) ||
							frontRect.contains(currentRect.right, currentRect.top) ||
							frontRect.contains(currentRect.right, currentRect.bottom)) {
							float buffy = frontRect.height() / 2.0f;

							// This overwrites point.y itself, so the drawing loop below and later
							// tap hit tests use the shifted position.
							dispInfo.point.y = Math.round(dispInfoList.get(j).point.y + buffy + currentTagY);

							drawY = drawingCenterH - dispInfo.point.y;
							dispInfo.setTagRect(new Rect(
									Math.round(drawX - currentTagX),
									Math.round(drawY - currentTagY),
									Math.round(drawX + currentTagX),
									Math.round(drawY + currentTagY)));
						}
					}
				}
			}
		}

		// タグ画像を描画する。
		for (int i = dispInfoList.size() - 1; i > -1; i--) {
			// The loop runs from last to first, so the nearest tag (index 0) is painted last and
			// ends up on top.
			DisplayInfomation di = dispInfoList.get(i);
			if (di.point != null) {
				int drawX = drawingCenterW + di.point.x;
				int drawY = drawingCenterH - di.point.y;
				// アイコン描画開始座標を設定
				float tag_render_scale = getTagScale(di.distance);
				// The top-left corner is placed half a scaled base_tag away from (drawX, drawY).
				currentTagX = tagWidth * tag_render_scale / 2.0f;
				currentTagY = tagHeight * tag_render_scale / 2.0f;
				// アイコン描画
				Bitmap image = imageList.get(i);
				if (image != null) {
					canvas.drawBitmap(image, drawX - currentTagX, drawY - currentTagY, null);
				}
			}
		}

	}

	/**
	 * Maps a distance to its band scale. With limits 1000/1500/2000, a distance of 1200 gives 0.8
	 * and 2500 gives 0.
	 */
	private float getTagScale(float distance) {
		float ret = 0.0f;
		if (distance <= NEAR_DISTANCE) {
			ret = NEAR_TAG_SCALE;
		} else if (distance <= MIDDLE_DISTANCE) {
			ret = MIDDLE_TAG_SCALE;
		} else if (distance <= FAR_DISTANCE){
			ret = FAR_TAG_SCALE;
		}
		return ret;
	}

	/** タップした場所のAirTagを特定しSpotDataを返す
	 * @param tap_x タップ座標x
	 * @param tap_y タップ座標y
	 * @return 選択したスポット。該当なしの場合null
	 */
	public SpotData getTaginfo(float tap_x, float tap_y) {
		LogWrapper.d(TAG, "Tap pos: " + tap_x + " x " + tap_y);

		SpotData spotData = null;

		// Bands are searched near, middle, far, using the same vertical centres as drawing, so a
		// tap on overlapping bands resolves to the nearer band.
		if (nearDispInfoList != null && middleDispInfoList != null && farDispInfoList != null) {
			LogWrapper.d(TAG, "near");
			spotData = getTaginfo(
					nearDispInfoList, tap_x, tap_y,
					(int)(canvasWidth/2.0f),
					(int)(canvasHeight*3.0f/4.0f));

			// 表示要素無しの場合、距離を変えて対象検索
			if (spotData == null) {
				LogWrapper.d(TAG, "middle");
				spotData = getTaginfo(
						middleDispInfoList, tap_x, tap_y,
						(int)(canvasWidth/2.0f),
						(int)(canvasHeight*2.0f/4.0f));
				if (spotData == null) {
					LogWrapper.d(TAG, "far");
					spotData = getTaginfo(
							farDispInfoList, tap_x, tap_y,
							(int)(canvasWidth/2.0f),
							(int)(canvasHeight*1.0f/4.0f));
				}
			}
		}
		return spotData;
	}

	// タップ距離対象からSpotDataを取得
	private SpotData getTaginfo(
			ArrayList<DisplayInfomation> dispInfoList,
			float tap_x, float tap_y,
			int drawingCenterW,
			int drawingCenterH) {
		LogWrapper.d(TAG, "getTaginfo");

		SpotData result = null;
		float nearest = Float.MAX_VALUE, distance;

		if (device_location == null || dispInfoList == null) {
			LogWrapper.d(TAG, "getTaginfo no deta.");
			return null;
		}

		float currentTagX = 0.0f;				// 現在処理中タグの幅の半分
		float currentTagY = 0.0f;				// 現在処理中タグの高さの半分

		// 現在アクティブなDisplayInfomationを順に判定
		for (int i = 0; i < dispInfoList.size(); i++) {
			LogWrapper.d(TAG, "Target:" + i);
			DisplayInfomation dispInfo = dispInfoList.get(i);
			// コニバス表示座標の取得
			int drawX = drawingCenterW + dispInfo.point.x;
			int drawY = drawingCenterH - dispInfo.point.y;

			// 対象のDisplayInfomationのサイズに応じた可タップ範囲を設定
			distance = dispInfo.getDistance(device_location);
			float tag_render_scale = getTagScale(distance);
			currentTagX = tagWidth * tag_render_scale / 2.0f;
			currentTagY = tagHeight * tag_render_scale / 2.0f;

			Rect currentRect = new Rect(
					Math.round(drawX - currentTagX),
					Math.round(drawY - currentTagY),
					Math.round(drawX + currentTagX),
					Math.round(drawY + currentTagY));

			// タップ領域が含まれるかどうか。
			if (currentRect.contains(Math.round(tap_x), Math.round(tap_y))) {
				// 今までより近ければ採用
				if (nearest > dispInfo.distance) {
					LogWrapper.d(TAG, "Index: " + i);
					nearest = dispInfo.distance;
					result = dispInfo.getSpotData();
				}
			}
		}
		return result;
	}

	// スポットデータをタグ描画オブジェクトへ変換
	private boolean changeSpotDataToDispInfo(
			Location location, ArrayList<SpotData> spotDataList) {
		LogWrapper.d(TAG, "changeSpotDataToDispInfo");

		// The list is replaced before any check, so after a failed call it is empty rather than
		// null, and onDraw's selection then loops over nothing.
		dispInfoList = new ArrayList<DisplayInfomation>();

		if (location == null || spotDataList == null) {
			LogWrapper.d(TAG, "data is null.");
			return false;
		}

		// These come from changeCameraCoordinates, setCameraViewAngle and setDencity; until all
		// three have run, no display objects are built.
		if (camera_coord == null || sclean_distance <= 0.0f || density <= 0.0f) {
			LogWrapper.d(TAG, "sensor is null.");
			LogWrapper.d(TAG, "sclean_distance:" + sclean_distance);
			LogWrapper.d(TAG, "density:" + density);
			return false;
		}

		if (spotDataList.size() == 0) {
			LogWrapper.d(TAG, "spot is 0.");
			return false;
		}

		for (SpotData spotData : spotDataList) {
			LogWrapper.d(TAG, "changeSpotDataToDispInfo:" + spotData.spot_id);
			DisplayInfomation displayInfo = new DisplayInfomation(context, spotData);
			dispInfoList.add(displayInfo);
		}
		return true;
	}

	// タグ画像の再読み込み
	private boolean invaliateAirtagImage() {
		LogWrapper.d(TAG, "replaseSpotDataToDispInfo");

		if (spot_list == null) {
			LogWrapper.d(TAG, "spot_list is null.");
			return false;
		}

		// 画像の再読み込み
		if (dispInfoList != null) {
			// Each DisplayInfomation reloads its own tag images.
			for (DisplayInfomation dispInfo : dispInfoList) {
				dispInfo.invaliateAirtagImage();
			}
		}
		return true;
	}

	// 距離順にソート
	private void sortDisplayInfo(
			ArrayList<DisplayInfomation> dispInfoList,
			final boolean ascendingOrder){
		Collections.sort(dispInfoList, new Comparator<DisplayInfomation>() {
			@Override
			public int compare(DisplayInfomation di1, DisplayInfomation di2) {
				// 昇順か降順か
				int flag = (ascendingOrder) ? 1 : -1;
				if (di2.distance > di1.distance) {
					return 1 * flag * -1;
				} else if(di2.distance == di1.distance){
					return 0;
				} else{
					return (1 * flag);
				}
			}
		});
	}


	/** タグ枠を取得
	 * @param spotId スポットID
	 * @return タグ枠
	 */
	public Rect getTagPositin(String spotId) {
		LogWrapper.d(TAG, "getTagPositin");

		Rect result = null;

		// Returns the rectangle drawAirTag stored for the first matching spot, searching near,
		// then middle, then far; it is null when the spot is in none of the last frame's bands.
		result = getTagPosition(nearDispInfoList, spotId);
		// 表示要素無しの場合、距離を変えて対象検索
		if (result == null) {
			LogWrapper.d(TAG, "middle");
			result = getTagPosition(middleDispInfoList, spotId);
			if (result == null) {
				LogWrapper.d(TAG, "far");
				result = getTagPosition(farDispInfoList, spotId);
			}
		}

		return result;
	}

	// タグ枠を取得
	private Rect getTagPosition(ArrayList<DisplayInfomation> dispInfoList, String spotId) {
		// リストが存在しない場合
		if (dispInfoList == null) {
			LogWrapper.d(TAG, "null list.");
			return null;
		}

		for(DisplayInfomation dispInfo : dispInfoList) {
			// スポットIDを比較
			if (dispInfo.getSpotData().spot_id.equals(spotId)) {
				return dispInfo.getTagRect();
			}
		}
		LogWrapper.d(TAG, "not found.");
		return null;
	}

	/** スポットのポイント取得済み状態をセット
	 * @param spotId スポットID
	 */
	public void setPointTaken(String spotId) {
		// 存在しない場合
		if (dispInfoList == null) {
			LogWrapper.d(TAG, "null list.");
			return;
		}

		// Every entry with the id is marked, not just the first one, and the whole list is scanned
		// rather than only the drawn bands.
		for(DisplayInfomation dispInfo : dispInfoList) {
			// スポットIDを比較
			if (dispInfo.getSpotData().spot_id.equals(spotId)) {
				dispInfo.setPointTakenState();
			}
		}
	}

}
