/*
 * A Date printed as "dd-MMM-yyyy HH:mm:ss" in English whose equality ignores the time of day: two
 * instants are equal when year, month and day match. hashCode uses the same three fields, so equal
 * dates hash alike, and compareWithTime keeps Date's full-precision ordering.
 */
package com.telvizo.cyto.ui.review;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CustomizeDate extends Date {
	private static final long serialVersionUID = 1L;
	private DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

	public CustomizeDate() {
		super();
	}

	CustomizeDate(long date) {
		super(date);
	}

	@SuppressWarnings("deprecation")
	public CustomizeDate(int year, int month, int date, int hrs, int min, int sec) {
		super(year, month, date, hrs, min, sec);
	}

	public String toString() {
		return dateFormat.format(this);
	}

	/*
	 * Check only including year, month and day.
	 */
	public boolean equals(Object obj) {
		// Exact millisecond equality is tried first; the calendar comparison runs only when that
		// fails, and a String argument is never equal.
		boolean result = super.equals(obj);

		if (!result) {
			if ((obj != null) && !(obj instanceof String)) {
				// Calendars use the default time zone, so 23:30 and 00:10 of one local day compare
				// equal.
				Calendar cal = Calendar.getInstance(Locale.ENGLISH);
				cal.setTime((java.util.Date) this);

				Calendar calRec = Calendar.getInstance(Locale.ENGLISH);
				Date dt = null;
				if (obj instanceof CustomizeDate) {
					dt = (CustomizeDate) obj;
				} else if (obj instanceof Date) {
					dt = (Date) obj;
				}
				if (dt != null) {
					calRec.setTime(dt);
				}
				
				if (cal.get(Calendar.YEAR) == calRec.get(Calendar.YEAR)
						&& cal.get(Calendar.MONTH) == calRec.get(Calendar.MONTH)
						&& cal.get(Calendar.DAY_OF_MONTH) == calRec.get(Calendar.DAY_OF_MONTH))
					result = true;
			} else if (this.toString().equals("") && obj == null) {
				result = true;
			}
		}
		return result;
	}

	public int hashCode() {
		int result = 31 * 7;
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		cal.setTime((java.util.Date) this);
		
		
		// Each field is scaled by a distinct prime before summing, so the hash depends only on the
		// day, not the time.
		final Integer year = 877 * cal.get(Calendar.YEAR);
		final Integer month = 563 * cal.get(Calendar.MONTH);
		final Integer day = 601 * cal.get(Calendar.DATE);
		final Integer txDateInteger = 997 * (year.hashCode() + month.hashCode() + day.hashCode());
		result = 31 * result + txDateInteger.hashCode();
		
		return result;
	}

	public int compareWithTime(Date when) {
		return super.compareTo(when);
	}

}
