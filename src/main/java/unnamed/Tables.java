package unnamed;

public final class Tables {
	public static short[] codesA = new short[] { 42, 43, 44 };
	public static short[] codesB = new short[] { 0, 1, 3, 4, 5 };
	public static short[] codesC = new short[] { 0, 1, 2, 3, 4 };
	public static byte[] indexesA = new byte[] { 0, 0, 1, 2, 2 };
	public static short[] valuesD = new short[] { 64, 23, 27 };
	public static short[] valuesE = new short[] { 1, 2, 3 };
	public static byte[] indexesB = new byte[] { 0, 1, 2 };
	public static short[] valuesF = new short[] { 47, 46 };
	public static byte[] indexesC = new byte[] { 1, 2 };
	public static short[] valuesG = new short[] { 1, 2 };
	public static short[] valuesH = new short[] { 53, 52 };
	public static byte[] indexesD = new byte[] { 1, 2 };
	public static short[] valuesI = new short[] { 1, 2 };
	public static short[] valuesJ = new short[] { 48, 49 };
	public static short[] valuesK = new short[] { 1, 2 };
	public static byte[] indexesE = new byte[] { 1, 2 };
	/**
	 * Indexed by keypad digit: the letters on that key followed by the digit itself.
	 */
	public static final char[][] keypadLetters = new char[][] { { '0' }, { '1' }, { 'A', 'B', 'C', '2' }, { 'D', 'E', 'F', '3' }, { 'G', 'H', 'I', '4' }, {
			'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6' }, { 'P', 'Q', 'R', 'S', '7' }, { 'T', 'U', 'V', '8' }, { 'W', 'X', 'Y', 'Z', '9' } };
	/**
	 * Labels for the four answer choices in ColumnGame.
	 */
	public static final char[] suffixLetters = new char[] { 'a', 'b', 'c', 'd' };
	public static final short[][] offsetPairsB = new short[][] { { 93, 60 }, { 84, 7 } };
	public static short[] valuesL = new short[] { 37, 38, 39 };
	public static short[] valuesM = new short[] { 1, 2, 3 };
	public static byte[] indexesF = new byte[] { 0, 1, 2 };
	public static short[] valuesN = new short[] { 70, 80, 90 };
	public static short[] valuesO = new short[] { 1, 2, 3 };
	public static byte[] indexesG = new byte[] { 0, 1, 2 };
	public static final short[][] offsetPairsC = new short[][] { { 41, 55 }, { 75, 31 }, { 43, 72 }, { 103, 51 }, { 61, 91 }, { 104, 86 } };
	public static short[] valuesP = new short[] { 91, 94, 97 };
	public static short[] valuesQ = new short[] { 0, 2, 4 };
	public static byte[] indexesH = new byte[] { 0, 1, 2 };
	public static short[] valuesR = new short[] { 81, 84, 87 };
	public static short[] valuesS = new short[] { 0, 2, 4 };
	public static byte[] indexesI = new byte[] { 0, 1, 2 };
	public static short[] valuesT = new short[] { 71, 74, 77 };
	public static short[] valuesU = new short[] { 0, 2, 4 };
	public static byte[] indexesJ = new byte[] { 0, 1, 2 };
	public static short[] valuesV = new short[] { 6, 7, 8 };
	public static short[] valuesW = new short[] { 0, 2, 4 };
	public static byte[] indexesK = new byte[] { 0, 1, 2 };
	public static short[] valuesX = new short[] { 0, 1, 2, 3, 4 };
	public static byte[] indexesL = new byte[] { 0, 0, 1, 2, 2 };
	public static short[][] pointPairs = new short[][] { { 34, 2 }, { 49, 15 }, { 45, 26 }, { 52, 37 }, { 52, 52 } };
	public static final byte[][] cellOrders = new byte[][] { { 5, 3, 4, 7, 8, 0, 6, 2, 1 }, { 5, 3, 4, 7, 8, 0, 6, 2, 1 },
			{ 5, 3, 4, 7, 8, 0, 6, 2, 1 } };
	/**
	 * Seven steps from 0 to 100.
	 */
	public static final byte[] thresholds = new byte[] { 0, 17, 33, 50, 67, 83, 100 };

	static {
		// Local tables that are built but never read.
		char[] alphabet = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
				'X', 'Y', 'Z' };
		short[][] rowCodes = { { 28, 29, 29 }, { 28, 30, 30 }, { 28, 31, 31 } };
	}
}
