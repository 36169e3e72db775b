import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A game font. The glyph art of the .shf files is missing, so a font file holds one byte, the
 * size of the device font (Font.SIZE_SMALL, SIZE_MEDIUM or SIZE_LARGE) that draws the text.
 */
public class Font2 {

	public Font font;
	public int lineHeight;

	public static Font2 load(String path, int style) {
		int size = Font.SIZE_MEDIUM;
		try {
			// A missing resource gives a null stream. The resulting exception is caught and
			// logged, and the medium size is kept.
			InputStream in = Font2.class.getResourceAsStream(path);
			size = in.read();
			in.close();
		}
		catch (Exception e) {
			GameUtil.log("Font2: cannot read " + path);
		}

		Font2 result = new Font2();
		result.font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
		result.lineHeight = result.font.getHeight();
		return result;
	}

	public int stringWidth(String text) {
		return font.stringWidth(text);
	}

	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		// Text has no VCENTER anchor, so a centred line is drawn from half its height above y.
		if ((anchor & Graphics.VCENTER) != 0) {
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
			// With a lineHeight of 14 the text starts 7 pixels above y, which centres the line on
			// y.
			y -= lineHeight / 2;
		}
		g.setFont(font);
		g.drawString(text, x, y, anchor);
	}
}
