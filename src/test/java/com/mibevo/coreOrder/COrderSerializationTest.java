/*
 * Checks that COrder survives Java serialisation. roundTrip writes an object through byte streams
 * and reads it back, and order() builds a full order tree from settlement details up to the order.
 * The tests compare the copy's toXML output and accessors with the original. They cover the normal
 * layout, the backwards compatible layout that drops what only the values maps hold, constants
 * mapped back to their shared instances, and escaping of free text in toXML.
 */
package com.mibevo.coreOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mibevo.constants.CFXOrderType;
import com.mibevo.constants.CInfoRequestType;
import com.mibevo.constants.COrderState;
import com.mibevo.constants.OfferToDealVariants;
import com.mibevo.constants.SettlementType;
import com.mibevo.constants.TradingProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class COrderSerializationTest {

	/**
	 * In-memory streams only, so a class that is not serializable, or whose own write or read
	 * methods fail, makes the test fail here.
	 */
	private static Object roundTrip(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/**
	 * Both quotes of a component are built here and told apart by rate, so the XML checks can see
	 * which one was copied. Size is set only with withValues because it lives in a values map,
	 * which the backwards compatible test expects to be dropped.
	 */
	private static CFXQuote quote(String rate, boolean indicative, boolean withValues) {
		CFXQuote q = new CFXQuote();
		q.SpotRate(rate);
		q.ForwardPoints("0.0012");
		q.AllInRate("1.2357");
		q.Indicative(indicative);
		q.Reference("REF-" + rate);
		q.TimeToLive(5000);
		if (withValues) q.setSize("1000000");
		return q;
	}

	/** A full order; withValues also fills the entries that only the values maps carry. */
	private static COrder order(boolean withValues) {
		// Built bottom up: settlement details go into the requirement, the component and
		// requirement into the leg, the leg into the CFXOrder, and that into the order.
		SettlementDetails sd = new SettlementDetails();
		sd.Type(SettlementType.SPECIAL);
		sd.Num(new Integer(3));
		sd.AddLine("SWIFT ABCDEF");

		CFXRequirement req = new CFXRequirement();
		req.Num(new Integer(1));
		req.Account("ACC1");
		req.AccountLongName("Account One");
		req.MakerCustom("mc");
		req.TakerAccountName("TakerAcc");
		req.TakerCustom("tc");
		req.DealtAmount("1000000");
		req.TakerBuysBase(Boolean.TRUE);
		req.AddSettlementDetails(sd);

		CFXQuoteBreakdown breakdown = new CFXQuoteBreakdown();
		breakdown.ForwardMarkup("0.0001");
		breakdown.MarketSpotRate("1.2340");

		CFXRateComponent comp = new CFXRateComponent();
		comp.Num(new Integer(2));
		comp.Side("BID");
		comp.Size("1000000");
		comp.CurrencyPair("EUR/USD");
		comp.Quote(quote("1.2345", false, withValues));
		comp.IndicativeQuote(quote("1.2344", true, withValues));
		comp.QuoteBreakdown(breakdown);
		comp.SpotDecimalPlaces(new Integer(4));

		CFXLeg leg = new CFXLeg();
		leg.Num(new Integer(1));
		leg.ValueDateType("SPOT");
		leg.ValueDate("20080916");
		leg.TakerLegCustom("tlc");
		leg.MakerLegCustom("mlc");
		leg.TakerBuysBase(Boolean.FALSE);
		leg.DealtCurrency("EUR");
		leg.AddComponent(comp);
		leg.AddRequirement(req);

		EmergingMarketDetails emd = new EmergingMarketDetails();
		emd.SettlementCurrency("USD");
		emd.Deliverable(Boolean.TRUE);

		CFXOrder fx = new CFXOrder();
		fx.Type(CFXOrderType.FORWARD);
		fx.BaseCurrency("EUR");
		fx.TermsCurrency("USD");
		fx.BaseAmountDPs(new Integer(2));
		fx.AdditionalCurrencyInfo(emd);
		fx.AddLeg(leg);

		CDealRemarks remarks = new CDealRemarks();
		remarks.Num(new Integer(7));
		remarks.AddDealRemarkLine("first remark");

		COrder order = new COrder();
		order.MibeVoId("MV-1");
		order.MakerId("MAKER");
		order.NumCompetitors(3);
		order.OrderBatchId(new Integer(9));
		order.Protocol(TradingProtocol.QUICK_TRADE);
		order.State(COrderState.COMPLETED);
		order.OtdVariant(OfferToDealVariants.NO_WORSE);
		order.ServerMatched(Boolean.TRUE);
		order.AutoTradable(true);
		order.AddInstrumentOrder(fx);
		order.AddDealRemarks(remarks);
		// These entries are exactly what the backwards compatible layout must drop, so
		// order(false) gives that test its expected XML.
		if (withValues) {
			FixingOrderDetails fixing = new FixingOrderDetails();
			fixing.FixingSeries("WMR");
			order.FixingOrderDetails(fixing);
			order.setMbeOrder(true);
			leg.setValue(CFXLeg.FIXINGDATE, "20080914");
			req.setAccountGroup("GROUP");
			comp.FwdPtsDecimalPlaces(new Integer(2));
			breakdown.setValue("MARKUP_SOURCE", "desk");
		}
		return order;
	}

	/**
	 * Normal layout with the values entries filled, so everything held in values maps must survive
	 * too.
	 */
	@Test
	public void fullOrderSurvivesTheCurrentLayout() throws Exception {
		COrder original = order(true);
		COrder copy = (COrder) roundTrip(original);

		// Comparing the whole XML catches any field lost by the copy. The list below also catches
		// a part missing from both, which equal strings alone would not show.
		String xml = copy.toXML();
		assertEquals(original.toXML(), xml);
		for (String part : new String[] {"<FixingSeries>WMR</FixingSeries>", "<MBE>true</MBE>",
				"<Line>first remark</Line>", "<SettlementCurrency>USD</SettlementCurrency>",
				"<ValueDate>20080916</ValueDate>", "<FIXING_DATE>20080914</FIXING_DATE>",
				"<Account>ACC1</Account>", "<accountGroupString>GROUP</accountGroupString>",
				"<Type>Special</Type>",
				"<Line0>SWIFT ABCDEF</Line0>", "<IndicativeQuote><CFXQuote><SpotRate>1.2344",
				"<indicative>true</indicative>", "<reference>REF-1.2345</reference>",
				"<ForwardMarkup>0.0001</ForwardMarkup>", "<Side>BID</Side>",
				"<FwdPtsDecimalPlaces>2</FwdPtsDecimalPlaces>"}) {
			assertTrue(part, xml.contains(part));
		}
		// Parts that toXML does not show
		CFXRateComponent comp = (CFXRateComponent) ((CFXLeg) ((CFXOrder) copy.InstrumentOrders()
				.nextElement()).Legs().nextElement()).Components().nextElement();
		// Size, time to live, breakdown values and the remarks number are absent from toXML, so
		// they are checked through accessors.
		assertEquals("1000000", comp.Quote().getSize());
		assertEquals(5000, comp.Quote().TimeToLive());
		assertEquals("desk", comp.QuoteBreakdown().getValue("MARKUP_SOURCE"));
		assertEquals(new Integer(7), copy.DealRemarks(0).Num());
	}

	/**
	 * The same full order as above, sent in the backwards compatible layout.
	 */
	@Test
	public void backwardsCompatibleLayoutKeepsFieldsAndDropsValues() throws Exception {
		COrder original = order(true);
		// The flag is set on the order only, yet the assertions below show it governs the whole
		// tree down to the quote and the breakdown.
		original.setBackwardsCompatible(true);
		COrder copy = (COrder) roundTrip(original);

		// Every field comes back; everything held only in a values map is left out.
		assertEquals(order(false).toXML(), copy.toXML());
		// Order-level values go too: fixing details and the MBE flag come back unset.
		assertNull(copy.FixingOrderDetails());
		assertFalse(copy.isMbeOrder());
		CFXRateComponent comp = (CFXRateComponent) ((CFXLeg) ((CFXOrder) copy.InstrumentOrders()
				.nextElement()).Legs().nextElement()).Components().nextElement();
		// NOT_SET is what getSize gives once the values map is dropped, while time to live, a
		// plain field, still reads 5000.
		assertEquals(CFXQuote.NOT_SET, comp.Quote().getSize());
		assertEquals(5000, comp.IndicativeQuote().TimeToLive());
		assertNull(comp.QuoteBreakdown().getValue("MARKUP_SOURCE"));
		assertEquals(new Integer(7), copy.DealRemarks(0).Num());
	}

	/**
	 * Checks constants after a round trip at every level: order, instrument, requirement and
	 * settlement details.
	 */
	@Test
	public void readExternalMapsNamesBackToTheConstants() throws Exception {
		COrder copy = (COrder) roundTrip(order(false));
		// assertSame requires the very constant instance, not an equal copy.
		assertSame(TradingProtocol.QUICK_TRADE, copy.Protocol());
		assertSame(COrderState.COMPLETED, copy.State());
		assertSame(OfferToDealVariants.NO_WORSE, copy.OtdVariant());
		CFXOrder fx = (CFXOrder) copy.InstrumentOrders().nextElement();
		assertSame(CFXOrderType.FORWARD, fx.Type());
		CFXRequirement req = (CFXRequirement) ((CFXLeg) fx.Legs().nextElement()).Requirements().nextElement();
		assertSame(SettlementType.SPECIAL, ((SettlementDetails) req.SettlementDetails().nextElement()).Type());

		// Unset values: protocol and variant come back as their defaults, state stays unset, and
		// a protocol outside the six recognised ones is dropped.
		COrder bare = (COrder) roundTrip(new COrder());
		assertSame(TradingProtocol.CLASSIC_RFQ, bare.Protocol());
		assertSame(OfferToDealVariants.AT_QUOTE, bare.OtdVariant());
		assertNull(bare.State());
		COrder manual = new COrder();
		manual.Protocol(TradingProtocol.MANUAL_BOOKED_DEALS);
		// MANUAL_BOOKED_DEALS is set but comes back null, which is the case of a protocol outside
		// the recognised six.
		assertNull(((COrder) roundTrip(manual)).Protocol());

		// Constants sent as objects come back equal but not the same instance.
		Object type = roundTrip(CInfoRequestType.ACCOUNT_LIST);
		assertEquals(CInfoRequestType.ACCOUNT_LIST, type);
		// equals compares by value here: the copy equals its own constant but not a different one.
		assertFalse(CInfoRequestType.SETTLEMENT_INSTRUCTIONS.equals(type));
	}

	/**
	 * The toXML output goes through a real XML parser rather than a text search, so escaping is
	 * judged by what a consumer reads back.
	 */
	@Test
	public void freeTextIsEscapedSoTheXMLParses() throws Exception {
		COrder order = order(false);
		// Ampersands and angle brackets in free text. Written raw, they would make parse throw and
		// fail the test before any assertion.
		order.MakerName("Smith & Sons <UK>");
		order.DealRemarks(0).AddDealRemarkLine("pay <before> 5 & 6");
		CFXLeg leg = (CFXLeg) ((CFXOrder) order.InstrumentOrders().nextElement()).Legs().nextElement();
		CFXRequirement req = (CFXRequirement) leg.Requirements().nextElement();
		((SettlementDetails) req.SettlementDetails().nextElement()).AddLine("Bank & Trust <NY>");

		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(order.toXML())));
		assertEquals("Smith & Sons <UK>", xml.getElementsByTagName("MakerName").item(0).getTextContent());
		// Index 1 because order(false) already holds the remark line "first remark" at index 0.
		assertEquals("pay <before> 5 & 6", xml.getElementsByTagName("Line").item(1).getTextContent());
		// Line1 because the settlement details already hold Line0 from order(); the line number is
		// part of the tag name.
		assertEquals("Bank & Trust <NY>", xml.getElementsByTagName("Line1").item(0).getTextContent());
	}
}
