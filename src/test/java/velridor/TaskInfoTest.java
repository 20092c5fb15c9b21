/*
 * Unit tests for TaskInfo. checkCond is tried against each schedule form: wildcard, single value,
 * comma list with spaces, inclusive range, step from zero, step from a start, and range with step.
 * It is then checked under the lock set after an update. parsePlaceHolder is tried with a fixed
 * MyCalendar across each placeholder type and language.
 */
package velridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TaskInfoTest {

	@Test
	void checkCondTakesEachScheduleForm() {
		TaskInfo task = new TaskInfo();
		// Steps count from the start value. 2/15 matches 2, 17, 32 and so on, and 10-40/15 matches
		// only 10, 25 and 40.
		Object[][] cases = { { "*", 7, true }, { "7", 7, true }, { "7", 8, false }, { "1, 7,9", 7, true }, { "1,9", 7, false },
				{ "5-10", 5, true }, { "5-10", 10, true }, { "5-10", 4, false }, { "5-10", 11, false }, { "*/15", 30, true },
				{ "*/15", 31, false }, { "2/15", 17, true }, { "2/15", 15, false }, { "10-40/15", 40, true }, { "10-40/15", 55, false },
				{ "10-40/15", 11, false } };
		for (Object[] c : cases) {
			assertEquals(c[2], task.checkCond((String) c[0], (int) c[1]), c[0] + " at " + c[1]);
		}
		// once an update has run in this second, only "*" still matches
		task.lockedCond = task.getCurrentDateTime();
		assertFalse(task.checkCond("7", 7));
		assertTrue(task.checkCond("*", 7));
	}

	@Test
	void parsePlaceHolderFillsEachType() {
		TaskInfo task = new TaskInfo();
		MyCalendar cal = task.cal;
		cal.year = 2026;
		cal.month = 12;
		cal.date = 18;
		cal.week = 5;
		cal.hour24 = 13;
		cal.hour = 1;
		cal.minute = 5;
		cal.second = 9;
		assertEquals("2026/12/18th", task.parsePlaceHolder("{:year[]}/{:month[]}/{:day[]}{:suffix[]}"));
		assertEquals("December Dec. 師走", task.parsePlaceHolder("{:month[lang=en]} {:month[lang=en-abbr]} {:month[lang=ja]}"));
		// A week field of 5 is expected to print as 6 and to name Friday.
		assertEquals("6 Friday Fri. 金", task.parsePlaceHolder("{:week[]} {:week[lang=en]} {:week[lang=en-abbr]} {:week[lang=ja]}"));
		assertEquals("1 1 13:5:9 p.m. 午後", task.parsePlaceHolder("{:hour[]} {:hour_12[]} {:hour_24[]}:{:minute[]}:{:second[]} {:ampm[]} {:ampm[lang=ja]}"));
		// An unknown type becomes empty, and a placeholder without brackets is left as it stands.
		assertEquals("[] {:year} 今日", task.parsePlaceHolder("[{:unknown[]}] {:year} 今日"));
	}
}
