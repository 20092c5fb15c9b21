/*
 * Holds the placement and display options of one date or time element. init sets the type and the
 * current and default positions together, and makes the element visible. setFormat turns an option
 * string into the flags that checkFormat derives.
 */
package velridor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatetimeItem {
	boolean hasSuffix = false;
	boolean zerofill = false;
	boolean useMilitaryTime = false;
	boolean useMonthName = false;
	String type;
	boolean visible   = false;
	boolean blink     = false;
	int defaultPosX;
	int defaultPosY;
	int posX;
	int posY;
	int spaceH;
	int spaceV;
	String align = "left";
	List<String> format = new ArrayList<String>();

	void init(String type, int x, int y){
		setPosition(x,y);
		setDefaultPosition(x,y);
		setType(type);
		setVisible(true);
	}
	
	void setPosition(int x, int y){
		this.posX = x;
		this.posY = y;
	}
	
	void setDefaultPosition(int x, int y){
		this.defaultPosX = x;
		this.defaultPosY = y;
	}
	
	void setSpacing(int h, int v){
		this.spaceH = h;
		this.spaceV = v;
	}

	void setFormat(String value){
		// Splits on runs of whitespace into a fixed-size list. A leading space yields an empty
		// first token, which matches no option.
		this.format = Arrays.asList(value.split("[\\s]+"));
		this.checkFormat();
	}
	
	List<String> getFormat(){
		return this.format;
	}
	
	void checkFormat(){
		// An empty format gives zerofill true and the other flags false. When both words of a pair
		// are present, zero-fill and the off words win: "24-hours 12-hours" gives 12-hour time.
		this.zerofill       = this.format.contains("zero-fill") || !this.format.contains("zero-suppress");
		this.useMilitaryTime = this.format.contains("24-hours") && !this.format.contains("12-hours");
		this.hasSuffix      = this.format.contains("suffix") && !this.format.contains("no-suffix");
		this.useMonthName   = this.format.contains("month-name") && !this.format.contains("month-num");
	}

	void setAlign(String value){
		if(!value.equals("left") &&
			!value.equals("center") &&
			!value.equals("right")){
			value = "left";
		}
		this.align = value;
	}

	String getAlign(){
		return this.align;
	}

	void setType(String value){
		this.type = value;
	}

	String getType(){
		return this.type;
	}
	
	void setVisible(boolean value){
		this.visible = value;
	}
	
	boolean isVisible(){
		return this.visible;
	}
}
