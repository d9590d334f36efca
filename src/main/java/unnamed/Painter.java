package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
	/**
	 * Transform 0 draws the image region untransformed, and anchor 0 is MIDP's top-left.
	 */
	public final void drawRegion2(Object graphics, Object image, int srcX, int srcY, int x, int y, int width, int height) {
		((Graphics) graphics).drawRegion((Image) image, srcX, srcY, width, height, 0, x, y, 0);
	}
}
