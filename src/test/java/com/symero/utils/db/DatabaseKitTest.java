/*
 * Fixes the exact SQL text that DatabaseKit builds: quoting of names and literals, column order,
 * WHERE clauses built from JSON condition arrays, and IllegalArgumentException messages for bad
 * input.
 */
package com.symero.utils.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DatabaseKitTest {

	@Test
	void composeInsertSql() {

		// The form that takes column names gives one "?" placeholder per column, and names are
		// wrapped in backquotes.
		assertEquals("insert into `user` (`id`, `name`) values (?, ?)", DatabaseKit.composeInsertSql("user", "id", "name"));

		// The expected column order follows insertion order, which a LinkedHashMap keeps.
		LinkedHashMap<String, Object> columnParameterMap = new LinkedHashMap<String, Object>();

		// The single quote must come out doubled, null as a bare SQL null, and the number without
		// quotes.
		columnParameterMap.put("name", "O'Brien");
		columnParameterMap.put("age", null);
		columnParameterMap.put("score", 5);

		assertEquals("insert into `user` (`name`, `age`, `score`) values ('O''Brien', null, 5)", DatabaseKit.composeInsertSql("user", columnParameterMap));

		assertEquals("TABLE_NAME_IS_EMPTY", assertThrows(IllegalArgumentException.class, () -> DatabaseKit.composeInsertSql("", columnParameterMap)).getMessage());

	}

	@Test
	void composeUpdateSql() {

		LinkedHashMap<String, Object> columnNameMap = new LinkedHashMap<String, Object>();

		columnNameMap.put("name", "Bob");
		columnNameMap.put("age", 3);

		// The trailing clause is appended exactly as it is given.
		assertEquals("update `user` set `name` = 'Bob', `age` = 3 where `id` = ?", DatabaseKit.composeUpdateSql("user", columnNameMap, "where `id` = ?"));

	}

	@Test
	void composeWhereSql() {

		// The alias turns the column into `u`.`id`, "in" with an array gives a list in
		// parentheses, and JSONObject.NULL becomes null.
		JSONArray group = new JSONArray()
				.put(new JSONObject().put("condition", "or").put("alias", "u").put("name", "id").put("symbol", "in").put("value", new Integer[] { 1, 2 }))
				.put(new JSONObject().put("condition", "or").put("name", "deleted").put("symbol", "is").put("value", JSONObject.NULL));

		// The group entry's inner conditions are put in parentheses and joined to the earlier term
		// by the group's own "and". The first term has no leading condition word.
		JSONArray parameterArray = new JSONArray()
				.put(new JSONObject().put("condition", "and").put("name", "status").put("symbol", "=").put("value", "on"))
				.put(new JSONObject().put("condition", "and").put("type", "group").put("value", group));

		assertEquals("where `status` = 'on' and (`u`.`id` in (1, 2) or `deleted` is null)", DatabaseKit.composeWhereSql(parameterArray));

	}

	@Test
	void composeWhereSqlKeepsRequestStringsOutOfTheSql() {

		// The backquotes inside the name are doubled, so the whole string stays one quoted name
		// and does not close it early.
		JSONArray parameterArray = new JSONArray().put(new JSONObject().put("condition", "and").put("name", "a` = 1 or `b").put("symbol", "=").put("value", 1));

		assertEquals("where `a`` = 1 or ``b` = 1", DatabaseKit.composeWhereSql(parameterArray));

		// An operator outside the accepted set is rejected instead of being copied into the SQL.
		parameterArray.getJSONObject(0).put("symbol", "= 1 or 1 =");

		assertEquals("INVALID_SYMBOL", assertThrows(IllegalArgumentException.class, () -> DatabaseKit.composeWhereSql(parameterArray)).getMessage());

	}

	@Test
	void composeWhereSqlSkipsEmptyValuesAndKeepsSmallDoubles() {

		// The empty string term is dropped, so `b` is the first term and has no leading "and". The
		// expected text has no `d` term, so a boolean value is left out too. 0.0000001 prints as
		// 1.0E-7 and is not rounded away.
		JSONArray parameterArray = new JSONArray()
				.put(new JSONObject().put("condition", "and").put("name", "a").put("symbol", "=").put("value", ""))
				.put(new JSONObject().put("condition", "and").put("name", "b").put("symbol", "=").put("value", 1))
				.put(new JSONObject().put("condition", "and").put("name", "c").put("symbol", "in").put("value", new Double[] { 0.5, 0.0000001 }))
				.put(new JSONObject().put("condition", "and").put("name", "d").put("symbol", "=").put("value", true));

		assertEquals("where `b` = 1 and `c` in (0.5, 1.0E-7)", DatabaseKit.composeWhereSql(parameterArray));

	}

}
