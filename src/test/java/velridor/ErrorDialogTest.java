/*
 * Checks that broken themes make the clock show an error dialog whose message names the failure.
 * The broken themes have a non-numeric position, a missing image, a file that is not an image,
 * truncated XML and a missing sound, and they sit beside one good theme. Each test sets
 * currentTheme and clicks the reload item on a separate thread, because the dialog blocks its
 * caller until it closes. The test then finds the showing JOptionPane, closes it on the EDT and
 * reads its message.
 */
package velridor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ErrorDialogTest {
	static Clockmaker clock;

	@BeforeAll
	static void start() throws Exception {
		ClockFixture.clean();
		ClockFixture.theme("good", "正常", 200, 100, "<itemset/>");
		ClockFixture.theme("badposition", "位置", 200, 100, "<itemset><item type=\"face\"><position x=\"left\" y=\"0\"/></item></itemset>");
		ClockFixture.theme("noimage", "画像なし", 200, 100, "<itemset><item type=\"face\"><image>missing.png</image></item></itemset>");
		ClockFixture.theme("notimage", "画像でない", 200, 100, "<itemset><item type=\"face\"><image>note.png</image></item></itemset>");
		// Writes text under a .png name, so reading it as an image fails.
		Files.writeString(Path.of("theme/notimage/images/note.png"), "not a picture");
		ClockFixture.theme("badxml", "壊れた", 200, 100, "");
		// Replaces the config.xml that theme() wrote with one whose theme element is never closed.
		Files.writeString(Path.of("theme/badxml/config.xml"), "<theme><title>壊れた</title>");
		ClockFixture.theme("nosound", "音なし", 200, 100, "<itemset/><eventset><event><schedule><second>*</second></schedule>"
				+ "<taskset><task><item type=\"sound\"><sound>missing.wav</sound></item></task></taskset></event></eventset>");
		ClockFixture.config("<theme name=\"good\" selectable=\"true\"/>");
		clock = ClockFixture.start();
	}

	static Optional<JOptionPane> errorDialog() {
		// Takes the first showing JDialog whose content pane's first component is a JOptionPane.
		// Other windows are skipped.
		return Stream.of(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
				.map(w -> ((JDialog) w).getContentPane().getComponent(0)).filter(c -> c instanceof JOptionPane)
				.map(c -> (JOptionPane) c).findFirst();
	}

	@Test
	void aBrokenThemeShowsAnErrorDialogNamingWhatFailed() throws Exception {
		String[][] cases = { { "badposition", "<position>要素が正しく記入されていません" },
				{ "noimage", "画像ファイルの読み込みに失敗しました。\ntheme/noimage/images/missing.png" },
				{ "notimage", "画像ファイルの読み込みに失敗しました。\ntheme/notimage/images/note.png" },
				{ "badxml", "XMLファイルの構造が正しく有りません" } };
		for (String[] broken : cases) {
			String message = reloadAndCloseTheDialog(broken[0]);
			// Only the fixed opening of the message is compared, so any text after it does not
			// matter.
			assertTrue(message.startsWith(broken[1]), message);
		}
	}

	@Test
	void aSoundThatFailedToLoadLeavesTheClockRunningWhenItsEventFires() throws Exception {
		// The missing sound is reported when the theme loads, before its event has fired.
		assertTrue(reloadAndCloseTheDialog("nosound").startsWith("ファイルの読み込みに失敗しました\ntheme/nosound/sounds/missing.wav"));
		// fires every second
		Thread.sleep(1500);
		// The event fires each second for a sound that failed to load, and the motion thread must
		// still be alive afterwards.
		assertTrue(ClockFixture.motionThreadRuns());
	}

	/** 再読み込みして、出たエラーダイアログを閉じ、その文言を返す。 */
	static String reloadAndCloseTheDialog(String theme) throws Exception {
		// Clicking on another thread lets the test go on while the reload waits inside the modal
		// dialog.
		Thread reload = new Thread(() -> {
			clock.currentTheme = theme;
			clock.reloadItem.doClick();
		});
		reload.start();
		ClockFixture.waitFor(() -> errorDialog().isPresent(), 3000);
		JOptionPane pane = errorDialog().get();
		// the caller goes on only once the dialog is closed; closed before the caller waits in it, it would wait on
		ClockFixture.waitFor(() -> reload.getState() == Thread.State.WAITING, 3000);
		// Setting the value on the EDT ends the dialog's wait and releases the reload thread.
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		reload.join(3000);
		// The reload must have returned once the dialog closed.
		assertFalse(reload.isAlive());
		return pane.getMessage().toString();
	}
}
