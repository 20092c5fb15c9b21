/*
 * Checks start-up from a saved config. The saved theme of the two must be shown undecorated at the
 * saved place and size, with its icon as the only tray icon, and the motion thread must run. A
 * second test starts main in a separate JVM on an Xvfb display without a tray and waits for the
 * clock's window to become viewable there. A third test captures and matches the memory report
 * that showMemoryInfo prints.
 */
package velridor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.SystemTray;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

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
		// Sorting keeps the check independent of the order of themeList.
		assertEquals(List.of("first", "saved"), clock.themeList.stream().sorted().toList());
		assertEquals("saved", clock.currentTheme);
		assertEquals("保存した時計", clock.frame.getTitle());
		assertEquals(240, clock.frame.getWidth());
		assertEquals(120, clock.frame.getHeight());
		assertTrue(clock.frame.isShowing());
		assertTrue(clock.frame.isUndecorated());
		assertEquals(new Point(40, 60), clock.frame.getLocationOnScreen());
		// The system tray must hold exactly one icon, the clock's own.
		assertArrayEquals(new Object[] { clock.taskTray.icon }, SystemTray.getSystemTray().getTrayIcons());
		assertTrue(ClockFixture.motionThreadRuns());
	}

	/** main をトレイのない画面（Xvfb だけ）で別の JVM に起動し、時計が表示されるのを待つ。 */
	@Test
	void startsOnADesktopWithoutASystemTray() throws Exception {
		int n = 150;
		// Starting from 150, skips each display number whose X lock file exists, so the new server
		// avoids one already running.
		while (new File("/tmp/.X" + n + "-lock").exists()) {
			n++;
		}
		String display = ":" + n;
		// -noreset: xdpyinfo is its first client, and the server would reset once it leaves, refusing the clock meanwhile
		Process xvfb = new ProcessBuilder("Xvfb", display, "-screen", "0", "640x480x24", "-nolisten", "tcp", "-noreset")
				.redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
		Process other = null;
		try {
			// xdpyinfo lists screen #0 once the server accepts clients.
			ClockFixture.waitFor(() -> run("xdpyinfo", "-display", display).contains("screen #0"), 10000);
			// The classpath is the folder or jar Clockmaker was loaded from, and the command is
			// this JVM's own executable.
			String classes = new File(Clockmaker.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			ProcessBuilder java = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", classes, "velridor.Clockmaker");
			java.environment().put("DISPLAY", display);
			// The child's output goes to notray.log, which the catch below quotes.
			other = java.redirectErrorStream(true).redirectOutput(new File("notray.log")).start();
			// 保存した場所と大きさの窓が表示される
			ClockFixture.waitFor(() -> Stream.of(run("xwininfo", "-display", display, "-root", "-tree").split("\n"))
					.filter(line -> line.contains("240x120+40+60")).map(line -> line.trim().split(" ")[0])
					.anyMatch(id -> run("xwininfo", "-display", display, "-id", id).contains("IsViewable")), 10000);
		} catch (AssertionError e) {
			// Wraps the failure with the child's log so its own output shows in the report.
			throw new AssertionError("the clock printed: " + Files.readString(Path.of("notray.log")), e);
		} finally {
			if (other != null) {
				// The child JVM is stopped and waited for before the display it uses is shut down.
				other.destroy();
				other.waitFor();
			}
			xvfb.destroy();
		}
	}

	static String run(String... command) {
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			// Error output is merged in, and readAllBytes returns once the process closes its
			// output.
			return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Test
	void printsTheMemoryInfo() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// An autoflushing UTF-8 stream, so the Japanese text decodes the same way below.
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			Clockmaker.showMemoryInfo();
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString(StandardCharsets.UTF_8);
		// The sizes may contain digit-group commas, and the percentage may have a decimal point.
		assertTrue(printed.matches("Java メモリ情報 : 合計=[0-9,]+KB、使用量=[0-9,]+KB \\([0-9.]+%\\)、使用可能最大=[0-9,]+KB\\s*"), printed);
	}
}
