package velridor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.SystemTray;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {
	static Clockmaker clock;

	@BeforeAll
	static void start() throws Exception {
		ClockFixture.clean();
		ClockFixture.theme("first", "一番目", 100, 100, "<itemset/>");
		ClockFixture.theme("saved", "保存した時計", 240, 120, "<itemset/>");
		ClockFixture.config("<position x=\"40\" y=\"60\" topmost=\"false\"/><theme name=\"saved\" selectable=\"true\"/>");
		clock = ClockFixture.start();
	}

	@Test
	void showsTheSavedThemeAtTheSavedPlaceWithItsIconInTheTray() {
		assertEquals(List.of("first", "saved"), clock.themeList.stream().sorted().toList());
		assertEquals("saved", clock.currentTheme);
		assertEquals("保存した時計", clock.frame.getTitle());
		assertEquals(240, clock.frame.getWidth());
		assertEquals(120, clock.frame.getHeight());
		assertTrue(clock.frame.isShowing());
		assertTrue(clock.frame.isUndecorated());
		assertEquals(new Point(40, 60), clock.frame.getLocationOnScreen());
		assertArrayEquals(new Object[] { clock.taskTray.icon }, SystemTray.getSystemTray().getTrayIcons());
		assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof Clockmaker.MotionThread && t.isAlive()));
	}

	@Test
	void printsTheMemoryInfo() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			Clockmaker.showMemoryInfo();
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString(StandardCharsets.UTF_8);
		assertTrue(printed.matches("Java メモリ情報 : 合計=[0-9,]+KB、使用量=[0-9,]+KB \\([0-9.]+%\\)、使用可能最大=[0-9,]+KB\\s*"), printed);
	}
}
