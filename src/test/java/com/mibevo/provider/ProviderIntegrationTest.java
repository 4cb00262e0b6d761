/*
 * Runs a provider AdvancedInterfaceConnection against an in-process PlatformServer over TCP on
 * localhost. Each test drives one side and polls the other side's text log. Commands typed at the
 * server reach a recording handler. Sends from the connection show up in the server's printed
 * output, each line prefixed with the session id. One server serves the whole class. Every test
 * gets a fresh connection, connected in connect and disconnected in disconnect. Every check waits
 * through await, because callbacks and server output arrive on other threads.
 */
package com.mibevo.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mibevo.comm.CUserInfo;
import com.mibevo.comm.IConnectionHandle;
import com.mibevo.constants.CInfoRequestType;
import com.mibevo.coreOrder.CFXLeg;
import com.mibevo.coreOrder.CFXOrder;
import com.mibevo.coreOrder.CFXQuote;
import com.mibevo.coreOrder.CFXRateComponent;
import com.mibevo.coreOrder.COrder;
import com.mibevo.coreOrder.ICOrder;
import com.mibevo.server.PlatformServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A provider connection against the platform server stand-in, in process, on a free port of
 * localhost.
 */
public class ProviderIntegrationTest {

	/**
	 * Order fields as the server's commands take them, after an order id. The tests use it both as
	 * a classic RFQ and, with QUICK_FILL in place of the first field, as a quick-fill request.
	 */
	private static final String ORDER = "CLASSIC_RFQ EUR/USD EUR 1000000 BUY";

	/** What the server prints: every provider call and streamed quote, prefixed with its session */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private static PlatformServer server;

	/** Each callback the handler gets, one per line: its name and arguments (orders by MibeVoId) */
	private final StringBuffer calls = new StringBuffer();
	/**
	 * Written by the handler's callback thread and read by request on the test thread, so it is
	 * volatile.
	 */
	private volatile ICOrder lastOrder;
	private AdvancedInterfaceConnection connection;
	private IConnectionHandle handle;
	private String session;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server take a free port, which getPort reports. The PrintStream flushes
		// on each line, so await sees output as soon as it is printed.
		server = new PlatformServer(0, new PrintStream(printed, true));
		server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void connect() throws Exception {
		// The instance initializer sets pingInterval before Connect starts pinging, so latency
		// reports come within await's 10 s limit.
		connection = new AdvancedInterfaceConnection("localhost:" + server.getPort()) {
			{
				pingInterval = 1000;
			}
		};
		connection.SetHandler(recorder(calls));
		handle = connection.Connect(new CUserInfo("provider", "secret"));
		assertNotNull(handle);
		session = handle.HandleId();
		// OnConnect arrives on another thread, so the handle is only checked once it shows in the
		// log.
		await(calls, "OnConnect " + handle);
	}

	@After
	public void disconnect() throws Exception {
		// Some tests end already disconnected. Awaiting OnDisconnect then would time out.
		if (connection.isConnected()) {
			connection.Disconnect();
			await(calls, "OnDisconnect");
		}
	}

	@Test
	public void connectReachesOnConnect() throws Exception {
		// startsWith makes OnConnect the very first callback, with no error.
		assertTrue(calls.toString().startsWith("OnConnect " + handle + " No Error\n"));
		assertTrue(connection.isConnected());
		await(printed, session + " Session provider tcp://");
		await(printed, session + " Connect provider");
	}

	@Test
	public void callbacksTypedAtTheServerReachTheHandler() throws Exception {
		// Each pair is a command typed at the server and the log text its callback must produce.
		// An info request type shows by its display name, and arrays of orders show as their ids.
		// Booleans follow, as [true, false].
		String[][] commandsAndCalls = {
			{"OnQuoteRequest Q1 " + ORDER, "OnQuoteRequest Q1 LatencyData["},
			{"OnQuoteAck Q1", "OnQuoteAck Q1"},
			{"OnChatMessage Q1 hello there", "OnChatMessage Q1 hello there"},
			{"OnQuoteRequestWithdraw Q1 " + ORDER, "OnQuoteRequestWithdraw Q1"},
			{"OnDealRequest Q1 " + ORDER, "OnDealRequest Q1"},
			{"OnDealCompletion Q1 " + ORDER + " true", "OnDealCompletion Q1 true"},
			{"OnInfoRequest R1 ACCOUNT_LIST accounts please", "OnInfoRequest R1 Account List accounts please"},
			{"OnQuoteRequest[] Q2 " + ORDER + " Q3 " + ORDER, "OnQuoteRequest [Q2, Q3]"},
			{"OnDealRequest[] Q2 " + ORDER + " Q3 " + ORDER, "OnDealRequest [Q2, Q3]"},
			{"OnQuoteRequestWithdraw[] Q2 " + ORDER, "OnQuoteRequestWithdraw [Q2]"},
			{"OnDealCompletion[] Q2 " + ORDER + " true Q3 " + ORDER + " false",
				"OnDealCompletion [Q2, Q3] [true, false]"},
		};
		for (String[] commandAndCall : commandsAndCalls) {
			// The command is also the assertion message, so a refused command names itself.
			assertTrue(commandAndCall[0], server.command(commandAndCall[0]));
			await(calls, commandAndCall[1]);
		}
	}

	@Test
	public void sendsReachTheServerWithTheirArguments() throws Exception {
		ICOrder order = request("Q1 " + ORDER);
		ICOrder[] orders = {order};
		// The start of the XML the server prints for order Q1. Each send of it is matched on this
		// prefix alone.
		String xml = "<COrder><VERSION>1.0</VERSION><MibeVoId>Q1</MibeVoId>";

		assertTrue(connection.SendPickup("Q1", "M1", "Maker", "Group"));
		await(printed, session + " SendPickup Q1 M1 Maker Group");
		assertTrue(connection.SendQuote(order));
		await(printed, session + " SendQuote " + xml);
		assertTrue(connection.SendQuote(orders));
		await(printed, session + " SendQuote [" + xml);
		assertTrue(connection.SendAcceptDeal(order));
		await(printed, session + " SendAcceptDeal " + xml);
		assertTrue(connection.SendAcceptDeal(orders));
		await(printed, session + " SendAcceptDeal [" + xml);
		assertTrue(connection.SendRejectDeal(order, 6));
		// A rejected deal is matched on the tail of its line: the end of the XML and then the
		// reason code. A single order gives 6, and an array gives [7].
		await(printed, "</COrder> 6\n");
		assertTrue(connection.SendRejectDeal(orders, new int[]{7}));
		await(printed, "</COrder>] [7]\n");
		assertTrue(connection.SendInfoResponse("R1", CInfoRequestType.ACCOUNT_LIST, "acc", "details"));
		await(printed, session + " SendInfoResponse R1 Account List acc details");
		assertTrue(connection.SendWithdrawQuote("Q1", 3));
		await(printed, session + " SendWithdrawQuote Q1 3");
		assertTrue(connection.SendWithdrawQuote("C1", "Q1", 4));
		await(printed, session + " SendWithdrawQuote C1 Q1 4");
		assertTrue(connection.SendAbortQuote("Q1", 5));
		await(printed, session + " SendAbortQuote Q1 5");
		assertTrue(connection.SendChatMessage("Q1", "hi"));
		await(printed, session + " SendChatMessage Q1 hi");
		assertTrue(connection.ControlCustomerQuote("C1", "Q1", "size", "stop", "why"));
		await(printed, session + " ControlCustomerQuote C1 Q1 size stop why");
		assertTrue(connection.CreateShareableStream("S1", "M1,M2"));
		await(printed, session + " CreateShareableStream S1 M1,M2");
	}

	@Test
	public void aPlainHandlerReplacingTheAdvancedOneTakesItsCallbacks() throws Exception {
		StringBuffer plainCalls = new StringBuffer();
		// The proxy implements only the plain interface but reuses a recorder's invocation
		// handler, so its calls land in plainCalls.
		connection.SetHandler((ICPInterfaceHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{ICPInterfaceHandler.class}, Proxy.getInvocationHandler(recorder(plainCalls))));
		assertTrue(server.command("OnQuoteRequest[] Q2 " + ORDER));
		assertTrue(server.command("OnQuoteRequest Q1 " + ORDER));
		// The newline pins a single-order call with no further argument after Q1.
		await(plainCalls, "OnQuoteRequest Q1\n");
		// The replaced recording handler must have received neither request.
		assertFalse(calls.toString(), calls.toString().contains("OnQuoteRequest"));
		// Restores the class handler, so disconnect can still find OnDisconnect in calls.
		connection.SetHandler(recorder(calls));
	}

	@Test
	public void pingsGiveLatencyReports() throws Exception {
		// With pingInterval at 1000 ms, a ping's latency report reaches the handler inside the 10
		// s wait.
		await(calls, "onLatencyReport LatencyData[");
	}

	@Test
	public void quickFillQuotesStreamToTheServer() throws Exception {
		ICOrder order = request("Q5 QUICK_FILL EUR/USD EUR 2000000 SELL");
		// Walks order, first instrument order, first leg, first rate component, to attach a firm
		// quote there.
		CFXLeg leg = (CFXLeg) ((CFXOrder) order.InstrumentOrders().nextElement()).Legs().nextElement();
		CFXQuote quote = new CFXQuote();
		quote.SpotRate("1.1025");
		quote.AllInRate("1.1025");
		((CFXRateComponent) leg.Components().nextElement()).Quote(quote);

		// A quick-fill order streams as a QuickFillQuote line. ForwardPoints prints null because
		// the quote never set it.
		assertTrue(connection.SendQuote(order));
		await(printed, session + " QuickFillQuote MibeVoId=Q5 CurrencyPair=EUR/USD Side=SELL SpotRate=1.1025"
				+ " ForwardPoints=null AllInRate=1.1025 Size=2000000");
	}

	@Test
	public void bothSidesSeeTheDisconnect() throws Exception {
		connection.Disconnect();
		await(printed, session + " Disconnect");
		await(calls, "OnDisconnect " + handle + " No Error");
		assertFalse(connection.isConnected());

		// and the other way round: typed at the server
		calls.setLength(0);
		handle = connection.Connect(new CUserInfo("provider", "secret"));
		await(calls, "OnConnect " + handle);
		// A bare disconnect typed at the server drops the session from the server side.
		assertTrue(server.command("disconnect"));
		await(calls, "OnDisconnect " + handle);
		assertFalse(connection.isConnected());
	}

	@Test
	public void badQuotesAreRefusedAndTheConnectionStays() throws Exception {
		// A null order, an order without a protocol and a quick-fill order without a quote each
		// return false. The connection stays up afterwards.
		assertFalse(connection.SendQuote((ICOrder) null));
		ICOrder order = request("Q6 " + ORDER);
		((COrder) order).Protocol(null);
		assertFalse(connection.SendQuote(order));
		// its rate component holds no quote, so there is nothing to stream
		assertFalse(connection.SendQuote(request("Q7 QUICK_FILL EUR/USD EUR 1000000 BUY")));
		assertTrue(connection.isConnected());
	}

	@Test
	public void withoutABrokerConnectReportsAnErrorAndSendsFail() throws Exception {
		int port;
		// The socket is closed as soon as its port is read, so nothing is listening there when
		// Connect runs.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		AdvancedInterfaceConnection offline = new AdvancedInterfaceConnection("localhost:" + port);
		StringBuffer offlineCalls = new StringBuffer();
		offline.SetHandler(recorder(offlineCalls));
		// With no server, Connect returns null and still reports Connection Error through
		// OnConnect.
		assertNull(offline.Connect(new CUserInfo("provider", "secret")));
		await(offlineCalls, "OnConnect null Connection Error");
		assertFalse(offline.isConnected());
		assertFalse(offline.SendPickup("Q1", "M1", "Maker", "Group"));
		assertFalse(offline.SendQuote(request("Q8 " + ORDER)));
		// Every send fails while disconnected, even with an empty array.
		assertFalse(offline.SendAcceptDeal(new ICOrder[0]));
	}

	/**
	 * @return a handler that writes each callback to the log, one per line
	 */
	private AdvancedInterfaceHandler recorder(StringBuffer log) {
		// Every handler method goes to one invocation handler. It logs the method name and each
		// described argument on a line, keeps the last order seen for request, and returns null.
		return (AdvancedInterfaceHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{AdvancedInterfaceHandler.class}, (proxy, method, args) -> {
					StringBuilder call = new StringBuilder(method.getName());
					for (Object arg : args) {
						call.append(' ').append(describe(arg));
						if (arg instanceof ICOrder) {
							lastOrder = (ICOrder) arg;
						}
					}
					log.append(call).append('\n');
					return null;
				});
	}

	/**
	 * @return the order of a quote request typed at the server, as the handler got it
	 */
	private ICOrder request(String order) throws InterruptedException {
		assertTrue(server.command("OnQuoteRequest " + order));
		// Awaits only the order id, the first word, because the logged line carries a latency
		// argument after it.
		await(calls, "OnQuoteRequest " + order.split(" ")[0]);
		return lastOrder;
	}

	private static String describe(Object arg) {
		if (arg instanceof ICOrder) {
			return ((ICOrder) arg).MibeVoId();
		}
		// Arrays are described element by element, so orders Q2 and Q3 read as [Q2, Q3].
		if (arg instanceof Object[]) {
			Object[] elements = (Object[]) arg;
			String[] described = new String[elements.length];
			for (int i = 0; i < elements.length; i++) {
				described[i] = describe(elements[i]);
			}
			return Arrays.toString(described);
		}
		return String.valueOf(arg);
	}

	/**
	 * Waits up to 10 s for the text to show in the log.
	 */
	private static void await(Object log, String text) throws InterruptedException {
		// Polls every 20 ms. fail throws, so the loop ends at the deadline with the log in the
		// message.
		long end = System.currentTimeMillis() + 10000;
		while (!log.toString().contains(text)) {
			if (System.currentTimeMillis() > end) {
				fail("No \"" + text + "\" in:\n" + log);
			}
			Thread.sleep(20);
		}
	}
}
