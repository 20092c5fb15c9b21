package velridor;

import java.util.Calendar;

/**
 * Snapshot of the current date and time. The fields change only when update() runs.
 */
public final class MyCalendar
{
	int year;
	int month;
	int date;
	int week;
	int hour24;
	int hour;
	int minute;
	int second;
	int msecond;

	/**
	 * The constructor's null assignment runs before this field is stored, so getInstance() returns
	 * this object without calling update(). Call update() before reading fields, or they stay
	 * zero.
	 */
	private static MyCalendar instance = new MyCalendar();

	private MyCalendar() {
		instance = null;
	}

	/**
	 *
	 * @return instance of MyCalendar.instance
	 */
	public static MyCalendar getInstance() {
		if (instance == null) {
			instance = new MyCalendar();
			instance.update();
		}
		return instance;
	}

	/**
	 *  update value from java.util.Calendar
	 */
	void update() {
		// Writes into the shared instance rather than this object.
		Calendar cal = Calendar.getInstance();
		instance.year = cal.get(Calendar.YEAR);
		// month is 1–12 because Calendar.MONTH is zero-based. week is 0 (Sunday) to 6 (Saturday).
		// hour is 0–11 and hour24 is 0–23.
		instance.month = cal.get(Calendar.MONTH) + 1;
		instance.date = cal.get(Calendar.DATE);
		instance.week = cal.get(Calendar.DAY_OF_WEEK) - 1;
		instance.hour = cal.get(Calendar.HOUR);
		instance.hour24 = cal.get(Calendar.HOUR_OF_DAY);
		instance.minute = cal.get(Calendar.MINUTE);
		instance.second = cal.get(Calendar.SECOND);
		instance.msecond = cal.get(Calendar.MILLISECOND);
	}

	/**
	 * @param lang : en/en-abbr/ja
	 * @return name of the day of week
	 */
	String getWeekName(String lang) {
		// A week value outside 0–6 returns an empty string.
		String value = "";
		// abbr value means abbreviation of day of week name
		// in Japanese day of week name has no abbreviation
		if (lang.equals("en-abbr")) {
			switch(week) {
			case 0:
				value = "Sun.";
				break;
			case 1:
				value = "Mon.";
				break;
			case 2:
				value = "Tue.";
				break;
			case 3:
				value = "Wed.";
				break;
			case 4:
				value = "Thu.";
				break;
			case 5:
				value = "Fri.";
				break;
			case 6:
				value = "Sat.";
				break;
			}
		} else if (lang.equals("ja")) { // Japanese weekday kanji
			switch(week) {
			case 0: value = "\u65e5"; break; //にちようび
			case 1: value = "\u6708"; break; //げつようび
			case 2: value = "\u706b"; break; //かようび
			case 3: value = "\u6c34"; break; //すいようび
			case 4: value = "\u6728"; break; //もくようび
			case 5: value = "\u91d1"; break; //きんようび
			case 6: value = "\u571f"; break; //どようび
			}
		} else { // normal english pattern
			switch(week) {
			case 0: value = "Sunday";break;
			case 1: value = "Monday";break;
			case 2: value = "Tuesday";break;
			case 3: value = "Wednesday";break;
			case 4: value = "Thursday";break;
			case 5: value = "Friday";break;
			case 6: value = "Saturday";break;
			}
		}

		return value;
	}

	/**
	 * return
	 * @param lang : en/en-abbr/ja --> "en" is default. "en-abbr" is abbriviation of month
	 *  No special characters for japanese. just kanji.
	 * @return
	 */
	String getMonthName(String lang) {
		// A month value outside 1–12 returns an empty string.
		String value = "";
		// abbr value means abbreviation of month name
		// in Japanese month name will be same as normal name
		if (lang.equals("en-abbr")) {
			switch(month) {
			case 1: value = "Jan."; break;
			case 2: value = "Feb."; break;
			case 3: value = "Mar."; break;
			case 4: value = "Apr."; break;
			case 5: value = "May"; break;
			case 6: value = "June"; break;
			case 7: value = "July"; break;
			case 8: value = "Aug."; break;
			case 9: value = "Sept."; break;
			case 10: value = "Oct."; break;
			case 11: value = "Nov."; break;
			case 12: value = "Dec."; break;
			}
			// 下記の表記は全角文字のバイトコードです。
		} else if (lang.equals("ja")) {
			switch(month) {
			case 1: value = "\u7766\u6708"; break; //むつき
			case 2: value = "\u5982\u6708"; break; //きさらぎ
			case 3: value = "\u5f25\u751f"; break; //やよい
			case 4: value = "\u536f\u6708"; break; //うづき
			case 5: value = "\u7690\u6708"; break; //さつき
			case 6: value = "\u6c34\u7121\u6708"; break; //みなづき
			case 7: value = "\u6587\u6708"; break; //ふみづき
			case 8: value = "\u8449\u6708"; break; //はづき
			case 9: value = "\u9577\u6708"; break; //ながつき
			case 10: value = "\u795e\u7121\u6708"; break; //かんなづき
			case 11: value = "\u971c\u6708"; break; //しもつき
			case 12: value = "\u5e2b\u8d70"; break; //しわす
			}
		} else {
			switch(month){
			case 1: value = "January"; break;
			case 2: value = "February"; break;
			case 3: value = "March"; break;
			case 4: value = "April"; break;
			case 5: value = "May"; break;
			case 6: value = "June"; break;
			case 7: value = "July"; break;
			case 8: value = "August"; break;
			case 9: value = "September"; break;
			case 10: value = "October"; break;
			case 11: value = "November"; break;
			case 12: value = "December"; break;
			}
		}

		return value;
	}

	/**
	 * @return English ordinal suffix of the date
	 */
	String getDateSuffix() {
		String suffix = ""; //st,nd,rd,th
		// Worked examples: 1, 21 and 31 take "st"; 11, 12 and 13 take "th"; 22 takes "nd"; 23
		// takes "rd".
		if ((date % 10) == 1 && (date % 100) != 11) suffix = "st";
		else if ((date % 10) == 2 && (date % 100) != 12) suffix = "nd";
		else if ((date % 10) == 3 && (date % 100) != 13) suffix = "rd";
		else suffix = "th";

		return suffix;
	}

	/**
	 * @param lang : ja or other
	 * @return a.m./p.m. marker
	 */
	String getAmPm(String lang) {
		String value = "";
		if (lang.equals("ja")) { // 日本語
			// Decided by hour24, so 12:xx is p.m. and 0:xx is a.m.
			value = (hour24 < 12)? "\u5348\u524d" : "\u5348\u5f8c"; //ごぜん,ごご
		}else {
			value = (hour24 < 12)? "a.m." : "p.m.";
		}
		return value;
	}
}
