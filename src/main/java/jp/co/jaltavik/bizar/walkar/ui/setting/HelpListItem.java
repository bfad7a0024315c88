/*
 * Holds the data for one help or settings list row: a title, a subtitle, a type id from the
 * constants below, and a layout resource to inflate. The fields are set only in the constructor.
 * HelpListAdapter branches on the id: LIST_PUNCTUATION builds a header, LIST_SETTING_RADER builds
 * a seek-bar row, and every other id builds a title row.
 */
package jp.co.jaltavik.bizar.walkar.ui.setting;

public class HelpListItem {
	// 句読点
	public static final int LIST_PUNCTUATION = 0;
	// ヘルプ
	public static final int LIST_HELP = 1;
	// Qa
	public static final int LIST_QA = 2;
	// 利用規約
	public static final int LIST_TERM = 3;
	// バージョン
	public static final int LIST_VERSION = 4;
	// Radarの表示範囲
	public static final int LIST_SETTING_RADER = 5;
	// キャッシュクリア
	public static final int LIST_CACHE = 6;

	private String title = "";
	private String subtitle = "";
	private int id = 0;
	/**
	 * A layout resource ID that HelpListAdapter passes straight to the inflater.
	 */
	private int layout_id = 0;

	public HelpListItem(String title, String subtitle, int id, int layout_id) {
		this.title = title;
		this.subtitle = subtitle;
		this.id = id;
		this.layout_id = layout_id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subtitle;
	}

	public int getId() {
		return id;
	}

	public int getLayoutId() {
		return layout_id;
	}

}
