/*
 * Wraps the text into lines once, in setText, and paints them every frame, with the box's height
 * derived from the line count.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box: setText wraps the text to width, and a '\' breaks a line too. Lines are drawn in the
 * current colour from currentLine on.
 */
public final class MenuBox {
	/**
	 * Static, so skipping lines applies to every box at once; paint draws line currentLine at the
	 * top.
	 */
	public static int currentLine = 0;
	public boolean framed = true;
	public int width = 200;
	public int height;
	private int left;
	private int top;
	private int lineGap;
	private Vector lines = new Vector();
	private Font font = Font.getDefaultFont();

	public final void setLineGap(int gap) {
		lineGap = gap;
	}

	public final void setPosition(int x, int y) {
		left = x;
		top = y;
	}

	public final void setText(String text) {
		lines.removeAllElements();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' || c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				continue;
			}
			// A line breaks when the next character would pass width, but only if the line already
			// holds one, so a character wider than the box still gets a line of its own.
			if (font.stringWidth(line.toString() + c) > width && line.length() > 0) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		// A trailing break leaves no empty last line, while two breaks in a row give an empty one.
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		// height counts every line, including any that currentLine skips.
		height = lines.size() * (font.getHeight() + lineGap);
	}

	public final void paint(Graphics g) {
		if (framed) {
			g.drawRect(left - 4, top - 4, width + 8, height + 8);
		}
		for (int i = currentLine; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), left, top + (i - currentLine)
					* (font.getHeight() + lineGap), Graphics.TOP | Graphics.LEFT);
		}
	}
}
