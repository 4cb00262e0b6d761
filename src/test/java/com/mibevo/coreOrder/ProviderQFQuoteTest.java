/*
 * Checks that ProviderQFQuote.valueOf refuses an order until a rate component on its first leg
 * carries a firm quote, then copies its fields. The order is grown one level at a time, with a
 * rejection check after each step.
 */
package com.mibevo.coreOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ProviderQFQuoteTest {

	/**
	 * Passes only when valueOf throws IllegalArgumentException; any other exception escapes and
	 * fails the test.
	 */
	private static void assertRejected(ICOrder order) {
		try {
			ProviderQFQuote.valueOf(order);
			fail("accepted an order without a quote");
		} catch (IllegalArgumentException expected) {
		}
	}

	/**
	 * Built up one level at a time: each stage short of a rate component with a quote is
	 * rejected.
	 */
	@Test
	public void rejectsOrderWithoutQuote() {
		COrder order = new COrder();
		order.MibeVoId("QF1");
		assertRejected(order);

		CFXOrder fxOrder = new CFXOrder();
		order.AddInstrumentOrder(fxOrder);
		assertRejected(order);

		CFXLeg leg = new CFXLeg();
		fxOrder.AddLeg(leg);
		assertRejected(order);

		CFXRateComponent component = new CFXRateComponent();
		component.CurrencyPair("EUR/USD");
		component.Side("Bid");
		component.Size("1000000");
		// An indicative quote alone still counts as no quote, so the next check must also reject.
		component.IndicativeQuote(new CFXQuote());
		leg.AddComponent(component);
		assertRejected(order);

		CFXQuote quote = new CFXQuote();
		quote.SpotRate("1.2345");
		quote.ForwardPoints("0.0001");
		quote.AllInRate("1.2346");
		component.Quote(quote);
		// The id comes from the order, pair, side and size from the component, and the rates from
		// the quote set on it.
		ProviderQFQuote qfQuote = ProviderQFQuote.valueOf(order);
		assertEquals("QF1", qfQuote.MibeVoId());
		assertEquals("EUR/USD", qfQuote.CurrencyPair());
		assertEquals("Bid", qfQuote.Side());
		assertEquals("1.2345", qfQuote.SpotRate());
		assertEquals("0.0001", qfQuote.ForwardPoints());
		assertEquals("1.2346", qfQuote.AllInRate());
		assertEquals("1000000", qfQuote.Size());
	}
}
