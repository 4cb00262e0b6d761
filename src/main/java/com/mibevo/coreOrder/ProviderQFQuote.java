/*
 * Builds a flat, serializable snapshot of a quick-fill order's quote. It walks from the order to
 * its first CFXOrder, that order's first CFXLeg, the leg's first CFXRateComponent and then the
 * component's CFXQuote, copying seven strings into private fields. Instances are read-only through
 * the accessors, and ProviderQFQuoteHelper writes them into a stream message.
 */
package com.mibevo.coreOrder;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * The quote that a quick-fill order carries, reduced to what is streamed to the server: the order's
 * MibeVoId and, from the rate component of its first leg, the currency pair, side, size and the
 * spot rate, forward points and all-in rate of the component's quote.
 * 
 * @see ProviderQFQuoteHelper
 */
public class ProviderQFQuote implements Serializable {

	/** Define the serialVersionUID so that serialisation will work */
	static final long serialVersionUID = -1384507731629474095L;

	private String MibeVoId;
	private String CurrencyPair;
	private String Side;
	private String SpotRate;
	private String ForwardPoints;
	private String AllInRate;
	private String Size;

	/**
	 * Private, so every instance comes through valueOf, which either fills all fields or throws.
	 */
	private ProviderQFQuote() {
	}

	/**
	 * Takes the quote from the first rate component of the first leg of the order's first
	 * instrument order.
	 * 
	 * @throws IllegalArgumentException if the order holds no CFXOrder, the CFXOrder no CFXLeg, the
	 *             leg no CFXRateComponent, or the component no quote
	 */
	public static ProviderQFQuote valueOf(ICOrder oOrder) {
		if (oOrder == null) {
			throw new IllegalArgumentException("Order is NULL");
		}
		// first() yields null for a null or empty enumeration, and instanceof is false for null,
		// so one check covers both a missing element and one of the wrong type. Only the first
		// element of each level is looked at; any later legs or components are ignored.
		Object fxOrder = first(oOrder.InstrumentOrders());
		if (!(fxOrder instanceof CFXOrder)) {
			throw new IllegalArgumentException("No CFXOrder in " + oOrder.MibeVoId());
		}
		Object leg = first(((CFXOrder) fxOrder).Legs());
		if (!(leg instanceof CFXLeg)) {
			throw new IllegalArgumentException("No CFXLeg in " + oOrder.MibeVoId());
		}
		Object component = first(((CFXLeg) leg).Components());
		if (!(component instanceof CFXRateComponent)) {
			throw new IllegalArgumentException("No CFXRateComponent in " + oOrder.MibeVoId());
		}
		CFXRateComponent rateComponent = (CFXRateComponent) component;
		CFXQuote quote = rateComponent.Quote();
		if (quote == null) {
			throw new IllegalArgumentException("No Quote in " + oOrder.MibeVoId());
		}

		// The fields are filled only after every check has passed, so a caller never gets a
		// half-built quote. Each copied value can still be null if the component or quote holds
		// null.
		ProviderQFQuote qfQuote = new ProviderQFQuote();
		qfQuote.MibeVoId = oOrder.MibeVoId();
		qfQuote.CurrencyPair = rateComponent.CurrencyPair();
		qfQuote.Side = rateComponent.Side();
		qfQuote.SpotRate = quote.SpotRate();
		qfQuote.ForwardPoints = quote.ForwardPoints();
		qfQuote.AllInRate = quote.AllInRate();
		qfQuote.Size = rateComponent.Size();
		return qfQuote;
	}

	/**
	 * Consumes the first element of the enumeration it is given. It returns null, rather than
	 * throwing, when e is null or has no elements.
	 */
	private static Object first(Enumeration e) {
		return (e != null && e.hasMoreElements()) ? e.nextElement() : null;
	}

	public String MibeVoId() {
		return MibeVoId;
	}

	public String CurrencyPair() {
		return CurrencyPair;
	}

	public String Side() {
		return Side;
	}

	public String SpotRate() {
		return SpotRate;
	}

	public String ForwardPoints() {
		return ForwardPoints;
	}

	public String AllInRate() {
		return AllInRate;
	}

	public String Size() {
		return Size;
	}
}
