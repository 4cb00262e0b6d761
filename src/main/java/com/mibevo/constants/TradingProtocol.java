/*
 * Defines a fixed set of named trading protocol constants as instances of a class that cannot be
 * constructed from outside, so callers pick one of the eight public static values. Each instance
 * carries only its display name, which toString returns, and equality and hashing both follow that
 * name.
 */
package com.mibevo.constants;

import java.io.Serializable;

public final class TradingProtocol implements Serializable {

	/** Define the serialVersionUID so that serialisation does not break */
	static final long serialVersionUID = 538999471864551606L;

	public static final TradingProtocol CLASSIC_RFQ = new TradingProtocol("Classic MibeVo RFQ");
	public static final TradingProtocol QUICK_TRADE = new TradingProtocol("Quick Trade");
	public static final TradingProtocol QUICK_FILL = new TradingProtocol("Quick Fill");
	public static final TradingProtocol MANUAL_BOOKED_DEALS = new TradingProtocol("Manually Booked Deals");
	public static final TradingProtocol RESTING = new TradingProtocol("Resting Order");
	public static final TradingProtocol FIXING_ORDER = new TradingProtocol("Fixing Order");
	public static final TradingProtocol XCCY = new TradingProtocol("XCCY");
	public static final TradingProtocol SEND_DETAILS = new TradingProtocol("SEND DETAILS");
	
	private String protocol;

	private TradingProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String toString() {
		return protocol;
	}

	/**
	 * Two protocols are equal when their protocol names are equal
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TradingProtocol))
			return false;

		final TradingProtocol tradingProtocol = (TradingProtocol) o;

		// Names are compared with null handled on both sides; because identity is not required, a
		// copy restored through Java serialisation still equals the constant with the same name.
		if (protocol != null ? !protocol.equals(tradingProtocol.protocol) : tradingProtocol.protocol != null)
			return false;

		return true;
	}
	
	public int hashCode() {
		return (protocol != null ? protocol.hashCode() : 0);
	}
}
