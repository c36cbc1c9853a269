package com.fendenor.api;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Represents a T24 date.
 */
public class MDate extends GregorianCalendar {
	
	private static final long serialVersionUID = 3000253665034932908L;
		
	
	/**
	 * Default constructor for mdate
	 */
	public MDate () {
		super ();
	}

	
	
	/**
	 * Main constructor for the MDate type. The String value is expected in
	 * the "yyyymmdd" format.
	 * 
	 * @param yyyymmdd
	 *            : an initial date value
	 * 
	 */
	public MDate (String yyyymmdd) {
		
		// The month is converted into the zero-based MONTH field, so "20160426" sets month
		// index 3, and get() adds one back.
		super.set (Integer.parseInt (yyyymmdd.substring (0, 4)), Integer
				.parseInt (yyyymmdd.substring (4, 6)) - 1, Integer
				.parseInt (yyyymmdd.substring (6, 8)));
	}
	
	/**
	 * Returns the string value of this object.
	 * 
	 * @return the value
	 */
	public String get () {
		String year = "0000" + super.get (GregorianCalendar.YEAR);
		// MONTH is converted back to one-based, which matches how the constructor stores it, so
		// "20160426" gives back "20160426".
		String month = "00" + (super.get (GregorianCalendar.MONTH) + 1);
		String dayOfMonth = "00" + super.get (GregorianCalendar.DAY_OF_MONTH);
		return year.substring (year.length () - 4, year.length ()) + month.substring (month.length () - 2, month.length ()) + dayOfMonth.substring (dayOfMonth.length () - 2, dayOfMonth.length ());
	}
	
	public String toString() {
		return get();
	}

    public void set(Calendar calendar) {
        // The time-of-day fields keep their earlier values; only year, month and day are copied
        // from the given calendar.
        super.set (calendar.get (GregorianCalendar.YEAR), calendar.get (GregorianCalendar.MONTH), calendar.get (GregorianCalendar.DATE));
    }
	
	public static void main(String[] args) {
		MDate mDate = new MDate ("20160426");
		System.out.println (mDate.get ());
	}
}
