/*
 * Starts one clock on the first of two fixture themes, then checks its window through a real
 * Robot, its Swing popup menus and its tray menu. All tests share the static clock, so scale,
 * topmost, sound, dialog and theme changes from one test carry into the others, and the Robot
 * needs a live desktop.
 */
package velridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WindowTest {
	static Clockmaker clock;
	static Robot robot;

	@BeforeAll
	static void start() throws Exception {
		ClockFixture.clean();
		ClockFixture.theme("first", "一番目", 200, 100, "<itemset/>");
		ClockFixture.theme("second", "二番目", 120, 80, "<itemset/>");
		// a blue icon of 16 bits a channel, which loads as TYPE_CUSTOM
		Files.write(Path.of("theme/second/images/icon.png"),
				Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABEAYAAABPhRjKAAAADklEQVR42mNgAIL/QAAACf8D/cvrD2EAAAAASUVORK5CYII="));
		ClockFixture.config("<position x=\"100\" y=\"100\" topmost=\"false\"/><theme name=\"first\" selectable=\"true\"/>");
		clock = ClockFixture.start();
		robot = new Robot();
		// A 50 ms pause after each Robot event gives the window time to handle it.
		robot.setAutoDelay(50);
	}

	@Test
	void draggingTheClockMovesItsWindow() throws Exception {
		Point start = clock.frame.getLocationOnScreen();
		robot.mouseMove(start.x + 10, start.y + 10);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseMove(start.x + 25, start.y + 20);
		robot.mouseMove(start.x + 40, start.y + 30);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Pressed at +10,+10 and released at +40,+30, so the window should end 30 right and 20
		// down; waitFor polls for up to 2000 ms.
		ClockFixture.waitFor(() -> clock.frame.getLocation().equals(new Point(start.x + 30, start.y + 20)), 2000);
	}

	@Test
	void popupMenuChangesThemeSizeTopmostSoundAndDialog() throws Exception {
		Point at = clock.frame.getLocationOnScreen();
		robot.mouseMove(at.x + 5, at.y + 5);
		robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
		ClockFixture.waitFor(() -> clock.popup.isVisible(), 2000);
		assertEquals(List.of("テーマ", "サイズ", "常に最前面に表示", "音声", "ダイアログ", "終了"), Stream.of(clock.popup.getComponents())
				.filter(c -> c instanceof JMenuItem).map(c -> ((JMenuItem) c).getText()).toList());
		// Closes the popup opened by the right click; the items below are clicked without it
		// showing.
		clock.popup.setVisible(false);

		assertEquals(List.of("100%", "75%", "50%", "25%"), Stream.of(clock.scaleMenu.getMenuComponents())
				.map(c -> ((JMenuItem) c).getText()).toList());
		((JMenuItem) clock.scaleMenu.getMenuComponent(1)).doClick();
		// The second size item, 75%, sets scale to 0.75.
		assertEquals(0.75, clock.scale);

		boolean onTop = clock.frame.isAlwaysOnTop();
		clock.onTopItem.doClick();
		assertEquals(!onTop, clock.frame.isAlwaysOnTop());
		// The tray's checkbox must follow the topmost state changed from the Swing menu.
		assertEquals(!onTop, clock.taskTray.onTopItem.getState());

		boolean sound = clock.isSoundEnabled();
		boolean dialog = clock.isDialogEnabled();
		clock.soundEnabledItem.doClick();
		clock.dialogEnabledItem.doClick();
		assertEquals(!sound, clock.isSoundEnabled());
		assertEquals(!dialog, clock.isDialogEnabled());

		// 再読み込み, separator, then the themes
		assertEquals("再読み込み", ((JMenuItem) clock.themeMenu.getMenuComponent(0)).getText());
		// The instanceof filter skips the separator, and the item is found by its label, not its
		// position.
		JMenuItem second = Stream.of(clock.themeMenu.getMenuComponents()).filter(c -> c instanceof JMenuItem)
				.map(c -> (JMenuItem) c).filter(c -> c.getText().equals("second")).findFirst().get();
		second.doClick();
		assertEquals("second", clock.currentTheme);
		assertEquals("二番目", clock.frame.getTitle());
		// The title and the width of 120 come from the second fixture theme set up in start.
		assertEquals(120, clock.frame.getWidth());
	}

	@Test
	void trayIconShowsTheThemeIconAndItsMenuFollowsThePopup() {
		BufferedImage icon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		// Drawing into an ARGB image lets getRGB read the icon whatever type it was loaded as.
		icon.createGraphics().drawImage(clock.taskTray.icon.getImage(), 0, 0, null);
		assertEquals(Color.BLUE.getRGB(), icon.getRGB(4, 4));

		MenuItem exit = clock.taskTray.icon.getPopupMenu().getItem(1);
		assertEquals("終了", exit.getLabel());
		CheckboxMenuItem onTop = clock.taskTray.onTopItem;
		for (boolean state : new boolean[] { true, false }) {
			onTop.setState(state);
			for (ItemListener listener : onTop.getItemListeners()) {
				// CheckboxMenuItem.setState fires no ItemEvent, so each listener is called by hand
				// to act like a user click.
				listener.itemStateChanged(new ItemEvent(onTop, ItemEvent.ITEM_STATE_CHANGED, onTop, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
			}
			assertEquals(state, clock.frame.isAlwaysOnTop());
			// Both the window and the Swing checkbox must follow the tray item, for true and then
			// false.
			assertEquals(state, clock.onTopItem.getState());
		}
	}
}
