/*
 * Plain stand-in for the trading platform's server, for trying a provider on this machine: an
 * embedded ActiveMQ broker, the session manager, the provider sessions and the quick-fill streams,
 * with callbacks typed on standard input.
 */
package com.mibevo.server;

import com.mibevo.constants.CConnectionError;
import com.mibevo.constants.CFXOrderType;
import com.mibevo.constants.CInfoRequestType;
import com.mibevo.constants.COrderState;
import com.mibevo.constants.TradingProtocol;
import com.mibevo.coreOrder.CFXLeg;
import com.mibevo.coreOrder.CFXOrder;
import com.mibevo.coreOrder.CFXRateComponent;
import com.mibevo.coreOrder.COrder;
import com.mibevo.coreOrder.ICOrder;
import com.mibevo.provider.CCPInterfaceConnection;
import com.mibevo.session.client.SessionRequest;
import com.mibevo.session.client.SessionResponse;
import com.mibevo.tcpi.jms.TopicNameUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;

import progress.message.jclient.TopicConnectionFactory;

/**
 * Stand-in for the trading platform's server. Run as
 * <pre>
 * java -cp "target/*:target/lib/*" com.mibevo.server.PlatformServer [port]
 * </pre>
 * It starts a message broker on localhost:port (default 2506), answers session requests and serves
 * each provider session (see {@link ProviderSession}): every provider call is printed with its
 * arguments, and so is each quick-fill quote the provider streams.
 * <p>
 * Each line typed on standard input pushes one callback to every connected provider. An order is
 * written as six words, {@code id protocol pair dealtCurrency amount side}: protocol names a
 * TradingProtocol constant (CLASSIC_RFQ, QUICK_TRADE, QUICK_FILL, ...), pair is written like
 * EUR/USD and side is a word such as BUY or SELL. The commands:
 * <pre>
 * OnQuoteRequest order                        e.g. OnQuoteRequest Q1 CLASSIC_RFQ EUR/USD EUR 1000000 BUY
 * OnQuoteAck id
 * OnChatMessage id text...
 * OnQuoteRequestWithdraw order
 * OnDealRequest order
 * OnDealCompletion order true|false
 * OnInfoRequest requestId ACCOUNT_LIST|SETTLEMENT_INSTRUCTIONS argument...
 * OnQuoteRequest[] order order...
 * OnDealRequest[] order order...
 * OnQuoteRequestWithdraw[] order order...
 * OnDealCompletion[] order true|false order true|false...
 * disconnect
 * </pre>
 * A bad line is reported and skipped. The end of input stops the server.
 */
public class PlatformServer {
	private static Logger LOGGER = Logger.getLogger(PlatformServer.class.getName());

	public static final int DEFAULT_PORT = 2506;

	private static final int ORDER_WORDS = 6;

	private final PrintStream out;
	private int port;
	private BrokerService broker;
	private TopicConnection connection;
	private TopicSession session;
	private TopicPublisher replier;
	private final Map<String, ProviderSession> sessions = new ConcurrentHashMap<String, ProviderSession>();

	/**
	 * @param port TCP port of the broker on localhost, 0 for a free one
	 * @param out where provider calls, quotes and bad commands are printed
	 */
	public PlatformServer(int port, PrintStream out) {
		this.port = port;
		this.out = out;
	}

	/**
	 * Starts the broker and listens for session and quick-fill stream requests.
	 */
	public void start() throws Exception {
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		TransportConnector connector = broker.addConnector("tcp://localhost:" + port);
		broker.start();
		broker.waitUntilStarted();
		port = connector.getConnectUri().getPort();

		connection = new TopicConnectionFactory("localhost:" + port).createTopicConnection();
		connection.start();
		session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		replier = session.createPublisher(null);
		session.createSubscriber(session.createTopic(TopicNameUtil.getSessionManagerRequestTopic()))
				.setMessageListener(this::onSessionRequest);
		session.createSubscriber(session.createTopic(CCPInterfaceConnection.QFSTREAM_REQUEST_TOPIC))
				.setMessageListener(this::onQuoteStreamRequest);
	}

	/**
	 * @return the broker's port
	 */
	public int getPort() {
		return port;
	}

	public void stop() throws Exception {
		for (ProviderSession providerSession : sessions.values()) {
			providerSession.close();
		}
		sessions.clear();
		connection.close();
		broker.stop();
		broker.waitUntilStopped();
	}

	/**
	 * Opens a session and answers with its ID.
	 */
	private void onSessionRequest(Message message) {
		try {
			SessionRequest request = (SessionRequest) ((ObjectMessage) message).getObject();
			String sessionID = UUID.randomUUID().toString();
			sessions.put(sessionID, new ProviderSession(sessionID, connection, out));
			out.println(sessionID + " Session " + request.getUserName() + " " + request.getUrl() + " "
					+ request.getApiVersion());

			SessionResponse response = new SessionResponse();
			response.setSessionID(sessionID);
			replier.publish((Topic) message.getJMSReplyTo(), session.createObjectMessage(response));
		} catch (JMSException | RuntimeException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * The request's text is the session ID; the reply's JMSReplyTo is the topic to stream on.
	 */
	private void onQuoteStreamRequest(Message message) {
		try {
			String sessionID = ((TextMessage) message).getText();
			ProviderSession providerSession = sessions.get(sessionID);
			if (providerSession == null) {
				LOGGER.warning("Unknown session: " + sessionID);
				return;
			}
			Message reply = session.createMessage();
			reply.setJMSReplyTo(providerSession.openQuoteStream());
			replier.publish((Topic) message.getJMSReplyTo(), reply);
		} catch (JMSException | RuntimeException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Runs one command line (see the class comment) on every connected provider.
	 * 
	 * @return false if the line was bad; it is then reported
	 */
	public boolean command(String line) {
		Consumer<ProviderSession> callback;
		try {
			callback = parse(line.trim());
		} catch (RuntimeException e) {
			out.println("Bad command: " + line + " (" + e.getMessage() + ")");
			return false;
		}
		if (callback == null) {
			return true;
		}
		List<ProviderSession> connected = new ArrayList<ProviderSession>();
		for (ProviderSession providerSession : sessions.values()) {
			if (providerSession.isConnected()) {
				connected.add(providerSession);
			}
		}
		if (connected.isEmpty()) {
			out.println("No provider connected: " + line);
			return false;
		}
		for (ProviderSession providerSession : connected) {
			try {
				callback.accept(providerSession);
			} catch (RuntimeException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				out.println(providerSession.getSessionID() + " failed: " + line + " (" + e + ")");
			}
		}
		return true;
	}

	/**
	 * @return the callback the line asks for, null for a blank line
	 * @throws IllegalArgumentException if the line is bad
	 */
	private Consumer<ProviderSession> parse(String line) {
		String[] words = line.split("\\s+");
		String command = words[0];
		switch (command) {
		case "":
			return null;
		case "OnQuoteRequest": {
			ICOrder order = order(words, 1, 1 + ORDER_WORDS);
			return s -> s.handler.OnQuoteRequest(order);
		}
		case "OnQuoteAck": {
			count(words, 2);
			return s -> s.handler.OnQuoteAck(words[1]);
		}
		case "OnChatMessage": {
			String[] parts = line.split("\\s+", 3);
			if (parts.length < 3) {
				throw new IllegalArgumentException("id and text expected");
			}
			return s -> s.handler.OnChatMessage(parts[1], parts[2]);
		}
		case "OnQuoteRequestWithdraw": {
			ICOrder order = order(words, 1, 1 + ORDER_WORDS);
			return s -> s.handler.OnQuoteRequestWithdraw(order);
		}
		case "OnDealRequest": {
			ICOrder order = order(words, 1, 1 + ORDER_WORDS);
			return s -> s.handler.OnDealRequest(order);
		}
		case "OnDealCompletion": {
			ICOrder order = order(words, 1, 2 + ORDER_WORDS);
			Boolean completed = bool(words[1 + ORDER_WORDS]);
			return s -> s.handler.OnDealCompletion(order, completed);
		}
		case "OnInfoRequest": {
			String[] parts = line.split("\\s+", 4);
			if (parts.length < 4) {
				throw new IllegalArgumentException("requestId, type and argument expected");
			}
			CInfoRequestType type = constant(CInfoRequestType.class, parts[2]);
			return s -> s.handler.OnInfoRequest(parts[1], type, parts[3]);
		}
		case "OnQuoteRequest[]": {
			ICOrder[] orders = orders(words, 0);
			return s -> s.handler.OnQuoteRequest(orders);
		}
		case "OnDealRequest[]": {
			ICOrder[] orders = orders(words, 0);
			return s -> s.handler.OnDealRequest(orders);
		}
		case "OnQuoteRequestWithdraw[]": {
			ICOrder[] orders = orders(words, 0);
			return s -> s.handler.OnQuoteRequestWithdraw(orders);
		}
		case "OnDealCompletion[]": {
			ICOrder[] orders = orders(words, 1);
			Boolean[] completed = new Boolean[orders.length];
			for (int i = 0; i < orders.length; i++) {
				completed[i] = bool(words[(i + 1) * (ORDER_WORDS + 1)]);
			}
			return s -> s.handler.OnDealCompletion(orders, completed);
		}
		case "disconnect": {
			count(words, 1);
			return s -> s.disconnect(CConnectionError.NO_ERROR);
		}
		default:
			throw new IllegalArgumentException("unknown command " + command);
		}
	}

	/**
	 * @param extra words following each order
	 */
	private static ICOrder[] orders(String[] words, int extra) {
		int each = ORDER_WORDS + extra;
		if (words.length == 1 || (words.length - 1) % each != 0) {
			throw new IllegalArgumentException("orders of " + each + " words each expected");
		}
		ICOrder[] orders = new ICOrder[(words.length - 1) / each];
		for (int i = 0; i < orders.length; i++) {
			orders[i] = order(words, 1 + i * each, words.length);
		}
		return orders;
	}

	/**
	 * Builds a live spot order from words id, protocol, pair, dealt currency, amount, side: a
	 * CFXOrder with one leg holding one rate component.
	 */
	private static ICOrder order(String[] words, int at, int expectedWords) {
		count(words, expectedWords);
		String pair = words[at + 2];
		String[] currencies = pair.split("/");
		if (currencies.length != 2) {
			throw new IllegalArgumentException("currency pair like EUR/USD expected: " + pair);
		}
		String amount = new BigDecimal(words[at + 4]).toPlainString();

		CFXRateComponent component = new CFXRateComponent();
		component.Num(1);
		component.CurrencyPair(pair);
		component.Side(words[at + 5]);
		component.Size(amount);

		CFXLeg leg = new CFXLeg();
		leg.Num(1);
		leg.DealtCurrency(words[at + 3]);
		leg.DealtAmount(amount);
		leg.AddComponent(component);

		CFXOrder fxOrder = new CFXOrder();
		fxOrder.Type(CFXOrderType.SPOT);
		fxOrder.BaseCurrency(currencies[0]);
		fxOrder.TermsCurrency(currencies[1]);
		fxOrder.DealtCurrency(words[at + 3]);
		fxOrder.DealtAmount(amount);
		fxOrder.AddLeg(leg);

		COrder order = new COrder();
		order.MibeVoId(words[at]);
		order.Protocol(constant(TradingProtocol.class, words[at + 1]));
		order.State(COrderState.LIVE);
		order.AddInstrumentOrder(fxOrder);
		return order;
	}

	private static void count(String[] words, int expected) {
		if (words.length != expected) {
			throw new IllegalArgumentException(expected + " words expected, not " + words.length);
		}
	}

	private static Boolean bool(String word) {
		if (!word.equals("true") && !word.equals("false")) {
			throw new IllegalArgumentException("true or false expected: " + word);
		}
		return Boolean.valueOf(word);
	}

	/**
	 * @return the public constant of that name in the class, e.g. TradingProtocol.QUICK_FILL
	 */
	private static <T> T constant(Class<T> type, String name) {
		try {
			return type.cast(type.getField(name).get(null));
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new IllegalArgumentException("no " + type.getSimpleName() + " " + name);
		}
	}

	public static void main(String[] args) throws Exception {
		PlatformServer server = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
				System.out);
		server.start();
		System.out.println("Platform server stand-in on localhost:" + server.getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			server.command(line);
		}
		server.stop();
		System.exit(0);
	}
}
