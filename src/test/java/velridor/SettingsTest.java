/*
 * Checks that config.xml settings are applied to the frame and menus on start. The settings cover
 * sound, dialog, scale, theme, position and always-on-top. They must also be written back by
 * config.save, and config.load must pull an off-screen position back. Every config written here
 * uses SETTINGS, so only the position element changes between them.
 */
package velridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsTest {
	static final String SETTINGS = "<sound enabled=\"false\"/><theme name=\"saved\" selectable=\"false\"/>"
			+ "<dialog enabled=\"false\"/><scale value=\"0.5\"/>";
	static Clockmaker clock;

	@BeforeAll
	static void start() throws Exception {
		ClockFixture.clean();
		ClockFixture.theme("saved", "設定", 200, 100, "<itemset/>");
		ClockFixture.config("<position x=\"30\" y=\"20\" topmost=\"true\"/>" + SETTINGS);
		clock = ClockFixture.start();
	}

	@Test
	void savedTopmostIsAppliedToTheFrameAndBothMenusAndKept() throws Exception {
		assertTrue(clock.frame.isAlwaysOnTop());
		// Both the popup's on-top item and the tray's on-top item must show the saved state.
		assertTrue(clock.onTopItem.getState());
		assertTrue(clock.taskTray.onTopItem.getState());
		clock.config.save();
		assertTrue(Files.readString(Path.of("config.xml")).contains("topmost=\"true\""));
	}

	@Test
	void settingsAreReadAppliedAndWrittenBack() throws Exception {
		assertFalse(clock.soundEnabledItem.getState());
		assertFalse(clock.dialogEnabledItem.getState());
		assertFalse(clock.isSoundEnabled());
		assertFalse(clock.isDialogEnabled());
		assertEquals(0.5, clock.scale);
		// Scale 0.5 is expected to select the third entry of scaleMenu.
		assertTrue(((JMenuItem) clock.scaleMenu.getMenuComponent(2)).isSelected());
		// not selectable: no theme menu in the popup
		assertEquals(clock.scaleMenu, clock.popup.getComponent(0));

		// doClick turns sound on, so the save must write enabled="true" while the other settings
		// stay as loaded.
		clock.soundEnabledItem.doClick();
		clock.frame.setLocation(70, 80);
		clock.config.save();
		String saved = Files.readString(Path.of("config.xml"));
		// The position element is expected with topmost first, then the frame's new x and y.
		assertTrue(saved.contains("<position topmost=\"true\" x=\"70\" y=\"80\"/>"), saved);
		assertTrue(saved.contains("<sound enabled=\"true\"/>"), saved);
		assertTrue(saved.contains("<theme name=\"saved\" selectable=\"false\"/>"), saved);
		assertTrue(saved.contains("<dialog enabled=\"false\"/>"), saved);
		assertTrue(saved.contains("<scale value=\"0.5\"/>"), saved);
	}

	@Test
	void anOffScreenPositionMovesBackToTheOrigin() throws Exception {
		ClockFixture.config("<position x=\"-5000\" y=\"99999\" topmost=\"true\"/>" + SETTINGS);
		clock.config.load();
		// With both coordinates far off screen, the frame moves to 0,0.
		assertEquals(new Point(0, 0), clock.frame.getLocation());
		ClockFixture.config("<position x=\"1279\" y=\"-1\" topmost=\"true\"/>" + SETTINGS);
		clock.config.load();
		// The x of 1279 is expected to be kept while a y of -1 becomes 0.
		assertEquals(new Point(1279, 0), clock.frame.getLocation());
	}
}
