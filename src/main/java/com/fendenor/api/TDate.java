package com.fendenor.api;

import com.fendenor.api.exceptions.T24CoreException;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * This class is mapped onto the combination of actually year, month and day in order to pass it to or from the T24 framework.
 * 
 */
public class TDate extends T24TypesAbstractConvertible<TDate> {

	private static final long serialVersionUID = 3000253665034932908L;
	private GregorianCalendar calendar = null;
	String wrongValue = null;
	
	/**
	 * Constructs a default (NULL) TDate
	 */
	public TDate() {}
	
	/**
	 * Constructs a TDate
	 * @param year int value
	 * @param month int value
	 * @param day int value
	 * @throws IllegalArgumentException
	 */
	public TDate(int year, int month, int day)
			throws IllegalArgumentException {
		calendar = create();
		calendar.set(year, month-1, day);
		validate();
	}

	/**
	 * Constructs a TDate with String date YYYYMMDD
	 * @param value (YYYYMMDD)
	 * @throws IllegalArgumentException
	 */
	public TDate(String value) throws IllegalArgumentException {
		try {
			_initialise(value);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		
	}

	private GregorianCalendar create() {
		GregorianCalendar cal = new GregorianCalendar();
		// Strict mode lets validate reject dates such as 20230231 instead of rolling them over
		// into the next month.
		cal.setLenient(false);
		return cal;
	}
	
	private void validate() throws IllegalArgumentException {
		try {
			// force exception if wrong values
			@SuppressWarnings("unused")
			int res = calendar.get(GregorianCalendar.MONTH);
			wrongValue = null;
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Wrong values for date.");
		}
	}

	private void checkExeption() {
		if(T24ApiSettings.getTypeSafety()) {
			try {
				 // When type safety is on, a parse error that was stored earlier is thrown when
				 // the value is read; a missing method is ignored.
				 if(getRuntimeException() != null) {
					 throw getRuntimeException();
				 }
			}catch (NoSuchMethodError er) {
				// nothing to do
			}
		}
	}

	/**
	 * Returns the year of this TDate
	 * @return
	 */
	public int getYear() {
		checkExeption();
		return calendar!=null?calendar.get(GregorianCalendar.YEAR):0;
	}

	/**
	 * Returns the month of this TDate
	 * @return
	 */
	public int getMonth() {
		checkExeption();
		return calendar!=null?calendar.get(GregorianCalendar.MONTH)+1:0;
	}

	/**
	 * Returns the day of this TDate
	 * @return
	 */
	public int getDay() {
		checkExeption();
		return calendar!=null?calendar.get(GregorianCalendar.DATE):0;
	}

	/**
	 * Sets the value of this TDate
	 * @param value Calendar value
	 */
	public void set(Calendar value) {
    	checkModifiable();
		setRuntimeException(null);
		wrongValue = null;
		calendar = create();
		calendar.set(value.get(GregorianCalendar.YEAR), value.get(GregorianCalendar.MONTH), value.get(GregorianCalendar.DATE));
	}

	/**
	 * Sets the value of this TDate
	 * @param year int value
	 * @param month  int value
	 * @param day int value
	 * @throws IllegalArgumentException
	 */
	public void set(int year, int month, int day) throws IllegalArgumentException {
    	checkModifiable();
		setRuntimeException(null);
		GregorianCalendar oldvalue = calendar;
		calendar = create();
		calendar.set(year, month - 1, day);
		try {
			validate();
		} catch (IllegalArgumentException e) {
			calendar = oldvalue;
			throw e;
		}
	}
	
	/**
	 * Sets the value of this TDate
	 * @param dateInYYYYMMDD String date YYYYMMDD
	 * @throws IllegalArgumentException  if the date is incorrect
	 */
	public void set(String dateInYYYYMMDD) throws IllegalArgumentException {
		checkModifiable();
		this.setJSONString(dateInYYYYMMDD, null, true);
	}

	/**
	 * Returns the State of this TDate
	 * @return (YYYYMMDD)
	 */
	public String get() {
		checkExeption();
		if(calendar == null) {
			return "";
		}
		// Each part is zero-padded and then cut to its width, so year 5, month 3, day 7 become
		// "00050307".
		String year = "0000" + calendar.get(GregorianCalendar.YEAR);
		String month = "00" + (calendar.get(GregorianCalendar.MONTH) + 1);
		String day = "00" + calendar.get(GregorianCalendar.DATE);
		return new StringBuilder(year.substring(year.length() - 4 ,year.length())).append(month.substring(month.length() - 2 ,month.length())).
			append(day.substring(day.length() - 2 ,day.length())).toString();
	}

	/**
	 * Returns the State of this TDate
	 * @return (YYYYMMDD)
	 */
	public String toString() {
		checkExeption();
		return this.get();
	}
	
	public static void main(String[] args) {
		TDate d = null;
		try {
			d = new TDate("20160426");
		} catch (Exception e ) {
			e.printStackTrace();
		}
		System.out.println(d.get());
	}

	protected void _initialise(String dateInYYYYMMDD) {
		try {
			if(dateInYYYYMMDD.length() != 8) {
				throw new Exception("Wrong date format");
			}
			int year = Integer.parseInt(dateInYYYYMMDD.substring(0 ,4));
			int month = Integer.parseInt(dateInYYYYMMDD.substring(4 ,6));
			int day = Integer.parseInt(dateInYYYYMMDD.substring(6 ,8));
			calendar = create();
			calendar.set(year, month - 1, day);
			validate();
		}catch (Exception e) {
			wrongValue=dateInYYYYMMDD;
			calendar = null;
			// An empty string leaves the date null without raising an error; any other bad value
			// throws and is kept in wrongValue.
			if(!"".equals(dateInYYYYMMDD)) {
				throw new RuntimeException("Date format must be a valid YYYYMMDD. value : '" + dateInYYYYMMDD + "'");
			}
		}
	}

	protected void nextInsertion() {
		
	}

	protected void moveNextInsertion(int deltaPos) {
	}

	protected boolean hasNextInsertion() {
		return false;
	}

	protected Object init(DynTreeWalker arr, boolean fillList, int insertionLevel) {
		return null;
	}

	protected Object initInsertion(DynTreeWalker arr, boolean fillList, int insertionLevel) {
		return null;
	}

	protected JSONObject asJSONObject() {
		return null;
	}

	protected String toJson(String key) {
		return null;
	}

	public void toJson(StringBuilder out) {
		
	}

	public String toJSONString() {
		return null;
	}

	@Override
	protected TDate setJSONString(String json, Class<?> x) {
		return this.setJSONString(json, x, false);
	}

	private TDate setJSONString(String json, Class<?> x, boolean error) {
		this.setRuntimeException(null);
		GregorianCalendar oldvalue = calendar;
		try {
			if (json.length() != 8) {
				throw new Exception("Wrong date format");
			}
			int year = Integer.parseInt(json.substring(0, 4));
			int month = Integer.parseInt(json.substring(4, 6));
			int day = Integer.parseInt(json.substring(6, 8));

			this.calendar = create();
			this.calendar.set(year, month - 1, day);
			validate();
		} catch (Exception e) {
			// On failure the previous date is restored; with error false the exception is only
			// stored and raised later by checkExeption.
			calendar = oldvalue;
			if (!"".equals(json)) {
				T24CoreException ex = new T24CoreException("Date format must be a valid YYYYMMDD. value : '"
						+ json + "'");
				if (error) {
					throw ex;
				} else {
					wrongValue = json;
					this.setRuntimeException(ex);
				}
			}
		}
		return this;
	}

	@Override
	protected TDate setJSON(Object json, Class<?> x) {
		return null;
	}

	public boolean isNull() {
		// Only an empty input that failed to parse counts as null; a date built with new TDate()
		// has no wrongValue, so it is not null.
		return (wrongValue != null && wrongValue.length() == 0);
	}

	protected TDate setDynArray(String json) {
		this.setJSONString(json, null, false);
		return this;
	}

	protected JSONObject toJsonObject(String key) {
		return null;
	}

	protected String toDynArray() {
		// An unparseable input is written back exactly as it came in, so the bad value is not
		// lost.
		if(this.wrongValue != null) {
			return this.wrongValue;
		}
		return this.toString();
	}
	
}
