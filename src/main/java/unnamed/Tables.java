/*
 * Static lookup tables shared across screens: per-menu labels, arm frames and poses, phone keypad
 * letters, choice letters, point paths, per-stage game orders and a threshold scale. suffixLetters
 * gives ColumnGame's choice labels a) to d).
 */
package unnamed;

public final class Tables {
	public static short[] barChartLabels = new short[] { 42, 43, 44 };
	/**
	 * Where a menu has labels, arm frames and poses, the three arrays have the same length, five
	 * for the main menu and two or three for the others, so one index can address all three.
	 */
	public static short[] mainMenuLabels = new short[] { 0, 1, 3, 4, 5 };
	public static short[] mainMenuArmFrames = new short[] { 0, 1, 2, 3, 4 };
	public static byte[] mainMenuPoses = new byte[] { 0, 0, 1, 2, 2 };
	public static short[] helpMenuLabels = new short[] { 64, 23, 27 };
	public static short[] helpMenuArmFrames = new short[] { 1, 2, 3 };
	public static byte[] helpMenuPoses = new byte[] { 0, 1, 2 };
	public static short[] confirmMenuLabels = new short[] { 47, 46 };
	public static byte[] confirmMenuPoses = new byte[] { 1, 2 };
	public static short[] confirmMenuArmFrames = new short[] { 1, 2 };
	public static short[] continueMenuLabels = new short[] { 53, 52 };
	public static byte[] continueMenuPoses = new byte[] { 1, 2 };
	public static short[] continueMenuArmFrames = new short[] { 1, 2 };
	public static short[] modeMenuLabels = new short[] { 48, 49 };
	public static short[] modeMenuArmFrames = new short[] { 1, 2 };
	public static byte[] modeMenuPoses = new byte[] { 1, 2 };
	/**
	 * Indexed by digit 0 to 9; each entry lists that key's letters on a standard phone keypad,
	 * then the digit, so keys 7 and 9 have five characters and keys 0 and 1 only their digit.
	 */
	public static final char[][] keypadLetters = new char[][] { { '0' }, { '1' }, { 'A', 'B', 'C', '2' }, { 'D', 'E', 'F', '3' }, { 'G', 'H', 'I', '4' }, {
			'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6' }, { 'P', 'Q', 'R', 'S', '7' }, { 'T', 'U', 'V', '8' }, { 'W', 'X', 'Y', 'Z', '9' } };
	/**
	 * Indexed by choice number 0 to 3 in ColumnGame.drawPanel.
	 */
	public static final char[] suffixLetters = new char[] { 'a', 'b', 'c', 'd' };
	/**
	 * Entries are two-value points: two here and six in eraserWipePath.
	 */
	public static final short[][] eraserFlyInPath = new short[][] { { 93, 60 }, { 84, 7 } };
	public static short[] reportMenuLabels = new short[] { 37, 38, 39 };
	public static short[] reportMenuArmFrames = new short[] { 1, 2, 3 };
	public static byte[] reportMenuPoses = new byte[] { 0, 1, 2 };
	public static short[] categoryMenuLabels = new short[] { 70, 80, 90 };
	public static short[] categoryMenuArmFrames = new short[] { 1, 2, 3 };
	public static byte[] categoryMenuPoses = new byte[] { 0, 1, 2 };
	public static final short[][] eraserWipePath = new short[][] { { 41, 55 }, { 75, 31 }, { 43, 72 }, { 103, 51 }, { 61, 91 }, { 104, 86 } };
	public static short[] thirdGroupMenuLabels = new short[] { 91, 94, 97 };
	public static short[] thirdGroupMenuArmFrames = new short[] { 0, 2, 4 };
	public static byte[] thirdGroupMenuPoses = new byte[] { 0, 1, 2 };
	public static short[] secondGroupMenuLabels = new short[] { 81, 84, 87 };
	public static short[] secondGroupMenuArmFrames = new short[] { 0, 2, 4 };
	public static byte[] secondGroupMenuPoses = new byte[] { 0, 1, 2 };
	public static short[] firstGroupMenuLabels = new short[] { 71, 74, 77 };
	public static short[] firstGroupMenuArmFrames = new short[] { 0, 2, 4 };
	public static byte[] firstGroupMenuPoses = new byte[] { 0, 1, 2 };
	public static short[] playerMenuLabels = new short[] { 6, 7, 8 };
	public static short[] playerMenuArmFrames = new short[] { 0, 2, 4 };
	public static byte[] playerMenuPoses = new byte[] { 0, 1, 2 };
	public static short[] listArmFrames = new short[] { 0, 1, 2, 3, 4 };
	public static byte[] listPoses = new byte[] { 0, 0, 1, 2, 2 };
	public static short[][] knockOffsets = new short[][] { { 34, 2 }, { 49, 15 }, { 45, 26 }, { 52, 37 }, { 52, 52 } };
	/**
	 * Three identical rows, each listing the nine game numbers 0 to 8 exactly once.
	 */
	public static final byte[][] stageGames = new byte[][] { { 5, 3, 4, 7, 8, 0, 6, 2, 1 }, { 5, 3, 4, 7, 8, 0, 6, 2, 1 },
			{ 5, 3, 4, 7, 8, 0, 6, 2, 1 } };
	/**
	 * Seven rising values from 0 to 100, each about 100 / 6 above the last.
	 */
	public static final byte[] thresholds = new byte[] { 0, 17, 33, 50, 67, 83, 100 };

	static {
		// Local tables that are built but never read.
		char[] alphabet = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
				'X', 'Y', 'Z' };
		short[][] rowCodes = { { 28, 29, 29 }, { 28, 30, 30 }, { 28, 31, 31 } };
	}
}
