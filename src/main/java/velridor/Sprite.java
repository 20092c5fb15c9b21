/*
 * Holds and animates one scheduled element: a rotatable image, a frame sequence, a clock display
 * or a sound clip. A caller advances it with motion, which turns elapsed time into a frame number
 * for rotateSprite, and paints it with draw, which hands off to ClockDigit or SpriteSequence when
 * those are attached. The state string becomes "busy" while rotating, playing or sequencing, and
 * goes back to "idle" when a repeat count, a duration or a clip stop ends the run. reset restores
 * the start angle, counters and timers so the element can run again.
 */
package velridor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class Sprite {
	boolean show = true;
	boolean scheduled = false;
	int posX, posY; // position
	int destX, destY; // destination
	int width, height; // size
	int axisX, axisY; // rotate point
	int zIndex; // z-index
	int direction = 1; // accepted range: -1 to 4
	/**
	 * Only a positive value ever stops a run. Both 0 and the default -1 run without end, with
	 * turns still counted in repeatCount.
	 */
	int repeat = -1; // repeat times. 0 = infinite
	long repeatCount = 0l; // repeated times
	/**
	 * This is in milliseconds from startTime. Once it has passed, draw reports idle and stops
	 * drawing. Zero or a negative value disables the limit.
	 */
	long duration = -1; // play duration
	String id = ""; // unique id
	String value = ""; // some use info
	String state = "idle"; // "idle" or "busy"
	String text = "";
	double angle = 0.0; // rotation angle
	double defaultAngle = 0.0; // angle at startup
	/**
	 * Zero means rotate freely and count each full 360-degree turn as one repeat. Any other value
	 * restarts the turn from defaultAngle once the angle has moved this far.
	 */
	double angleLimit = 0.0; // certain angle to base
	double interval, period = 1.0;
	double fps;
	double step = 1.0; // used for rotateSprite()
	double currentStep = 0.0;
	double speed = 1.0;
	boolean rotateAction = false;
	boolean remove = false;
	double amp;
	/**
	 * startTime is the origin both for frame numbers in motion and for the duration check in draw.
	 */
	long startTime, frameStart;
	Clip clip;
	
	String easing = "linear";

	String type = ""; // used for grouping

	BufferedImage image;
	ClockDigit clockDigit;
	SpriteSequence spriteSequence;
	Clockmaker ownerForm;

	public Sprite(Clockmaker owner) {
		ownerForm = owner;
		setStartTime();
		frameStart = System.currentTimeMillis() << 16;
	}

	void loadImage(String filepath) {
		File file = new File(filepath);
		try {
			BufferedImage loaded = ImageIO.read(file);
			// null when no reader handles the file's format
			if (loaded == null) {
				throw new IOException("unsupported image format: " + filepath);
			}
			image = loaded;
			width = image.getWidth();
			height = image.getHeight();
		} catch (IOException ex) {
			AppDialog.errorDialog("画像ファイルの読み込みに失敗しました。\n" + filepath);
			ex.printStackTrace();
		}
	}

	BufferedImage getImage() {
		return image;
	}

	void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	void setAxis(int x, int y) {
		axisX = x;
		axisY = y;
	}

	void setPosX(int x) {
		posX = x;
	}

	void setPosY(int y) {
		posY = y;
	}

	int getPosX() {
		return posX;
	}

	int getPosY() {
		return posY;
	}

	void setZIndex(int value) {
		zIndex = value;
	}

	void setAngle(int degree) {
		angle = degree;
	}

	void setAngle(double degree) {
		angle = degree;
	}

	void setAngle(int degree, boolean init) {
		angle = degree;
		if (init) {
			defaultAngle = angle;
		}
	}

	void setAngle(double degree, boolean init) {
		angle = degree;
		if (init) {
			defaultAngle = angle;
		}
	}

	double getAngle() {
		return angle;
	}

	double getDefaultAngle() {
		return defaultAngle;
	}

	void setAmplitude(double amp) {
		this.amp = amp;
	}

	void setAmplitude(int amp) {
		this.amp = amp;
	}

	double getAmplitude() {
		return amp;
	}

	public Sprite draw(Graphics g) {
		if (duration > 0l) {
			if (System.currentTimeMillis() - startTime >= duration) {
				setState("idle");
				return this;
			}
		}
		if (!isVisible()) {
			return this;
		}
		// clockDigit exists only after setType("datetime"), so that call must come before drawing.
		if (type.equals("datetime")) {
			clockDigit.draw(g);
		} else if (spriteSequence != null) {
			spriteSequence.draw(g);
		} else {
			if (image == null) {
				return this;
			}
			Graphics2D g2d = (Graphics2D) g.create();
			AffineTransform oldtr = ((Graphics2D) g).getTransform();

			// The translation puts the image's axis pixel at posX, posY, and the rotation turns
			// about that pixel's centre, hence the +0.5. Working on a copy of g leaves the
			// caller's transform as it was.
			g2d.translate(posX - axisX, posY - axisY);
			g2d.rotate(Math.toRadians(angle), axisX + 0.5, axisY + 0.5);

			g2d.drawImage(image, 0, 0, null);
			g2d.setTransform(oldtr);
			g2d.dispose();
		}

		return this;
	}

	void reset() {
		if (spriteSequence != null) {
			spriteSequence.reset();
		}
		state = "idle";
		angle = defaultAngle;
		repeatCount = 0l;
		currentStep = 0.0;
		frameStart = System.currentTimeMillis() << 16;
		setStartTime();
	}

	void setType(String value) {
		type = value;
		if (type.equals("datetime")) {
			clockDigit = new ClockDigit(this);
		}
	}

	void initSpriteSequence() {
		spriteSequence = new SpriteSequence(this);
	}

	void setState(String value) {
		state = value;
	}

	String getState() {
		return state;
	}

	String getType() {
		return type;
	}

	void setStartTime() {
		startTime = System.currentTimeMillis();
	}

	long getStartTime() {
		return startTime;
	}

	void setDirection(int dir) {
		// Values outside -1..4 are ignored and the previous direction stays.
		if (dir >= -1 && dir <= 4) {
			direction = dir;
		}
	}

	int getDirection() {
		return direction;
	}

	void setEasingType(String value) {
		easing = value;
	}

	String getEasingType() {
		return easing;
	}

	void setPeriod(double value) {
		period = value;
	}

	double getPeriod() {
		return period;
	}

	void setInterval(double value) {
		interval = value;
	}

	double getInterval() {
		return interval;
	}

	void setDestination(int x, int y) {
		destX = x;
		destY = y;
	}

	int getDestinationX() {
		return destX;
	}

	int getDestinationY() {
		return destY;
	}

	void setFps(Double value) {
		fps = value;
	}

	double getFps() {
		return fps;
	}

	void setStep(double value) {
		step = value;
	}

	double getStep() {
		return step;
	}

	void setRepeat(int value) {
		repeat = value;
	}

	int getRepeat() {
		return repeat;
	}

	void setSpeed(double value) {
		speed = value;
	}

	double getSpeed() {
		return speed;
	}

	/**
	 * Here is a worked example without a limit, using defaultAngle 0 and step 6. num 10 gives 60
	 * degrees, and num 60 sets 360. On the next call, num 61, movement is 360, so the angle
	 * becomes 366 and the wrap takes it to 6 with repeatCount 1. After that, the repeatCount * 360
	 * term keeps num 62 at 12.
	 */
	void rotateSprite(long num, double framePos) {
		state = "busy";
		if (repeat > 0 && repeatCount >= repeat) {
			state = "idle";
			if (remove) {
				setVisible(false);
			}
			return;
		}
		// num: フレームナンバー
		// framePos: 0.0～1.0

		double movement = Math.abs(Math.abs(angle) - Math.abs(defaultAngle));
		if (currentStep != num) {
			if (angleLimit == 0.0 || movement < angleLimit) {
				// Without a limit, the turns already counted are taken off, so each counts once.
				setAngle(defaultAngle + num * step - (angleLimit == 0.0 ? repeatCount * 360.0 : 0.0));
			}
		}

		// Limited example with limit 90 and step 6: num 15 sets 90. The next call sees movement
		// 90, restarts startTime so num counts from 0 again, and increments repeatCount. The angle
		// returns to defaultAngle unless this was the last repeat, which leaves it at the limit.
		if (angleLimit != 0.0 && movement >= angleLimit) {
			if (repeat <= 0 || repeatCount + 1l < repeat) {
				setAngle(defaultAngle);
			}
			currentStep = 0.0;
			setStartTime();
			frameStart = System.currentTimeMillis() << 16;
			repeatCount++;
		} else if (angleLimit == 0.0 && movement >= 360.0) {
			setAngle(angle - 360.0);
			repeatCount++;
		}
	}

	void motion(long ms) {
		if (!isVisible()) {
			return;
		}

		// num is the whole number of frames since startTime. framePos is the position within the
		// current second. For example, fps 30 with 1500 ms elapsed gives 45 frames, and 45 % 30 =
		// 15, so framePos is 0.5.
		long num = (long) ((fps / 1000.0) * (ms - startTime));
		long elapsed = ms - startTime;
		double framePos = ((fps * elapsed / 1000.0) % fps) / fps;

		if (rotateAction) {
			rotateSprite(num, framePos);
		}

	}

	void setVisible(boolean value) {
		show = value;
	}

	boolean isVisible() {
		return show;
	}

	boolean isScheduled() {
		return scheduled;
	}

	void setText(String value) {
		text = value;
	}

	String getText() {
		return text;
	}

	void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	void loadClip(String filepath) throws UnsupportedAudioFileException, IOException, LineUnavailableException {
		File file = new File(filepath);
		// Audio errors propagate to the caller instead of showing a dialog as loadImage does.
		try (AudioInputStream aistream = AudioSystem.getAudioInputStream(file)) {
			DataLine.Info info = new DataLine.Info(Clip.class, aistream.getFormat());
			clip = (Clip) AudioSystem.getLine(info);
			// The STOP event fires whether the clip ends or is stopped. It is what returns a sound
			// sprite from the busy state set by playClip back to idle.
			clip.addLineListener(new LineListener() {
				@Override
				public void update(LineEvent event) {
					if (event.getType() == LineEvent.Type.STOP) {
						Clip clip = (Clip) event.getSource();
						clip.stop();
						setState("idle");
					}

				}
			});
			clip.open(aistream);
		}
	}

	/**
	 * Requires loadClip() first. Rewinds so each play starts from the beginning. A sound that failed
	 * to load (its error dialog has been shown) plays nothing and stays idle.
	 */
	public Clip playClip() {
		if (clip == null) {
			return null;
		}
		setState("busy");
		clip.setFramePosition(0);
		clip.start();
		return clip;
	}

	void setRemove(boolean value) {
		remove = value;
	}

	boolean getRemove() {
		return remove;
	}

	void setAngleLimit(Double value) {
		angleLimit = value;
	}
	
	long getDuration() {
		return duration;
	}
	
	void setDuration(long value) {
		duration = value;
	}

}
