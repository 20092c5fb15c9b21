/*
 * Tests scheduled events and the message dialog against a theme with two events firing every five
 * seconds. The first event shows a flag image that is removed again and plays a generated chime.
 * The second shows a dated message for 600 ms. The clock starts once with its frame at 100,100.
 * Tests wait for real firings rather than triggering them, so many timeouts exceed one five-second
 * period. The message dialog's look, text, position on each side, hiding after its duration and
 * closing by a click are read through its fields.
 */
package velridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.LocalDate;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EventTest {
	static Clockmaker clock;
	static MessageDialog message;

	@BeforeAll
	static void start() throws Exception {
		ClockFixture.clean();
		ClockFixture.theme("events", "予定", 200, 100, "<itemset/><dialog><size width=\"160\" height=\"60\"/><layout side=\"right\" spacing=\"8\"/>"
				+ "<image>dialog.png</image><textarea><size width=\"140\" height=\"40\"/><position x=\"10\" y=\"10\"/>"
				+ "<font color=\"#ff0000\" size=\"20\"/></textarea></dialog><eventset>"
				+ "<event><schedule prob=\"1.0\"><second>*/5</second></schedule><taskset><task>"
				+ "<item type=\"image\"><position x=\"0\" y=\"0\"/><image>flag.png</image><remove remove=\"true\"/></item>"
				+ "<item type=\"sound\"><sound>chime.wav</sound></item></task></taskset></event>"
				+ "<event><schedule><second>*/5</second></schedule><taskset><task>"
				+ "<item type=\"message\" duration=\"600\"><text>{:year[]}年{:month[lang=en]}</text></item></task></taskset></event>"
				+ "</eventset>");
		ClockFixture.image("events", "flag.png", 4, 4, Color.RED);
		ClockFixture.image("events", "dialog.png", 160, 60, Color.YELLOW);
		// half a second of a 440 Hz tone
		AudioFormat format = new AudioFormat(44100, 16, 1, true, false);
		// 44100 bytes hold 22050 16-bit samples, which is half a second at 44.1 kHz.
		byte[] data = new byte[44100];
		for (int i = 0; i < data.length / 2; i++) {
			short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
			// The low byte comes first, matching the little-endian format (bigEndian false).
			data[2 * i] = (byte) value;
			data[2 * i + 1] = (byte) (value >> 8);
		}
		// The length is given in frames, one 2-byte mono sample each, so data.length / 2.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length / 2), AudioFileFormat.Type.WAVE,
				new File("theme/events/sounds/chime.wav"));
		ClockFixture.config("<position x=\"100\" y=\"100\" topmost=\"false\"/><theme name=\"events\" selectable=\"false\"/>");
		clock = ClockFixture.start();
		message = clock.messageDialog;
	}

	static Sprite sprite(String type) {
		return clock.spriteList.stream().filter(s -> s.getType().equals(type)).findFirst().get();
	}

	@Test
	void aFiringEventShowsItsImageAndPlaysItsSoundToTheEnd() throws Exception {
		Sprite flag = sprite("image");
		Sprite chime = sprite("sound");
		// from the start of a firing
		ClockFixture.waitFor(() -> chime.getState().equals("idle"), 3000);
		ClockFixture.waitFor(() -> chime.getState().equals("busy") && flag.isVisible(), 7000);
		long started = System.currentTimeMillis();
		ClockFixture.waitFor(() -> chime.getState().equals("idle"), 3000);
		// The clip lasts 500 ms. At least 400 ms between busy and idle shows it played almost to
		// its end.
		assertTrue(System.currentTimeMillis() - started >= 400, "the clip stopped before its end");
		// removed on the next tick
		ClockFixture.waitFor(() -> !flag.isVisible(), 2000);
	}

	@Test
	void messageDialogShowsBesideTheClockAndHides() throws Exception {
		// The text area's bounds, font size and colour come from the theme's textarea element.
		assertEquals(new Rectangle(10, 10, 140, 40), message.messageText.getBounds());
		assertEquals(20, message.messageText.getFont().getSize());
		assertEquals(Color.RED, message.messageText.getForeground());
		BufferedImage background = new BufferedImage(160, 60, BufferedImage.TYPE_INT_ARGB);
		// The background paints dialog.png, which reads yellow at (1,1).
		message.background.paint(background.createGraphics());
		assertEquals(Color.YELLOW.getRGB(), background.getRGB(1, 1));

		ClockFixture.waitFor(() -> message.getState().equals("busy"), 7000);
		LocalDate today = LocalDate.now();
		String month = today.getMonth().name();
		// {:month[lang=en]} is expected as the English month in title case, built here from the
		// enum name.
		assertEquals(today.getYear() + "年" + month.charAt(0) + month.substring(1).toLowerCase(), message.messageText.getText());
		assertEquals(160, message.dialog.getWidth());
		assertEquals(60, message.dialog.getHeight());
		clock.frame.setLocation(300, 200);
		// For the right side with spacing 8, x = 300 + clock width 200 + 8. y = 200 + (100 - 60) /
		// 2 = 220, centring the 60-high dialog on the 100-high clock.
		ClockFixture.waitFor(() -> message.dialog.getLocation().equals(new Point(300 + 200 + 8, 200 + 20)), 2000);
		// hidden after its 600 ms
		ClockFixture.waitFor(() -> message.getState().equals("idle"), 2000);

		ClockFixture.waitFor(() -> message.getState().equals("busy"), 7000);
		// a message shown while the last one fades out stays for its own duration
		Thread.sleep(700);
		message.setVisible(true);
		Thread.sleep(250);
		// 250 ms after being shown again, the dialog is still busy, because the new showing has
		// its own 600 ms.
		assertEquals("busy", message.getState());
		Point text = message.messageText.getLocationOnScreen();
		Robot robot = new Robot();
		// Robot clicks inside the text area, after which the dialog must turn idle within 300 ms.
		robot.mouseMove(text.x + 5, text.y + 5);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		ClockFixture.waitFor(() -> message.getState().equals("idle"), 300);
		// and once clicked away, it doesn't come back when its duration ends
		for (int i = 0; i < 80; i++) {
			assertEquals("idle", message.getState());
			Thread.sleep(10);
		}
	}

	@Test
	void messageDialogSitsOnEachSide() throws Exception {
		Point at = clock.frame.getLocationOnScreen();
		clock.scale = 0.5;
		// clock 100 x 50 at this scale, dialog 160 x 60, spacing 8
		Object[][] sides = { { "top", at.x - 30, at.y - 68 }, { "right", at.x + 108, at.y - 5 }, { "bottom", at.x - 30, at.y + 58 },
				{ "left", at.x - 168, at.y - 5 }, { "middle", 0, 0 } };
		// Top is expected at x = at.x + (100 - 160) / 2 = at.x - 30 and y = at.y - 60 - 8. Right
		// is x = at.x + 100 + 8 and y = at.y + (50 - 60) / 2 = at.y - 5. Middle is expected at
		// 0,0.
		try {
			for (Object[] side : sides) {
				message.side = (String) side[0];
				// Recomputes the dialog's place from the side just set and the halved scale.
				clock.syncMessageDialogPosition();
				// the window system's word on the move before this one may still come in and set that place back for a moment
				Point expected = new Point((int) side[1], (int) side[2]);
				ClockFixture.waitFor(() -> message.dialog.getLocation().equals(expected), 2000);
			}
		} finally {
			// Restores scale and side so later tests in the class see the clock as it started.
			clock.scale = 1.0;
			message.side = "right";
			clock.syncMessageDialogPosition();
		}
	}
}
