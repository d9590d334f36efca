/*
 * Adapts MIDP's Graphics.drawRegion to a source-corner, destination-corner, size argument order,
 * with untyped graphics and image and no transform.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Painter {
	/**
	 * Anchor 0 is MIDP's top-left.
	 */
	public final void drawRegion(Object graphics, Object image, int srcX, int srcY, int x, int y, int width, int height) {
		((Graphics) graphics).drawRegion((Image) image, srcX, srcY, width, height, Sprite.TRANS_NONE, x, y, 0);
	}
}
