/*
 * Reads fields from one Calendar snapshot, taken when with() builds the instance, so several reads
 * from the same instance describe the same moment; a later time needs a new with() call.
 */
package paid.com.didueattherat.lib.base.util;

import java.util.Calendar;

/** The current time, read field by field. */
public class UCalendar {

	private final Calendar calendar = Calendar.getInstance();

	public static UCalendar with() {
		return new UCalendar();
	}

	public int weekOfYear() {
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}

	public int dayOfWeek() {
		// Calendar numbers the days 1 for Sunday through 7 for Saturday.
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public int hourOfDay() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int nowMinutue() {
		return calendar.get(Calendar.MINUTE);
	}

	public int nowSecond() {
		return calendar.get(Calendar.SECOND);
	}
}
