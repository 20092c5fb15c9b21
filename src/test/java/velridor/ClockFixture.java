/*
 * Prepares the working directory for a test and starts a clock on it. The helpers write theme
 * folders with a config.xml and solid-colour PNGs, plus a top-level config.xml. Tests call clean
 * first, then theme, image and config, and start last, so the clock reads what was written. paint,
 * motionThreadRuns and waitFor let tests observe the running clock without handles of their own.
 */
package velridor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * テスト用の作業フォルダに theme/ と config.xml を書き、時計を Clockmaker.main と同じ順で起動する。
 */
class ClockFixture {

	/** theme/ と config.xml を消す。 */
	static void clean() throws IOException {
		Files.deleteIfExists(Path.of("config.xml"));
		if (Files.exists(Path.of("theme"))) {
			try (Stream<Path> paths = Files.walk(Path.of("theme"))) {
				// Reverse order lists children before their folder, so each folder is already
				// empty when delete reaches it. A failed delete is ignored.
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	/** theme/name/config.xml を書く。body は itemset などの要素。アイコンは青一色。 */
	static void theme(String name, String title, int width, int height, String body) throws IOException {
		// mkdirs also creates theme/name, and images must exist before image() writes icon.png
		// into it.
		new File("theme/" + name + "/images").mkdirs();
		new File("theme/" + name + "/sounds").mkdirs();
		Files.writeString(Path.of("theme", name, "config.xml"), "<theme><title>" + title + "</title>"
				+ "<size width=\"" + width + "\" height=\"" + height + "\"/><icon>icon.png</icon><info/>" + body + "</theme>");
		image(name, "icon.png", 16, 16, Color.BLUE);
	}

	static void image(String theme, String file, int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		// The file goes into theme/<theme>/images, so theme() must already have created that
		// folder.
		ImageIO.write(image, "png", new File("theme/" + theme + "/images/" + file));
	}

	static void config(String body) throws IOException {
		Files.writeString(Path.of("config.xml"), "<config>" + body + "</config>");
	}

	/** main と同じく引数なしのコンストラクタで起動する。 */
	static Clockmaker start() throws Exception {
		Constructor<Clockmaker> constructor = Clockmaker.class.getDeclaredConstructor();
		// setAccessible lets the test call the no-argument constructor whatever its access level.
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	/** 時計の描画面を画像に描く。paint() は EDT の描画中だと共有の裏画面を通るので、paintComponent() を直接呼ぶ。 */
	static BufferedImage paint(Clockmaker clock) {
		BufferedImage image = new BufferedImage(clock.width, clock.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		// Uses the clock's width and height fields for the image size, so pixel checks use the
		// theme's coordinates.
		clock.paintPane.paintComponent(g);
		g.dispose();
		return image;
	}

	static boolean motionThreadRuns() {
		// Scans every thread the JVM reports for a live Clockmaker.MotionThread.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof Clockmaker.MotionThread && t.isAlive());
	}

	static void waitFor(BooleanSupplier condition, long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		boolean met;
		// 満たした時の結果で判定する（もう一度評価すると、その間に秒が進むことがある）
		while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		// met holds the last evaluation, so a condition that first became true on the final poll
		// still passes.
		assertTrue(met, "timed out");
	}
}
