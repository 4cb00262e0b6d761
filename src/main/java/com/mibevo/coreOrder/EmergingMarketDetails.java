package com.mibevo.coreOrder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

/**
  * EmergingMarketDetails class - holds details related to the emerging market components of a NDF foreign exchange order
  */
public class EmergingMarketDetails implements Externalizable {
  
	static final long serialVersionUID = -2035216868803286708L;
	
	/**
	 * Holds extra attributes. It is serialized only when backwardsCompatible is false, and toXML
	 * leaves it out.
	 */
	protected Map values = new HashMap();
	
	/** 
     * Should the serialization of data objects be in a backwards compatible form.
     */
    private boolean backwardsCompatible = COrder.DEFAULT_BACKWARDSCOMPATIBLE;
    
    /**
     * Returns whether or not the serialization to binary form is done in a backward compatible way.
     * @return Whether or not the serialization to binary form is done in a backward compatible way
     */
    public boolean isBackwardsCompatible() {
        return backwardsCompatible;
    }

    /**
     * Set whether or not the serialization to binary form is done in a backward compatible way.
     * @param backwardsCompatible whether backward compatibility is applied
     */
    public void setBackwardsCompatible(boolean backwardsCompatible) {
        // Affects only writeExternal. readExternal accepts both layouts whatever this is set to,
        // and a deserialized object keeps the default flag whichever layout it came from.
        this.backwardsCompatible = backwardsCompatible;
    }
	
  private String SettlementCurrency;
  private String GoverningLaw;
  private String FixingReference;
  private String FixingDate;
  private String FixingTime;
  private String FinancialCenter;
  private String DisruptionFallback;
  private String BusinessDayConvention;
  private boolean Deliverable;
  private boolean OnShoreMarket;
  
  
  /** Returns if the order is deliverable.  A flag indicating if physical delivery of the Notional <b>SettlCurrency</b>
    * is contemplated upon settlement
    * @return boolean
    */
  public boolean Deliverable()	{ return Deliverable; }
  
  /** Returns the FixingDate for the order.
    * @return String
    */
  public String FixingDate() { return FixingDate; }
  
  /** Returns the FixingReference for the order.  The source of the exchange rate used to determine the SettlementPrice 
    * for this NDF contract. 
    * @return String
    */
  public String FixingReference() { return FixingReference; }
   
  /** Returns an onshore market details flag for the order.  
    * If true, then the <b>ReferenceCurrency</b> is the local currency.  If false, then the <b>SettlCurrency</b> is the local currency
    * @return Boolean
    */
  public Boolean OnShoreMarket() { return new Boolean(OnShoreMarket); }
  
  /** Sets the Deliverable for the order.  
    * Indicates if physical delivery of the notional SettlCurrency is contemplated upon settlement.
    * @param  Boolean boolDeliverable
    * @return void
    */
  public void Deliverable(Boolean boolDeliverable) { Deliverable = boolDeliverable.booleanValue(); }
  
  /** Sets the FixingDate for the order.
    * @param  String strFixingDate
    * @return void
    */
  public void FixingDate(String strFixingDate) { FixingDate = strFixingDate; }
  
  /** Sets the FixingReference for the order.  The source of the exchange rate used to determine the SettlementPrice for this contract.
    * @param  String strFixingReference
    * @return void
    */
  public void FixingReference(String strFixingReference) { FixingReference = strFixingReference; }

  /** Sets the OnShoreMarket for the order.  If true, then the <b>ReferenceCurrency</b> is the local currency If false, then the <b>SettlCurrency</b> is the local currency
    * @param  Boolean boolOnShoreMarket
    * @return void
    */
  public void OnShoreMarket(Boolean boolOnShoreMarket) { OnShoreMarket = boolOnShoreMarket.booleanValue(); }

  /** Returns the BusinessDayConvention for the order.  Indicates the take on what to do if the given settlement date is not a business day.
    * @return String
    */
  public String BusinessDayConvention() { return BusinessDayConvention; }
  
  /** Returns the disruption fall back for the order.  The currency or currency pair that will be used to calculate the settlement amount
    * should the primary rate be unavailable
    * @return String
    */
  public String DisruptionFallback() { return DisruptionFallback; }
  
  /** Returns the FinancialCenter for the order.  The source of the exchange rate used in the settlement process.
    * @return String
    */
  public String FinancialCenter() { return FinancialCenter; }
  
  /** Returns the FixingTime for the order.  Time associated with the FixingDate.
    * @return String
    */
  public String FixingTime() { return FixingTime; }
  
  /** Returns GoverningLaw name for the order.  The Governing Law which will determine how to settle.
    * @return String
    */
  public String GoverningLaw() { return GoverningLaw; }
  
  /** Returns the settlement currency for this EMDetails component of the NDF.  Identifier for the currency of which settlement is defined in.
    * @return String
    */
  public String SettlementCurrency() { return SettlementCurrency; }
  
  /** Sets the business day convention for the order.  Indicates the take on what to do if the given settlement date is not a business day.
    * @param  String strBusDayConvention
    * @return void
    */
  public void BusinessDayConvention(String strBusDayConvention) { BusinessDayConvention = strBusDayConvention; }
  
  /** Sets the disruption fall back for the order.  The currency used to calculate the settlement amount should the primary rate be unavailable.
    * @param  String strDisruptionFallback
    * @return void
    */
  public void DisruptionFallback(String strDisruptionFallback) { DisruptionFallback = strDisruptionFallback; }

    /** Set the FinancialCenter for the order.  The source of the exchange rate used in the settlement process.
    * @param  String strFinancialCenter
    * @return void
    */
  public void FinancialCenter(String strFinancialCenter) { FinancialCenter = strFinancialCenter; }
  
  /** Set the FixingTime for the order.   Time associated with the FixingDate.
    * @param  String strFixingTime
    * @return void
    */
  public void FixingTime(String strFixingTime) { FixingTime = strFixingTime; }
  
  /** Sets the GoverningLaw for the order.  The Governing Law which will determine how to settle.
    * @param  String strGoverningLaw
    * @return void
    */
  public void GoverningLaw(String strGoverningLaw) { GoverningLaw = strGoverningLaw; }
  
  /** Sets the NDF markets notional settlement currency for the order.   Identifier for the currency of which settlement is defined in.
    * @param  String strSettlementCurrency
    * @return void
    */
  public void SettlementCurrency(String strSettlementCurrency) { SettlementCurrency = strSettlementCurrency; }

  /**
    * Defines how to read the externalized data
    */
  public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException
  {
    // Backwards compatible data starts directly with the settlement currency, without the values map.
    Object firstValue = in.readObject();
    // The map check tells the two layouts apart, because the settlement currency is a String or
    // null, never a Map. With the older layout, values stays the empty HashMap created at
    // construction.
    if (firstValue instanceof Map) {
        this.values = (Map)firstValue;
        SettlementCurrency = (String)in.readObject();
    } else {
        // Also covers a null settlement currency, since null is never an instance of Map.
        SettlementCurrency = (String)firstValue;
    }
    // The remaining fields follow in the same order in both layouts and must mirror writeExternal.
    GoverningLaw = (String)in.readObject();
    FixingReference = (String)in.readObject();
    FixingDate = (String)in.readObject();
    FixingTime = (String)in.readObject();
    FinancialCenter = (String)in.readObject();
    DisruptionFallback = (String)in.readObject();
    BusinessDayConvention = (String)in.readObject();
    // The two flags are written as primitive booleans, not objects, so they must be read with
    // readBoolean and in this order.
    Deliverable = in.readBoolean();
    OnShoreMarket = in.readBoolean();
  }
  
  /**
    * Defines how to externalize the object fields
    */
  public void writeExternal(ObjectOutput out)
    throws IOException 
  {
      // In backwards compatible mode the values map is not written, so any extra attributes are
      // lost on the receiving side.
      if (!backwardsCompatible) {
        out.writeObject(values);
      }
    out.writeObject(SettlementCurrency);
    out.writeObject(GoverningLaw);
    out.writeObject(FixingReference);
    out.writeObject(FixingDate);
    out.writeObject(FixingTime);
    out.writeObject(FinancialCenter);
    out.writeObject(DisruptionFallback);
    out.writeObject(BusinessDayConvention);
    out.writeBoolean(Deliverable);
    out.writeBoolean(OnShoreMarket);
  }

  /**
    * Show the EMD data in XML format.
    * @return EmergingMarketDetails XML element as a String
    */
  public String toXML()
  {
      // Built from the fixed fields only. Null strings print as "null", and the two flags print as
      // true or false.
      StringBuffer sb = new StringBuffer();
      sb.append("<EmergingMarketDetails>");
      sb.append("<SettlementCurrency>"+SettlementCurrency+"</SettlementCurrency>");
      sb.append("<GoverningLaw>"+GoverningLaw+"</GoverningLaw>");
      sb.append("<FixingReference>"+FixingReference+"</FixingReference>");
      sb.append("<FixingDate>"+FixingDate+"</FixingDate>");
      sb.append("<FixingTime>"+FixingTime+"</FixingTime>");
      sb.append("<FinancialCenter>"+FinancialCenter+"</FinancialCenter>");
      sb.append("<DisruptionFallback>"+DisruptionFallback+"</DisruptionFallback>");
      sb.append("<BusinessDayConvention>"+BusinessDayConvention+"</BusinessDayConvention>");
      sb.append("<Deliverable>"+Deliverable+"</Deliverable>");
      sb.append("<OnShoreMarket>"+OnShoreMarket+"</OnShoreMarket>");
      sb.append("</EmergingMarketDetails>");
    
    return sb.toString();
  }
}
