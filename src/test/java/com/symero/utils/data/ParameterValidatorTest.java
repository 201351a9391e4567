/*
 * Checks ParameterValidator's four checks: all or at least one value must be non-null, and all or
 * at least one value must be non-empty. Failures are compared by the ParameterException's content
 * string, which is built from one-based positions.
 */
package com.symero.utils.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.symero.utils.data.ParameterValidator.ParameterException;

class ParameterValidatorTest {

	/**
	 * The content field, not the message, carries the failure code, so the helper reads it after
	 * checking the exception type.
	 */
	private static void assertContent(String content, Executable executable) {

		assertEquals(content, assertThrows(ParameterException.class, executable).getContent());

	}

	@Test
	void goodParametersPass() throws Exception {

		// A nested array and a list both count as non-null and non-empty values.
		Object[] parameters = new Object[] { "a", new Object[] { "b" }, List.of(1) };

		ParameterValidator.allNotNull(parameters);
		ParameterValidator.oneNotNull(new Object[] { null, "a" });
		ParameterValidator.allNotEmpty(parameters);
		ParameterValidator.oneNotEmpty(new Object[] { "", "a" });

		ParameterValidator.allNotNull(new Object[] { new int[] { 1 } });
		ParameterValidator.oneNotEmpty(new Object[] { null, "a" });

	}

	@Test
	void badParametersGiveTheirContent() {

		// The null sits second in the nested array, which is itself the second parameter, so both
		// indexes are one-based and nesting adds a second index.
		assertContent("INDEX_2_2_PARAMETER_IS_NULL", () -> ParameterValidator.allNotNull(new Object[] { "a", new Object[] { "b", null } }));

		assertContent("ALL_PARAMETER_IS_NULL", () -> ParameterValidator.oneNotNull(new Object[] { null, null }));

		// A string holding only blanks counts as empty.
		assertContent("INDEX_2_PARAMETER_IS_EMPTY", () -> ParameterValidator.allNotEmpty(new Object[] { "a", "  " }));

		// A blank string, an empty map and an empty list all count as empty, so no value passes.
		assertContent("ALL_PARAMETER_IS_EMPTY", () -> ParameterValidator.oneNotEmpty(new Object[] { " ", new HashMap<String, Object>(), new ArrayList<Object>() }));

	}

}
