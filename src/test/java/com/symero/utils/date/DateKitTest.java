/*
 * Checks how a millisecond span is written out in units, with zero units left out.
 */
package com.symero.utils.date;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DateKitTest {

	@Test
	void timeDifferenceFormat() {

		// 90061001 is 86400000 + 3600000 + 60000 + 1000 + 1, which is one of each unit.
		assertEquals("1天1小时1分1秒1毫秒", DateKit.timeDifferenceFormat(90061001l));

		assertEquals("1天1毫秒", DateKit.timeDifferenceFormat(86400001l));

		assertEquals("0毫秒", DateKit.timeDifferenceFormat(0l));

	}

}
