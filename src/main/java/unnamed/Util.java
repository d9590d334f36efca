/*
 * Static helpers shared by the screens: bounded random integers, a collection pause, divisor
 * lists, fixed OK and cancel key codes, array max and sum, and a word-wrapping text drawer for
 * either a MIDP Font or a BitmapFont.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Util {
	private static Random random = new Random();
	/**
	 * Scratch buffers shared by every drawWrappedText call, so two calls must not run at once.
	 */
	private static StringBuffer wordBuffer = new StringBuffer();
	private static StringBuffer lineBuffer = new StringBuffer();

	/**
	 * The range is min to max inclusive. nextInt may be negative and % keeps the dividend's sign,
	 * so abs folds the remainder into 0 to max - min; for (0, 3), -3..3 becomes 0..3. max must be
	 * at least min.
	 */
	public static final int randomInRange(int min, int max) {
		return min + Math.abs(random.nextInt() % (max - min + 1));
	}

	/**
	 * An interrupted sleep prints its stack trace and the method returns normally.
	 */
	public static final void collectGarbage() {
		System.gc();

		try {
			Thread.sleep(50L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	// Divisors of value from 2 up to |limit|; null when there are none, {0} when value is 0.
	public static int[] divisorsOf(int value, int limit) {
		// Example: (-12, 6) tests 2 to 6 and returns {2, 3, 4, 6}; a limit from -1 to 1 tests
		// nothing and returns null.
		int[] result = null;
		if (value != 0) {
			int absValue = Math.abs(value);
			int absLimit = Math.abs(limit);
			int[] found = new int[absLimit];
			int count = 0;

			for (int divisor = 2; divisor <= absLimit; ++divisor) {
				if (absValue % divisor == 0) {
					found[count++] = divisor;
				}
			}

			if (count != 0) {
				result = new int[count];
				System.arraycopy(found, 0, result, 0, count);
			}

			return result;
		}

		result = new int[1];
		result[0] = 0;
		return result;
	}

	/**
	 * Each listed raw key code matches when gameAction is 0, and some also with 8 (Canvas.FIRE) or
	 * Integer.MIN_VALUE; isCancelKey has the same shape with its own codes.
	 */
	public static final boolean isOkKey(int keyCode, int gameAction) {
		return gameAction == 0 && keyCode == -21 || (gameAction == Integer.MIN_VALUE || gameAction == 0) && keyCode == -6
				|| (gameAction == 8 || gameAction == 0) && keyCode == -1 || gameAction == 0 && keyCode == 57345 || gameAction == 8 && keyCode == -6
				|| gameAction == 0 && keyCode == 21;
	}

	public static final boolean isCancelKey(int keyCode, int gameAction) {
		return gameAction == 0 && keyCode == -22 || (gameAction == Integer.MIN_VALUE || gameAction == 0) && keyCode == -7
				|| (gameAction == 8 || gameAction == 0) && keyCode == -4 || gameAction == 0 && keyCode == 57346 || gameAction == 8 && keyCode == -7
				|| gameAction == 0 && keyCode == 22;
	}

	/**
	 * Returns Integer.MIN_VALUE for null or empty input, the same as for an array whose largest
	 * value is that.
	 */
	public static final int max(int[] values) {
		int result = Integer.MIN_VALUE;
		if (values != null && values.length > 0) {
			result = values[0];

			for (int index = 1; index < values.length; ++index) {
				if (values[index] > result) {
					result = values[index];
				}
			}
		}

		return result;
	}

	public static final long sum(long[] values) {
		long total = 0L;
		if (values != null && values.length > 0) {
			for (int index = 0; index < values.length; ++index) {
				total += values[index];
			}
		}

		return total;
	}

	// Draws text word-wrapped to width; returns the y below the last line.
	public static int drawWrappedText(Graphics graphics, Painter painter, String text, int x, int y, int width, BitmapFont bitmapFont, Font font,
			boolean centered, boolean useSystemFont, int color) {
		// Font and color are set only for system-font drawing. With null graphics nothing is
		// drawn, but lines are still measured, so the return value gives the text's height.
		if (graphics != null && useSystemFont) {
			graphics.setFont(font);
			graphics.setColor(color);
		}

		int lineHeight;
		if (useSystemFont) {
			lineHeight = font.getHeight();
		} else {
			lineHeight = bitmapFont.glyphHeight;
		}

		int cursorX = x;
		int lineY = y;
		int length = text.length();
		wordBuffer.setLength(0);
		lineBuffer.setLength(0);
		// Text without a space skips wrapping and is drawn on one line, however wide.
		if (text.indexOf(' ') != -1) {
			for (int pos = 0; pos < length; ++pos) {
				boolean inWord;
				do {
					char ch = text.charAt(pos++);
					inWord = ch != ' ';
					if (inWord) {
						wordBuffer.append(ch);
					}
				} while (inWord && pos < length);

				if (wordBuffer.length() > 0) {
					String word = wordBuffer.toString();
					int wordWidth;
					if (useSystemFont) {
						wordWidth = font.stringWidth(word);
					} else {
						wordWidth = bitmapFont.measure(word);
					}

					// A word that would pass the right edge flushes the current line first. A
					// single word wider than width is still placed on its own line and overflows,
					// with no empty line before it.
					if (cursorX + wordWidth > x + width && lineBuffer.length() > 0) {
						cursorX = x;
						int lineX = x;
						int anchor = 0;
						String line = lineBuffer.toString().trim();
						if (centered) {
							if (useSystemFont) {
								lineX = x + width / 2;
								anchor = Graphics.TOP | Graphics.HCENTER;
							} else {
								int lineWidth = bitmapFont.measure(line);
								// Bitmap centering example: x 0, width 100 and line width 40 give
								// lineX 50 - 20 = 30.
								lineX = width / 2 + x - (lineWidth >> 1);
							}
						}

						if (graphics != null) {
							if (useSystemFont) {
								graphics.drawString(line, lineX, lineY, anchor);
							} else {
								bitmapFont.draw(graphics, painter, lineX, lineY, line);
							}
						}

						lineY += lineHeight;
						lineBuffer.setLength(0);
					}

					lineBuffer.append(wordBuffer);
					cursorX += wordWidth;
				}

				if (!inWord) {
					int spaceWidth;
					if (useSystemFont) {
						spaceWidth = font.charWidth(' ');
					} else {
						spaceWidth = bitmapFont.glyphWidth;
					}

					if (cursorX + spaceWidth > x + width) {
						cursorX = x;
						int lineX = x;
						int anchor = 0;
						String line = lineBuffer.toString();
						if (centered) {
							if (useSystemFont) {
								lineX = x + width / 2;
								anchor = Graphics.TOP | Graphics.HCENTER;
							} else {
								int lineWidth = bitmapFont.measure(line);
								lineX = width / 2 + x - (lineWidth >> 1);
							}
						}

						if (graphics != null) {
							if (useSystemFont) {
								graphics.drawString(line, lineX, lineY, anchor);
							} else {
								bitmapFont.draw(graphics, painter, lineX, lineY, line);
							}
						}

						lineY += lineHeight;
						lineBuffer.setLength(0);
					}

					// A space is kept only after text on the line, so wrapped lines never start
					// with one.
					if (cursorX != x) {
						cursorX += spaceWidth;
						lineBuffer.append(' ');
					}

					// step back onto the space so the loop increment moves past it
					--pos;
				}

				wordBuffer.setLength(0);
			}
		}

		int lineX = x;
		int anchor = 0;
		String line;
		if (text.indexOf(' ') != -1) {
			line = lineBuffer.toString();
		} else {
			line = text;
		}

		if (centered) {
			if (useSystemFont) {
				anchor = Graphics.TOP | Graphics.HCENTER;
				lineX = x + width / 2;
			} else {
				int lineWidth = bitmapFont.measure(line);
				lineX = width / 2 + x - (lineWidth >> 1);
			}
		}

		if (graphics != null) {
			if (useSystemFont) {
				graphics.drawString(line, lineX, lineY, anchor);
			} else {
				bitmapFont.draw(graphics, painter, lineX, lineY, line);
			}
		}

		// Example: y 20, line height 10 and two wrapped lines put the last line at 40 and return
		// 50.
		return lineY + lineHeight;
	}
}
