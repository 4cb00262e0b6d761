/*
 * Tests LatencyCalculator's three windows, S, M and L, in the text form from toString. Newer
 * samples push the oldest ones out of a full window.
 */
package com.mibevo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LatencyCalculatorTest {

	private static void add(LatencyCalculator calculator, int times, int value) {
		for (int i = 0; i < times; i++) {
			calculator.addLatency(value);
		}
	}

	@Test
	public void windowsAverageTheNewestSamplesOnly() {
		LatencyCalculator calculator = new LatencyCalculator();
		calculator.addLatency(0);
		calculator.addLatency(-5);
		assertEquals("S=0 M=0 L=0", calculator.toString());

		// before the windows fill, each divides by the samples so far
		add(calculator, 59, 10);
		calculator.addLatency(70);
		assertEquals("S=70 M=11 L=11", calculator.toString());

		// once the 300 slots have wrapped, older samples leave every window
		add(calculator, 300, 10);
		add(calculator, 60, 40);
		// M holds only the last sixty 40s. L's 300 slots hold 240 tens and 60 forties: 4800 / 300
		// = 16.
		assertEquals("S=40 M=40 L=16", calculator.toString());
	}
}
