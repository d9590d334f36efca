/*
 * Draws fixed-size cells cut from one or more sprite sheets, each sheet split into an even grid.
 * The constructor derives each sheet's cell width and height from the image size and its column
 * and row counts. setCell records a start position for each cell. draw passes a cell and an offset
 * through computeOffset to find the pixel position, then hands that region to the Painter.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteFont {
	/**
	 * A single buffer shared by all instances. Each draw overwrites it and reads it straight back.
	 */
	private static short[] scratch;
	private Image[] sheets;
	private short[][] cellSizes;
	private short[][][] cells;

	public SpriteFont(Image[] images, short[][] regions, byte[] glyphCounts) {
		sheets = images;
		cellSizes = new short[sheets.length][2];
		for (int i = 0; i < cellSizes.length; i++) {
			// Uses integer division; for example, a 100 px wide sheet with 10 columns gives 10 px
			// cells.
			cellSizes[i][0] = (short) (sheets[i].getWidth() / regions[i][0]);
			cellSizes[i][1] = (short) (sheets[i].getHeight() / regions[i][1]);
		}

		cells = new short[sheets.length][][];
		for (int i = 0; i < glyphCounts.length; i++) {
			cells[i] = new short[glyphCounts[i]][3];
		}
	}

	public final void release() {
		cells = null;
		sheets = null;
		cellSizes = null;
	}

	public final void setCell(short sheetIndex, short cellIndex, short startCol,
			short startRow, byte padding) {
		cells[sheetIndex][cellIndex][0] = startCol;
		cells[sheetIndex][cellIndex][1] = startRow;
		cells[sheetIndex][cellIndex][2] = padding;
	}

	public final short getCellWidth(short sheetIndex) {
		return cellSizes[sheetIndex][0];
	}

	public final short getCellHeight(short sheetIndex) {
		return cellSizes[sheetIndex][1];
	}

	private void computeOffset(short sheetIndex, short cellIndex, short offset,
			short[] out) {
		// The start position plus the offset counts cells in row order. With 10 columns, position
		// 0 and offset 7 give row 0, column 7, which is x 70, y 0 for 10 px cells.
		short cellPos = cells[sheetIndex][cellIndex][0];
		short x = (short) (sheets[sheetIndex].getWidth()
				/ cellSizes[sheetIndex][0]);
		int row = (cellPos + offset) / x;
		int col = (cellPos + offset) % x;
		out[1] = (short) (row * cellSizes[sheetIndex][1]);
		out[0] = (short) (col * cellSizes[sheetIndex][0]);
	}

	public final void draw(Object g, Painter p, short x, short y, short sheetIndex,
			short cellIndex, short offset, byte padding) {
		computeOffset(sheetIndex, cellIndex, offset, scratch);
		p.drawRegion(g, sheets[sheetIndex], scratch[0], scratch[1], x, y,
				cellSizes[sheetIndex][0],
				cellSizes[sheetIndex][1]);
	}

	static {
		scratch = new short[2];
	}
}
