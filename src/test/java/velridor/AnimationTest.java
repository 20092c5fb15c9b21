/*
 * Tests the clock's moving items against a theme written to disk. The theme has three hands, two
 * pendulums, rotating gear, wheel, swinger and spinner items with limits and repeats, and an image
 * sequence. One clock starts for the whole class, and every test finds its sprites in spriteList.
 * Several tests set a sprite's startTime back instead of waiting, so the expected angles and
 * frames follow from a known elapsed time. Checks that depend on the clock's own ticking poll
 * through ClockFixture.waitFor.
 */
package velridor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.time.LocalTime;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AnimationTest {
	static Clockmaker clock;

	@BeforeAll
	static void start() throws Exception {
		ClockFixture.clean();
		StringBuilder items = new StringBuilder("<itemset>");
		for (String hand : new String[] { "long_hand", "short_hand", "second_hand" }) {
			items.append("<item type=\"" + hand + "\"><position x=\"100\" y=\"50\"/><axis x=\"1\" y=\"9\"/><image>bar.png</image></item>");
		}
		items.append("<item type=\"pendulum\"><image>bar.png</image><rotate angle=\"10\" amp=\"40\" period=\"8\" direction=\"1\" easing=\"swing\"/></item>");
		items.append("<item type=\"pendulum\"><image>bar.png</image><rotate angle=\"10\" amp=\"40\" period=\"8\" direction=\"-1\"/></item>");
		items.append("<item type=\"gear\"><image>bar.png</image><rotate fps=\"30\" step=\"10\" limit=\"30\" repeat=\"2\"/><remove remove=\"true\"/></item>");
		items.append("<item type=\"wheel\"><image>bar.png</image><rotate fps=\"30\" step=\"6\"/></item>");
		items.append("<item type=\"swinger\"><image>bar.png</image><rotate fps=\"30\" step=\"10\" limit=\"30\"/></item>");
		items.append("<item type=\"spinner\"><image>bar.png</image><rotate fps=\"30\" step=\"36\" repeat=\"3\"/></item>");
		items.append("<item type=\"anim\"><position x=\"0\" y=\"0\"/><sequence fps=\"2\" repeat=\"1\"><image>red.png</image>"
				+ "<sleep>1</sleep><blank>2</blank><image>green.png</image></sequence></item>");
		ClockFixture.theme("motion", "動き", 200, 100, items + "</itemset>");
		ClockFixture.image("motion", "bar.png", 2, 10, Color.BLACK);
		ClockFixture.image("motion", "red.png", 4, 4, Color.RED);
		ClockFixture.image("motion", "green.png", 4, 4, Color.GREEN);
		ClockFixture.config("<theme name=\"motion\" selectable=\"false\"/>");
		clock = ClockFixture.start();
	}

	/**
	 * Returns the n-th sprite of a type in spriteList order, so the two pendulums are told apart
	 * by their order in the theme. get() throws if fewer sprites of that type exist.
	 */
	static Sprite sprite(String type, int n) {
		return clock.spriteList.stream().filter(s -> s.getType().equals(type)).skip(n).findFirst().get();
	}

	@Test
	void handsTurnToTheTime() throws Exception {
		ClockFixture.waitFor(() -> {
			LocalTime now = LocalTime.now();
			// Expected angles follow from the current time. At 3:20:30 the second hand is at 180,
			// the long hand at 120 + 3 = 123 and the short hand at 90 + 10 = 100 degrees. Polling
			// allows for a tick between the clock's update and this check.
			return Math.abs(sprite("second_hand", 0).getAngle() - now.getSecond() * 6) < 1e-9
					&& Math.abs(sprite("long_hand", 0).getAngle() - (now.getMinute() * 6 + now.getSecond() / 10.0)) < 1e-9
					&& Math.abs(sprite("short_hand", 0).getAngle() - (now.getHour() % 12 * 30 + now.getMinute() / 2.0)) < 1e-9;
		}, 3000);
	}

	@Test
	void pendulumsSwingAboutTheirStartAngle() {
		Sprite swing = sprite("pendulum", 0);
		Sprite triangle = sprite("pendulum", 1);
		// one eighth and five eighths of the 8 s period: sine 0.707 and -0.707, triangle 0.5 and -0.5
		double[][] expected = { { 1000, 10 + 40 * Math.sqrt(0.5), 10 - 20 }, { 5000, 10 - 40 * Math.sqrt(0.5), 10 + 20 } };
		for (double[] row : expected) {
			// Setting startTime back by the row's offset makes pendulumMotion see that much
			// elapsed time. At 1000 ms the swing pendulum is expected at 10 + 40 × 0.707 ≈ 38.3
			// and the direction -1 pendulum at 10 - 20 = -10.
			swing.startTime = System.currentTimeMillis() - (long) row[0];
			triangle.startTime = swing.startTime;
			clock.pendulumMotion(System.currentTimeMillis());
			// The 2-degree tolerance covers the milliseconds between reading the time here and
			// reading it inside pendulumMotion.
			assertEquals(row[1], swing.getAngle(), 2.0);
			assertEquals(row[2], triangle.getAngle(), 2.0);
		}
	}

	@Test
	void rotatingItemsTurnAndALimitedOneIsRemovedAfterItsRepeats() throws Exception {
		Sprite wheel = sprite("wheel", 0);
		double angle = wheel.getAngle();
		// At 30 fps a frame is about 33 ms, so 200 ms spans several frames and a turning wheel
		// must have moved.
		Thread.sleep(200);
		assertNotEquals(angle, wheel.getAngle());

		Sprite gear = sprite("gear", 0);
		// The gear turns 10 degrees a frame up to its 30-degree limit, twice. Its remove flag then
		// hides it, leaving it idle with repeatCount at 2.
		ClockFixture.waitFor(() -> !gear.isVisible(), 3000);
		assertEquals("idle", gear.getState());
		assertEquals(2, gear.repeatCount);
	}

	@Test
	void aLimitWithoutRepeatsStartsAgainAndAFullTurnCountsOneRepeat() throws Exception {
		Sprite swinger = sprite("swinger", 0);
		// Without a repeat count the swinger keeps restarting, so its count passes 2 and its angle
		// later drops back under the limit.
		ClockFixture.waitFor(() -> swinger.repeatCount >= 2, 3000);
		ClockFixture.waitFor(() -> swinger.getAngle() < 30, 1000);

		// ten frames a turn: three turns take a second
		Sprite spinner = sprite("spinner", 0);
		ClockFixture.waitFor(() -> spinner.repeatCount >= 3, 3000);
		long start = System.currentTimeMillis();
		// reset() starts the count again, so the time to reach 3 repeats a second time measures
		// three full turns. That is about one second, and 900 ms leaves a little slack below it.
		spinner.reset();
		ClockFixture.waitFor(() -> spinner.repeatCount >= 3, 3000);
		assertTrue(System.currentTimeMillis() - start >= 900, "stopped after " + (System.currentTimeMillis() - start) + " ms");
	}

	@Test
	void aReloadWhileTheMotionWalksTheListsKeepsOneSetOfMovingItems() throws Exception {
		// half way through the pendulums, as the motion thread may be
		Iterator<Sprite> walking = clock.pendulumList.iterator();
		walking.next();
		// Each reload runs on the EDT while the iterator is halfway through the old list. The
		// next() after the reload must not throw, and the sizes afterwards show the lists were
		// replaced rather than added to.
		SwingUtilities.invokeAndWait(() -> clock.reloadTheme());
		walking.next();
		SwingUtilities.invokeAndWait(() -> clock.reloadTheme());
		assertEquals(3, clock.handList.size());
		assertEquals(2, clock.pendulumList.size());
		// The pendulum list must hold the sprite now in spriteList, that is, the one from the
		// latest reload.
		assertTrue(clock.pendulumList.contains(sprite("pendulum", 0)));
	}

	@Test
	void sequencePlaysImageSleepBlankFrames() {
		Sprite anim = sprite("anim", 0);
		// frames of 500 ms: red, sleep (red held), blank, blank, green; then the one repeat is over
		int[][] frames = { { 250, Color.RED.getRGB() }, { 750, Color.RED.getRGB() }, { 1250, 0 }, { 2250, Color.GREEN.getRGB() },
				{ 2750, Color.GREEN.getRGB() } };
		for (int[] frame : frames) {
			// startTime is moved back by each offset. For example, 1250 ms falls in the third 500
			// ms frame, the first blank, whose pixel reads as transparent 0.
			anim.spriteSequence.startTime = System.currentTimeMillis() - frame[0];
			BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
			anim.draw(image.createGraphics());
			// Pixel (1,1) lies inside the 4×4 frame image drawn at the item's 0,0 position.
			assertEquals(frame[1], image.getRGB(1, 1), "at " + frame[0] + " ms");
		}
		// After the last frame of its single repeat, the sequence leaves the sprite idle.
		assertEquals("idle", anim.getState());
	}
}
