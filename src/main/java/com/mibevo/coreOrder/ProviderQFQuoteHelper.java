/*
 * Serialises a ProviderQFQuote as an ordered run of seven JMS stream strings. The reader has no
 * field names and relies on position alone, so adding, removing or reordering a write breaks every
 * consumer.
 */
package com.mibevo.coreOrder;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

/**
 * Writes a {@link ProviderQFQuote} into a StreamMessage for the quick-fill stream.
 */
public final class ProviderQFQuoteHelper {

	private ProviderQFQuoteHelper() {
	}

	/**
	 * Writes seven strings, each possibly null, in this fixed order, which the reader must follow:
	 * MibeVoId, CurrencyPair, Side, SpotRate, ForwardPoints, AllInRate, Size.
	 * Nothing is cleared first, so the caller clears a reused message.
	 */
	public static void writeStreamMessage(ProviderQFQuote qfQuote, StreamMessage message) throws JMSException {
		// writeString throws MessageNotWriteableException, which is a JMSException, when the
		// message is in read-only mode.
		message.writeString(qfQuote.MibeVoId());
		message.writeString(qfQuote.CurrencyPair());
		message.writeString(qfQuote.Side());
		message.writeString(qfQuote.SpotRate());
		message.writeString(qfQuote.ForwardPoints());
		message.writeString(qfQuote.AllInRate());
		message.writeString(qfQuote.Size());
	}
}
