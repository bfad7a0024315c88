/*
 * Shows the user's current point balance and a table of point history for the active organization.
 * onCreate installs the custom title, reads the organization ID and current points from
 * EnvironmentDataHelper, and fills the balance header. It then loads that organization's
 * PointDetailData list and adds one inflated row per entry. Each row shows a reformatted date, the
 * description, a signed and coloured change with the unit suffix, and the running subtotal.
 * point_suffix must be loaded before the rows are built, because both row helpers append it.
 */
package jp.co.jaltavik.bizar.walkar.ui.point;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.access.EnvironmentDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.access.PointDataHelper;
import jp.co.jaltavik.bizar.walkar.datasource.tabledata.point.PointDetailData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.utility.CheckLocale;
import jp.co.jaltavik.bizar.walkar.ui.utility.DialogFactory;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;

public class PointDetailsActivity extends Activity {

	private final static String LOG_TAG = "PointDetailsActivity";
	private final static String PLUS = "+";

	/**
	 * Unit text appended to every point figure in the rows; it stays empty until onCreate reads
	 * the string resource.
	 */
	private String point_suffix = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_point_details);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		// The customtitle view exists only after setFeatureInt has installed the custom_title
		// layout, so this lookup must follow it.
		TextView t = (TextView) findViewById(R.id.customtitle);
		t.setText(getResources().getString(R.string.title_activity_point_details));

		// This is loaded before setList runs, so every row already gets the suffix.
		point_suffix = getResources().getString(R.string.point_num_unit);
		// 組織IDとポイントを取得
		EnvironmentDataHelper environmentHelper = new EnvironmentDataHelper();
		String orgId = environmentHelper.getActiveOrganizationId();
		int point = environmentHelper.getNowPoint();
		// ポイントを設定
		setPoint(point);

		PointDataHelper pointDataHelper = new PointDataHelper();
		// Rows are added in list order, and an empty list leaves the table with only what its
		// layout already contains.
		List<PointDetailData> list = pointDataHelper.getList(orgId);

		setList(list);
	}


	@Override
	public void onResume() {
		super.onResume();
		// The check repeats on every resume, so a language change made while this screen sat in
		// the background is still caught.
		if (CheckLocale.changedLanguage(this)) {
			DialogFactory.showChangeLangageAndAppFinish(this);
		}
	}

	/**
	 * 現在のポイント設定
	 * @param point
	 */
	private void setPoint(int point) {
		// This single-argument overload fills the header balance, while the two-argument overload
		// below fills a row.
		TextView nowPointTextView = (TextView) findViewById(R.id.pointNumTextView);
		nowPointTextView.setText(Integer.toString(point));
		// 現在ポイントの色を設定
		nowPointTextView.setTextColor(getResources().getColor(R.color.PointDetailsTitleTextColor));
	}


	/**
	 * 履歴リストの設定
	 * @param list
	 */
	private void setList(List<PointDetailData> list) {
		TableLayout tableLayout = (TableLayout)findViewById(R.id.detailLayout);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		// Index parity gives the stripes: rows 0, 2 and 4 get the grey background, and rows 1 and
		// 3 get white.
		for (int i = 0; i < list.size(); i++) {
			// A new row view is inflated for every entry, and nothing is reused between rows.
			View row  = inflater.inflate(R.layout.table_row_point_detail, null);
			TextView descriptionTextView = (TextView) row.findViewById(R.id.descriptionTextView);
			PointDetailData point = list.get(i);

			setDate(row, point.date);
			descriptionTextView.setText(point.description);
			setPoint(row, point.add_point);
			setSubtotalPoint(row, point.subtotal_point);
			if (i%2 == 0) {
				row.setBackgroundColor(Color.rgb(221, 221, 221));
			}
			else {
				row.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			tableLayout.addView(row);
		}
	}


	/**
	 * 日付を設定
	 * @param v
	 * @param pointDate
	 */
	private void setDate(View v, String pointDate) {

		SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat parseFormatHyphen = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The display pattern comes from a string resource, so it can differ from the two input
		// patterns, which are fixed.
		String formatText = getString(R.string.point_detail_date_format);
		// 日付フォーマットを作成
		SimpleDateFormat format = new SimpleDateFormat(formatText);
		// If both parses fail this stays empty, and the row shows a blank date rather than the raw
		// string.
		String dispDate = "";

		try {
			// A value in yyyy-MM-dd HH:mm:ss form fails this slash pattern and is handled by the
			// hyphen fallback below.
			Date date = parseFormat.parse(pointDate);
			dispDate = format.format(date);
		} catch (ParseException e) {
			// 例外が発生した場合はハイフン区切りのフォーマットでパースを行う
			try {
				Date date = parseFormatHyphen.parse(pointDate);
				dispDate = format.format(date);
			} catch (ParseException e1) {
				// Only the second failure is logged, because the first one is expected for
				// hyphenated input.
				LogWrapper.w(LOG_TAG, e1);
			}
		}

		TextView dateTextView = (TextView) v.findViewById(R.id.dateTextView);
		dateTextView.setText(dispDate);
	}


	/**
	 * 増減ポイントを設定
	 * @param v
	 * @param point
	 */
	private void setPoint(View v, int point) {
		TextView addPointTextView = (TextView)v.findViewById(R.id.addPointTextView);
		// Integer.toString already adds the minus sign, so only non-negatives get a prefix: 50
		// becomes "+50", -20 becomes "-20", and 0 becomes "+0" in the plus colour, each followed
		// by point_suffix.
		String prefix = PLUS;
		if ( point < 0){
			prefix = "";
			addPointTextView.setTextColor(getResources().getColor(R.color.PointDetailsMinusTextColor));
		} else {
			addPointTextView.setTextColor(getResources().getColor(R.color.PointDetailsPlusTextColor));
		}
		String text = prefix + Integer.toString(point) + point_suffix;

		addPointTextView.setText(text);
	}

	/**
	 * 合計ポイントを設定
	 * @param v
	 * @param subtotalPoint
	 */
	private void setSubtotalPoint(View v, int subtotalPoint) {
		TextView subtotalPointTextView = (TextView) v.findViewById(R.id.subtotalPointTextView);
		// The subtotal has no sign prefix and no colour change, unlike the change column.
		String text = Integer.toString(subtotalPoint) + point_suffix;
		subtotalPointTextView.setText(text);
	}
}
