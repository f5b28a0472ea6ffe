/*
 * Draws a horizontal bar filled in proportion to value over maxValue, with a background, a fill
 * and an optional outline, each colour an RGB triple.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
	private int[] backColor = new int[]{192,192,192};
	private int[] borderColor = new int[]{0,128,255};
	private int[] barColor = new int[]{0,128,255};
	public int width;
	public int height;
	public int maxValue;
	private int value;
	private int left;
	private int top;
	public ProgressBar(){
		width = 20;
		height = 5;
		maxValue = 100;
		value = 40;
		left = 0;
		top = 0;
	}

	public ProgressBar(int[] backColor, int[] borderColor, int[] barColor , int width,int height, int max) {
		this.width = 20;
		this.height = 5;
		maxValue = 100;
		value = 40;
		left = 0;
		top = 0;
		this.backColor = backColor;
		this.borderColor = borderColor;
		this.barColor = barColor;
		this.width = width;
		this.height = height;
		this.maxValue = max;
	}
	
	public final void setPosition(int left_, int top_){
		this.left = left_;
		this.top	= top_;
	}
	
	public final void setValue(int value_){
		value = value_;
		// Only the top is capped, so values above maxValue draw a full bar.
		if(value>maxValue){
			value = maxValue;
		}
	}
	
	public final void paint(Graphics g){
		// One pixel wider on every side because drawRect covers width + 1 by height + 1 pixels.
		g.setClip(left-1,top-1,width+2,height+2);
		g.setColor(backColor[0],backColor[1],backColor[2]);
		g.fillRect(left,top,width,height);
		g.setColor(barColor[0],barColor[1],barColor[2]);
		// Fill width is value * width / maxValue, e.g. 40 * 20 / 100 = 8 pixels; maxValue must not
		// be 0.
		g.fillRect(left,top,value*width/maxValue,height);
		if(borderColor!=null){
			g.setColor(borderColor[0],borderColor[1],borderColor[2]);
			g.drawRect(left,top,width,height);
		}
	}
	

}
