package com.fendenor.api;

import java.util.GregorianCalendar;

/**
 * Represents a T24 date.
 */
public class Date extends GregorianCalendar {

	private static final long serialVersionUID = 3000253665034932908L;
	
	GregorianCalendar original = new GregorianCalendar();
	
	public Date () {
		super ();
	}
	
	public Date (String yyyymmdd) {
		// The month digits are shifted by one into the calendar's zero-based MONTH field, and the same
		// values are set twice because get() reads only the separate original calendar.
		super.set (Integer.parseInt (yyyymmdd.substring (0, 4)), Integer
							.parseInt (yyyymmdd.substring (4, 6)) - 1, Integer
										.parseInt (yyyymmdd.substring (6, 8)));
		original.set (Integer.parseInt (yyyymmdd.substring (0, 4)), Integer
				.parseInt (yyyymmdd.substring (4, 6)) - 1, Integer
							.parseInt (yyyymmdd.substring (6, 8)));
	}
	
	public String get () {
		// Each part is left-padded with zeros and then cut to its last 4 or 2 digits, so year 16
		// becomes "0016" and month 3 becomes "03".
		String year = "0000" + original.get (GregorianCalendar.YEAR);
		String month = "00" + (original.get (GregorianCalendar.MONTH) + 1);
		String dayOfMonth = "00" + original.get (GregorianCalendar.DAY_OF_MONTH);
		return year.substring (year.length () - 4, year.length ()) + month.substring (month.length () - 2, month.length ()) + dayOfMonth.substring (dayOfMonth.length () - 2, dayOfMonth.length ());
	}
	
}
