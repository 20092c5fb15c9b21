/*
 * Plays a frame-by-frame animation for its owner Sprite. spriteSet collects the image sprites, and
 * sequence holds one entry per frame naming an image index, a hold ("sleep") or an empty frame
 * ("blank"). draw works out the frame and repeat count from wall-clock time since startTime at
 * fps, sets the owner's busy or idle state, and paints the chosen image at the owner's position
 * and axis.
 */
package velridor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SpriteSequence {
	Sprite ownerSprite;
	List<Sprite> spriteSet = new ArrayList<Sprite>();
	List<FrameInfo> sequence = new ArrayList<FrameInfo>();

	double posX = 0.0;
	double posY = 0.0;
	double axisX = 0.0;
	double axisY = 0.0;
	double angle = 0.0;
	double fps;

	int sequenceLength = 0;
	int lastDrawn = 0;
	int repeat = 0;
	long repeatCount = 0l;
	long startTime;

	SpriteSequence(Sprite ownerSprite) {
		this.ownerSprite = ownerSprite;
		setCurrentTime();
	}

	void appendSequence(String command, int value) {
		FrameInfo frameInfo = new FrameInfo();
		frameInfo.set(command, value);
		// sleep and blank take up value frames each. So ("sleep", 3) adds three entries sharing
		// one FrameInfo, and a value of 0 adds none.
		int loop = 1;
		if (command.equals("sleep") || command.equals("blank")) {
			loop = value;
		}
		for (int i = 0; i < loop; i++) {
			sequence.add(frameInfo);
			sequenceLength++;
		}
	}

	void setPosition(double x, double y) {
		posX = x;
		posY = y;
	}

	Sprite setImage(String filepath) {
		Sprite sprite = new Sprite(ownerSprite.ownerForm);
		sprite.setType("image");
		sprite.loadImage(filepath);
		spriteSet.add(sprite);
		return sprite;
	}

	Sprite setImage(String filepath, int num) {
		Sprite sprite = new Sprite(ownerSprite.ownerForm);
		sprite.setType("image");
		sprite.loadImage(filepath);
		// Inserting shifts later images up by one, which changes what the image indices already
		// stored in sequence refer to.
		spriteSet.add(num, sprite);
		return sprite;
	}

	BufferedImage getSpriteImage(int num) {
		return spriteSet.get(num).getImage();
	}

	void draw(Graphics g) {
		if (!ownerSprite.isVisible()) {
			return;
		}
		long elapsed = System.currentTimeMillis() - startTime;
		// Example with fps 10, 250 ms and 4 frames: 2.5 % 4 = 2.5, ceil gives 3, and minus 1 gives
		// frame 2. repeatCount is ceil(0.625) - 1 = 0. At least one frame must be appended before
		// drawing.
		int currentFrame = (int) Math.ceil(fps / 1000 * elapsed % sequenceLength) - 1;
		repeatCount = (long) Math.ceil(fps / 1000 * elapsed / sequenceLength) - 1;

		if (currentFrame < 0) {
			currentFrame = 0;
		}

		if (repeat > 0 && repeatCount >= repeat) {
			ownerSprite.state = "idle";
			if (ownerSprite.remove) {
				ownerSprite.setVisible(false);
				return;
			}
			// When the repeats are finished and remove is unset, the last frame stays on screen.
			currentFrame = sequence.size() - 1;
		} else {
			ownerSprite.state = "busy";
		}

		FrameInfo frameInfo = sequence.get(currentFrame);
		int index;
		if (frameInfo.command.equals("image")) {
			index = frameInfo.value;
		} else if (frameInfo.command.equals("sleep")) {
			index = lastDrawn;
			// nothing to hold after a blank frame
			if (index < 0) {
				return;
			}
		} else if (frameInfo.command.equals("blank")) {
			lastDrawn = -1;
			return;
		} else {
			return;
		}

		lastDrawn = index;

		Sprite current = spriteSet.get(index);
		BufferedImage image = current.getImage();

		Graphics2D g2d = (Graphics2D) g.create();
		AffineTransform oldtr = g2d.getTransform();

		g2d.translate(ownerSprite.posX - ownerSprite.axisX, ownerSprite.posY - ownerSprite.axisY);
		g2d.rotate(Math.toRadians(angle), axisX, axisY);
		g2d.drawImage(image, 0, 0, null);
		g2d.setTransform(oldtr);
		g2d.dispose();
	}

	void reset() {
		long msec = Calendar.getInstance().get(Calendar.MILLISECOND);
		startTime = System.currentTimeMillis() - msec;
		repeatCount = 0l;
		setCurrentTime();
		lastDrawn = 0;
	}

	void setCurrentTime() {
		// Subtracting the current millisecond-of-second aligns startTime to the start of the
		// wall-clock second, so 5.300 s becomes 5.000 s and frame timing follows second
		// boundaries.
		long msec = Calendar.getInstance().get(Calendar.MILLISECOND);
		startTime = System.currentTimeMillis() - msec;
	}

	void setFps(double fps) {
		this.fps = fps;
	}

	void setRepeat(int repeat) {
		this.repeat = repeat;
	}

}
