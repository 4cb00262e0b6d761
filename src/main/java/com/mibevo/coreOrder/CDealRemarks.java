package com.mibevo.coreOrder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CDealRemarks implements Externalizable {
	
	/** Define the serialVersionUID so that serialisation will work */
	static final long serialVersionUID = -4011873158865394111L;

	/**
	 * the values set on this object - stored for flexible backwards compatibility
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
	
	private Vector remarks = new Vector();
	private int num;
	
	/**
	 * Reads both layouts. A Map first means the values map, then the remarks Vector. Anything else
	 * is the remarks Vector itself. The count always comes last.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		Object o = in.readObject();	
		if(o instanceof Map<?,?>)
		{
			values =  (Map<String,Object>)o;
			remarks = (Vector)in.readObject();
		}
		else { remarks = (Vector)o;	}
		num = in.readInt();
	}
	
	
	/**
	 * In backwards-compatible mode the map is left out, so the stream starts with the remarks.
	 * values must be non-null otherwise, or the reader takes the null as the remarks.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		if (!backwardsCompatible) 
			out.writeObject(values);
		out.writeObject(remarks);
		out.writeInt(num);
	}
	
	
	public void AddDealRemarkLine(String strDealRemarkLine)
	{
		remarks.add(strDealRemarkLine);
	}

	public Enumeration DealRemarkLines()
	{
		return remarks.elements();
	}

	/**
	 * An index outside 0..size-1, including a negative one, yields null instead of throwing.
	 */
	public String DealRemarkLines(int index)
	{
		try {
			return (String)remarks.elementAt(index);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	public Integer Num()
	{
		return new Integer(num);
	}

	/**
	 * Throws NullPointerException when intNum is null.
	 */
	public void Num(Integer intNum)
	{
		num = intNum.intValue();
	}

	public int NumDealRemarkLines()
	{
		return remarks.size();
	}

	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<CDealRemarks>");

			sb.append("<num>" + num + "</num>");
			sb.append("<remarks>");

			for (int i = 0; i < remarks.size(); i++) {
				// Every line gets its own numbered tag, e.g. <Line0>text</Line0>, with the text
				// escaped.
				sb.append("<Line" + i + ">" + COrder.xmlText(remarks.elementAt(i)) + "</Line" + i + ">");
			}
			sb.append("</remarks>");
		sb.append("</CDealRemarks>");

		return sb.toString();
	}
	
}
