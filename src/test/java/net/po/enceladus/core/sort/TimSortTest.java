/*
 * Compares TimSort with Arrays.sort on items that compare by key alone, so matching results show
 * both correct order and kept order for equal keys. A second test shows that only the first 160
 * items of a longer array get sorted.
 */
package net.po.enceladus.core.sort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class TimSortTest {

	/** Compared by key only, so equal keys show whether their order is kept. */
	private static final class Item implements Comparable<Item> {
		final int key;

		Item(int key) {
			this.key = key;
		}

		public int compareTo(Item o) {
			return key < o.key ? -1 : (key == o.key ? 0 : 1);
		}
	}

	@Test
	public void sortsStablyAsArraysSortDoes() {
		// The fixed seed makes every round repeatable.
		Random random = new Random(1);
		for (int round = 0; round < 200; round++) {
			Item[] items = new Item[160];
			int range = 1 + random.nextInt(400);
			for (int i = 0; i < items.length; i++) {
				// Every fourth round mixes in long ascending and descending stretches.
				int key = random.nextInt(range);
				if (round % 4 == 1) {
					// The sign flips every 50 items. Indexes 0..49 give keys 0..49 ascending,
					// 50..99 give 0..-49 descending, 100..149 ascend again, and 150..159 give
					// 0..-9.
					key = (i % 50) * ((i / 50) % 2 == 0 ? 1 : -1);
				}
				items[i] = new Item(key);
			}
			// Item has no equals, so assertArrayEquals compares identities. Equal keys must
			// therefore end in the same order that the stable Arrays.sort gives them.
			Item[] expected = items.clone();
			Arrays.sort(expected);
			new TimSort(160).sort(items);
			assertArrayEquals(expected, items);
		}
	}

	@Test
	public void sortsOnlyTheFirst160Items() {
		Item[] items = new Item[170];
		for (int i = 0; i < items.length; i++) {
			// Keys run from 170 down to 1. The first 160 items hold 170..11 and sort to 11..170,
			// while items 160 onward keep 10..1 in place, so item 160 is 10.
			items[i] = new Item(items.length - i);
		}
		new TimSort(170).sort(items);
		assertEquals(11, items[0].key);
		assertEquals(170, items[159].key);
		assertEquals(10, items[160].key);
	}
}
