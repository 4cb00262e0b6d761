package com.mibevo.coreOrder;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
  * FixingOrderDetails class - holds details related to the fixing rate details components of a NDF foreign exchange order
  */

public class FixingOrderDetails implements Externalizable{

      /**
       * All seven values are optional strings that start as null. No serialVersionUID is declared,
       * so the runtime derives one from the class structure, and changing members changes it.
       * Externalizable needs a public no-arg constructor, which the implicit default supplies
       * until another constructor is declared.
       */
      private String fixingSeries = null;
      private String fixingDate = null;
      private String fixingTime = null;
      private String fixingTimeZone = null;
      private String gmtFixingDate = null;
      private String gmtFixingTime = null;
      private String makerFixingKey = null;

      /** Returns the fixing Series used to determine the reference (fixing) spot rate at the time of breakage for the NDF order.
      * @return String
      */
      public String FixingSeries(){
          return fixingSeries;
      }

      /** Set the fixing Series used to determine the reference (fixing) spot rate at the time of breakage for the NDF order
      * @param String
      * @return void
      */
      public void FixingSeries(String fixingSeries){
          this.fixingSeries = fixingSeries;
      }

      /** Returns the fixing Date determine the reference (fixing) spot rate at the time of breakage for the NDF order.
      * @return String
      */
      public String FixingDate(){
          return fixingDate;
      }

      /** Set the fixing Date used to determine the reference (fixing) spot rate at the time of breakage for the NDF order.
      * @param String
      * @return void
      */
      public void FixingDate(String fixingDate){
          this.fixingDate = fixingDate;
      }

      /** Returns the fixing Time determine the reference (fixing) spot rate at the time of breakage for the NDF order.
      * @return String
      */
      public String FixingTime(){
          return fixingTime;
      }

      /** Set the fixing Time used to determine the reference (fixing) spot rate at the time of breakage for the NDF order
      * @param String
      * @return void
      */
      public void FixingTime(String fixingTime){
          this.fixingTime = fixingTime;
      }

      /** Returns the Time Zone in which the fixing time determine the reference (fixing) spot rate at the time of breakage for the NDF order.
      * @return String
      */
      public String FixingTimeZone(){
         return fixingTimeZone;
     }

      /** Set the Time Zone in which the fixing time used to determine the reference (fixing) spot rate at the time of breakage for the NDF order
      * @param String
      * @return void
      */
      public void FixingTimeZone(String fixingTimeZone){
         this.fixingTimeZone = fixingTimeZone;
      }

      /** Returns the GMT Fixing Date determine the reference (fixing) spot rate at the time of breakage for the NDF order.
      * @return String
      */
      public String GMTFixingDate(){
          return gmtFixingDate;
      }

      /** Set the GMT Fixing Date used to determine the reference (fixing) spot rate at the time of breakage for the NDF order
      * @param String
      * @return void
      */
      public void GMTFixingDate(String gmtFixingDate){
          this.gmtFixingDate = gmtFixingDate;
      }

      /** Returns the GMT Fixing Time determine the reference (fixing) spot rate at the time of breakage for the NDF order.
      * @return String
      */
      public String GMTFixingTime(){
         return gmtFixingTime;
      }

      /** Set the GMT fixing Time used to determine the reference (fixing) spot rate at the time of breakage for the NDF order
      * @param String
      * @return void
      */
      public void GMTFixingTime(String gmtFixingTime){
         this.gmtFixingTime = gmtFixingTime;
      }

      /** Returns the MakerFixingKey used to determine the reference (fixing) spot rate at the time of breakage for the NDF order.
      * @return String
      */
      public String MakerFixingKey(){
          return makerFixingKey;
     }

     /** Set the MakerFixingKey used to determine the reference (fixing) spot rate at the time of breakage for the NDF order.
     * @param String
     * @return void
     */
     public void MakerFixingKey(String makerFixingKey){
         this.makerFixingKey = makerFixingKey;
    }

    /**
     * Lists the same seven fields as toXML. Unset ones print as "null".
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("FixingOrderDetails[ ");
        sb.append("FixingSeries = " + fixingSeries );
        sb.append(", FixingDate = " + fixingDate);
        sb.append(", FixingTime = " + fixingTime);
        sb.append(", FixingTimeZone = " + fixingTimeZone);
        sb.append(", GMTFixingDate = " + gmtFixingDate);
        sb.append(", GMTFixingTime = " + gmtFixingTime);
        sb.append(", MakerFixingKey = "+ makerFixingKey );
        sb.append("]");
        return sb.toString();
    }

    /**
     * Emits one element per field, in declaration order. Unset fields give elements containing the
     * text "null".
     */
    public String toXML(){
        StringBuffer xml = new StringBuffer();
        xml.append("<FixingOrderDetails>");
        xml.append("<FixingSeries>"+fixingSeries+"</FixingSeries>");
        xml.append("<FixingDate>"+fixingDate+"</FixingDate>");
        xml.append("<FixingTime>"+fixingTime+"</FixingTime>");
        xml.append("<FixingTimeZone>"+fixingTimeZone+"</FixingTimeZone>");
        xml.append("<GMTFixingDate>"+gmtFixingDate+"</GMTFixingDate>");
        xml.append("<GMTFixingTime>"+gmtFixingTime+"</GMTFixingTime>");
        xml.append("<MakerFixingKey>"+makerFixingKey+"</MakerFixingKey>");
        xml.append("</FixingOrderDetails>");

        return xml.toString();
    }

    /**
     * Reads the seven strings in the order writeExternal writes them. There is no version marker,
     * so adding or reordering a field changes the layout for both sides.
     */
    public void readExternal(ObjectInput in)
      throws IOException, ClassNotFoundException
    {
        this.fixingSeries =(String)in.readObject();
        this.fixingDate =(String)in.readObject();
        this.fixingTime =(String)in.readObject();
        this.fixingTimeZone =(String)in.readObject();
        this.gmtFixingDate =(String)in.readObject();
        this.gmtFixingTime =(String)in.readObject();
        this.makerFixingKey =(String)in.readObject();
    }

    /**
     * Null fields are written as null references and come back as null.
     */
    public void writeExternal(ObjectOutput out)
      throws IOException
    {
        out.writeObject(fixingSeries);
        out.writeObject(fixingDate);
        out.writeObject(fixingTime);
        out.writeObject(fixingTimeZone);
        out.writeObject(gmtFixingDate);
        out.writeObject(gmtFixingTime);
        out.writeObject(makerFixingKey);
    }
}
