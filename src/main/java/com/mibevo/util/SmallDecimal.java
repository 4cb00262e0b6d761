/*
 * Holds a decimal as separate whole, fraction and digit-count fields. It can be built from a
 * string, written and read as three primitives, and turned back into text or a BigDecimal.
 * toBigDecimal and hashCode both work from the text form, while equals compares the three fields
 * directly.
 */
package com.mibevo.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;

/**
 * Stores a decimal as a whole part, the fraction digits as a long, and a digit count, so leading
 * zeros in the fraction survive. "1.05" is whole 1, fraction 5, 2 places. The whole part holds
 * the sign, but "-0.05" is whole 0, fraction -5, 2 places.
 */
public class SmallDecimal implements Externalizable
    {
        public long whole;
        public long fraction;
        public int decimalPlaces;

        public SmallDecimal(final long whole, final long fraction, final int decimalPlaces)
        {
            this.whole = whole;
            this.fraction = fraction;
            this.decimalPlaces = decimalPlaces;
        }

        /**
         * Splits at the first dot and parses each side with Long.parseLong, so "123.045" gives
         * whole 123, fraction 45, and 3 places from the characters after the dot. Without a dot,
         * the whole string becomes the whole part. An empty side, as in ".45" or "10.", leaves
         * that field at zero.
         */
        public SmallDecimal(final String stringValue) throws NumberFormatException
        {
            final String trimedString = stringValue.trim();
            final int i = trimedString.indexOf('.');
            if (i == -1)
            {
                this.whole = Long.parseLong(trimedString);
            }
            else
            {
                final String wholePart = trimedString.substring(0, i);
                if ((wholePart != null) && (wholePart.length() > 0))
                {
                    this.whole = Long.parseLong(wholePart);
                }
                final String fractionPart = trimedString.substring(i + 1);
                if ((fractionPart != null) && (fractionPart.length() > 0))
                {
                    this.fraction = Long.parseLong(fractionPart);
                    // A whole part of "-0", as in "-0.5", keeps its sign on the fraction
                    if (this.whole == 0 && wholePart.startsWith("-")) this.fraction = -this.fraction;
                    this.decimalPlaces = trimedString.length() - i - 1;
                }
                else
                {
                    this.decimalPlaces = 0;
                }
            }
        }

        /**
         * Externalizable needs a public no-argument constructor, because it creates the instance
         * before calling readExternal.
         */
        public SmallDecimal()
        {
            //nothing
        }

        /**
         * The field order must match readExternal: whole, then fraction, then decimalPlaces.
         */
        public void writeExternal(final ObjectOutput out) throws IOException
        {
            out.writeLong(this.whole);
            out.writeLong(this.fraction);
            out.writeInt(this.decimalPlaces);
        }

        public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException
        {
            this.whole = in.readLong();
            this.fraction = in.readLong();
            this.decimalPlaces = in.readInt();
        }

        private String getStringValue()
        {
            final StringBuffer buffer = new StringBuffer(15);
            // A zero whole part prints without a sign, so for values like -0.05 the minus has to
            // come from the fraction's sign.
            if (this.whole == 0 && this.fraction < 0) buffer.append('-');
            buffer.append(this.whole);
            if (this.decimalPlaces > 0)
            {
                buffer.append('.');
                final String fractionString = String.valueOf(Math.abs(this.fraction));
                // Leading zeros are restored from decimalPlaces. Fraction 5 with 2 places gives a
                // gap of 1, producing the text "05".
                final int zeroGap = this.decimalPlaces - fractionString.length();
                for (int i = 0; i < zeroGap; i++)
                {
                    buffer.append('0');
                }
                buffer.append(fractionString);
            }
            return buffer.toString();
        }

        public BigDecimal toBigDecimal()
        {
            return new BigDecimal(getStringValue());
        }

        public String toString()
        {
            return getStringValue();
        }


        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final SmallDecimal that = (SmallDecimal) o;

            // Because fields are compared, "1.5" and "1.50" are unequal: one is fraction 5 with 1
            // place, the other fraction 50 with 2 places.
            if (decimalPlaces != that.decimalPlaces) return false;
            if (fraction != that.fraction) return false;
            if (whole != that.whole) return false;

            return true;
        }

        /**
         * Equal fields produce the same text, so this hash agrees with equals.
         */
        public int hashCode()
        {
            return getStringValue().hashCode();
        }


        public static void main(String[] args)
        {
            final String s = "123.45";
            final SmallDecimal smallDecimal = new SmallDecimal(s);
            System.out.println("toString:" + smallDecimal);
            System.out.println("big decimal:" + smallDecimal.toBigDecimal());
            System.out.println(new BigDecimal("10."));
            System.out.println(new BigDecimal(".45"));
            System.out.println("equals:" + smallDecimal.equals(new SmallDecimal("123.4")));
            System.out.println("equals:" + smallDecimal.equals(new SmallDecimal("123.45")));
        }

    }
