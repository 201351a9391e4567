/*
 * Checks that sortByKey orders map entries by key in both directions and rejects an empty map with
 * an exception message.
 */
package com.symero.utils.array;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.symero.utils.array.ArrayKit.SortType;

class ArrayKitTest {

	@Test
	void sortByKeyBothWaysAndRejectsEmptyMap() {

		HashMap<String, Integer> map = new HashMap<String, Integer>();

		map.put("b", 2);
		map.put("c", 3);
		map.put("a", 1);

		assertEquals("[a=1, b=2, c=3]", ArrayKit.sortByKey(map, SortType.ASC).toString());

		// The descending case proves that a real sort happens, since a HashMap gives no such order
		// by itself.
		assertEquals("[c=3, b=2, a=1]", ArrayKit.sortByKey(map, SortType.DESC).toString());

		assertEquals("MAP_IS_EMPTY", assertThrows(IllegalArgumentException.class, () -> ArrayKit.sortByKey(new HashMap<String, Object>(), SortType.ASC)).getMessage());

	}

}
