/*
 * Drives a popup that lives inside an existing ViewGroup of the screen's layout instead of a
 * separate window. The constructor inflates a body layout into the group's popupBody container and
 * sets the title; show and gone then toggle the whole group. The button methods look up okButton,
 * closeButton, detailButton and cancelButton inside the same group on each call, so the group must
 * contain every id used or the cast view is null and the call throws.
 */
package jp.co.jaltavik.bizar.walkar.ui.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;

public class PopupDialog {
	/**
	 * Kept for subclasses through the protected getters.
	 */
	private Context context;
	/**
	 * The overlay itself; all lookups and visibility changes go through it.
	 */
	private ViewGroup view_group;

	public PopupDialog(Context context, ViewGroup viewGroup, int bodyLayout, String title) {
		this.context = context;
		this.view_group = viewGroup;

		// The container must be a LinearLayout, since the result is cast to one.
		LinearLayout body_layout = (LinearLayout) viewGroup.findViewById(R.id.popupBody);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null root drops the layout_ attributes on the body's root element;
		// addView then gives it the container's default layout params.
		View v = inflater.inflate(bodyLayout, null);

		// 既存のビューを全削除してからaddする
		body_layout.removeAllViews();
		// Only the newly inflated body remains, so building a second PopupDialog on the same group
		// replaces the first body instead of stacking.
		body_layout.addView(v);
		setPopupTitle(title);
	}

	protected Context getContext() {
		return this.context;
	}

	protected ViewGroup getViewGroup() {
		return this.view_group;
	}

	/**
	 * Replaces any listener set earlier on the same button; the other setters below behave the
	 * same way.
	 */
	public void setPositiveOnClickListener(OnClickListener listener) {
		Button ok_button = (Button) view_group.findViewById(R.id.okButton);
		ok_button.setOnClickListener(listener);
	}

	public void setCloseOnClickListener(OnClickListener listener) {
		Button close_button = (Button) view_group.findViewById(R.id.closeButton);
		close_button.setOnClickListener(listener);
	}

	public void setDetailOnClickListener(OnClickListener listener) {
		Button detail_button = (Button) view_group.findViewById(R.id.detailButton);
		detail_button.setOnClickListener(listener);
	}

	public void setNegativeOnClickListener(OnClickListener listener) {
		Button cancel_button = (Button) view_group.findViewById(R.id.cancelButton);
		cancel_button.setOnClickListener(listener);
	}

	public void setPopupTitle(String title) {
		TextView title_text_view = (TextView) view_group.findViewById(R.id.popupTitleTextView);
		title_text_view.setText(title);
	}

	/**
	 * Making the group clickable lets it consume touches, so taps on the popup do not fall through
	 * to views beneath it.
	 */
	public void show() {
		view_group.setVisibility(View.VISIBLE);
		view_group.setClickable(true);
	}

	/**
	 * GONE also removes the group from layout, and clearing clickable stops it from catching
	 * touches.
	 */
	public void gone() {
		view_group.setVisibility(View.GONE);
		view_group.setClickable(false);
	}

	/**
	 * Button visibility is independent of show and gone; hidden buttons stay hidden across the
	 * next show.
	 */
	public void visiblePositiveButton() {
		Button detail_button = (Button) view_group.findViewById(R.id.okButton);
		detail_button.setVisibility(View.VISIBLE);
	}

	public void gonePositiveButton() {
		Button detail_button = (Button) view_group.findViewById(R.id.okButton);
		detail_button.setVisibility(View.GONE);
	}

	public void visibleCloseButton() {
		Button detail_button = (Button) view_group.findViewById(R.id.closeButton);
		detail_button.setVisibility(View.VISIBLE);
	}

	public void goneCloseButton() {
		Button detail_button = (Button) view_group.findViewById(R.id.closeButton);
		detail_button.setVisibility(View.GONE);
	}

	public void visibleDetailButton() {
		Button detail_button = (Button) view_group.findViewById(R.id.detailButton);
		detail_button.setVisibility(View.VISIBLE);
	}

	public void goneDetailButton() {
		Button detail_button = (Button) view_group.findViewById(R.id.detailButton);
		detail_button.setVisibility(View.GONE);
	}

	public void visibleNegativeButton() {
		Button detail_button = (Button) view_group.findViewById(R.id.cancelButton);
		detail_button.setVisibility(View.VISIBLE);
	}

	public void goneNegativeButton() {
		Button detail_button = (Button) view_group.findViewById(R.id.cancelButton);
		detail_button.setVisibility(View.GONE);
	}
}
