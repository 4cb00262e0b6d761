/*
 * An empty Serializable base with a public no-argument constructor. Unlike the other bases here,
 * it has no values map or backwardsCompatible flag and uses default serialisation.
 */
package com.mibevo.coreOrder;

import java.io.Serializable;

/**
 * Base of the quote breakdowns of a price component. It holds no state: each subclass writes its
 * own values map and fields.
 */
public class InstrumentQuoteBreakdown implements Serializable {

	/** Define the serialVersionUID so that serialisation will work */
	static final long serialVersionUID = -1436270985530716342L;

	public InstrumentQuoteBreakdown() {
	}
}
