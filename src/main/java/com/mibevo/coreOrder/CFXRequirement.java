package com.mibevo.coreOrder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;

/** The CFXRequirement is a sub-component of the order object.  It contains account and trading details that
  *  are relevant only to foreign exchange orders.  It does NOT distinguish the type of CFX instrument being traded.
  */
public class CFXRequirement extends InstrumentRequirement implements Externalizable
{
    static final long serialVersionUID = 3713970141860894356L;
    private String MakerId;
    private String ContraAmount;
    private String DealtAmount;
    private String DealtCurrency;
    private Boolean TakerBuysBase;
    private String TakerId;
    private Boolean IndicativeTakerBuysBase;
    /**
     * Keys into the inherited values map for the break flag, account group and admin-bypass
     * account. Changing a key string orphans entries already stored under the old one.
     */
    private String isBreakString = "breakAccount";
    private String accountGroupString = "accountGroupString";
    private String breakAcctForAdminBypass = "breakAcctForAdminBypass";
	public static String USIREQ = "USIRequirement";
    private CFXSettlementDetails lnkCFXSettlementDetails;

  /** Returns the makerId
    * @return the makerId
    */
  public String MakerId()
  { return MakerId; }

   /** Sets the MakerId
    * @param strMakerId the ID of market maker
    */
  public void MakerId(String strMakerId)
  { MakerId = strMakerId; }

   /** Returns the ContraAmount
    * @return the ContraAmount
    */
  public String ContraAmount()
  { return ContraAmount; }

   /** Sets the ContraAmount
    * @param strContraAmount the Contra amount
    */
  public void ContraAmount(String strContraAmount)
  { ContraAmount = strContraAmount; }

   /** Gets the Dealt Amount
    * @return the DealtAmount
    */
  public String DealtAmount()
  { return DealtAmount; }

   /** Sets the DealtAmount
    * @param strDealtAmount the DealtAmount
    */
  public void DealtAmount(String strDealtAmount)
  { DealtAmount = strDealtAmount; }

   /** Returns a boolean.  If true, then the taker buys the base currency.
    * @return boolean that indicates if taker buys base currency.
    */
  public Boolean TakerBuysBase()
  { return TakerBuysBase; }

   /** Sets the taker buys base value.
    * @param boolTakerBuysBase
    */
  public void TakerBuysBase(Boolean boolTakerBuysBase)
  { TakerBuysBase = boolTakerBuysBase; }

   /** Returns the taker ID
    * @return the TakerID
    */
  public String TakerId()
  { return TakerId; }

   /** Sets the TakerID
    * @param strTakerId
    */
  public void TakerId(String strTakerId)
  { TakerId = strTakerId; }

   /** Returns the DealtCurrency
    * @return the DealtCurrency
    */
  public String DealtCurrency()
  {
      return DealtCurrency;
  }

  /** Sets the DealtCurrency
   * @param strDealtCurrency
   */
  public void DealtCurrency(String strDealtCurrency)
  {
      DealtCurrency = strDealtCurrency;
  }

  /** Returns the Indicative taker buys base currency.
   * @return boolean that indicates if taker buys base currency.
   */
   public Boolean IndicativeTakerBuysBase()
   { return IndicativeTakerBuysBase; }

   /** Sets the Indicative taker buys base value.
   * @param indicativeTakerBuysBase
   */
   public void IndicativeTakerBuysBase(Boolean indicativeTakerBuysBase)
   { IndicativeTakerBuysBase = indicativeTakerBuysBase; }

    /**
     *  Provides the logic to return the object data in XML format.
     * */
    public String toXML() {
        StringBuffer sb = new StringBuffer();
        sb.append("<CFXRequirement>");
        sb.append("<num>" + num + "</num>");
        sb.append("<Account>" + COrder.xmlText(Account) + "</Account>");
        sb.append("<AccountLongName>" + COrder.xmlText(AccountLongName) + "</AccountLongName>");
        sb.append("<MakerCustom>" + COrder.xmlText(MakerCustom) + "</MakerCustom>");
        sb.append("<TakerAccountName>" + COrder.xmlText(TakerAccountName) + "</TakerAccountName>");
        sb.append("<TakerCustom>" + COrder.xmlText(TakerCustom) + "</TakerCustom>");
        sb.append("<MakerId>" + MakerId + "</MakerId>");
        sb.append("<ContraAmount>" + ContraAmount + "</ContraAmount>");
        sb.append("<DealtAmount>" + DealtAmount + "</DealtAmount>");
        sb.append("<DealtCurrency>" + DealtCurrency + "</DealtCurrency>");
        sb.append("<TakerBuysBase>" + TakerBuysBase + "</TakerBuysBase>");
        sb.append("<IndicativeTakerBuysBase>" + IndicativeTakerBuysBase + "</IndicativeTakerBuysBase>");
        sb.append("<TakerId>" + TakerId + "</TakerId>");
        // Writes each map entry as an element named after its key, so the break flag and account
        // group show up here. Keys must be Strings or the cast throws ClassCastException, and
        // element order follows map iteration order.
        if (values != null) {
            for (Iterator iterator = values.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                sb.append("<").append(key).append(">").append(values.get(key)).append("</").append(key).append(">");
            }
        }
        // The SettlementDetails wrapper is left out entirely when the list is empty. Every element
        // must be a SettlementDetails or the cast fails.
        if (SettlementDetails.size() > 0){
            sb.append("<SettlementDetails>");
            for(int i=0; i < SettlementDetails.size(); i++){
                SettlementDetails sd = (SettlementDetails) SettlementDetails.elementAt(i);
                sb.append(sd.toXML());
            }
            sb.append("</SettlementDetails>");
        }
        sb.append("</CFXRequirement>");

        return sb.toString();
    }

  /**
    * Defines how to externalize the object fields
    */
  public void writeExternal(ObjectOutput out)
    throws IOException
 {
    // This field order is the wire format and must mirror readExternal. IndicativeTakerBuysBase
    // comes last, after the settlement details object.
    super.writeExternal(out);
    out.writeObject(MakerId);
    out.writeObject(ContraAmount);
    out.writeObject(DealtAmount);
    out.writeObject(DealtCurrency);
    out.writeObject(TakerBuysBase);
    out.writeObject(TakerId);
    out.writeObject(lnkCFXSettlementDetails);
    out.writeObject(IndicativeTakerBuysBase);
 }

  /**
    * Defines how to read the externalized data
    */
  public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    MakerId = (String)in.readObject();
    ContraAmount = (String)in.readObject();
    DealtAmount = (String)in.readObject();
    DealtCurrency = (String)in.readObject();
    // Maps any deserialized Boolean onto the shared Boolean.TRUE or Boolean.FALSE. Null stays null
    // and means unset.
    Boolean tmpTBB = (Boolean)in.readObject();
	if (tmpTBB != null)
        TakerBuysBase = tmpTBB.booleanValue()?Boolean.TRUE:Boolean.FALSE;
    else
        TakerBuysBase = null;
    TakerId = (String)in.readObject();
    lnkCFXSettlementDetails = (CFXSettlementDetails)in.readObject();
    // Same normalisation as TakerBuysBase, for the last value in the stream.
    Boolean tmpITBB = (Boolean)in.readObject();
	if (tmpITBB != null)
        IndicativeTakerBuysBase = tmpITBB.booleanValue()?Boolean.TRUE:Boolean.FALSE;
    else
        IndicativeTakerBuysBase = null;
  }

 public void setBreak(boolean isBreak){
	  // Autoboxed to Boolean, which isBreak casts back.
	  values.put(isBreakString, isBreak);
 }

 public boolean isBreak(){
	// An absent entry reads as false, so a requirement whose flag was never set is not a break.
	if(values.get(isBreakString)!=null){
    return ((Boolean)values.get(isBreakString)).booleanValue();
	}else
		return false;
 }

 public void setBreakAcctForAdminByPass(String breakAccount){
	  values.put(breakAcctForAdminBypass, breakAccount);
 }

 public String getBreakAcctForAdminByPass(){
	return (String)values.get(breakAcctForAdminBypass);
 }

 public void setAccountGroup(String accountGroup){
	  values.put(accountGroupString, accountGroup);
 }

 public String getAccountGroup(){
	return (String)values.get(accountGroupString);
 }

  /**
   * Writes into the same map as the named accessors. Putting a non-Boolean under "breakAccount"
   * makes isBreak throw ClassCastException.
   */
  public void setValue(String name, Object value)
  {
      values.put(name, value);
  }

  public Object getValue(String name)
  {
      return values.get(name);
  }

}
