/*
 * Builds SQL text for insert, update and where clauses by concatenating names and values into
 * strings, with quote symbols passed in or defaulted to backticks and single quotes. Insert and
 * update take a column-to-value map. The where builder takes a JSON array of condition objects,
 * checks operators and connectors against fixed keyword lists and passes each single condition to
 * a private composer. Its output begins with "where " and fits the update builder's whereSql
 * argument.
 */
package com.symero.utils.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DatabaseKit {

	/**
	 * Operators a condition's symbol may use; checkKeyword lowercases before the lookup, so "LIKE"
	 * and "Not In" pass.
	 */
	private static final List<String> SYMBOLS = Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=", "like", "not like", "in", "not in", "is", "is not");

	/**
	 * Connectors allowed between where conditions, matched the same case-insensitive way.
	 */
	private static final List<String> CONDITIONS = Arrays.asList("and", "or");

	/**
	 * Returns the keyword exactly as given, not lowercased, once its lowercase form is in the
	 * list; otherwise throws IllegalArgumentException with the given message.
	 */
	private static final String checkKeyword(String keyword, List<String> keywords, String message) {

		if (!keywords.contains(keyword.toLowerCase(Locale.ROOT)))
			throw new IllegalArgumentException(message);

		return keyword;

	}

	/**
	 * Doubles each column quote inside a name, so with backticks a`b becomes a``b; a null or empty
	 * symbol leaves the name unchanged.
	 */
	private static final String escapeName(String name, String columnNameSymbol) {

		if (null != columnNameSymbol && 0 < columnNameSymbol.length())
			name = name.replace(columnNameSymbol, columnNameSymbol + columnNameSymbol);

		return name;

	}

	/**
	 * Renders the value with String.valueOf, doubles backslashes and embedded quote symbols, then
	 * wraps it, so O'Brien becomes 'O''Brien'. With an empty symbol the text is returned bare and
	 * unescaped.
	 */
	private static final String quoteValue(Object value, String valueNameSymbol) {

		String s = String.valueOf(value);

		if (null != valueNameSymbol && 0 < valueNameSymbol.length())
			s = s.replace("\\", "\\\\").replace(valueNameSymbol, valueNameSymbol + valueNameSymbol);

		return valueNameSymbol + s + valueNameSymbol;

	}

	/**
	 * Builds a parameterised insert with one placeholder per column: table t with a and b gives
	 * insert into `t` (`a`, `b`) values (?, ?).
	 */
	@Deprecated
	public static final String composeInsertSql(String tableName, String... columnNames) {

		String reval = null;

		if (null == tableName || 0 >= tableName.length()) {

			throw new IllegalArgumentException("TABLE_NAME_IS_EMPTY");

		} else if (null == columnNames || 0 == columnNames.length) {

			throw new IllegalArgumentException("COLUMN_NAMES_IS_EMPTY");

		} else {

			StringBuilder sb = new StringBuilder();

			sb.append("insert into `").append(tableName).append("` (");

			for (String name : columnNames) {

				sb.append("`").append(name).append("`, ");

			}

			// Removes the trailing comma and space; the non-empty check above ensures at least one
			// was written.
			sb.delete(sb.length() - 2, sb.length());

			sb.append(") values (");

			for (int i = 0; i < columnNames.length; i++) {

				sb.append("?, ");

			}

			sb.delete(sb.length() - 2, sb.length());

			sb.append(")");

			reval = sb.toString();

		}

		return reval;

	}

	/**
	 * Writes the map's values into the insert text. Columns follow the HashMap's iteration order,
	 * and each value lines up with its column because both are written in the same pass. Table and
	 * column names go between their symbols as given.
	 */
	public static final String composeInsertSql(String tableName, HashMap<String, Object> columnParameterMap, String tableNameSymbol, String columnNameSymbol, String valueNameSymbol) {

		String reval = null;

		if (null == tableName || 0 >= tableName.length()) {

			throw new IllegalArgumentException("TABLE_NAME_IS_EMPTY");

		} else if (null == columnParameterMap || 0 >= columnParameterMap.size()) {

			throw new IllegalArgumentException("COLUMN_PARAMETER_MAP_IS_EMPTY");

		} else {

			StringBuilder sqlSb = new StringBuilder();

			StringBuilder valueSb = new StringBuilder();

			sqlSb.append("insert into " + tableNameSymbol).append(tableName).append(tableNameSymbol + " (");

			Iterator<Map.Entry<String, Object>> iter = columnParameterMap.entrySet().iterator();

			while (iter.hasNext()) {

				Map.Entry<String, Object> e = iter.next();

				String name = e.getKey();

				Object value = e.getValue();

				sqlSb.append(columnNameSymbol + name + columnNameSymbol + ", ");

				if (null != value) {

					String s = null;
					
					try {
						
						s = value.getClass().getSimpleName();
						
					} catch (NullPointerException nullPointerException) {

						continue;

					}

					// The test is on the simple class name, so any class named String, Timestamp
					// or Date is quoted; other types go in through toString and a null value
					// becomes the literal null.
					if (s.equalsIgnoreCase("String")) {

						valueSb.append(quoteValue(value, valueNameSymbol) + ", ");

					} else if (s.equalsIgnoreCase("Timestamp")) {

						valueSb.append(quoteValue(value, valueNameSymbol) + ", ");

					} else if (s.equalsIgnoreCase("Date")) {

						valueSb.append(quoteValue(value, valueNameSymbol) + ", ");

					} else {

						valueSb.append(value + ", ");

					}

				} else {

					valueSb.append("null, ");

				}

			}

			// Each builder ends in ", " after the non-empty map check, so cutting two characters
			// removes exactly that separator.
			sqlSb = sqlSb.delete(sqlSb.length() - 2, sqlSb.length());

			valueSb = valueSb.delete(valueSb.length() - 2, valueSb.length());

			sqlSb.append(") values (").append(valueSb).append(")");

			reval = sqlSb.toString();

		}

		return reval;

	}

	/**
	 * Uses backticks for table and column names and single quotes for string-like values.
	 */
	public static final String composeInsertSql(String tableName, HashMap<String, Object> columnParameterMap) {

		return composeInsertSql(tableName, columnParameterMap, "`", "`", "'");

	}

	/**
	 * Builds update `t` set `a` = 1, `b` = 'x' from the map, quoting by simple class name as the
	 * insert builder does, and appends whereSql after one space when it is not null.
	 */
	public static final String composeUpdateSql(String tableName, HashMap<String, Object> columnNameMap, String whereSql, String tableNameSymbol, String columnNameSymbol, String valueNameSymbol) {

		String reval = null;

		if (null == tableName || 0 >= tableName.length()) {

			throw new IllegalArgumentException("TABLE_NAME_IS_EMPTY");

		} else if (null == columnNameMap || 0 >= columnNameMap.size()) {

			throw new IllegalArgumentException("COLUMN_NAME_MAP_IS_EMPTY");

		} else {

			StringBuilder sb = new StringBuilder();

			sb.append("update " + tableNameSymbol + tableName + tableNameSymbol + " set ");

			Iterator<Map.Entry<String, Object>> iter = columnNameMap.entrySet().iterator();

			while (iter.hasNext()) {

				Map.Entry<String, Object> e = iter.next();

				String name = e.getKey();

				Object value = e.getValue();

				if (null != value) {

					String s = null;

					try {

						s = value.getClass().getSimpleName();

					} catch (NullPointerException nullPointerException) {

						continue;

					}

					if (s.equalsIgnoreCase("String")) {

						sb.append(columnNameSymbol + name + columnNameSymbol + " = " + quoteValue(value.toString(), valueNameSymbol) + ", ");

					} else if (s.equalsIgnoreCase("Timestamp")) {

						sb.append(columnNameSymbol + name + columnNameSymbol + " = " + quoteValue(value.toString(), valueNameSymbol) + ", ");

					} else if (s.equalsIgnoreCase("Date")) {

						sb.append(columnNameSymbol + name + columnNameSymbol + " = " + quoteValue(value.toString(), valueNameSymbol) + ", ");

					} else {

						sb.append(columnNameSymbol + name + columnNameSymbol + " = " + value.toString() + ", ");

					}

				} else {

					sb.append(columnNameSymbol + name + columnNameSymbol + " = null, ");

				}

			}

			String sql = sb.toString();

			// Drops the final ", " before the where text is attached.
			sql = sql.substring(0, sql.length() - 2);

			if (null != whereSql)
				sql += " " + whereSql;

			reval = sql;

		}

		return reval;

	}

	public static final String composeUpdateSql(String tableName, HashMap<String, Object> columnNameMap, String whereSql) {

		return composeUpdateSql(tableName, columnNameMap, whereSql, "`", "`", "'");

	}

	/**
	 * Turns one JSON condition into text such as `u`.`id` in (1, 2). name and symbol are read with
	 * getString, which throws when either is missing; alias adds a quoted prefix with a dot. A
	 * missing or JSON-null value gives name symbol null, as in `x` is null. Empty objects, empty
	 * values and unsupported types yield an empty string.
	 */
	private static final String composeWhereConditionSql(JSONObject parameter, String columnNameSymbol, String valueNameSymbol) {

		String reval = null;

		if (null == parameter || parameter.isEmpty()) {

			reval = "";

		} else {

			StringBuilder sb = new StringBuilder();

			String name = escapeName(parameter.getString("name"), columnNameSymbol);

			String symbol = checkKeyword(parameter.getString("symbol"), SYMBOLS, "INVALID_SYMBOL");

			String alias = "";

			if (parameter.has("alias"))
				alias = columnNameSymbol + escapeName(parameter.getString("alias"), columnNameSymbol) + columnNameSymbol + ".";

			if (parameter.has("value")) {

				if (!parameter.isNull("value")) {

					Object value = parameter.get("value");

					String type = null;

					try {

						type = value.getClass().getSimpleName();

					} catch (NullPointerException nullPointerException) {

						return "";

					}

					// A Java object array becomes a parenthesised list whose handling is chosen
					// from the first element's simple class name; an empty array or a null first
					// element yields an empty result.
					if (type.contains("[]")) {

						String firstElementType = null;

						try {

							if (0 >= ((Object[]) value).length)
								return "";

							firstElementType = ((Object[]) value)[0].getClass().getSimpleName();

						} catch (NullPointerException nullPointerException) {

							return "";

						}

						if (firstElementType.equalsIgnoreCase("String")) {

							String[] array = (String[]) value;

							// Any empty or null String element drops the whole condition instead
							// of writing a partial list; the catch turns a null element's
							// exception into the same outcome.
							boolean isEmpty = false;

							try {

								for (int j = 0; j < array.length; j++) {

									if (0 >= array[j].length()) {

										isEmpty = true;

										break;

									}

								}

							} catch (Exception ex) {

								isEmpty = true;

							}

							if (!isEmpty) {

								sb.append(alias + columnNameSymbol + name + columnNameSymbol + " " + symbol + " (");

								// Strings are escaped and quoted one by one, so {"a", "b"} gives
								// ('a', 'b').
								for (int j = 0; j < array.length; j++) {

									sb.append(quoteValue(array[j], valueNameSymbol) + ", ");

								}

								sb.delete(sb.length() - 2, sb.length());

								sb.append(") ");

							}

						} else if (firstElementType.equalsIgnoreCase("Integer")) {

							Integer[] array = (Integer[]) value;

							boolean isEmpty = false;

							try {

								for (int j = 0; j < array.length; j++) {

									if (0 >= String.format("%d", array[j]).length()) {

										isEmpty = true;

										break;

									}

								}

							} catch (Exception ex) {

								isEmpty = true;

							}

							if (!isEmpty) {

								sb.append(alias + columnNameSymbol + name + columnNameSymbol + " " + symbol + " (");

								// Whole numbers are written unquoted through %d, so {1, 2} gives
								// (1, 2).
								for (int j = 0; j < array.length; j++) {

									sb.append(String.format("%d, ", array[j]));

								}

								sb.delete(sb.length() - 2, sb.length());

								sb.append(") ");

							}

						} else if (firstElementType.equalsIgnoreCase("Long")) {

							Long[] array = (Long[]) value;

							boolean isEmpty = false;

							try {

								for (int j = 0; j < array.length; j++) {

									if (0 >= String.format("%d", array[j]).length()) {

										isEmpty = true;

										break;

									}

								}

							} catch (Exception ex) {

								isEmpty = true;

							}

							if (!isEmpty) {

								sb.append(alias + columnNameSymbol + name + columnNameSymbol + " " + symbol + " (");

								for (int j = 0; j < array.length; j++) {

									sb.append(String.format("%d, ", array[j]));

								}

								sb.delete(sb.length() - 2, sb.length());

								sb.append(") ");

							}

						} else if (firstElementType.equalsIgnoreCase("Float")) {

							Float[] array = (Float[]) value;

							boolean isEmpty = false;

							try {

								for (int j = 0; j < array.length; j++) {

									if (0 >= String.format("%f", array[j]).length()) {

										isEmpty = true;

										break;

									}

								}

							} catch (Exception ex) {

								isEmpty = true;

							}

							if (!isEmpty) {

								sb.append(alias + columnNameSymbol + name + columnNameSymbol + " " + symbol + " (");

								// Floating-point elements are appended by string concatenation, so
								// 1.5f appears as 1.5 rather than in %f's six-decimal form.
								for (int j = 0; j < array.length; j++) {

									sb.append(array[j] + ", ");

								}

								sb.delete(sb.length() - 2, sb.length());

								sb.append(") ");

							}

						} else if (firstElementType.equalsIgnoreCase("Double")) {

							Double[] array = (Double[]) value;

							boolean isEmpty = false;

							try {

								for (int j = 0; j < array.length; j++) {

									if (0 >= String.format("%f", array[j]).length()) {

										isEmpty = true;

										break;

									}

								}

							} catch (Exception ex) {

								isEmpty = true;

							}

							if (!isEmpty) {

								sb.append(alias + columnNameSymbol + name + columnNameSymbol + " " + symbol + " (");

								for (int j = 0; j < array.length; j++) {

									sb.append(array[j] + ", ");

								}

								sb.delete(sb.length() - 2, sb.length());

								sb.append(") ");

							}

						} else {

							// Other element types are used only when the first element is an Enum,
							// each quoted by its toString, so {RED, BLUE} gives ('RED', 'BLUE').
							if (((Object[]) value)[0] instanceof Enum) {

								Object[] array = (Object[]) value;

								boolean isEmpty = false;

								try {

									for (int j = 0; j < array.length; j++) {

										if (0 >= array[j].toString().length()) {

											isEmpty = true;

											break;

										}

									}

								} catch (Exception ex) {

									isEmpty = true;

								}

								if (!isEmpty) {

									sb.append(alias + columnNameSymbol + name + columnNameSymbol + " " + symbol + " (");

									for (int j = 0; j < array.length; j++) {

										sb.append(quoteValue(array[j].toString(), valueNameSymbol) + ", ");

									}

									sb.delete(sb.length() - 2, sb.length());

									sb.append(") ");

								}

							}

						}

					} else {

						// A scalar whose text is empty is skipped; strings and enums are quoted,
						// the four number types go in bare, and any other type, Boolean for
						// instance, appends nothing.
						if (0 < value.toString().length()) {

							if (type.equalsIgnoreCase("String")) {

								sb.append(alias + columnNameSymbol + name + columnNameSymbol + " " + symbol + " " + quoteValue(value.toString(), valueNameSymbol) + " ");

							} else if (type.equalsIgnoreCase("Integer")) {

								sb.append(alias + columnNameSymbol + name + columnNameSymbol + " " + symbol + " " + value.toString() + " ");

							} else if (type.equalsIgnoreCase("Long")) {

								sb.append(alias + columnNameSymbol + name + columnNameSymbol + " " + symbol + " " + value.toString() + " ");

							} else if (type.equalsIgnoreCase("Float")) {

								sb.append(alias + columnNameSymbol + name + columnNameSymbol + " " + symbol + " " + value.toString() + " ");

							} else if (type.equalsIgnoreCase("Double")) {

								sb.append(alias + columnNameSymbol + name + columnNameSymbol + " " + symbol + " " + value.toString() + " ");

							} else if (value instanceof Enum) {

								sb.append(alias + columnNameSymbol + name + columnNameSymbol + " " + symbol + " " + quoteValue(value.toString(), valueNameSymbol) + " ");

							}

						}

					}

				} else {

					sb.append(alias + columnNameSymbol + name + columnNameSymbol + " " + symbol + " null ");

				}

			} else {

				sb.append(alias + columnNameSymbol + name + columnNameSymbol + " " + symbol + " null ");

			}

			// Every fragment above ends in a single space, which the lines below remove.
			String sql = sb.toString();

			// nothing is appended for empty or unsupported values
			if (0 < sql.length())
				sql = sql.substring(0, sql.length() - 1);

			reval = sql;

		}

		return reval;

	}

	/**
	 * Joins condition objects into one where clause. An item is a single condition or a group
	 * {"type": "group", "value": [...]} whose members are wrapped in parentheses. Items after the
	 * first written one take their condition connector; the first written item's connector is
	 * never read. For example a = 1 then an or item on b gives where `a` = 1 or `b` like 'x%'.
	 */
	public final static String composeWhereSql(JSONArray parameterArray, String columnNameSymbol, String valueNameSymbol) {

		String reval = null;

		if (null == parameterArray || 0 >= parameterArray.length()) {

			reval = "";

		} else {

			StringBuilder sb = new StringBuilder();

			sb.append("where ");

			// Length of the "where " prefix; growth beyond it means a condition has already been
			// written.
			int whereLength = sb.length();

			for (int i = 0; i < parameterArray.length(); i++) {

				JSONObject obj = (JSONObject) parameterArray.get(i);

				// only a condition after one that composed to text takes a connector
				int length = sb.length();

				if (whereLength < length)
					sb.append(" " + checkKeyword(obj.getString("condition"), CONDITIONS, "INVALID_CONDITION") + " ");

				// Start of this item's own text, after any connector, used to detect an empty
				// result and, inside a group, whether a member precedes.
				int start = sb.length();

				if (obj.has("type") && obj.getString("type").equalsIgnoreCase("group") && obj.has("value")) {

					JSONArray array = obj.getJSONArray("value");

					sb.append("(");

					for (int j = 0; j < array.length(); j++) {

						String conditionSql = composeWhereConditionSql(array.getJSONObject(j), columnNameSymbol, valueNameSymbol);

						// Members that compose to nothing are skipped before their connector is
						// read.
						if (0 >= conditionSql.length())
							continue;

						// The opening parenthesis sits at start, so text beyond start + 1 means an
						// earlier member was written and this one needs its connector.
						if (start + 1 < sb.length()) {

							sb.append(" " + checkKeyword(array.getJSONObject(j).getString("condition"), CONDITIONS, "INVALID_CONDITION") + " ");

						}

						sb.append(conditionSql);

					}

					sb.append(")");

				} else {

					sb.append(composeWhereConditionSql(obj, columnNameSymbol, valueNameSymbol));

				}

				// a condition or group that composed to nothing takes its connector back
				if (sb.length() == start || sb.substring(start).equals("()"))
					sb.setLength(length);

			}

			// When every item composed to nothing only the prefix remains, and an empty string is
			// returned instead of a bare where.
			reval = whereLength < sb.length() ? sb.toString() : "";

		}

		return reval;

	}

	public final static String composeWhereSql(JSONArray parameterArray) {

		// Defaults to backticks around column and alias names and single quotes around values.
		return composeWhereSql(parameterArray, "`", "'");

	}

}
