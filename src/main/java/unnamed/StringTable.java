/*
 * Loads a fixed number of text lines from one of two streams and returns them by index. With raw
 * present, lines are read as text; otherwise each line of enc is a comma-separated list of signed
 * decimal bytes decoded as UTF-8. getLine returns null for out-of-range indexes and for empty
 * lines.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class StringTable {
	private String[] lines;

	public final boolean load(InputStream raw, InputStream enc, int maxLen, int count) {
		boolean ok = true;
		if (raw != null) {
			Reader reader = new InputStreamReader(raw);
			char[] schar = new char[maxLen];
			this.lines = new String[count];

			try {
				for (int i = 0; i < count; i++) {
					this.lines[i] = readLine(reader, schar);
				}
			} catch (IOException e) {
				ok = false;
			} finally {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		} else {
			Reader reader = new InputStreamReader(enc);
			char[] schar = new char[maxLen];
			byte[] sbyte = new byte[maxLen / 2];
			this.lines = new String[count];

			try {
				for (int i = 0; i < count; i++) {
					String str;
					if ((str = readLine(reader, schar)) != null) {
						// each line is a comma-separated list of UTF-8 byte values
						int l = -1;
						boolean end = false;
						int c = 0;

						// l holds the comma before the current number; "72,105" yields 72, then
						// 105 at the last comma, giving "Hi", and bytes above 127 are written
						// negative, as -61,-87 for é.
						while (!end) {
							if (c > 0) {
								l = str.indexOf(',', l + 1);
							}

							String num;
							int pos;
							if ((pos = str.indexOf(',', l + 1)) == -1) {
								end = true;
								num = str.substring(l + 1, str.length());
							} else {
								num = str.substring(l + 1, pos);
							}

							// A value outside -128 to 127 or a non-number throws
							// NumberFormatException, which leaves load once finally closes the
							// reader.
							sbyte[c++] = Byte.parseByte(num);
						}

						byte[] tmp = new byte[c];
						System.arraycopy(sbyte, 0, tmp, 0, c);

						this.lines[i] = new String(tmp, "UTF-8");
					} else {
						this.lines[i] = null;
					}
				}
			} catch (IOException e) {
				ok = false;
			} finally {
				try {
					reader.close();
				} catch (Exception e) {
				}

			}
		}

		return ok;
	}

	private static String readLine(Reader r, char[] schar) throws IOException {
		String result = null;

		try {
			int c;
			boolean loop = true;
			int j = 0;

			// Stops at newline or end of stream and drops carriage returns; an empty line gives
			// null, and so does any exception, such as a line longer than schar.
			while (loop) {
				if ((c = r.read()) == '\n' || c == -1) {
					loop = false;
				} else if (c != '\r') {
					schar[j++] = (char) c;
				}
			}

			if (j == 0) {
				return null;
			} else {
				return new String(schar, 0, j);
			}
		} catch (Exception e) {
			return result;
		}
	}

	public final String getLine(int idx) {
		String result = null;
		if (idx > -1 && idx < this.lines.length) {
			result = this.lines[idx];
		}

		return result;
	}

	public final void clear() {
		this.lines = null;
	}
}
