/*
 * Checks setFormat flag by flag. Each case pairs a format string with the four expected flags. A
 * word alone sets or clears its flag, and a word given together with its opposite leaves that flag
 * at its default.
 */
package velridor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class DatetimeItemTest {

	@Test
	void checkFormatSetsEachFlagUnlessItsOppositeIsGiven() {
		// format: zero-fill, 24 hours, suffix, month name
		Object[][] cases = { { "", true, false, false, false }, { "zero-suppress", false, false, false, false },
				{ "zero-fill zero-suppress", true, false, false, false }, { "24-hours", true, true, false, false },
				{ "24-hours 12-hours", true, false, false, false }, { "suffix month-name", true, false, true, true },
				{ "suffix no-suffix month-name month-num", true, false, false, false } };
		for (Object[] c : cases) {
			// A fresh item for each case keeps one format's flags out of the next case.
			DatetimeItem item = new DatetimeItem();
			item.setFormat((String) c[0]);
			assertArrayEquals(new Object[] { c[1], c[2], c[3], c[4] },
					new Object[] { item.zerofill, item.useMilitaryTime, item.hasSuffix, item.useMonthName }, (String) c[0]);
		}
	}
}
