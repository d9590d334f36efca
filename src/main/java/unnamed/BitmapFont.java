/*
 * Draws text from one image sheet cut into a grid of equal cells, where a character's index in the
 * charset string picks its cell in row-major order. measure gives the width that draw covers for
 * the same string.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private Image sheet;
    /**
     * Width of one glyph cell.
     */
    public short glyphWidth;
    public short glyphHeight;

    private short spacing;
    private short columns;

    private String charset;

    public BitmapFont(Image sheet, short rows, String charset, short spacing) {
        this.sheet = sheet;
        this.charset = charset;
        // The column count comes from the charset length. For example, 40 characters over 4 rows
        // gives 10 columns, and a 200-pixel-wide sheet then gives 20-pixel cells.
        this.columns = (short) (charset.length() / rows);
        this.glyphWidth = (short) (this.sheet.getWidth() / columns);
        this.glyphHeight = (short) (this.sheet.getHeight() / rows);
        this.spacing = spacing;
    }

    public final void release() {
        sheet = null;
        charset = null;
    }

    public final void draw(Object g, Painter p, int x, int y, String text) {
        int row, col;
        int uOffset, vOffset;
        int idx;
        int textLength = text.length();
        for (int i = 0; i < textLength; i++) {
            idx = charset.indexOf(text.charAt(i));
            col = idx % columns;
            row = idx / columns;

            if (idx != -1) {
                uOffset = glyphWidth * col;
                vOffset = glyphHeight * row;
                p.drawRegion(g, sheet, uOffset, vOffset, x, y, glyphWidth, glyphHeight);
            }
            // Characters missing from the charset draw nothing but still advance the pen, so
            // measure, which uses the same advance, matches draw.
            x += glyphWidth - spacing;
        }
    }

    public final int measure(String str) {
        return (glyphWidth - spacing) * str.length();
    }

}
