/*
 * Unit tests without the emulator: StringTable reads one input stream of plain lines or another of
 * encoded lines, and IntPairQueue is a bounded first-in, first-out queue of value pairs.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The text table's two formats and the key queue that GameScreen reads its keys from. */
public class TextAndQueueTest {
	static ByteArrayInputStream bytes(String s) throws Exception {
		return new ByteArrayInputStream(s.getBytes("UTF-8"));
	}

	@Test
	public void textTableReadsPlainAndEncodedLines() throws Exception {
		StringTable plain = new StringTable();
		// Lines end at \n, with any \r dropped; an empty line, an index past the last line or a
		// negative index gives null.
		assertTrue(plain.load(bytes("Jugar\r\nAyuda\n\nSalir"), null, 100, 5));
		assertEquals("Jugar", plain.getLine(0));
		assertEquals("Ayuda", plain.getLine(1));
		assertNull(plain.getLine(2));
		assertEquals("Salir", plain.getLine(3));
		assertNull(plain.getLine(4));
		assertNull(plain.getLine(5));
		assertNull(plain.getLine(-1));
		StringTable encoded = new StringTable();
		// Each encoded line is a comma-separated list of signed byte values that decode as UTF-8
		// into the strings asserted below.
		assertTrue(encoded.load(null, bytes("83,105\n-61,-111,117\n"), 100, 2));
		assertEquals("Si", encoded.getLine(0));
		assertEquals("\u00d1u", encoded.getLine(1));
	}

	@Test
	public void keyQueueKeepsOrderAndHoldsOneLessThanItsSize() {
		// Size 5 holds four pairs, so a fifth push returns false. Pops come back in push order, an
		// empty queue pops null, and pushing after emptying it works again.
		IntPairQueue queue = new IntPairQueue((short) 5);
		for (int i = 0; i < 4; i++) assertTrue(queue.push(50 + i, 1));
		assertFalse(queue.push(60, 1));
		for (int i = 0; i < 4; i++) assertArrayEquals(new int[] { 50 + i, 1 }, queue.pop());
		assertNull(queue.pop());
		assertTrue(queue.push(70, 2));
		assertArrayEquals(new int[] { 70, 2 }, queue.pop());
	}
}
