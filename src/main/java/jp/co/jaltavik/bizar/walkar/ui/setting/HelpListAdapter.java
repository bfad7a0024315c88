/*
 * Backs a help and settings list in which each HelpListItem's id picks one of three ways to build
 * its view. The punctuation id gives a section header, the radar id gives a row with a seek bar,
 * and every other id gives a title row with an optional subtitle. Each getView call inflates a
 * fresh view from the item's layout ID, and each branch looks up the child IDs that its layout is
 * expected to have. The seek bar moves through positions in RangeSetting.RADER_RANGE_LIST: the
 * label follows the drag, and the value is saved through RangeSetting only when the touch ends.
 * isEnabled makes header rows non-clickable.
 */
package jp.co.jaltavik.bizar.walkar.ui.setting;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;
import jp.co.jaltavik.bizar.walkar.ui.arwalk.RangeSetting;
import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class HelpListAdapter extends BaseAdapter{

	private static final String TAG = "HelpListAdapter";

	private Context context = null;
	private List<HelpListItem> list = null;
	private LayoutInflater inflater = null;
	private Resources resouces = null;

	public HelpListAdapter(Context context, List<HelpListItem> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		resouces = context.getResources();
	}

	@Override
	public int getCount() { 	return list.size(); }

	@Override
	public Object getItem(int position) { 	return list.get(position); }

	@Override
	public long getItemId(int position) { 	return list.get(position).getId(); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		// Only the id decides the branch; the layout ID just has to contain the child views that
		// branch looks up.
		HelpListItem item = (HelpListItem) getItem(position);
		// 句読点のレイアウト
		if (item.getId() == HelpListItem.LIST_PUNCTUATION) {
			// 項目の取得
			view = inflater.inflate(item.getLayoutId(), null);
			// タイトルの取得
			TextView title = (TextView) view.findViewById(R.id.helpCategoryTitle);
			title.setText(item.getTitle());
		// シークバー付きの項目のレイアウト
		} else if (item.getId() == HelpListItem.LIST_SETTING_RADER){
			LogWrapper.d(TAG, "getView setting_item");
			// 項目の取得
			view = inflater.inflate(item.getLayoutId(), null);
			// タイトルの設定
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(item.getTitle());
			// シークバー設定
			final TextView seekText = (TextView) view.findViewById(R.id.seekValueText);
			// This is the stored range value itself, not its position in the list, and it is only
			// used to set the initial label text.
			final int index = RangeSetting.getRaderRange(context);
			seekText.setText(Util.getDistanceIntegerText(context, index));
			
			SeekBar bar = (SeekBar) view.findViewById(R.id.seekBar);
			// 最大値
			bar.setMax(RangeSetting.RADER_RANGE_LIST.length - 1);
			// 選択順の設定
			int listIndex = RangeSetting.getRaderRangeToIndex(context);
			// Progress is the list position, so the stored value is converted back to its index
			// rather than used directly.
			bar.setProgress(listIndex);
			// シークバーの動きに対するリスナ設定
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The value is saved only when the finger lifts, so a drag through several
					// positions causes one write.
					int index = RangeSetting.RADER_RANGE_LIST[seekBar.getProgress()];
					RangeSetting.setRaderRange(context, index);
					
					seekText.setText(Util.getDistanceIntegerText(context, index));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// 処理無し
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// While dragging, the label is updated but nothing is saved, so letting go is
					// what commits the choice.
					int index = RangeSetting.RADER_RANGE_LIST[seekBar.getProgress()];
					// 設定値を表示
					seekText.setText(Util.getDistanceIntegerText(context, index));
				}
			});
		// システムの設定系のレイアウト					
		} else {
			LogWrapper.d(TAG, "getView setting_item");
			// 項目の取得
			view = inflater.inflate(item.getLayoutId(), null);
			// テキストビュー取得
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView subTitle = (TextView) view.findViewById(R.id.subtitle);
			// 項目に応じたテキストを設定
			title.setText(item.getTitle());
			// An empty subtitle hides the subtitle view with GONE, so it takes no space, and the
			// title is centred vertically in the row.
			if (item.getSubTitle().equals("")) {
				LinearLayout layoutList = (LinearLayout) view.findViewById(R.id.layoutListItem);
				layoutList.setGravity(Gravity.CENTER_VERTICAL);
				subTitle.setVisibility(View.GONE);
			} else {
				subTitle.setText(item.getSubTitle());
			}
		}
		return view;
	}

	@Override
	public boolean isEnabled(int position){
		HelpListItem text = (HelpListItem) getItem(position);

		// 句読点のときはクリックさせない
		if(text.getId() == HelpListItem.LIST_PUNCTUATION){
			// Header rows can't be clicked or selected; every other item type can.
			return false;
		}
		return true;
	}
}
