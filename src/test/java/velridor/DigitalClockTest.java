/*
 * Checks a digital clock face pixel by pixel. Each imageset key gets its own colour, so the colour
 * at a digit's place tells which image was drawn there. One datetime item places the time, a
 * blinking colon, a 12-hour hour, am/pm and the date parts at fixed offsets, with varied format,
 * align and spacing settings. Each test paints the clock off-screen and compares rows against the
 * current time, retrying because the time can move on between painting and checking.
 */
package velridor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DigitalClockTest {
	static final List<String> KEYS = List.of("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "colon", "am", "pm", "st", "nd", "rd",
			"th", "sun", "mon", "tue", "wed", "thu", "fri", "sat", "jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct",
			"nov", "dec");
	static Clockmaker clock;

	@BeforeAll
	static void start() throws Exception {
		ClockFixture.clean();
		StringBuilder imageset = new StringBuilder("<imageset>");
		for (String key : KEYS) {
			imageset.append("<image rel=\"" + key + "\">" + key + ".png</image>");
		}
		ClockFixture.theme("digital", "デジタル", 200, 100, "<itemset><item type=\"datetime\"><position x=\"10\" y=\"5\"/>"
				+ "<hour format=\"24-hours zero-fill\" align=\"right\"><position x=\"40\" y=\"0\"/></hour>"
				+ "<colon blink=\"true\"><position x=\"41\" y=\"0\"/></colon>"
				+ "<minute format=\"zero-suppress\"><position x=\"46\" y=\"0\"/><spacing horizontal=\"2\"/></minute>"
				+ "<second><position x=\"70\" y=\"0\"/></second>"
				+ "<hour format=\"12-hours zero-suppress\" align=\"center\"><position x=\"100\" y=\"0\"/></hour>"
				+ "<ampm><position x=\"110\" y=\"0\"/></ampm>"
				+ "<year><position x=\"0\" y=\"10\"/></year>"
				+ "<month format=\"month-name\"><position x=\"20\" y=\"10\"/></month>"
				+ "<month><position x=\"30\" y=\"10\"/></month>"
				+ "<day format=\"suffix zero-suppress\" align=\"center\"><position x=\"60\" y=\"10\"/></day>"
				+ "<week><position x=\"80\" y=\"10\"/><spacing vertical=\"3\"/></week>" + imageset + "</imageset></item></itemset>");
		for (String key : KEYS) {
			ClockFixture.image("digital", key + ".png", 4, 6, color(key));
		}
		ClockFixture.config("<theme name=\"digital\" selectable=\"false\"/>");
		clock = ClockFixture.start();
	}

	static Color color(String key) {
		// Red is 7 times the key's index, from 0 to 245 for the 36 keys, so every key gets a
		// distinct colour within range.
		return new Color(KEYS.indexOf(key) * 7, 100, 200);
	}

	/** keys drawn left to right from x, each 4 wide, on the row at y (relative to the item's position 10, 5). */
	static boolean row(BufferedImage image, int x, int y, int spacing, String text, String... keys) {
		// split("") gives one string per character. Empty text yields a single empty string, which
		// removeIf drops, so only the keys remain.
		List<String> all = new ArrayList<>(List.of(text.split("")));
		all.removeIf(String::isEmpty);
		all.addAll(List.of(keys));
		for (int i = 0; i < all.size(); i++) {
			// Samples pixel (1,1) of each 4-wide image, stepping 4 + spacing per image. For the
			// minute with spacing 2, the second digit is read at x = 10 + 46 + 6 + 1 = 63.
			if (image.getRGB(10 + x + i * (4 + spacing) + 1, 5 + y + 1) != color(all.get(i)).getRGB()) {
				return false;
			}
		}
		return true;
	}

	@Test
	void drawsDateAndTimeFromTheImageset() throws Exception {
		ClockFixture.waitFor(() -> {
			BufferedImage image = ClockFixture.paint(clock);
			LocalDateTime now = LocalDateTime.now();
			int day = now.getDayOfMonth();
			// English ordinal suffix, where 11, 12 and 13 take th: 1st, 22nd, 13th.
			String suffix = day % 10 == 1 && day != 11 ? "st" : day % 10 == 2 && day != 12 ? "nd" : day % 10 == 3 && day != 13 ? "rd" : "th";
			// hour % 12 gives 0 at noon and midnight, so a 0 digit is expected then. The hour is
			// centred on 100, so it starts 2 pixels left per digit.
			String hour12 = String.valueOf(now.getHour() % 12);
			// The day and its suffix are centred on 60. Day 18 with its suffix is 12 wide, so the
			// row starts at 54.
			int dayWidth = (String.valueOf(day).length() + 1) * 4;
			// The right-aligned 24-hour hour ends at 40, so its two 4-wide digits start at 32.
			return row(image, 32, 0, 0, String.format("%02d", now.getHour()))
					&& row(image, 46, 0, 2, String.valueOf(now.getMinute()))
					&& row(image, 70, 0, 0, String.format("%02d", now.getSecond()))
					&& row(image, 100 - hour12.length() * 2, 0, 0, hour12)
					&& row(image, 110, 0, 0, "", now.getHour() < 12 ? "am" : "pm")
					&& row(image, 0, 10, 0, String.valueOf(now.getYear()))
					&& row(image, 20, 10, 0, "", now.getMonth().name().substring(0, 3).toLowerCase())
					&& row(image, 30, 10, 0, String.format("%02d", now.getMonthValue()))
					&& row(image, 60 - dayWidth / 2, 10, 0, String.valueOf(day), suffix)
					&& row(image, 80, 10, 0, "", now.getDayOfWeek().name().substring(0, 3).toLowerCase());
		}, 3000);
	}

	@Test
	void blinkingColonShowsInTheFirstHalfOfEachSecond() throws Exception {
		for (boolean firstHalf : new boolean[] { true, false }) {
			// 描画の前後の時刻が同じ半秒に収まった描画で判定する
			long before, after;
			BufferedImage image;
			do {
				Thread.sleep(10);
				before = System.currentTimeMillis();
				image = ClockFixture.paint(clock);
				after = System.currentTimeMillis();
			} while (before / 500 != after / 500 || before % 1000 < 500 != firstHalf);
			// The colon image must be present exactly when the painting fell in the first half.
			assertEquals(firstHalf, row(image, 41, 0, 0, "", "colon"));
		}
	}
}
