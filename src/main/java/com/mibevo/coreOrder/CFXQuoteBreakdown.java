/*
 * Holds the market spot rate and market forward points together with spot and forward markup
 * values, all as strings, plus a map of extra named values. It can be externalised in two layouts,
 * with or without that map, chosen by the backwardsCompatible flag, and readExternal recognises
 * either layout.
 */
package com.mibevo.coreOrder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

public class CFXQuoteBreakdown extends InstrumentQuoteBreakdown implements Externalizable {

	/** Define the serialVersionUID so that serialisation will work */
	static final long serialVersionUID = -9159654320016607886L;
	
	/**
	 * Additional named values for this breakdown, keyed by field name.
	 */
	protected Map<String,Object> values = new HashMap<String,Object>();


	/**
	 * should this object be written in the backwards compatible format (without the values map)
	 */
	private boolean backwardsCompatible = COrder.DEFAULT_BACKWARDSCOMPATIBLE;

	public boolean isBackwardsCompatible() {
		return backwardsCompatible;
	}

	public void setBackwardsCompatible(boolean backwardsCompatible) {
		this.backwardsCompatible = backwardsCompatible;
	}

	public CFXQuoteBreakdown() {
		super();
	}

	public String ForwardMarkup() {
		return ForwardMarkup;
	}

	public void ForwardMarkup(String strForwardMarkup) {
		ForwardMarkup = strForwardMarkup;
	}

	public String MarketForwardPoints() {
		return MarketFwdPoints;
	}

	public void MarketForwardPoints(String strMarketForwardPoints) {
		MarketFwdPoints = strMarketForwardPoints;
	}

	public String MarketSpotRate() {
		return MarketSpotRate;
	}

	public void MarketSpotRate(String marketSpotRate) {
		MarketSpotRate = marketSpotRate;
	}

	public String SpotMarkup() {
		return SpotMarkup;
	}

	public void SpotMarkup(String strSpotMarkup) {
		SpotMarkup = strSpotMarkup;
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	public String toXML()
	{
		// Only the four named strings are rendered; entries in the values map do not appear in the
		// XML.
		return new StringBuilder()
				.append("<CFXQuoteBreakdown>")
				.append("<ForwardMarkup>").append(ForwardMarkup).append("</ForwardMarkup>")
				.append("<MarketFwdPoints>").append(MarketFwdPoints).append("</MarketFwdPoints>")
				.append("<MarketSpotRate>").append(MarketSpotRate).append("</MarketSpotRate>")
				.append("<SpotMarkup>").append(SpotMarkup).append("</SpotMarkup>")
				.append("</CFXQuoteBreakdown>")
				.toString();	    	
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		Object o = in.readObject();

		// The first object decides the layout: a Map means the newer layout, so ForwardMarkup is
		// the next object; anything else, including null, is itself the ForwardMarkup of the older
		// layout, and values keeps its empty default.
		if(o instanceof Map<?,?>)
		{
			values =  (Map<String,Object>)o;
			ForwardMarkup = (String)in.readObject();
		}
		else
			ForwardMarkup = (String)o;

		MarketFwdPoints = (String)in.readObject();
		MarketSpotRate = (String)in.readObject();
		SpotMarkup = (String)in.readObject();
	}


	public void writeExternal(ObjectOutput out) throws IOException
	{
		// In backwards-compatible mode the map is left out, giving the older layout that
		// readExternal detects; the four strings follow in the same order in both layouts. Reading
		// never changes this flag.
		if (!backwardsCompatible)
			out.writeObject(values);
		out.writeObject(ForwardMarkup);
		out.writeObject(MarketFwdPoints);
		out.writeObject(MarketSpotRate);
		out.writeObject(SpotMarkup);
	}

	private String ForwardMarkup;
	private String MarketFwdPoints;
	private String MarketSpotRate;
	private String SpotMarkup;

}
