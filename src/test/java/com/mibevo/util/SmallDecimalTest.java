/*
 * Checks that SmallDecimal keeps the minus sign through toString and toBigDecimal, including
 * values whose integer part is zero, such as -0.05.
 */
package com.mibevo.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class SmallDecimalTest {

	@Test
	public void negativeValuesKeepTheirSign() {
		assertEquals("-1.05", new SmallDecimal("-1.05").toString());
		assertEquals("-0.05", new SmallDecimal("-0.05").toString());
		assertEquals(new BigDecimal("-0.5"), new SmallDecimal("-0.5").toBigDecimal());
	}
}
