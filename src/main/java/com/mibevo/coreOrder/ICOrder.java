/*
 * Declares the view of an order that connections and handlers exchange: protocol, identifier,
 * instrument orders and an XML rendering, which is what order callbacks print.
 */
package com.mibevo.coreOrder;

import com.mibevo.constants.TradingProtocol;

import java.util.Enumeration;

/**
 * An order as connections and handlers pass it. COrder is the implementation.
 */
public interface ICOrder {

	/**
	 * @return the trading protocol, null if none is set
	 */
	TradingProtocol Protocol();

	String MibeVoId();

	/**
	 * @return the instrument orders (IInstrumentOrder), or null if the order holds none
	 */
	Enumeration InstrumentOrders();

	String toXML();
}
