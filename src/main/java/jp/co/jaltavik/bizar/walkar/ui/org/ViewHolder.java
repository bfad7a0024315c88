/*
 * Holds the check box and text view of one row.
 */
package jp.co.jaltavik.bizar.walkar.ui.org;

import android.widget.CheckBox;
import android.widget.TextView;

class ViewHolder {
	/**
	 * チェックボックス
	 */
	CheckBox checkBox;
	/**
	 * 一覧表示用TextView
	 */
	TextView text;
}
