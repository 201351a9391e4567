/*
 * Lists a map's entries ordered by their String keys, ascending or descending; a null or empty map
 * or a null sort type throws IllegalArgumentException.
 */
package com.symero.utils.array;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class ArrayKit {

	public static enum SortType {

		ASC,

		DESC

	}

	public static ArrayList<Map.Entry<String, ?>> sortByKey(Map<String, ?> map, SortType sortType) {

		ArrayList<Map.Entry<String, ?>> reval = null;

		if (null == map || 0 >= map.size()) {

			throw new IllegalArgumentException("MAP_IS_EMPTY");

		} else if (null == sortType) {

			throw new IllegalArgumentException("SORT_TYPE_IS_EMPTY");

		} else {

			// TreeMap orders the keys naturally, so keys b, a, c come out as a, b, c, and DESC
			// then reverses that list.
			TreeMap<String, ?> tm = new TreeMap<String, Object>(map);

			reval = new ArrayList<Map.Entry<String, ?>>(tm.entrySet());

			if (SortType.DESC == sortType) {

				Collections.reverse(reval);

			}

		}

		return reval;

	}

}
