/*
 * Checks arrays of method arguments and reports failure by throwing ParameterException, which
 * carries a code string and a message string. The two "all" checks fail on the first bad argument
 * and name its 1-based position. The two "one" checks pass as soon as a single argument qualifies.
 * Each empty check first runs the matching null check.
 */
package com.symero.utils.data;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class ParameterValidator {

	/**
	 * Checked exception whose content holds a code such as INDEX_2_PARAMETER_IS_NULL and whose
	 * attach holds a display message; no message goes to the superclass, so getMessage() returns
	 * null.
	 */
	public static final class ParameterException extends Exception {

		private static final long serialVersionUID = -5460113024243302010L;

		private String content;

		private String attach;

		public ParameterException(String content, String attach) {

			super();

			this.content = content;

			this.attach = attach;

		}

		public final String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public final String getAttach() {
			return attach;
		}

		public final void setAttach(String attach) {
			this.attach = attach;
		}

	}

	public static final void allNotNull(Object[] paramArray) throws ParameterException {

		if (null == paramArray) {

			throw new ParameterException("PARAMETER_ARRAY_IS_NULL", "参数数组为空");

		} else {

			// Positions are 1-based, so a null third argument yields INDEX_3_PARAMETER_IS_NULL.
			for (int i = 0; i < paramArray.length; i++) {

				if (null == paramArray[i]) {

					throw new ParameterException("INDEX_" + (i + 1) + "_PARAMETER_IS_NULL", "第" + (i + 1) + "个参数为空");

				} else {

					// An argument that is itself an array, primitive or object, must be non-empty
					// and hold no null element; a null second element in the first argument gives
					// INDEX_1_2_PARAMETER_IS_NULL.
					if (paramArray[i].getClass().isArray()) {

						Object array = paramArray[i];

						if (0 >= Array.getLength(array)) {

							throw new ParameterException("INDEX_" + (i + 1) + "__PARAMETER_IS_EMPTY", "第" + (i + 1) + "个参数为空");

						} else {

							for (int j = 0; j < Array.getLength(array); j++) {

								if (null == Array.get(array, j)) {

									throw new ParameterException("INDEX_" + (i + 1) + "_" + (j + 1) + "_PARAMETER_IS_NULL", "第" + (i + 1) + "个中的第" + (j + 1) + "个参数为空");

								}

							}

						}

					}

				}

			}

		}

	}

	public static final void oneNotNull(Object[] paramArray) throws ParameterException {

		if (null == paramArray) {

			throw new ParameterException("PARAMETER_ARRAY_IS_NULL", "参数数组为空");

		} else {

			// Returns at the first non-null argument; an empty array has none, so it throws
			// ALL_PARAMETER_IS_NULL.
			for (int i = 0; i < paramArray.length; i++) {

				if (null != paramArray[i])
					return;

			}

			throw new ParameterException("ALL_PARAMETER_IS_NULL", "全部参数为空");

		}

	}

	public static final void allNotEmpty(Object[] paramArray) throws ParameterException {

		// allNotNull has already thrown on null arguments, empty arrays and arrays holding nulls,
		// so the loop only tests emptiness.
		allNotNull(paramArray);

		for (int i = 0; i < paramArray.length; i++) {

			// A String is also a CharSequence and passes both checks, length and then trimmed
			// length, so all-blank text such as "  " is rejected; other types pass unchecked.
			if (paramArray[i] instanceof CharSequence) {

				if (null == paramArray[i] || 0 >= ((CharSequence) paramArray[i]).length())
					throw new ParameterException("INDEX_" + (i + 1) + "_PARAMETER_IS_EMPTY", "第" + (i + 1) + "个参数为空");

			}

			if (paramArray[i] instanceof String) {

				if (null == paramArray[i] || 0 >= ((String) paramArray[i]).trim().length())
					throw new ParameterException("INDEX_" + (i + 1) + "_PARAMETER_IS_EMPTY", "第" + (i + 1) + "个参数为空");

			} else if (paramArray[i] instanceof Map<?, ?>) {

				if (null == paramArray[i] || 0 >= ((Map<?, ?>) paramArray[i]).size())
					throw new ParameterException("INDEX_" + (i + 1) + "_PARAMETER_IS_EMPTY", "第" + (i + 1) + "个参数为空");

			} else if (paramArray[i] instanceof Collection<?>) {

				if (null == paramArray[i] || 0 >= ((Collection<?>) paramArray[i]).size())
					throw new ParameterException("INDEX_" + (i + 1) + "_PARAMETER_IS_EMPTY", "第" + (i + 1) + "个参数为空");

			}

		}

	}

	public static final void oneNotEmpty(Object[] paramArray) throws ParameterException {

		oneNotNull(paramArray);

		for (int i = 0; i < paramArray.length; i++) {

			if (paramArray[i] instanceof CharSequence && !(paramArray[i] instanceof String)) {

				if (null != paramArray[i] && 0 < ((CharSequence) paramArray[i]).length())
					return;

			}

			if (paramArray[i] instanceof String) {

				if (null != paramArray[i] && 0 < ((String) paramArray[i]).trim().length())
					return;

			} else if (paramArray[i] instanceof Map<?, ?>) {

				if (null != paramArray[i] && 0 < ((Map<?, ?>) paramArray[i]).size())
					return;

			} else if (paramArray[i] instanceof Collection<?>) {

				if (null != paramArray[i] && 0 < ((Collection<?>) paramArray[i]).size())
					return;

			} else if (null != paramArray[i] && !(paramArray[i] instanceof CharSequence)) {

				// Any other non-null object counts as non-empty, an Integer 0 for example, except
				// an array of length zero; its elements may be null.
				if (!paramArray[i].getClass().isArray() || 0 < Array.getLength(paramArray[i]))
					return;

			}

		}

		throw new ParameterException("ALL_PARAMETER_IS_EMPTY", "全部参数为空");

	}

}
