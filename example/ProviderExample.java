/*
 * Runs a provider from the command line. main connects with the given credentials, registers a
 * Handler and then blocks on standard input while the connection calls the Handler for each event.
 * Quote requests are answered by writing the fixed rate into every rate component and sending the
 * same order objects back. Deal requests are accepted unchanged, and every other callback is only
 * printed. At end of input main disconnects and waits on the latch that OnDisconnect releases.
 */
import com.mibevo.comm.CUserInfo;
import com.mibevo.comm.IConnectionHandle;
import com.mibevo.constants.CConnectionError;
import com.mibevo.constants.CInfoRequestType;
import com.mibevo.coreOrder.CFXLeg;
import com.mibevo.coreOrder.CFXOrder;
import com.mibevo.coreOrder.CFXQuote;
import com.mibevo.coreOrder.CFXRateComponent;
import com.mibevo.coreOrder.ICOrder;
import com.mibevo.provider.AdvancedInterfaceConnection;
import com.mibevo.provider.AdvancedInterfaceHandler;
import com.mibevo.provider.LatencyData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A provider that quotes every request at one rate and accepts every deal. Run as
 * <pre>
 * java -cp "target/*:target/lib/*" example/ProviderExample.java &lt;url&gt; &lt;user&gt; &lt;password&gt; &lt;rate&gt;
 * </pre>
 * for example with the url localhost:2506. Every callback is printed. The end of standard input
 * disconnects.
 */
public class ProviderExample {

	public static void main(String[] args) throws Exception {
		// Exactly four arguments are needed: url, user, password and rate, in that order. Anything
		// else exits with status 2 before any connection is made.
		if (args.length != 4) {
			System.err.println("Usage: ProviderExample <url> <user> <password> <rate>");
			System.exit(2);
		}
		AdvancedInterfaceConnection connection = new AdvancedInterfaceConnection(args[0]);
		Handler handler = new Handler(connection, args[3]);
		// The handler is registered before Connect so it is in place for the callbacks the connect
		// raises. The handle Connect returns is not kept, and OnConnect prints the outcome.
		connection.SetHandler(handler);
		connection.Connect(new CUserInfo(args[1], args[2]));

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Lines read are discarded. The loop only waits for end of input, such as a closed pipe,
		// which ends the session.
		while (in.readLine() != null) {
		}
		connection.Disconnect();
		// Waits at most ten seconds for OnDisconnect. The result of await is ignored, so the
		// program exits whether or not the disconnect was reported, and System.exit ends any
		// threads still running.
		handler.disconnected.await(10, TimeUnit.SECONDS);
		System.exit(0);
	}

	static class Handler implements AdvancedInterfaceHandler {
		private final AdvancedInterfaceConnection connection;
		/**
		 * Kept as the text given on the command line and written unchanged as both spot and all-in
		 * rate. It is not parsed or checked here.
		 */
		private final String rate;
		final CountDownLatch disconnected = new CountDownLatch(1);

		Handler(AdvancedInterfaceConnection connection, String rate) {
			this.connection = connection;
			this.rate = rate;
		}

		/**
		 * Sets the rate on the quote of every rate component of the order.
		 */
		private ICOrder quote(ICOrder order) {
			// Each level is cast to its FX type, so an element of any other type throws
			// ClassCastException. For one instrument order with two legs of one component each,
			// two quotes are set.
			for (Enumeration fxOrders = order.InstrumentOrders(); fxOrders.hasMoreElements();) {
				for (Enumeration legs = ((CFXOrder) fxOrders.nextElement()).Legs(); legs.hasMoreElements();) {
					for (Enumeration components = ((CFXLeg) legs.nextElement()).Components(); components.hasMoreElements();) {
						CFXRateComponent component = (CFXRateComponent) components.nextElement();
						// An existing quote is updated in place and keeps its other fields. Only a
						// component without a quote gets a fresh CFXQuote.
						CFXQuote quote = component.Quote() != null ? component.Quote() : new CFXQuote();
						quote.SpotRate(rate);
						quote.AllInRate(rate);
						component.Quote(quote);
					}
				}
			}
			// The same object is returned, already changed, so a caller may ignore the return
			// value, as the array callback does.
			return order;
		}

		private static String xml(ICOrder[] orders) {
			// Concatenates each order's XML with no separator and is used for printing only. An
			// empty array gives an empty string.
			StringBuilder sb = new StringBuilder();
			for (ICOrder order : orders) {
				sb.append(order.toXML());
			}
			return sb.toString();
		}

		public void OnConnect(IConnectionHandle oSource, CConnectionError oError) {
			System.out.println("OnConnect " + oSource + " " + oError);
		}

		public void OnDisconnect(IConnectionHandle oSource, CConnectionError oError) {
			System.out.println("OnDisconnect " + oSource + " " + oError);
			disconnected.countDown();
		}

		public void OnQuoteRequest(ICOrder order, LatencyData latencyData) {
			System.out.println("OnQuoteRequest " + order.toXML() + " " + latencyData);
			System.out.println("SendQuote " + connection.SendQuote(quote(order)));
		}

		public void OnQuoteRequest(ICOrder oOrder) {
			System.out.println("OnQuoteRequest " + oOrder.toXML());
			System.out.println("SendQuote " + connection.SendQuote(quote(oOrder)));
		}

		public void OnQuoteRequest(ICOrder[] oOrders) {
			System.out.println("OnQuoteRequest[] " + xml(oOrders));
			// quote changes each order in place, so sending the original array sends the quoted
			// orders.
			for (ICOrder order : oOrders) {
				quote(order);
			}
			System.out.println("SendQuote[] " + connection.SendQuote(oOrders));
		}

		public void OnDealRequest(ICOrder oOrder) {
			System.out.println("OnDealRequest " + oOrder.toXML());
			// Accepts the order as received, with no check of the rate that was dealt on.
			System.out.println("SendAcceptDeal " + connection.SendAcceptDeal(oOrder));
		}

		public void OnDealRequest(ICOrder[] oOrders) {
			System.out.println("OnDealRequest[] " + xml(oOrders));
			System.out.println("SendAcceptDeal[] " + connection.SendAcceptDeal(oOrders));
		}

		public void OnQuoteAck(String sOrderID) {
			System.out.println("OnQuoteAck " + sOrderID);
		}

		public void OnChatMessage(String orderID, String message) {
			System.out.println("OnChatMessage " + orderID + " " + message);
		}

		public void OnQuoteRequestWithdraw(ICOrder oOrder) {
			System.out.println("OnQuoteRequestWithdraw " + oOrder.toXML());
		}

		public void OnQuoteRequestWithdraw(ICOrder[] oOrders) {
			System.out.println("OnQuoteRequestWithdraw[] " + xml(oOrders));
		}

		public void OnDealCompletion(ICOrder oOrder, Boolean bCompletion) {
			System.out.println("OnDealCompletion " + oOrder.toXML() + " " + bCompletion);
		}

		public void OnDealCompletion(ICOrder[] oOrders, Boolean[] bCompletions) {
			System.out.println("OnDealCompletion[] " + xml(oOrders) + " " + Arrays.toString(bCompletions));
		}

		public void OnInfoRequest(String entityType, CInfoRequestType requestType, Object object) {
			System.out.println("OnInfoRequest " + entityType + " " + requestType + " " + object);
		}

		public void OnAcceptTermsAck(String termsId) {
			System.out.println("OnAcceptTermsAck " + termsId);
		}

		public void OnPostTradeRequest(ICOrder order) {
			System.out.println("OnPostTradeRequest " + order.toXML());
		}

		public void onLatencyReport(LatencyData data) {
			System.out.println("onLatencyReport " + data);
		}

		public void onCustomerLatencyReport(Map latencyReportData) {
			System.out.println("onCustomerLatencyReport " + latencyReportData);
		}

		public void onReconnect(IConnectionHandle connection, CConnectionError error) {
			// The parameter named connection hides the field of the same name, so this prints the
			// handle passed in, not the AdvancedInterfaceConnection.
			System.out.println("onReconnect " + connection + " " + error);
		}
	}
}
