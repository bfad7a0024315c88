/*
 * Holds a period as two date strings and checks whether a given Date falls strictly inside it,
 * parsing both ends on every check.
 */
package jp.co.jaltavik.bizar.walkar.ui.utility;

import java.text.ParseException;
import java.util.Date;

import jp.co.jaltavik.bizar.walkar.utility.LogWrapper;
import jp.co.jaltavik.bizar.walkar.utility.Util;

public class Term {

	private final static String LOG_TAG = "TermUtil";
	private String from_date = "";
	private String to_date = "";

	public Term(String from_date, String to_date) {
		this.from_date = from_date;
		this.to_date = to_date;
	}

	/**
	 * Both ends are exclusive, so a date equal to from or to counts as outside.
	 */
	public boolean internal(Date date) {
		try {
			Date from = Util.strToDate(this.from_date);
			Date to = Util.strToDate(this.to_date);
			if (date.after(from) && date.before(to)) {
		        return true;
			} else {
				return false;
			}
		} catch (ParseException pe) {
			LogWrapper.w(LOG_TAG, pe);
			return false;
		}
	}
}
