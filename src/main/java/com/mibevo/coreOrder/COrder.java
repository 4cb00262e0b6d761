/*
 * Holds one deal order: maker and taker details, deal times, batch counters, a list of instrument
 * orders, a list of remarks, and a keyed map of optional flags and values. Plain getter and setter
 * pairs fill the fields. toString and toXML render the order as text. writeExternal and
 * readExternal move it through Java object streams in a fixed field order that both methods must
 * keep in step. The backwardsCompatible flag decides whether the keyed map goes into the stream,
 * and setBackwardsCompatible passes the flag down to the nested orders and remarks.
 */
package com.mibevo.coreOrder;

import com.mibevo.constants.COrderState;
import com.mibevo.constants.OfferToDealVariants;
import com.mibevo.constants.TradingProtocol;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * No constructor is declared, so Externalizable deserialization uses the implicit public no-arg
 * one. That constructor runs the field initializers, giving an empty values map and empty vectors
 * before readExternal replaces them.
 */
public class COrder implements ICOrder, Externalizable {
	/**
	 * This is read only when an instance is created, through the field initializer below. Changing
	 * it later affects orders built afterwards, not existing ones; setBackwardsCompatible
	 * overrides it for each order.
	 */
	public static boolean DEFAULT_BACKWARDSCOMPATIBLE = false;
	// When set, writeExternal leaves out the values map
	protected boolean backwardsCompatible = DEFAULT_BACKWARDSCOMPATIBLE;
	/**
	 * Externalizable streams still carry this value in the class descriptor, so changing it makes
	 * previously written streams fail to deserialize.
	 */
	static final long serialVersionUID = -6919171722713044629L;
	/**
	 * This uses an Integer key, and the exec-on-spot key is one too. setValue and getValue take
	 * String names, and an Integer never equals a String, so those generic accessors cannot read
	 * or replace these two flags. The String keys, by contrast, are reachable through them under
	 * the same text.
	 */
	protected static Integer KEY_MBE = new Integer(100);
	protected static String IN_COMP_FIVE = "IN_COMP_FIVE";
	protected static String SNAP_RATE_BOOLEAN = "SNAP_RATE_BOOLEAN";
	protected static String RMS_ROUTING_RULE = "RMS_ROUTING_RULE";
	protected static String KEY_FIXING_DETAILS = "FIXING_DETAILS";
	protected static String ACCEPT_DATE = "ACCEPT_DATE";
	protected static String IS_TC_CHANGED = "IS_TC_CHANGED";
	protected static String ACCEPT_TIME = "ACCEPT_TIME";
	protected static Integer KEY_EXEC_ON_SPOT = new Integer(200);
	/**
	 * This is static, so every readExternal call on any instance overwrites it. It holds the
	 * version string of the most recently read stream, which is "1.0" for streams written by
	 * writeExternal here.
	 */
	public static String READ_VERSION;
	
	public boolean isBackwardsCompatible() {
		return backwardsCompatible;
	}

	/**
	 * Pushes the flag to each instrument order and remark held right now, so a later writeExternal
	 * of the whole tree uses one layout. Children added after this call keep their own setting.
	 * Each element is cast, so an element of another type throws ClassCastException.
	 */
	public void setBackwardsCompatible(boolean backwardsCompatible) {
		this.backwardsCompatible = backwardsCompatible;
		
		for (int i=0;i<InstrumentOrders.size();i++) {
			IInstrumentOrder order = (IInstrumentOrder) InstrumentOrders.elementAt(i);
			order.setBackwardsCompatible(backwardsCompatible);
		}
		
		for (int i = 0; i < remarks.size(); i++) {
			CDealRemarks remark = (CDealRemarks)remarks.elementAt(i);
			remark.setBackwardsCompatible(backwardsCompatible);			
		}
	}
	// Additional values stored by key
	protected Map values  = new HashMap();
	
	/**
	 * A missing key reads as false, so an order never marked and one read from a backwards
	 * compatible stream both report false.
	 */
	public boolean isMbeOrder()
	{
		Boolean mbe = (Boolean) values.get(KEY_MBE);
		return mbe == null ? false : mbe.booleanValue();
	}
	
	public void setMbeOrder(boolean isMbe)
	{
		values.put(KEY_MBE, Boolean.valueOf(isMbe));
	}
	
	/**
	 * Returns null when no details have been stored; toXML then writes a literal null element
	 * instead of the details.
	 */
	public FixingOrderDetails FixingOrderDetails() {
		return (FixingOrderDetails) values.get(KEY_FIXING_DETAILS);
	}
	
	public void FixingOrderDetails(FixingOrderDetails fixingOrderDetails) {
		values.put(KEY_FIXING_DETAILS, fixingOrderDetails);
	}
	
	public boolean ExecOnSpot() {
		Boolean execOnSpot = (Boolean) values.get(KEY_EXEC_ON_SPOT);
		return execOnSpot == null ? false : execOnSpot.booleanValue();
	}
	
	public void ExecOnSpot(boolean execOnSpot) {
		values.put(KEY_EXEC_ON_SPOT, Boolean.valueOf(execOnSpot));		
	}
	/**
	 * The argument is unboxed before storing, so passing null throws NullPointerException instead
	 * of clearing the flag.
	 */
	public void setSnapInRate(Boolean b) {
		values.put(SNAP_RATE_BOOLEAN, b.booleanValue()); 		
	}
	
	public boolean isSnapInRate() {
		Boolean isSnapInRate = (Boolean)values.get(SNAP_RATE_BOOLEAN); 
		return (isSnapInRate == null) ? false : isSnapInRate.booleanValue(); 
	}
	
	private boolean AutoTradable;
	public boolean AutoTradable() {
		return AutoTradable;
	}

	public void AutoTradable(boolean b) {
		AutoTradable = b;
	}
	
	private String MakerId;
	public String MakerId() {
		return MakerId;
	}

	public void MakerId(String strMakerId) {
		MakerId = strMakerId;
	}
	private String DealDate;
	public String DealDate() {
		return DealDate;
	}

	public void DealDate(String strDealDate) {
		DealDate = strDealDate;
	}
	private String DealTime;
	public String DealTime() {
		return DealTime;
	}

	public void DealTime(String strDealTime) {
		DealTime = strDealTime;
	}

	public String AcceptDate() {
		return (String)values.get(ACCEPT_DATE);
	}
	
	public void AcceptDate(String strAcceptDate) {
		values.put(ACCEPT_DATE, strAcceptDate);
	}
	
	public String AcceptTime() {
		return (String)values.get(ACCEPT_TIME);
	}
	
	public void AcceptTime(String strAcceptTime) {
		values.put(ACCEPT_TIME, strAcceptTime);
	}
	
	
	
	private String MibeVoId;
	public String MibeVoId() {
		return MibeVoId;
	}

	public void MibeVoId(String strMibeVoId) {
		MibeVoId = strMibeVoId;
	}

	/**
	 * Holds the competitor count, read and written through NumCompetitors; the Boolean
	 * InCompetition() view is derived from it.
	 */
	private int InCompetition;
	private String Instrument;
	public String Instrument(){
		return Instrument;
	}
	public void Instrument(String string){
		Instrument = string;
	}
	/**
	 * True only for more than one competitor: a count of 0 or 1 gives FALSE, and 2 gives TRUE.
	 */
	public Boolean InCompetition() {
		return InCompetition > 1 ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Returns null only when the vector itself is null, which readExternal can produce if the
	 * stream held null. Otherwise the enumeration runs over the live vector, not a copy.
	 */
	public Enumeration InstrumentOrders(){
		if (InstrumentOrders != null){
			return InstrumentOrders.elements();	
		}
		return null;
	}
	private String MakerGroupName;
	public String MakerGroupName() {
		return MakerGroupName;
	}

	private String MakerInstitution;
	public String MakerInstitution() {
		return MakerInstitution;
	}
	private String MakerLocation;
	public String MakerLocation() {
		return MakerLocation;
	}

	private String MakerName;
	public String MakerName() {
		return MakerName;
	}

	public void MakerName(String strMakerName) {
		MakerName = strMakerName;
	}
	private String MakerOrderConfirmation;
	public String MakerOrderConfirmation() {
		return MakerOrderConfirmation;
	}

	public void MakerOrderConfirmation(String strMakerOrderConfirmation) {
		MakerOrderConfirmation = strMakerOrderConfirmation;
	}
	private String MakerOrderCustom;
	public String MakerOrderCustom() {
		return MakerOrderCustom;
	}
	private String MakerOrderReference;
	public String MakerOrderReference() {
		return MakerOrderReference;
	}

	public void MakerOrderReference(String strMakerOrderReference) {
		MakerOrderReference = strMakerOrderReference;
	}
	private boolean NonNegotiated;
	private int OrderBatchCount;
	private int OrderBatchId;
	/**
	 * Wraps the primitive on every call, so an unset count reads as 0, never null.
	 */
	public Integer OrderBatchCount() {
		return new Integer(OrderBatchCount);
	}

	/**
	 * Null is ignored and the previous value kept, because the field is a primitive int.
	 */
	public void OrderBatchCount(Integer intOrderBatchCount) {
		if (intOrderBatchCount != null) OrderBatchCount = intOrderBatchCount.intValue();
	}

	public Integer OrderBatchId() {
		return new Integer(OrderBatchId);
	}

	public void OrderBatchId(Integer intOrderBatchId) {
		if (intOrderBatchId != null) OrderBatchId = intOrderBatchId.intValue();
	}

	public int NumCompetitors() {
		return InCompetition;
	}
	public void NumCompetitors(int n) {
		InCompetition = n;
	}
	private String OriginalMakerId;
	public String OriginalMakerId() {
		return OriginalMakerId;
	}
	private String OriginalMibeVoId;
	public String OriginalMibeVoId() {
		return OriginalMibeVoId;
	}
	private String OriginalTakerId;
	public String OriginalTakerId(){
		return OriginalTakerId;
	}
	/**
	 * Unset means AT_QUOTE to the getter below, which matches what writeExternal writes for a null
	 * variant.
	 */
	private OfferToDealVariants OtdVariant;
	public OfferToDealVariants OtdVariant() {
		if(OtdVariant == null)
			return OfferToDealVariants.AT_QUOTE;
		return OtdVariant;
	}
	private String PrimeBrokerTaker;
	private TradingProtocol Protocol;
	public TradingProtocol Protocol() {
		return Protocol;
	}
	private boolean ServerMatched;
	private COrderState State;
	public COrderState State() {
		return State;
	}
	private String TakerGroupName;
	public String TakerGroupName() {
		return TakerGroupName;
	}
	private String TakerInstitution;
	public String TakerInstitution() {
		return TakerInstitution;
	}
	private String TakerName;
	public String TakerName() {
		return TakerName;
	}
	private String TakerOrderConfirmation;
	private String TakerOrderCustom;
	public String TakerOrderCustom() {
		return TakerOrderCustom;
	}
	private String TakerOrderReference;
	private String TakerId;
	private boolean truncationOrder;
	private String Fee;
	private String FeeCurrency;

	/**
	 * Both vectors start with capacity 1 and are replaced wholesale by readExternal with whatever
	 * vectors the stream holds.
	 */
	private Vector InstrumentOrders = new Vector(1);
	private Vector remarks = new Vector(1);
	public void AddInstrumentOrder(IInstrumentOrder oInstrumentOrder){
		InstrumentOrders.add(oInstrumentOrder);
	}
	public void MakerGroupName(String strMakerGroupName) {
		MakerGroupName = strMakerGroupName;
	}

	public void MakerInstitution(String strMakerInstitution) {
		MakerInstitution = strMakerInstitution;
	}
	public void MakerLocation(String strMakerLocation) {
		MakerLocation = strMakerLocation;
	}
	public void MakerOrderCustom(String strMakerOrderCustom) {
		MakerOrderCustom = strMakerOrderCustom;
	}
	/**
	 * InstrumentOrders() is called only as a null check, so a null vector yields 0 instead of a
	 * NullPointerException.
	 */
	public int NumInstrumentOrders() {
		if (InstrumentOrders() != null){
			return (InstrumentOrders.size() );
		}
		return 0;
	}
	public void OriginalMakerId(String strOriginalMakerId) {
		OriginalMakerId = strOriginalMakerId;
	}
	public void OriginalMibeVoId(String strOriginalMibeVoId) {
		OriginalMibeVoId = strOriginalMibeVoId;
	}
	
	public void OriginalTakerId(String strOriginalTakerId){
		OriginalTakerId = strOriginalTakerId;
	}
	
	
	public void OtdVariant(OfferToDealVariants oOtdVariant) {
		OtdVariant = oOtdVariant;
	}
	
	
	public void Protocol(TradingProtocol oProtocol) {
		Protocol = oProtocol;
	}
	/**
	 * The Boolean is unboxed, so null throws NullPointerException; TruncationOrder behaves the
	 * same way.
	 */
	public void ServerMatched(Boolean boolServerMatched) {
		ServerMatched = boolServerMatched.booleanValue();
	}
	public void State(COrderState oState) {
		State = oState;
	}
	public void TakerGroupName(String strTakerGroupName) {
		TakerGroupName = strTakerGroupName;
	}
	public void TakerInstitution(String strTakerInstitution) {
		TakerInstitution = strTakerInstitution;
	}
	public void TakerName(String strTakerName) {
		TakerName = strTakerName;

	}
	public void TakerOrderCustom(String strTakerOrderCustom) {
		TakerOrderCustom = strTakerOrderCustom;
	}
	public void TakerOrderReference(String strTakerOrderReference) {
		TakerOrderReference = strTakerOrderReference;
	}
	public void TruncationOrder(Boolean boolTruncationOrder){
		truncationOrder = boolTruncationOrder.booleanValue();
	}
	public String TakerOrderConfirmation() {
		return TakerOrderConfirmation;
	}
	public void TakerOrderConfirmation(String strTakerOrderConfirmation) {
		TakerOrderConfirmation = strTakerOrderConfirmation;
	}
	public String TakerOrderReference() {
		return TakerOrderReference;
	}
	
	public String TakerId(){
		return TakerId;
	}
	public void TakerId(String string){
		TakerId = string;
	}
	public String PrimeBrokerTaker() {
		return PrimeBrokerTaker;
	}
	public void PrimeBrokerTaker(String strPrimeBrokerTaker) {
		PrimeBrokerTaker = strPrimeBrokerTaker;
	}
	public boolean NonNegotiated(){
		return NonNegotiated;
	}
	public void NonNegotiated(boolean nonNegotiated){
		NonNegotiated = nonNegotiated;
	}
	
	public String Fee(){
	return Fee;
	}
	public String FeeCurrency(){
	return FeeCurrency;
	}
	public void Fee(String strFee){
	Fee = strFee;
	}
	public void FeeCurrency(String strFeeCurrency){
	FeeCurrency = strFeeCurrency;
	}	
				
	public int NumDealRemarks(){
		return remarks.size();
	}
	public Enumeration DealRemarks(){
		return remarks.elements();
	}
	
	public String InCompFiveOrMore() {
		return (String)values.get(IN_COMP_FIVE);
	}
	
	public void InCompFiveOrMore(String InCompFiveOrMore) {
		values.put(IN_COMP_FIVE, InCompFiveOrMore);
	}
	

	/**
	 * Shares the map with the typed accessors. A name equal to a String key constant, for example
	 * "ACCEPT_DATE", reads or replaces that typed value. Storing a value of the wrong type there
	 * makes the typed getter throw ClassCastException.
	 */
	public void setValue(String name, Object value) {
		values.put(name, value);
	}
	
	public Object getValue(String name) {
		return values.get(name);
	}
	
	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for a negative or too-large index,
	 * and that is caught here. So index 3 on an order with two remarks returns null rather than
	 * failing.
	 */
	public CDealRemarks DealRemarks(int index){
		try{
			return (CDealRemarks) remarks.elementAt(index);
		}
		catch (ArrayIndexOutOfBoundsException ioobe){
			return null;
		}
		
	}	
	public void AddDealRemarks(CDealRemarks oDealRemarks){
		remarks.add(oDealRemarks);
	}
	
	public boolean isTCChanged(){
		Boolean isTCChanged = (Boolean)values.get(IS_TC_CHANGED);
		return (isTCChanged == null) ? false : isTCChanged.booleanValue();
	}
	
	public void setTCChanged(boolean isTCChanged){
		values.put(IS_TC_CHANGED, Boolean.valueOf(isTCChanged));
	}
	
	public boolean isRmsRoutingRuleCovered() {
		Boolean isRmsRouting = (Boolean)values.get(RMS_ROUTING_RULE);
		return (isRmsRouting == null) ? false : isRmsRouting.booleanValue();
	}

	public void setRmsRoutingRuleCovered(boolean cover) {
		values.put(RMS_ROUTING_RULE, Boolean.valueOf(cover));
	}
	
	
    /**
     * Of the keyed values, only AcceptDate, AcceptTime and exec-on-spot are shown. The two vectors
     * are rendered with their own toString.
     */
    public String toString () {

        StringBuffer buffer = new StringBuffer();
        
        buffer.append("DefaultCOrder["); //$NON-NLS-1$
        buffer.append(", MakerId = ").append(MakerId); //$NON-NLS-1$
        buffer.append(", DealDate = ").append(DealDate); //$NON-NLS-1$
        buffer.append(", DealTime = ").append(DealTime); //$NON-NLS-1$
        buffer.append(", AcceptDate = ").append(AcceptDate()); //$NON-NLS-1$
        buffer.append(", AcceptTime = ").append(AcceptTime()); //$NON-NLS-1$
        buffer.append(", MibeVoId = ").append(MibeVoId); //$NON-NLS-1$
        buffer.append(", InCompetition = ").append(InCompetition); //$NON-NLS-1$
        buffer.append(", Instrument = ").append(Instrument); //$NON-NLS-1$
        buffer.append(", MakerGroupName = ").append(MakerGroupName); //$NON-NLS-1$
        buffer.append(", MakerInstitution = ").append(MakerInstitution); //$NON-NLS-1$
        buffer.append(", MakerLocation = ").append(MakerLocation); //$NON-NLS-1$
        buffer.append(", MakerName = ").append(MakerName); //$NON-NLS-1$
        buffer.append(", MakerOrderConfirmation = ").append(MakerOrderConfirmation); //$NON-NLS-1$
        buffer.append(", MakerOrderCustom = ").append(MakerOrderCustom); //$NON-NLS-1$
        buffer.append(", MakerOrderReference = ").append(MakerOrderReference); //$NON-NLS-1$
        buffer.append(", NonNegotiated = ").append(NonNegotiated); //$NON-NLS-1$
        buffer.append(", OrderBatchCount = ").append(OrderBatchCount); //$NON-NLS-1$
        buffer.append(", OrderBatchId = ").append(OrderBatchId); //$NON-NLS-1$
        buffer.append(", OriginalMakerId = ").append(OriginalMakerId); //$NON-NLS-1$
        buffer.append(", OriginalMibeVoId = ").append(OriginalMibeVoId); //$NON-NLS-1$
        buffer.append(", OriginalTakerId = ").append(OriginalTakerId); //$NON-NLS-1$
        buffer.append(", OtdVariant = ").append(OtdVariant); //$NON-NLS-1$
        buffer.append(", PrimeBrokerTaker = ").append(PrimeBrokerTaker); //$NON-NLS-1$
        buffer.append(", Protocol = ").append(Protocol); //$NON-NLS-1$
        buffer.append(", ServerMatched = ").append(ServerMatched); //$NON-NLS-1$
        buffer.append(", State = ").append(State); //$NON-NLS-1$
        buffer.append(", TakerGroupName = ").append(TakerGroupName); //$NON-NLS-1$
        buffer.append(", TakerInstitution = ").append(TakerInstitution); //$NON-NLS-1$
        buffer.append(", TakerName = ").append(TakerName); //$NON-NLS-1$
        buffer.append(", TakerOrderConfirmation = ").append(TakerOrderConfirmation); //$NON-NLS-1$
        buffer.append(", TakerOrderCustom = ").append(TakerOrderCustom); //$NON-NLS-1$
        buffer.append(", TakerOrderReference = ").append(TakerOrderReference); //$NON-NLS-1$
        buffer.append(", TakerId = ").append(TakerId); //$NON-NLS-1$
        buffer.append(", truncationOrder = ").append(truncationOrder); //$NON-NLS-1$
        buffer.append(", Fee = ").append(Fee); //$NON-NLS-1$
        buffer.append(", FeeCurrency = ").append(FeeCurrency); //$NON-NLS-1$
        buffer.append(", InstrumentOrders = ").append(InstrumentOrders); //$NON-NLS-1$
        buffer.append(", remarks = ").append(remarks);         //$NON-NLS-1$
        // Reads the map directly instead of calling ExecOnSpot(), so an unset flag prints as null
        // and stays distinct from an explicit false.
        Boolean execOnSpot = (Boolean)values.get(KEY_EXEC_ON_SPOT);
        buffer.append(", EXEC_ON_SPOT = ").append(execOnSpot != null ? execOnSpot.toString():"null");         //$NON-NLS-1$
        buffer.append("]"); //$NON-NLS-1$

        return buffer.toString();
    }
    
	/**
	 * The text of an element: free text such as names, references and remark lines may hold
	 * '&amp;', '&lt;' or '&gt;', which are written as entities. Null is written as the text "null".
	 */
	static String xmlText(Object text) {
		// The ampersand is replaced first; replacing it later would turn the & of "&lt;" into
		// "&amp;lt;". Example: "A&B<1>" becomes "A&amp;B&lt;1&gt;".
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Null fields are written as the text "null", because StringBuffer appends null that way. The
	 * VERSION element is fixed at 1.0. Names, references and remark lines are escaped.
	 */
	public String toXML(){
		
		StringBuffer sb = new StringBuffer(512);
		sb.append("<COrder>"); //$NON-NLS-1$
		sb.append("<VERSION>1.0</VERSION>"); //$NON-NLS-1$
		sb.append("<MibeVoId>").append(MibeVoId).append("</MibeVoId>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<MakerId>").append(MakerId).append("</MakerId>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<DealDate>").append(DealDate).append("</DealDate>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<DealTime>").append(DealTime).append("</DealTime>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<AcceptDate>").append(AcceptDate()).append("</AcceptDate>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<AcceptTime>").append(AcceptTime()).append("</AcceptTime>"); //$NON-NLS-1$ //$NON-NLS-2$
		// InCompetition() gives the derived TRUE/FALSE and NumCompetitors() the raw count, so both
		// views of the same field appear.
		sb.append("<InCompetition>").append(InCompetition()).append("</InCompetition>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<NumCompetitors>").append(NumCompetitors()).append("</NumCompetitors>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<InCompFiveOrMore>").append(InCompFiveOrMore()).append("</InCompFiveOrMore>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<AutoTradable>").append(AutoTradable).append("</AutoTradable>");//$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<Instrument>").append(Instrument).append("</Instrument>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<MakerGroupName>").append(xmlText(MakerGroupName)).append("</MakerGroupName>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<MakerInstitution>").append(xmlText(MakerInstitution)).append("</MakerInstitution>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<MakerLocation>").append(xmlText(MakerLocation)).append("</MakerLocation>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<MakerName>").append(xmlText(MakerName)).append("</MakerName>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<MakerOrderConfirmation>").append(xmlText(MakerOrderConfirmation)).append("</MakerOrderConfirmation>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<MakerOrderCustom>").append(xmlText(MakerOrderCustom)).append("</MakerOrderCustom>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<MakerOrderReference>").append(xmlText(MakerOrderReference)).append("</MakerOrderReference>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<NonNegotiated>").append(NonNegotiated).append("</NonNegotiated>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<OrderBatchCount>").append(OrderBatchCount).append("</OrderBatchCount>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<OrderBatchId>").append(OrderBatchId).append("</OrderBatchId>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<OriginalMakerId>").append(OriginalMakerId).append("</OriginalMakerId>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<OriginalMibeVoId>").append(OriginalMibeVoId).append("</OriginalMibeVoId>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<OriginalTakerId>").append(OriginalTakerId).append("</OriginalTakerId>"); //$NON-NLS-1$ //$NON-NLS-2$
		// Writes the field itself, so an unset variant appears as null here even though
		// OtdVariant() reports AT_QUOTE.
		sb.append("<OtdVariant>").append(OtdVariant).append("</OtdVariant>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<PrimeBrokerTaker>").append(PrimeBrokerTaker).append("</PrimeBrokerTaker>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<Protocol>").append(Protocol).append("</Protocol>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<ServerMatched>").append(ServerMatched).append("</ServerMatched>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<State>").append(State).append("</State>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<TakerGroupName>").append(xmlText(TakerGroupName)).append("</TakerGroupName>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<TakerInstitution>").append(xmlText(TakerInstitution)).append("</TakerInstitution>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<TakerName>").append(xmlText(TakerName)).append("</TakerName>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<TakerOrderConfirmation>").append(xmlText(TakerOrderConfirmation)).append("</TakerOrderConfirmation>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<TakerOrderCustom>").append(xmlText(TakerOrderCustom)).append("</TakerOrderCustom>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<TakerOrderReference>").append(xmlText(TakerOrderReference)).append("</TakerOrderReference>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<TakerId>").append(TakerId).append("</TakerId>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<SnapInRate>").append(isSnapInRate()).append("</SnapInRate>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<truncationOrder>").append(truncationOrder).append("</truncationOrder>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<Fee>").append(Fee).append("</Fee>"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("<FeeCurrency>").append(FeeCurrency).append("</FeeCurrency>"); //$NON-NLS-1$ //$NON-NLS-2$

		// When details are present, their own toXML supplies the whole element, so its tag and
		// layout come from FixingOrderDetails, not this method.
		FixingOrderDetails fixingOrderDetails = (FixingOrderDetails) values.get(KEY_FIXING_DETAILS);
		if (fixingOrderDetails == null) {
			sb.append("<FixingOrderDetails>").append("null").append("</FixingOrderDetails>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			sb.append(fixingOrderDetails.toXML());			
		}

		// The wrapper is emitted whenever the vector is non-empty, but only CFXOrder entries
		// produce content. Other IInstrumentOrder kinds are skipped, so the wrapper can end up
		// empty.
		if (InstrumentOrders.size() > 0){
			sb.append("<InstrumentOrders>"); //$NON-NLS-1$
			for (int i=0;i<InstrumentOrders.size();i++) {					
				IInstrumentOrder iInstrumentOrder = (IInstrumentOrder) InstrumentOrders.elementAt(i);
				if (iInstrumentOrder instanceof CFXOrder) {
					CFXOrder fxOrder = (CFXOrder) iInstrumentOrder;
					sb.append("<CFXOrder>").append(fxOrder.toXML()).append("</CFXOrder>"); //$NON-NLS-1$ //$NON-NLS-2$
				}				
			}
			sb.append("</InstrumentOrders>"); //$NON-NLS-1$
		}
		
		// Each CDealRemarks becomes one remark element built from its DealRemarkLines enumeration,
		// with each line escaped on its own. A remark with no lines gives an empty remark element.
		if (remarks.size() > 0 ) {
			sb.append("<DealRemarks>"); //$NON-NLS-1$
			for (int i = 0; i < remarks.size(); i++) {
				CDealRemarks dr = (CDealRemarks) remarks.elementAt(i);
				sb.append("<remark>"); //$NON-NLS-1$
				
				Enumeration eLines = dr.DealRemarkLines();
				
				while (eLines.hasMoreElements()) {
					String line = (String) eLines.nextElement();
					sb.append("<Line>").append(xmlText(line)).append("</Line>"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				sb.append("</remark>"); //$NON-NLS-1$
			}
			sb.append("</DealRemarks>"); //$NON-NLS-1$
		}
		// Both getters read false when the key is missing, so these elements always hold true or
		// false, never null.
		sb.append("<MBE>").append(isMbeOrder()).append("</MBE>");
		sb.append("<ExecOnSpot>").append(ExecOnSpot()).append("</ExecOnSpot>");
		sb.append("</COrder>"); //$NON-NLS-1$
				
		return sb.toString();			
	}


	/**
	 * Must consume items in exactly the order writeExternal produces them. A field added in one
	 * method has to be added at the same position in the other, or every later read is shifted and
	 * the casts fail.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException  {
		// Streams written in backwards compatible mode start with the version string instead of the values map
		Object o = in.readObject();
		// writeExternal always writes "1.0" as a String, so only a Map can come first. When the
		// map is absent, values keeps its current contents, which are empty for a freshly
		// constructed instance.
		if (o instanceof Map) {
			values = (Map)o;
			READ_VERSION = (String)in.readObject();
		}else {
			READ_VERSION = (String)o;
		}
		
		MakerId = (String) in.readObject();
		DealDate = (String) in.readObject();
		DealTime = (String) in.readObject();
		MibeVoId = (String) in.readObject();
		InCompetition = in.readInt();
		Instrument = (String) in.readObject();
		MakerGroupName = (String) in.readObject();
		MakerInstitution = (String) in.readObject();
		MakerLocation = (String) in.readObject();
		MakerName = (String) in.readObject();
		MakerOrderConfirmation = (String) in.readObject();
		MakerOrderCustom = (String) in.readObject();
		MakerOrderReference = (String) in.readObject();
		NonNegotiated = in.readBoolean();
		OrderBatchCount = in.readInt();
		OrderBatchId = in.readInt();
		OriginalMakerId = (String) in.readObject();
		OriginalMibeVoId = (String) in.readObject();
		OriginalTakerId = (String) in.readObject();

		// The text is compared against the known variants. A string matching none, including null,
		// leaves OtdVariant as it was, so a fresh instance keeps null and OtdVariant() reports
		// AT_QUOTE.
		String sOTD = (String)in.readObject();
		if (OfferToDealVariants.AT_BEST.toString().equals(sOTD)){ OtdVariant = OfferToDealVariants.AT_BEST; } 
		else if (OfferToDealVariants.AT_QUOTE.toString().equals(sOTD)) { OtdVariant = OfferToDealVariants.AT_QUOTE; }
		if (OfferToDealVariants.MARKET.toString().equals(sOTD)){ OtdVariant = OfferToDealVariants.MARKET; }
		if (OfferToDealVariants.NO_WORSE.toString().equals(sOTD)){ OtdVariant = OfferToDealVariants.NO_WORSE; }

		PrimeBrokerTaker = (String) in.readObject();
	
		// Six protocols are recognised; any other name leaves Protocol unchanged. writeExternal
		// substitutes CLASSIC_RFQ for a null protocol, so a stream written here never carries null
		// at this point.
		String prot = (String)in.readObject();
		if (TradingProtocol.CLASSIC_RFQ.toString().equals(prot)) { Protocol = TradingProtocol.CLASSIC_RFQ; }
		else if (TradingProtocol.QUICK_FILL.toString().equals(prot)) { Protocol = TradingProtocol.QUICK_FILL; }
		if (TradingProtocol.QUICK_TRADE.toString().equals(prot)) { Protocol = TradingProtocol.QUICK_TRADE; }
		if (TradingProtocol.RESTING.toString().equals(prot)) { Protocol = TradingProtocol.RESTING; }
		if (TradingProtocol.FIXING_ORDER.toString().equals(prot)) { Protocol = TradingProtocol.FIXING_ORDER; }
		if (TradingProtocol.XCCY.toString().equals(prot)) { Protocol = TradingProtocol.XCCY; }
		ServerMatched = in.readBoolean();

		// Only COMPLETED and LIVE are restored. Any other state name, and the null written for an
		// unset state, leave State as it was.
		String sState = (String)in.readObject();
		if (COrderState.COMPLETED.toString().equals(sState)) {State = COrderState.COMPLETED;}
		else if (COrderState.LIVE.toString().equals(sState)) {State = COrderState.LIVE;}	

		TakerGroupName = (String) in.readObject();
		TakerInstitution = (String) in.readObject();
		TakerName = (String) in.readObject();
		TakerOrderConfirmation = (String) in.readObject();
		TakerOrderCustom = (String) in.readObject();
		TakerOrderReference = (String) in.readObject();
		TakerId = (String) in.readObject();
		truncationOrder = in.readBoolean();
		Fee = (String) in.readObject();
		FeeCurrency = (String) in.readObject();
		
		// The vectors come back as whole objects; their elements deserialize by their own rules
		// and are cast only when later read.
		InstrumentOrders = (Vector)in.readObject();
		remarks = (Vector)in.readObject();

		
		// AutoTradable is the final item because writeExternal writes it last.
		AutoTradable = in.readBoolean();
	}

	
	public void writeExternal(ObjectOutput out) throws IOException {
		// With this flag set the map is omitted, so MBE, exec on spot, fixing details, accept date
		// and time and any setValue entry are all absent after reading.
		if (!backwardsCompatible) {
			out.writeObject(values);
		}
		// The version string is always written. readExternal relies on it being a String to tell
		// the two layouts apart, and stores it in READ_VERSION.
		out.writeObject("1.0"); //$NON-NLS-1$
		out.writeObject(MakerId);
		out.writeObject(DealDate);
		out.writeObject(DealTime);
		out.writeObject(MibeVoId);
		out.writeInt(InCompetition);
		out.writeObject(Instrument);
		out.writeObject(MakerGroupName);
		out.writeObject(MakerInstitution);
		out.writeObject(MakerLocation);
		out.writeObject(MakerName);
		out.writeObject(MakerOrderConfirmation);
		out.writeObject(MakerOrderCustom);
		out.writeObject(MakerOrderReference);
		out.writeBoolean(NonNegotiated);
		out.writeInt(OrderBatchCount);
		out.writeInt(OrderBatchId);
		out.writeObject(OriginalMakerId);
		out.writeObject(OriginalMibeVoId);
		out.writeObject(OriginalTakerId);
		// A null variant is written as AT_QUOTE, so reading it back gives AT_QUOTE rather than
		// null.
		if (OtdVariant!= null) {
			out.writeObject(OtdVariant.toString());
		}
		else {
			out.writeObject(OfferToDealVariants.AT_QUOTE.toString());
		}
		out.writeObject(PrimeBrokerTaker);
		
		// A null protocol is written as CLASSIC_RFQ, so after a round trip Protocol() returns
		// CLASSIC_RFQ instead of null.
		if (Protocol != null) {
			out.writeObject(Protocol.toString());
		}
		else {
			out.writeObject(TradingProtocol.CLASSIC_RFQ.toString());
		}

		out.writeBoolean(ServerMatched);

		// Unlike the two items above, an unset state is written as null, and readExternal then
		// leaves State unset.
		if (State != null) {
			out.writeObject(State.toString());
		}
		else {
			out.writeObject(null);
		}


		out.writeObject(TakerGroupName);
		out.writeObject(TakerInstitution);
		out.writeObject(TakerName);
		out.writeObject(TakerOrderConfirmation);
		out.writeObject(TakerOrderCustom);
		out.writeObject(TakerOrderReference);
		out.writeObject(TakerId);
		out.writeBoolean(truncationOrder);
		out.writeObject(Fee);
		out.writeObject(FeeCurrency);
		// Both vectors are written as whole objects, so every element must itself be serializable.
		// Instrument orders come before remarks, matching the read order.
		out.writeObject(InstrumentOrders);
		out.writeObject(remarks);

		out.writeBoolean(AutoTradable);

	}
}
