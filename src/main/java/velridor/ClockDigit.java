/*
 * Draws date and time fields as rows of per-character sprite images. Each visible DatetimeItem is
 * turned into a list of glyph keys built from the shared calendar's fields. Those keys are looked
 * up in digitSet, which setDigit fills, and the matching images are drawn relative to the owner
 * sprite's position, with alignment and spacing applied.
 */
package velridor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ClockDigit {
	Sprite owner;
	/**
	 * Maps a glyph key (single digit, month or weekday abbreviation, suffix, "am"/"pm", "colon")
	 * to its sprite; keys absent here are skipped when drawing.
	 */
	HashMap<String, Sprite> digitSet = new HashMap<String, Sprite>();
	double default_posX = 0.0, default_posY = 0.0;
	
	ArrayList<DatetimeItem> datetimeItems = new ArrayList<DatetimeItem>();

	/**
	 * Its year, month, date, hour, hour24, week, minute and second fields are read on every draw
	 * without being refreshed in this class.
	 */
	MyCalendar cal = MyCalendar.getInstance();
	
	List<String> format = new ArrayList<String>();

	ClockDigit(Sprite owner) {
		this.owner = owner;
	}
	void setPosition(int x, int y) {
		owner.setPosition(x, y);
	}
	int getPosX() {
		return owner.getPosX();
	}
	int getPosY() {
		return owner.getPosY();
	}

	/**
	 * Each call creates a new sprite on the owner's form and replaces any sprite already stored
	 * under the same key.
	 */
	void setDigit(String filepath, String key) {
		Sprite number = new Sprite(owner.ownerForm);
		number.setType("number");
		number.loadImage(filepath);

		digitSet.put(key, number);
	}
	/**
	 * A digit with no registered sprite makes get return null, so getImage throws
	 * NullPointerException.
	 */
	BufferedImage getDigitImage(int num) {
		return digitSet.get(String.valueOf(num)).getImage();
	}
	void draw(Graphics g) {
		for(DatetimeItem item : datetimeItems) {
			if(item.isVisible()) {
				drawDatetime(item, g);
			}
		}
	}

	/**
	 * Builds a list of glyph keys for the item's type, then measures and draws them; e.g. minute 7
	 * with zerofill becomes "07", giving keys "0" and "7".
	 */
	void drawDatetime(DatetimeItem datetimeItem, Graphics g) {
		String type = datetimeItem.type;
		
		List<String> charList = new ArrayList<String>();
		
		if(type.equals("year")) {
			charList = appendNumericString(charList, (datetimeItem.zerofill) ? String.format("%1$04d", cal.year) : String.valueOf(cal.year));
		}
		else if(type.equals("month")) {
			if(datetimeItem.useMonthName) {
				charList.add(getMonthKey());
			} else {
				charList = appendNumericString(charList, (datetimeItem.zerofill) ? String.format("%1$02d", cal.month) : String.valueOf(cal.month));
			}
		}
		else if(type.equals("day")) {
			charList = appendNumericString(charList, (datetimeItem.zerofill) ? String.format("%1$02d", cal.date) : String.valueOf(cal.date));
			if(datetimeItem.hasSuffix) {
				charList.add(getDateSuffix());
			}
		}
		else if(type.equals("week")) {
			charList.add(getWeekKey());
		}
		else if(type.equals("hour")) {
			if(datetimeItem.useMilitaryTime) {
				charList = appendNumericString(charList, (datetimeItem.zerofill) ? String.format("%1$02d", cal.hour24) : String.valueOf(cal.hour24));
			} else {
				charList = appendNumericString(charList, (datetimeItem.zerofill) ? String.format("%1$02d", cal.hour) : String.valueOf(cal.hour));
			}
		}
		else if(type.equals("minute")) {
			charList = appendNumericString(charList, (datetimeItem.zerofill) ? String.format("%1$02d", cal.minute) : String.valueOf(cal.minute));
		}
		else if(type.equals("second")) {
			charList = appendNumericString(charList, (datetimeItem.zerofill) ? String.format("%1$02d", cal.second) : String.valueOf(cal.second));
		}
		else if(type.equals("am_pm")) {
			// hour24 values 0 through 11 give "am", so midnight (0) is am and noon (12) is pm.
			String am_pm = (cal.hour24 >= 0 && cal.hour24 < 12) ? "am" : "pm";
			charList.add(am_pm);
		}
		else if(type.equals("suffix")) {
			charList.add(getDateSuffix());
		}
		else if(type.equals("colon")) {
			// blinking colon is shown only during the first half of each second
			if(!datetimeItem.blink || Calendar.getInstance().get(Calendar.MILLISECOND) < 500) {
				charList.add("colon");
			}
		}
		// Each found glyph adds its width plus spaceH; removing one spaceH leaves gaps only
		// between glyphs, e.g. two 20-pixel glyphs with spaceH 4 give 20+4+20+4-4 = 44.
		int totalWidth = 0;
		
		// Draws through a copy of the context and disposes it at the end, so the caller's Graphics
		// state is left unchanged.
		Graphics2D g2d = (Graphics2D)g.create();

		for(String key : charList) {
			Sprite current = digitSet.get(key);
			if(current == null) continue;
			
			totalWidth += current.width + datetimeItem.spaceH;
		}
		totalWidth -= datetimeItem.spaceH; // last character doesn't need a space
		int drawPos = 0;
		// Right alignment starts the row at -totalWidth so it ends at the anchor point; center
		// starts half the width to the left (44 gives -22).
		if(datetimeItem.getAlign().contains("right"))
			drawPos = -1 * totalWidth;
		else if(datetimeItem.getAlign().contains("center"))
			drawPos = -1 * Math.round(totalWidth/2);

		int i = 0;		
		// i counts only drawn glyphs, so spaceV moves each later glyph down by spaceV times its
		// index.
		for(String key : charList) {
			Sprite current = digitSet.get(key);
			if(current == null) continue;
			
			BufferedImage image = current.getImage();
			g2d.drawImage(image
				, getPosX() + datetimeItem.posX + drawPos
				, getPosY() + datetimeItem.posY + datetimeItem.spaceV * i
				, null
			);
			
			drawPos += current.width + datetimeItem.spaceH;
			i++;
		}		
		
		g2d.dispose();
		
		
	}
	
	/**
	 * cal.month is treated as 1-based (1 gives "jan"); any value outside 1 to 12 returns the empty
	 * string.
	 */
	String getMonthKey() {
		String key = "";
		switch(cal.month) {
			case 1:
				key = "jan";
				break;
			case 2:
				key = "feb";
				break;
			case 3:
				key = "mar";
				break;
			case 4:
				key = "apr";
				break;
			case 5:
				key = "may";
				break;
			case 6:
				key = "jun";
				break;
			case 7:
				key = "jul";
				break;
			case 8:
				key = "aug";
				break;
			case 9:
				key = "sep";
				break;
			case 10:
				key = "oct";
				break;
			case 11:
				key = "nov";
				break;
			case 12:
				key = "dec";
				break;
		}
		
		return key;
	}
	/**
	 * cal.week is treated as 0-based with 0 as Sunday; values outside 0 to 6 return the empty
	 * string.
	 */
	String getWeekKey() {
		String key = "";
		switch(cal.week) {
			case 0:
				key = "sun";
				break;
			case 1:
				key = "mon";
				break;
			case 2:
				key = "tue";
				break;
			case 3:
				key = "wed";
				break;
			case 4:
				key = "thu";
				break;
			case 5:
				key = "fri";
				break;
			case 6:
				key = "sat";
				break;
		}
		
		return key;
	}
	String getDateSuffix() {
		String suffix = "";
		
		// The modulo-100 checks keep 11, 12 and 13 on "th"; e.g. 21 gives "st", 12 gives "th", 23
		// gives "rd".
		if(cal.date % 10 == 1 && cal.date % 100 != 11) {
			suffix = "st";
		} else if(cal.date % 10 == 2 && cal.date % 100 != 12) {
			suffix = "nd";
		} else if(cal.date % 10 == 3 && cal.date % 100 != 13) {
			suffix = "rd";
		} else {
			suffix = "th";
		}
		
		return suffix;
	}
	
	/**
	 * Adds one single-character key per character of numStr to the given list and returns that
	 * same list.
	 */
	List<String> appendNumericString(List<String> charList, String numStr) {
		int length = numStr.length();
		for(int i=0; i<length; i++) {
			String character = numStr.substring(i, i+1);
			charList.add(character);
		}

		return charList;
	}
}
