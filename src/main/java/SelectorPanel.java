/*
 * Draws a five-cell direction pad: up, down, left and right sprites around a centre one, all cut
 * from one sheet, each with an outline coloured by whether it matches the current state. The
 * select methods move state like a cursor: the opposite direction returns to idle, and another
 * press from idle or a side cell moves to that side. downEnabled both hides the down cell and
 * stops selectDown from entering it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectorPanel {
	public static int STATE_UP = 1;
	public static int STATE_DOWN = 2;
	public static int STATE_LEFT = 3;
	public static int STATE_RIGHT = 4;
	public static int STATE_IDLE = 5;
	private Image sheet;
	public int cellWidth;
	public int cellHeight;
	private AnimatedSprite upSprite;
	private AnimatedSprite downSprite;
	private AnimatedSprite leftSprite;
	private AnimatedSprite rightSprite;
	private AnimatedSprite centerSprite;
	public int state;
	private int anchorX;
	private int anchorY;
	private int[] idleColor = new int[3];
	private int[] selectedColor = new int[]{0,255,255};
	private int[] borderColor = new int[3];
	public boolean locked;
	public boolean downEnabled;
	public SelectorPanel(Image sheet, int cellWidth, int cellHeight) {
		int[] defaultIdleColor = new int[]{149,136,95};
		locked = false;
		downEnabled = true;
		this.sheet = sheet;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		upSprite = new AnimatedSprite(this.sheet, this.cellWidth, this.cellHeight);
		downSprite = new AnimatedSprite(this.sheet, this.cellWidth, this.cellHeight);
		leftSprite = new AnimatedSprite(this.sheet, this.cellWidth, this.cellHeight);
		rightSprite = new AnimatedSprite(this.sheet, this.cellWidth, this.cellHeight);
		centerSprite = new AnimatedSprite(this.sheet, this.cellWidth, this.cellHeight);
		state = STATE_IDLE;
	}	

	public final void setAnchor(int x, int y) {
		anchorX = x;
		anchorY = y;
		centerSprite.setPosition(anchorX, anchorY);
		// Cells sit one pixel apart; with 28-pixel cells and anchor (100, 100), up is at (100,
		// 71), down at (100, 129), left at (71, 100) and right at (129, 100).
		upSprite.setPosition(anchorX, (anchorY - cellHeight) - 1);
		downSprite.setPosition(anchorX, 1 + anchorY + cellHeight);
		leftSprite.setPosition((anchorX - cellWidth) - 1, anchorY);
		rightSprite.setPosition(anchorX + cellWidth + 1, anchorY);
	}

	public final void setUpFrame(int frame) {
		upSprite.setFrame(frame);
	}

	public final void setDownFrame(int frame) {
		downSprite.setFrame(frame);
	}

	public final void setLeftFrame(int frame) {
		leftSprite.setFrame(frame);
	}

	public final void setRightFrame(int frame) {
		rightSprite.setFrame(frame);
	}

	public final void setCenterFrame(int frame) {
		centerSprite.setFrame(frame);
	}

	public final void selectUp() {
		// From DOWN this returns to the centre; from UP it stays.
		if (state == STATE_DOWN)
			state = STATE_IDLE;
		else if ((state == STATE_IDLE) || (state == STATE_LEFT)
				|| (state == STATE_RIGHT))
			state = STATE_UP;
	}

	public final void selectDown() {
		if (state == STATE_UP)
			state = STATE_IDLE;
		else if (((state == STATE_IDLE) || (state == STATE_LEFT) || (state == STATE_RIGHT))
				&& downEnabled)
			state = STATE_DOWN;
	}

	public final void selectLeft() {
		if (state == STATE_RIGHT)
			state = STATE_IDLE;
		else if ((state == STATE_IDLE) || (state == STATE_UP)
				|| (state == STATE_DOWN))
			state = STATE_LEFT;
	}

	public final void selectRight() {
		if (state == STATE_LEFT)
			state = STATE_IDLE;
		else if ((state == STATE_IDLE) || (state == STATE_UP)
				|| (state == STATE_DOWN))
			state = STATE_RIGHT;
	}
	public final void paint(Graphics g) {
		// Outlines are drawn first under this full-screen clip, because each sprite paint sets its
		// own frame-sized clip that would cut off later outlines.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		drawButton(STATE_UP, upSprite, g);
		if(downEnabled)
			drawButton(STATE_DOWN, downSprite, g);
		drawButton(STATE_LEFT, leftSprite, g);
		drawButton(STATE_RIGHT, rightSprite, g);
		drawButton(STATE_IDLE, centerSprite, g);
		// No camera offset, so sprite positions are screen positions; a sprite given a sequence
		// advances one tick per panel paint.
		centerSprite.paint(0, 0, g);
		upSprite.paint(0, 0, g);
		leftSprite.paint(0, 0, g);
		if(downEnabled){
			downSprite.paint(0, 0, g);
		}
		rightSprite.paint(0, 0, g);
	}
	
	private void drawButton(int state, AnimatedSprite aSprite, Graphics g){
		if(this.state == state){
			g.setColor(selectedColor[0],selectedColor[1],selectedColor[2]);
		}else{
			g.setColor(idleColor[0],idleColor[1],idleColor[2]);
		}
		// AnimatedSprite has no equals of its own, so these compare object identity.
		if(aSprite.equals(upSprite)){
			anchorY = -1;
		}else if(aSprite.equals(downSprite)){
			anchorY =  1;
		}else if(aSprite.equals(leftSprite)){
			anchorX = -2;
		}else if(aSprite.equals(rightSprite)){
			anchorX = 1;
		}
		// A fixed 30 by 30 box starting one pixel up and left of the sprite, whatever the cell
		// size.
		g.drawRect(aSprite.drawX+1-2,aSprite.drawY+1-2,30,30);
	}
}
