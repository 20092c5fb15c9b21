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
		ClockFixture.theme("badxml", "壊れた", 200, 100, "");
		Files.writeString(Path.of("theme/badxml/config.xml"), "<theme><title>壊れた</title>");
		ClockFixture.config("<theme name=\"good\" selectable=\"true\"/>");
		clock = ClockFixture.start();
	}

	static Optional<JOptionPane> errorDialog() {
		return Stream.of(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
				.map(w -> ((JDialog) w).getContentPane().getComponent(0)).filter(c -> c instanceof JOptionPane)
				.map(c -> (JOptionPane) c).findFirst();
	}

	@Test
	void aBrokenThemeShowsAnErrorDialogNamingWhatFailed() throws Exception {
		String[][] cases = { { "badposition", "<position>要素が正しく記入されていません" },
				{ "noimage", "画像ファイルの読み込みに失敗しました。\ntheme/noimage/images/missing.png" },
				{ "badxml", "XMLファイルの構造が正しく有りません" } };
		for (String[] broken : cases) {
			Thread reload = new Thread(() -> {
				clock.currentTheme = broken[0];
				clock.reloadItem.doClick();
			});
			reload.start();
			ClockFixture.waitFor(() -> errorDialog().isPresent(), 3000);
			JOptionPane pane = errorDialog().get();
			assertTrue(pane.getMessage().toString().startsWith(broken[1]), pane.getMessage().toString());
			assertTrue(reload.isAlive(), "the caller goes on only once the dialog is closed");
			SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
			reload.join(3000);
			assertFalse(reload.isAlive());
		}
	}
}
