/*
 * Decides on each update call whether a cron-like schedule fires, and drives one group of sprites
 * to match. checkCond tests each field condition from year to second. A full match then goes
 * through a random draw against prob, and the result is kept in currentCheck. taskSet holds
 * alternative groups: one is picked at random and kept in currentTask. It is replaced when the
 * schedule fires after all its members are idle. lockedCond stores the time string of the last
 * update, which blocks any non-"*" condition from matching again within that second.
 */
package velridor;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskInfo {

	String yearCond = "*";
	String monthCond = "*";
	String dateCond = "*";
	String weekCond = "*";
	String hourCond = "*";
	String minuteCond = "*";
	String secondCond = "*";
	MyCalendar cal = MyCalendar.getInstance();
	int currentTask = -1;
	ArrayList<ArrayList<Sprite>> taskSet;
	int repeat = 1;
	long repeatCount = 0l;
	double prob = 1.0;
	boolean currentCheck = false;
	boolean prevCheck = false;
	String lockedCond = "";

	TaskInfo() {
		taskSet = new ArrayList<ArrayList<Sprite>>();
	}

	/**
	 * An index below the size adds the sprite to an existing group. Otherwise a new group is
	 * inserted at index, which ArrayList rejects when index is greater than the size. Sprites
	 * start hidden until update shows them.
	 */
	void setSprite(Sprite sprite, int index) {
		sprite.setVisible(false);
		if (taskSet.size() > index) {
			ArrayList<Sprite> task = taskSet.get(index);
			task.add(sprite);
		} else {
			ArrayList<Sprite> spriteList = new ArrayList<Sprite>();
			spriteList.add(sprite);
			taskSet.add(index, spriteList);
		}
	}

	/**
	 * If the schedule fired and the sprite is idle, it restarts from the beginning and is shown.
	 * If it did not fire and the sprite is not busy, the sprite is hidden only when remove is set,
	 * so others stay on their last frame or angle. A busy sprite is always shown.
	 */
	void updateImage(Sprite sprite) {
		if (currentCheck && sprite.state.equals("idle")) {
			sprite.reset();
			sprite.setVisible(true);
		} else if (!currentCheck && !sprite.state.equals("busy")) {
			if (sprite.remove) {
				sprite.setVisible(false);
			} else {
				sprite.setVisible(true);
			}
		} else {
			sprite.setVisible(true);
		}
	}

	void updateMessage(Sprite sprite) {
		MessageDialog messageDialog = MessageDialog.getInstance();
		if (currentCheck && sprite.state.equals("idle")) {
			String text = sprite.getText();
			text = replacePlaceHolder(text);
			messageDialog.setText(text);
			long duration = sprite.getDuration();
			// A sprite duration of zero or less falls back to 8000 ms on screen.
			messageDialog.setDuration(duration > 0l ? duration : 8000l);
			messageDialog.setVisible(true);
		}
	}

	void updateSound(Sprite sprite) {
		if (currentCheck && sprite.state.equals("idle")) {
			sprite.playClip();
		}
	}

	void update(boolean isImageEnabled, boolean isSoundEnabled, boolean isDialogEnabled) {
		checkSchedule();
		detectBreak();
		ArrayList<Sprite> list;
		if (currentTask < 0) {
			list = getTaskAtRandom();
		} else {
			list = taskSet.get(currentTask);
		}
		if (list == null)
			return;
		// Message sprites count as idle by the shared dialog's state, not their own. Members of
		// any other type are never counted, so a group containing one cannot reach idle == n.
		int n = list.size();
		int idle = 0;
		for (int i = 0; i < n; i++) {
			Sprite sprite = list.get(i);
			String type = sprite.getType();
			if (type.equals("image")) {
				if (sprite.getState().equals("idle")) {
					idle++;
				}
			} else if (type.equals("sound")) {
				if (sprite.getState().equals("idle")) {
					idle++;
				}
			} else if (type.equals("message")) {
				if (MessageDialog.getInstance().getState().equals("idle")) {
					idle++;
				}
			}
		}
		boolean resetFlag = false;
		// A new group is picked and all its sprites reset only when every member is idle and the
		// schedule fired on this call. An empty group counts as all idle.
		if (idle == n && currentCheck) {
			list = getTaskAtRandom();
			resetFlag = true;
		}

		if (list == null)
			return;
		n = list.size();
		for (int i = 0; i < n; i++) {
			Sprite sprite = list.get(i);
			String type = sprite.getType();
			if (resetFlag) {
				sprite.reset();
			}
			if (isImageEnabled && type.equals("image")) {
				updateImage(sprite);
			} else if (isSoundEnabled && type.equals("sound")) {
				updateSound(sprite);
			} else if (isDialogEnabled &&
					type.equals("message")) {
				updateMessage(sprite);
			}
		}
		// Locking comes last, so that on later calls within this second checkCond rejects every
		// non-"*" condition.
		String current = getCurrentDateTime();
		lockedCond = current;
	}

	void detectBreak() {
		// not_working -> working
		if (!prevCheck && currentCheck) {
			resetTask();
		}
		prevCheck = currentCheck;
	}

	void resetTask() {
		currentTask = -1;
	}

	void checkSchedule() {
		MyCalendar calendar = MyCalendar.getInstance();
		String currentTime = getCurrentDateTime();
		// All seven fields must match before drawLot decides. Any failure clears currentCheck, so
		// it is true only on the calls where the schedule fires.
		if (	currentTime != lockedCond && checkCond(yearCond, calendar.year) &&
		        checkCond(monthCond, calendar.month) &&
		        checkCond(dateCond, calendar.date) &&
		        checkCond(weekCond, calendar.week) &&
		        checkCond(hourCond, calendar.hour24) &&
		        checkCond(minuteCond, calendar.minute) &&
		        checkCond(secondCond, calendar.second) ) {
			if (drawLot()) {
				currentCheck = true;
			} else {
				currentCheck = false;
			}
		} else {
			currentCheck = false;
		}
	}

	String getCurrentDateTime() {
		MyCalendar calendar = MyCalendar.getInstance();
		String dateTime = "";
		dateTime += calendar.year + " ";
		dateTime += calendar.month + " ";
		dateTime += calendar.date + " ";
		dateTime += calendar.week + " ";
		dateTime += calendar.hour24 + " ";
		dateTime += calendar.minute + " ";
		dateTime += calendar.second;
		return dateTime;
	}

	Pattern stepPattern = Pattern.compile("([0-9\\-\\*]+)/([0-9]+)");
	Pattern valuePattern = Pattern.compile("^[0-9\\-]+$");
	Pattern rangePattern = Pattern.compile("([0-9]+)-([0-9]+)");

	boolean checkCond(String cond, int value) {
		if (cond.equals("*")) {
			return true;
		}
		String currentTime = getCurrentDateTime();
		if (currentTime.equals(lockedCond)) {
			return false;
		}
		String[] splittedArray = cond.split(",");
		List<Boolean> result = new ArrayList<Boolean>();

		for (String splitted : splittedArray) {
			int min = 0, max = 0, step = 0;
			String str1 = "", str2 = "";

			splitted = splitted.trim();
			Matcher stepMatcher = stepPattern.matcher(splitted);
			if (stepMatcher.find()) {
				str1 = stepMatcher.group(1);
				step = Integer.valueOf(stepMatcher.group(2));
			} else {
				Matcher valueMatcher = valuePattern.matcher(splitted);
				if (valueMatcher.find()) {
					str1 = valueMatcher.group();
				}
			}

			Matcher rangeMatcher = rangePattern.matcher(str1);
			if (rangeMatcher.find()) {
				str1 = rangeMatcher.group(1);
				str2 = rangeMatcher.group(2);
			} else {
				str2 = "";
			}

			if (step > 0 && str2.equals("")) {
				if (!str1.equals("*")) {
					Integer mod = Integer.parseInt(str1) % step;
					if (!mod.equals(value % step)) {
						result.add(false);
						continue;
					}
				} else if (value % step != 0) {
					result.add(false);
					continue;
				}
			} else if (step > 0 && !str2.equals("")) {
				min = Integer.parseInt(str1);
				max = Integer.parseInt(str2);
				if (value < min || value > max) {
					result.add(false);
					continue;
				} else {
					Integer mod = Integer.parseInt(str1) % step;
					if (!mod.equals(value % step)) {
						result.add(false);
						continue;
					}
				}
			} else if (!str2.equals("")) {
				min = Integer.parseInt(str1);
				max = Integer.parseInt(str2);
				if (value < min || value > max) {
					result.add(false);
					continue;
				}
			} else {
				min = Integer.parseInt(str1);
				if (min != value) {
					result.add(false);
					continue;
				}
			}
			result.add(true);
		}
		if (result.contains(true)) {
			return true;
		}
		return false;
	}

	void setYearCond(String value) {
		yearCond = value;
	}

	void setMonthCond(String value) {
		monthCond = value;
	}

	void setDateCond(String value) {
		dateCond = value;
	}

	void setWeekCond(String value) {
		weekCond = value;
	}

	void setHourCond(String value) {
		hourCond = value;
	}

	void setMinuteCond(String value) {
		minuteCond = value;
	}

	void setSecondCond(String value) {
		secondCond = value;
	}

	boolean drawLot() {
		// nextFloat returns a value in [0, 1), so prob 1.0 always passes and a prob of 0 or less
		// never does.
		Random rnd = new SecureRandom();
		float random = rnd.nextFloat();
		if (random < prob) {
			return true;
		}
		return false;
	}

	ArrayList<Sprite> getTaskAtRandom() {
		int max = taskSet.size();
		// With no groups, update does nothing. A single group is returned without setting
		// currentTask, which stays -1.
		if (max <= 0) {
			return null;
		}
		if (max == 1) {
			return taskSet.get(0);
		}
		Random rnd = new SecureRandom();
		int num = rnd.nextInt(max);
		currentTask = num;
		return taskSet.get(num);
	}

	void setProbability(double value) {
		prob = value;
	}

	double getProbability() {
		return prob;
	}

	String replacePlaceHolder(String str) {
		str = parsePlaceHolder(str);
		return str;
	}
	
	String parsePlaceHolder(String text) {
		// Placeholders take the form {:name[key=value ...]}, such as {:month[lang=en]}. Options
		// are split on single whitespace or '+' characters. Each occurrence of a matched
		// placeholder is replaced in text, while the matcher keeps scanning the original string,
		// so inserted values are never scanned again.
		Pattern pattern = Pattern.compile("\\{:([0-9a-zA-z_\\-]+?)\\[([0-9a-zA-z_\\-\\s=]*?)\\]\\}");
		Matcher matcher = pattern.matcher(text);
		Pattern param_p = Pattern.compile("([0-9a-zA-z_\\-]+)=(.*+)");
		Matcher param_m;
		while (matcher.find()) {
			String type = matcher.group(1);
			String option_str = matcher.group(2);
			HashMap<String, String> params = new HashMap<String, String>();
			if (!option_str.isEmpty()) {
				String[] strAry = option_str.split("[\\s+]");
				for (String param : strAry) {
					param_m = param_p.matcher(param);
					if (param_m.find()) {
						String key = param_m.group(1);
						String value = param_m.group(2);
						params.put(key, value);
					}
				}
			}
			String value = getPlaceHolderValue(type, params);
			text = text.replace(matcher.group(0), value);
		}
		return text;
	}
	
	/**
	 * An unknown name yields an empty string, which removes the placeholder. A lang option
	 * switches month, week and ampm to names taken from cal. Without it, week is cal.week plus
	 * one, and ampm gives "a.m." for hour24 0 to 11 and "p.m." from 12 on.
	 */
	String getPlaceHolderValue(String type, HashMap<String, String> params) {
		String result = "";
		String lang = params.containsKey("lang") ? params.get("lang") : "";
		if (type.equals("year")) {
			result = String.valueOf(cal.year);
		} else if (type.equals("month")) {
			if (params.containsKey("lang")) {
				result = cal.getMonthName(lang);
			} else {
				result = String.valueOf(cal.month);
			}
		} else if (type.equals("day")) {
			result = String.valueOf(cal.date);
		} else if (type.equals("suffix")) {
			result = cal.getDateSuffix();
		} else if (type.equals("week")) {
			if (params.containsKey("lang")) {
				result = cal.getWeekName(lang);
			} else {
				result = String.valueOf(cal.week + 1);
			}
		} else if (type.equals("hour") || type.equals("hour_12")) {
			result = String.valueOf(cal.hour);
		} else if (type.equals("hour_24")) {
			result = String.valueOf(cal.hour24);
		} else if (type.equals("minute")) {
			result = String.valueOf(cal.minute);
		} else if (type.equals("second")) {
			result = String.valueOf(cal.second);
		} else if (type.equals("ampm")) {
			if (params.containsKey("lang")) {
				result = cal.getAmPm(params.get("lang"));
			} else {
				result = cal.hour24 < 12 ? "a.m." : "p.m.";
			}
		}
		return result;
	}
}
