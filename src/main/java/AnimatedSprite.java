/*
 * Draws one fixed-size frame at a time from a sprite sheet whose frames run left to right in rows,
 * and can play a frame sequence. setFrame turns a frame index into sheet offsets, and paint shifts
 * the whole image by them under a frame-sized clip. setFrames installs a sequence that paint and
 * paintAt step through with advanceFrame, one tick per paint call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
	private Image image;
	private int currentFrame;
	public int frameWidth;
	public int frameHeight;
	public int drawX;
	public int drawY;
	private int offsetX;
	private int offsetY;
	private int columns;
	private int[] frames;
	private int sequenceIndex;
	private int frameTicks = 0;
	private int boundsOffsetX;
	private int boundsOffsetY;
	public int boundsWidth;
	public int boundsHeight;
	private int loopCount;
	private int frameDuration;
	public AnimatedSprite(Image imageSheet, int frameWidth, int frameHeight) {
		initImage(imageSheet, frameWidth, frameHeight);
	}
	private void initImage(Image theImage, int frameWidth, int frameHeight) {
		image = theImage;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// Frames per row; frame indices wrap into rows by this count.
		columns = image.getWidth() / this.frameWidth;
		boundsOffsetX = 0;
		boundsOffsetY = 0;
		boundsWidth = this.frameWidth;
		boundsHeight = this.frameHeight;
		frames = null;
		// This returns at once because currentFrame starts at 0, so the offsets keep their default
		// 0, which is already frame 0's cell.
		setFrame(0);
	}

	public final void setFrames(int[] newFrames , int frameDuration , int loopCount) {
		if (newFrames == null)
			return;
		this.frameDuration = frameDuration;
		this.loopCount = loopCount;
		boolean differentFrames = true;
		// An identical sequence keeps the playback position, so repeating the call each update
		// does not restart the animation; duration and loop count still change.
		if (frames != null && newFrames.length == frames.length) {
			differentFrames = false;
			for (int i = 0; i < newFrames.length; i++) {
				if (frames[i] != newFrames[i]) {
					differentFrames = true;
					break;
				}
			}
		}
		if (differentFrames) {
			frames = newFrames;
			sequenceIndex = 0;
			frameTicks = 0;
			setFrame(frames[0]);
			// A one-frame sequence just shows that frame and then stops, so isPlaying reports
			// false.
			if (frames.length < 2)
				frames = null;
		}
	}

	public final void clearFrames() {
		frames = null;
	}

	public final void setFrame(int theFrame) {
		if (currentFrame == theFrame)
			return;
		currentFrame = theFrame;
		// Example: with 4 columns of 16 by 16 frames, frame 5 is in row 1, column 1, giving
		// offsets (16, 16).
		offsetY = (currentFrame / columns) * frameHeight;
		offsetX = (currentFrame % columns) * frameWidth;
	}

	public void setPosition(int x, int y) {
		drawX = x;
		drawY = y;
	}

	public final boolean containsPoint(int x, int y) {
		return x >= getX() && x < getX() + boundsWidth && y >= getY()
				&& y < getY() + boundsHeight;
	}
	
	public final boolean intersects(int x, int y, int width, int height) {
		return getX() + boundsWidth > x && getX() < x + width
				&& getY() + boundsHeight > y && getY() < y + height;
	}

	public final void move(int dx, int dy) {
		drawX += dx;
		drawY += dy;
	}
	public final int getCenterX() {
		return drawX + (frameWidth / 2);
	}
	public final int getCenterY() {
		return drawY + (frameHeight / 2);
	}
	public final int getX() {
		return drawX + boundsOffsetX;
	}
	public final int getY() {
		return drawY + boundsOffsetY;
	}
	public final boolean isPlaying() {
		if (frames != null)
			return true;
		else
			return false;
	}
	public void paint(int cx, int cy , Graphics g) {
		if (frames != null)
			advanceFrame();
		if (currentFrame < 0)
			return;
		// Only this frame-sized box at the camera-relative position is drawn, and the shifted
		// sheet puts the chosen frame inside it.
		g.setClip(drawX - cx, drawY - cy, frameWidth, frameHeight);
		g.drawImage(image, (drawX - cx) - offsetX, (drawY - cy) - offsetY, 0);
	}
	public final void paintAt(int cx , int cy, Graphics g, int drawX_, int drawY_) {
		if (frames != null)
			advanceFrame();
		if (currentFrame < 0)
			return;
		g.setClip(drawX_ - cx, drawY_ - cy, frameWidth, frameHeight);
		g.drawImage(image, (drawX_ - cx) - offsetX, (drawY_ - cy) - offsetY, 0);
	}
	public final void paintFrame(int frame, int cx , int cy,Graphics g, int x, int y) {
		if (currentFrame < 0)
			return;
		int offsetY_ = (frame / columns) * frameHeight;
		int offsetX_ = (frame % columns) * frameWidth;
		g.setClip(x - cx, y - cy, frameWidth, frameHeight);
		g.drawImage(image, (x - cx) - offsetX_, (y - cy) - offsetY_,
				0);
	}
	private void advanceFrame() {
		// Past the last entry, loopCount 0 repeats forever; otherwise each wrap counts it down,
		// and at 0 playback stops with the last frame still showing. Example: loopCount 2 plays
		// the sequence twice, and a negative count plays it once.
		if (sequenceIndex >= frames.length) {
			if(loopCount!=0){
				loopCount--;
				if(loopCount<=0){
					frames = null;
					return;
				}
			}
			sequenceIndex = 0;
		}
		setFrame(frames[sequenceIndex]);
		frameTicks++;
		// Each entry stays for frameDuration + 1 paints; with frameDuration 2, ticks 1, 2 and 3
		// keep it and the third moves on.
		if (frameTicks > frameDuration) {
			sequenceIndex++;
			frameTicks = 0;
		}
	}
}
