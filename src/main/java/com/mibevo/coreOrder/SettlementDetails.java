/*
 * Holds a deal's settlement instructions: a settlement type, a route number and an ordered list of
 * template lines. It can render them as an XML fragment or write them in its own serialized form.
 * writeExternal and readExternal must keep the same field order: the optional values map, the
 * lines vector, the route number, the line count, and then the type as a string. readExternal
 * tells the two layouts apart by whether the first object is a Map, so it reads a stream written
 * under either setting of backwardsCompatible.
 */
package com.mibevo.coreOrder;

import com.mibevo.constants.SettlementType;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The SettlementDetails class contains the details and instructions for settlement of a deal.
 * 
 * Used to hold standard accounts and instructions for special settlements.
 */

public class SettlementDetails implements Externalizable {
    
    /**
     * Fixed value, so streams written by one build of this class still match the class when read
     * by another.
     */
    static final long serialVersionUID = 3562571724268413168L; 
    
    // additional values, serialized only when not backwards compatible
    protected Map values = new HashMap();
    
    /**
     * Starts from COrder's default and is read only in writeExternal, where it decides whether the
     * values map goes first in the stream.
     */
    private boolean backwardsCompatible = COrder.DEFAULT_BACKWARDSCOMPATIBLE;

    /**
     * When true, the values map is left out of the serialized form.
     * 
     * @return true if the values map is not serialized.
     */
    public boolean isBackwardsCompatible() {
        return backwardsCompatible;
    }

    public void setBackwardsCompatible(boolean backwardsCompatible) {
        this.backwardsCompatible = backwardsCompatible;
    }
    
    
	/**
	 * Lines in the settlement template, filled out.
	 */
	private Vector Lines = new Vector();
	
	/**
	 * The special settlement route number.
	 */
	private int Num;
	
	/**
	 * Number of lines for this settlement route as serialized.
	 */
	private int NumLines;
	
	/**
	 * Type of settlement requested: a standard settlement or
	 * a special settlement.
	 */
	private SettlementType Type;

	/**
	 * Construct an empty SettlementDetails
	 */
	public SettlementDetails() {
		//Necessary empty constructor!
	}

	/**
	 * Returns an enumeration of the lines of the settlement route.
	 */
	public Enumeration Lines() {
		return Lines.elements();
	}

	/**
	 * Add line.
	 * @param strLine line to add to the settlement
	 */
	public void AddLine(String strLine) {
		Lines.add(strLine);
	}

	/**
	 * The special settlement route number.
	 * @return the special settlement route number
	 */
	public Integer Num() {
		return new Integer(Num);
	}

	/**
	 * Sets the special settlement route number.
	 * @param settlementRouteNum The special settlement route number.
	 */
	public void Num(Integer settlementRouteNum) {
		// The argument is unboxed, so passing a null Integer throws NullPointerException.
		Num = settlementRouteNum.intValue();
	}

	/**
	 * The number of lines in the template.
	 * @return number of lines
	 */
	public int NumLines() {
		// Counts the vector on every call; the NumLines field, which only readExternal fills, is
		// never returned here.
		return Lines.size();
	}

	/**
	 * Type of settlement instructions.
	 */
	public SettlementType Type() {
		return Type;
	}

	/**
	 * Sets the type of settlement.
	 * @param oType type of settlement
	 */
	public void Type(SettlementType oType) {
		Type = oType;
	}

	/**
	 * Returns the settlement details as an XML fragment.
	 */
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		// A null Type is written into the XML as the text null, whereas writeExternal writes
		// STANDARD in that case.
		sb.append("<Type>"+Type+"</Type>");
		sb.append("<Num>"+Num+"</Num>");
		sb.append("<NumLines>"+NumLines()+"</NumLines>");
		sb.append("<Lines>");
		for(int i=0;i<Lines.size();i++){
			// Each line becomes its own numbered element with its text passed through
			// COrder.xmlText; for example, the third line is wrapped in Line2 tags.
			sb.append("<Line"+i+">"+COrder.xmlText(Lines.elementAt(i))+"</Line"+i+">");
		}
		sb.append("</Lines>");
		return sb.toString();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
        //----- Backwards Compatibility
        if(!this.backwardsCompatible){
            out.writeObject(values);   
        }    
        //---- End Backwards Compatibility         
        out.writeObject(this.Lines);
        out.writeInt(this.Num);
        out.writeInt(NumLines());
        // The type is sent as its string form, and a missing type is written as STANDARD, so a
        // stream from this method always carries a known type.
        if(this.Type!=null){
            out.writeObject(this.Type.toString());
        }else{
            out.writeObject(SettlementType.STANDARD.toString());
        }
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
	    // This first object is the values map only when the writer was not backwards compatible;
	    // otherwise it is already the lines vector.
	    Object o = in.readObject();
	    if(o instanceof Map){
	        //---- Backwards Compatibility
	        this.values = (Map)o;
	        this.Lines = (Vector) in.readObject();
	        //---- End Backwards Compatibility
	    }else{
	        this.Lines = (Vector)o;
	    }
        this.Num = in.readInt();
        // The count is stored in the field, but NumLines() still reports the size of the vector
        // that was read.
        this.NumLines = in.readInt();
        String sType = (String)in.readObject();
        // A string matching neither SPECIAL nor STANDARD leaves Type unchanged, which is null on a
        // newly constructed object.
        if(SettlementType.SPECIAL.toString().equals(sType)){
            this.Type = SettlementType.SPECIAL;
        }else if(SettlementType.STANDARD.toString().equals(sType)){
            this.Type = SettlementType.STANDARD;
        }
	}
}
