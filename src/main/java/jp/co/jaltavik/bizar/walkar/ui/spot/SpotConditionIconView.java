/*
 * Shows the on or off state of four spot feature icons: point, stamp, time machine and AR content.
 * setSpotIcon takes three of the states from the spot's flag fields and the stamp state from the
 * separate entry argument. Each setter switches the image between its on and off drawable, and
 * switches the label text too where a label exists. A view missing from the table is skipped.
 */
package jp.co.jaltavik.bizar.walkar.ui.spot;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.spot.SpotData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;

public class SpotConditionIconView {

	/**
	 * Every setter looks up its views in this table.
	 */
	private TableLayout tableLayout = null;


	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param tableLayout TableLayoutのコンポーネント
	 */
	public SpotConditionIconView(Context context, TableLayout tableLayout) {
		this.tableLayout = tableLayout;
	}

	/**
	 * スポットに対するアイコンを設定する
	 * @param spot Spotデータ
	 * @param entry 入店状態
	 */
	public void setSpotIcon(final SpotData spot, final boolean entry) {

		// ポイントアイコン設定
		setEnablePoint(spot.flag_point == 1);

		// スタンプアイコン設定
		setEnableStamp(entry);

		// タイムマシンアイコン設定
		setEnableTimemachine(spot.flag_timemachine == 1);

		// ARコンテンツ アイコン設定
		setEnableArContents(spot.flag_arcontent == 1);

	}

	/**
	 * ポイントアイコン設定
	 * @param enable
	 */
	private void setEnablePoint(boolean enable) {
		// enable is true only when flag_point equals exactly 1; any other value shows the off
		// image and off text.
		View view = tableLayout.findViewById(R.id.point_icon_iamge);
		if (view != null) {

			ImageView iv = (ImageView)view;
			if (enable) {
				iv.setImageResource(R.drawable.ic_spot_icon_point_on);
			} else {
				iv.setImageResource(R.drawable.ic_spot_icon_point_off);
			}

			// The label is looked up only when the image was found, so a table with the label but
			// no image leaves the label unchanged.
			view = tableLayout.findViewById(R.id.pointIconText);
			if (view != null) {
				TextView tv = (TextView)view;
				if (enable) {
					tv.setText(R.string.spot_condition_point_text);
				} else {
					tv.setText(R.string.spot_condition_point_text_off);
				}
			}

		}
	}

	/**
	 * スタンプアイコン設定
	 * @param enable
	 */
	private void setEnableStamp(boolean enable) {
		// Unlike the other three icons, the stamp state comes from the entry argument, not from
		// the spot data.
		View view = tableLayout.findViewById(R.id.stamp_icon_image);
		if (view != null) {

			ImageView iv = (ImageView)view;
			if (enable) {
				iv.setImageResource(R.drawable.ic_spot_icon_stamp_on);
			} else {
				iv.setImageResource(R.drawable.ic_spot_icon_stamp_off);
			}

			view = tableLayout.findViewById(R.id.stampIconText);
			if (view != null) {
				TextView tv = (TextView)view;
				if (enable) {
					tv.setText(R.string.spot_condition_stamp_text);
				} else {
					tv.setText(R.string.spot_condition_stamp_text_off);
				}
			}
		}

	}

	/**
	 * タイムマシンアイコン設定
	 * @param enable
	 */
	private void setEnableTimemachine(boolean enable) {
		// This icon has only an image; no label text is switched for it.
		View view = tableLayout.findViewById(R.id.timemachine_icon_image);
		if (view != null) {

			ImageView iv = (ImageView)view;
			if (enable) {
				iv.setImageResource(R.drawable.ic_spot_icon_timemachine_on);
			} else {
				iv.setImageResource(R.drawable.ic_spot_icon_timemachine_off);
			}

		}
	}

	/**
	 * ARアイコン設定
	 * @param enable
	 */
	private void setEnableArContents(boolean enable) {
		// Follows the point icon's pattern: the image first, then the arcontentsIconText label
		// only if the image exists.
		View view = tableLayout.findViewById(R.id.arcontents_icon_image);
		if (view != null) {

			ImageView iv = (ImageView)view;
			if (enable) {
				iv.setImageResource(R.drawable.ic_spot_icon_ar_on);
			} else {
				iv.setImageResource(R.drawable.ic_spot_icon_ar_off);
			}

			view = tableLayout.findViewById(R.id.arcontentsIconText);
			if (view != null) {
				TextView tv = (TextView)view;
				if (enable) {
					tv.setText(R.string.spot_condition_ar_text);
				} else {
					tv.setText(R.string.spot_condition_ar_text_off);
				}
			}

		}
	}

}
