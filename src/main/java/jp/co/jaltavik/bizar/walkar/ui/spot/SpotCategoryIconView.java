/*
 * Fills up to eight category slots in a table from a list of search categories, in list order.
 * setSpotCategory first hides every slot, then shows each used slot. Each badge gets its text and
 * background colors and its frame color from the category's color strings. A second row is hidden
 * when no more than four slots are used.
 */
package jp.co.jaltavik.bizar.walkar.ui.spot;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.jaltavik.bizar.walkar.datasource.tabledata.category.SearchCategoryData;
import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;

/**
* Spotカテゴリアイコンクラス
*
*/
public class SpotCategoryIconView {

	/** 一行に表示できるアイコンの数 */
	private static final int MAX_ROW = 4;

	/**
	 * Table holding the eight slots and row2; every view lookup in this class goes through it.
	 */
	private TableLayout tableLayout;

	/**
	 * スポットカテゴリアイコンのIDリスト
	 */
	private static final int[] SPOT_CATEGORY_ID_LIST = new int[]{
		R.id.spotCategory1,
		R.id.spotCategory2,
		R.id.spotCategory3,
		R.id.spotCategory4,
		R.id.spotCategory5,
		R.id.spotCategory6,
		R.id.spotCategory7,
		R.id.spotCategory8,

	};


	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param tableLayout TableLayoutのコンポーネント
	 */
	public SpotCategoryIconView(Context context, TableLayout tableLayout) {
		this.tableLayout = tableLayout;
	}

	/**
	 * スポットカテゴリアイコンを設定する
	 * @param list カテゴリリスト
	 */
	public void setSpotCategory(List<SearchCategoryData> list) {
		//アイコンを非表示する
		setVisibleAll(View.INVISIBLE);

		//スポットカテゴリを表示
		int iconCount = Math.min(SPOT_CATEGORY_ID_LIST.length, list.size());
		int i;
		for (i = 0; i < iconCount; i++) {

			SearchCategoryData category = list.get(i);
			int id = SPOT_CATEGORY_ID_LIST[i];
			View categoryView = tableLayout.findViewById(id);
			categoryView.setVisibility(View.VISIBLE);
			setCategory(categoryView, category);		// カテゴリアイコンを表示する
			setCategoryFrame(categoryView, category);	// カテゴリフレームを表示する
		}

		// After the loop, i is the number of filled slots. With 0 to 4, row2 is removed from
		// layout. With 5, row2 appears while slots 6 to 8 stay INVISIBLE and still keep their
		// space.
		if(i <= MAX_ROW) {
			//row2の行を不可視にする
			tableLayout.findViewById(R.id.row2).setVisibility(View.GONE);;
		} else {
			//row2の行を可視にする
			View categoryView = tableLayout.findViewById(R.id.row2);
			categoryView.setVisibility(View.VISIBLE);
		}

	}


	/**
	 * すべてのスポットカテゴリアイコンの可視性を設定する
	 * @param visible 可視性
	 */
	private void setVisibleAll(int visible) {
		for(int id : SPOT_CATEGORY_ID_LIST) {
			View view = tableLayout.findViewById(id);
			view.setVisibility(visible);
		}
	}

	/**
	 *  引数のビューにカテゴリ情報から名称と色を設定します。
	 *  @param view カテゴリアイコンのコンポーネント
	 *  @param category カテゴリ情報
	 */
	private void setCategory(View view, SearchCategoryData category) {
		TextView categoryTextView = (TextView)view.findViewById(R.id.categoryTextView);
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a
		// malformed text_color or back_color stops the pass and leaves later slots unset.
		categoryTextView.setTextColor(Color.parseColor(category.text_color));
		categoryTextView.setText(category.name);
		categoryTextView.setBackgroundColor(Color.parseColor(category.back_color));
	}

	/**
	 * カテゴリフレームの色を設定する。
	 *
	 *   フレーム：テキストカラーと同じ
	 */
	private void setCategoryFrame(View view, SearchCategoryData category) {
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.categoryMargin);
		// The frame uses text_color, not back_color, so the border matches the label text.
		layout.setBackgroundColor(Color.parseColor(category.text_color));
	}
}
