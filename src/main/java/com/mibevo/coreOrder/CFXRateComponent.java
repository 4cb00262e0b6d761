/*
 * Holds the rate data of an FX price component. The currency pair, indicative quote, firm quote,
 * quote breakdown and spot decimal places live in fields. Forward-point, fractional and all-in
 * decimal settings and a benchmark quote are stored in the inherited values map under string keys,
 * which the generic setValue/getValue pair can also reach. writeExternal and readExternal stream
 * the superclass state first and then the five fields in one fixed order. toXML renders both the
 * fields and the map-backed settings.
 */
package com.mibevo.coreOrder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
  * Encapsulates rate data of a price component.
  */
public class CFXRateComponent extends InstrumentPriceComponent implements Externalizable
{
    static final long serialVersionUID = -6852868274523819310L;
    private String              CurrencyPair;
    private CFXQuote            IndicativeQuote;
    private CFXQuote            Quote;
    private static final String FWD_PTS_DECIMALS = "FWD_PTS_DECIMALS";
    private static final String FWD_COEFF = "FWD_COEFF";
    private static final String FRACTIONAL_PTS_DECIMALS = "FRACTIONAL_PTS_DECIMALS";
    private static final String ALL_IN_PTS_DECIMAL = "ALL_IN_PTS_DECIMAL";
    private static final String FRACTIONAL_FWD_PTS_DECIMALS = "FRACTIONAL_FWD_PTS_DECIMALS";
    private static final String BENCHMARK_QUOTE_OBJECT= "BENCHMARK_QUOTE_OBJECT";
  
    private CFXQuoteBreakdown   QuoteBreakdown;
    private int                 spotDecimalPlaces;
    
    /**
     * Pushes the flag down to every nested quote object that is currently set, so they serialize
     * in the same form. Null members are skipped, and objects assigned later through the setters
     * do not receive the flag.
     */
    public void setBackwardsCompatible(boolean backwardsCompatible) {
        super.setBackwardsCompatible(backwardsCompatible);
        if (IndicativeQuote != null) {
            IndicativeQuote.setBackwardsCompatible(backwardsCompatible);
        }
        if (Quote != null) {
            Quote.setBackwardsCompatible(backwardsCompatible);
        }
        if (QuoteBreakdown != null) {
            QuoteBreakdown.setBackwardsCompatible(backwardsCompatible);
        }
    }
  
    public String CurrencyPair()
    {
        return CurrencyPair;
    }
    
    public void CurrencyPair(String strCurrencyPair)
    {
        CurrencyPair = strCurrencyPair;
    }
    
    public CFXQuote IndicativeQuote()
    {
        return IndicativeQuote;
    }
    
    public void IndicativeQuote(CFXQuote oQuote)
    {
        IndicativeQuote = oQuote;
    }
    
    public CFXQuote Quote()
    {
        return Quote;
    }
    
    public void Quote(CFXQuote oQuote)
    {
        Quote = oQuote;
    }
    
    public CFXQuoteBreakdown QuoteBreakdown()
    {
        return QuoteBreakdown;
    }
    
    public void QuoteBreakdown(CFXQuoteBreakdown oQuoteBreakdown)
    {
        QuoteBreakdown = oQuoteBreakdown;
    }
    
    public Integer SpotDecimalPlaces()
    {
        // The backing field is a primitive int, so an unset value reads back as 0, never null.
        return new Integer (spotDecimalPlaces);
    }
    
    public void SpotDecimalPlaces(Integer intSpotDecimalPlaces)
    {
        // A null argument leaves the previous value in place instead of clearing it, because the
        // int field cannot hold null.
        if (intSpotDecimalPlaces != null)
            spotDecimalPlaces = intSpotDecimalPlaces.intValue();
    }

  /**
    * Forward Points Decimal Places
    */

  public Integer FwdPtsDecimalPlaces()
  {
      // Returns null when the key was never set. The cast throws ClassCastException if setValue
      // stored a non-Integer under the same "FWD_PTS_DECIMALS" key.
      return (Integer)values.get(FWD_PTS_DECIMALS);
  }
  
  public void FwdPtsDecimalPlaces(Integer intFwdPtsDecimalPlaces)
  {
      values.put(FWD_PTS_DECIMALS, intFwdPtsDecimalPlaces);
  }

  /**
    * Forward Points Coefficient
    */

  public Integer FwdPtsCoefficient()
  {
      return (Integer)values.get(FWD_COEFF);
  }
  
  public void FwdPtsCoefficient(Integer intFwdPtsCoefficient)
  {
      values.put(FWD_COEFF, intFwdPtsCoefficient);
  }

  /**
    * Fractional Decimal Places
    */

  public Integer FractionalDecimalPlaces()
  {
      return (Integer)values.get(FRACTIONAL_PTS_DECIMALS);
  }
  
  public void FractionalDecimalPlaces(Integer intFractionalDecimalPlaces)
  {
      values.put(FRACTIONAL_PTS_DECIMALS, intFractionalDecimalPlaces);
  }

  /**
    * All In Decimal Places
    */

  public Integer AllInDecimalPlaces()
  {
      return (Integer)values.get(ALL_IN_PTS_DECIMAL);
  }
  
  public void AllInDecimalPlaces(Integer intAllinDecimalPlaces)
  {
      values.put(ALL_IN_PTS_DECIMAL, intAllinDecimalPlaces);
  }

  public Integer FractionalFwdPtsDecimalPlaces()
  {
      return (Integer)values.get(FRACTIONAL_FWD_PTS_DECIMALS);
  }
  
  public void FractionalFwdPtsDecimalPlaces(Integer intFractionalFwdPts)
  {
      values.put(FRACTIONAL_FWD_PTS_DECIMALS, intFractionalFwdPts);
  }
  
  public CFXQuote BenchmarkQuoteObject()
  {
      // Returns null when no benchmark quote was stored. The cast fails if setValue put another
      // type under "BENCHMARK_QUOTE_OBJECT".
      return (CFXQuote)values.get(BENCHMARK_QUOTE_OBJECT);
  }
  
  public void BenchmarkQuoteObject(CFXQuote benchmarkRate)
  {
      values.put(BENCHMARK_QUOTE_OBJECT, benchmarkRate);
  }
  
    /*   Method for printing XML as string */
    public String toXML() {
        // Unset quotes, fields and map entries appear as the text "null" inside their elements.
        // For example, a component without a breakdown yields
        // <QuoteBreakdown>null</QuoteBreakdown>. Nested quotes contribute their own toXML output.
        return ("<CFXRateComponent>" +
                "<Num>" + Num + "</Num>" + 
                "<CurrencyPair>" + CurrencyPair + "</CurrencyPair>" + 
                "<IndicativeQuote>" + (IndicativeQuote != null ? IndicativeQuote.toXML() : null) + "</IndicativeQuote>" + 
                "<Quote>" + (Quote != null ? Quote.toXML() : null) + "</Quote>" + 
                "<QuoteBreakdown>" + (QuoteBreakdown != null ? QuoteBreakdown.toXML() : null) + "</QuoteBreakdown>" + 
                "<Side>" + Side + "</Side>" + 
                "<spotDecimalPlaces>" +  spotDecimalPlaces + "</spotDecimalPlaces>" + 
                "<FwdPtsDecimalPlaces>" +  FwdPtsDecimalPlaces() + "</FwdPtsDecimalPlaces>" + 
                "<FwdPtsCoefficient>" +  FwdPtsCoefficient() + "</FwdPtsCoefficient>" + 
                "<FractionalDecimalPlaces>" +  FractionalDecimalPlaces() + "</FractionalDecimalPlaces>" + 
                "<FractionalFwdPtsDecimalPlaces>" +  FractionalFwdPtsDecimalPlaces() + "</FractionalFwdPtsDecimalPlaces>" + 
                "<AllInDecimalPlaces>" +  AllInDecimalPlaces() + "</AllInDecimalPlaces>" + 
                "<BenchmarkQuoteObject>" +  (BenchmarkQuoteObject() != null ? BenchmarkQuoteObject().toXML() : null) + "</BenchmarkQuoteObject>" + 
                "<Size>" + Size + "</Size>" + 
          "</CFXRateComponent>");
    }


     public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
     {
        //Deserialize the fields of this object
        super.readExternal(in);
        // The read order must match writeExternal exactly: superclass state, then currency pair,
        // indicative quote, quote, breakdown and finally an int. Changing one side without the
        // other misaligns every later read in the stream.
        CurrencyPair = (String)in.readObject();
        IndicativeQuote = (CFXQuote)in.readObject();
        Quote = (CFXQuote)in.readObject();
        QuoteBreakdown = (CFXQuoteBreakdown)in.readObject();
        spotDecimalPlaces = in.readInt();
     }
    
     public void writeExternal(ObjectOutput out)
        throws IOException 
     {
        //Serialize the data members from this object
        super.writeExternal(out);
        // Each object is written in the same position that readExternal expects. The closing
        // writeInt pairs with the readInt at the end of readExternal.
        out.writeObject(CurrencyPair);
        out.writeObject(IndicativeQuote);
        out.writeObject(Quote);
        out.writeObject(QuoteBreakdown);
        out.writeInt(spotDecimalPlaces);
     }

  public void setValue(String name, Object value) 
  {
      // Gives generic access to the shared values map. Keys used by the typed accessors above,
      // such as "FWD_COEFF", can be overwritten here with a value of any type, which breaks their
      // casts.
      values.put(name, value);
  }

  public Object getValue(String name)
  {
      return values.get(name);
  }

}
