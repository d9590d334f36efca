/*
 * Fixed-size ring of int pairs with synchronized push and pop; head and tail both step downward
 * and wrap to capacity - 1, and equal indices mean empty.
 */
package unnamed;

public final class IntPairQueue {
	private int[][] entries;
	private int head;
	private int tail;
	private short capacity;

	public IntPairQueue(short size) {
		super();
		this.capacity = size;
		this.head = 0;
		this.tail = 0;
		this.entries = new int[size][2];
	}

	public final synchronized boolean push(int a, int b) {
		if (tail == head - 1 || tail == capacity - 1 && head == 0) {
			return false;
		} else {
			entries[head][0] = a;
			entries[head][1] = b;
			head--;
			if (head < 0) {
				head = capacity - 1;
			}

			return true;
		}
	}

	public final synchronized int[] pop() {
		if (tail == head) {
			return null;
		} else {
			// Returns the stored row, not a copy, so a later push that reuses this slot overwrites
			// the pair the caller holds.
			int[] result = entries[tail--];
			if (tail < 0) {
				tail = capacity - 1;
			}

			return result;
		}
	}

	public final void clear() {
		this.entries = null;
	}
}
