/*
 * Extends InstrumentQuote with an FX spot rate, forward points and all-in rate, all kept as
 * strings, and a size stored as a SmallDecimal in the inherited values map under KEY_SIZE.
 * Externalisation appends the three rates after the superclass data, and toXML renders the rates
 * together with three inherited fields.
 */
package com.mibevo.coreOrder;

import com.mibevo.util.SmallDecimal;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CFXQuote extends InstrumentQuote implements Externalizable {

	/** Define the serialVersionUID so that serialisation will work */
	static final long serialVersionUID = 7409396135852254869L;

	protected static final Integer KEY_SIZE = new Integer(100);
	
	public static final String NOT_SET = "-1";

	public CFXQuote() {
		super();
	}

	/**
	 * Get the size value for this 'CFXQuote'
	 * 
	 * @return Returns this CFXQuote's size
	 */
	public String getSize() {
		SmallDecimal size = (SmallDecimal) values.get(KEY_SIZE);
		// When no size has been set, the sentinel NOT_SET ("-1") is returned instead of null;
		// otherwise the stored SmallDecimal is turned back into text.
		if (size == null) {
			return NOT_SET;
		} else {
			return size.toString();
		}
	}
	
	/**
	 * Set the size for this 'CFXQuote'
	 * 
	 * @param sizeString
	 *            The size specified by the CFXQuote.
	 */
	public void setSize(String sizeString) {
		// The string is parsed into a SmallDecimal before storage, so getSize later returns that
		// object's text form.
		SmallDecimal size = new SmallDecimal(sizeString);
		values.put(KEY_SIZE, size);
	}


	public String AllInRate() {
		return AllInRate;
	}

	public String ForwardPoints() {
		return FwdPoints;
	}

	public String SpotRate() {
		return SpotRate;
	}

	public void AllInRate(String strAllInRate) {
		AllInRate = strAllInRate;
	}

	public void ForwardPoints(String strForwardPoints) {
		FwdPoints = strForwardPoints;
	}

	public void SpotRate(String strSpotRate) {
		SpotRate = strSpotRate;
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<CFXQuote>");
		// Neither the size nor the values map appears in the XML, and null fields print as the
		// text null.
		sb.append("<SpotRate>" + SpotRate + "</SpotRate>");
		sb.append("<FwdPoints>" + FwdPoints + "</FwdPoints>");
		sb.append("<AllInRate>" + AllInRate + "</AllInRate>");
		sb.append("<indicative>" + indicative + "</indicative>");
		sb.append("<reference>" + reference + "</reference>");
		sb.append("<timeToLive>" + timeToLive + "</timeToLive>");
		sb.append("</CFXQuote>");
		return sb.toString();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		// Written in the order all-in rate, forward points, spot rate, which readExternal must
		// read back in the same order.
		out.writeObject(AllInRate);
		out.writeObject(FwdPoints);
		out.writeObject(SpotRate);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		AllInRate = (String) in.readObject();
		FwdPoints = (String) in.readObject();
		SpotRate = (String) in.readObject();
	}

	private String SpotRate;
	private String FwdPoints;
	private String AllInRate;
}
