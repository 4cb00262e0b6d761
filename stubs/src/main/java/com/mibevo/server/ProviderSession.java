/*
 * Plain stand-in for the trading platform's server: one provider session of PlatformServer. It
 * serves the provider's calls and pushes callbacks to the provider's handler.
 */
package com.mibevo.server;

import com.mibevo.comm.CUserInfo;
import com.mibevo.comm.ClientHandler;
import com.mibevo.comm.IConnectionHandle;
import com.mibevo.constants.CConnectionError;
import com.mibevo.constants.CInfoRequestType;
import com.mibevo.coreOrder.ICOrder;
import com.mibevo.provider.PingableCPIConnection;
import com.mibevo.rpc.JMSTopicQueue;
import com.mibevo.rpc.Queue;
import com.mibevo.rpc.QueueMultiplexer;
import com.mibevo.rpc.RPCClient;
import com.mibevo.rpc.RPCServer;
import com.mibevo.session.ping.PingInfo;
import com.mibevo.tcpi.PingableAdvancedInterfaceHandler;
import com.mibevo.tcpi.jms.TopicNameUtil;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.StreamMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

/**
 * The server's side of one session: the mirror of CCPInterfaceConnection.initRPC on the session's
 * two topics. The provider's calls arrive on its CPI request topic (channel 0: replies of its
 * handler, channel 1: its calls) and are served on this object; the callbacks go out on its
 * handler request topic (channel 0: calls to its handler, channel 1: replies to its calls).
 * 
 * Connect, Disconnect and ping are answered; every other call is printed with its arguments and
 * returns true.
 */
public class ProviderSession implements PingableCPIConnection {
	private static Logger LOGGER = Logger.getLogger(ProviderSession.class.getName());

	private final String sessionID;
	private final TopicConnection connection;
	private final PrintStream out;

	private JMSTopicQueue fromProviderQueue;
	private JMSTopicQueue toProviderQueue;
	private RPCServer cpiRPCServer;
	private RPCClient handlerRPC;
	private TopicSession streamSession;

	/**
	 * Two-way calls to the provider's handler.
	 */
	PingableAdvancedInterfaceHandler handler;

	private volatile IConnectionHandle connectionHandle;
	private PingInfo pingData = new PingInfo();

	/**
	 * Sends OnConnect apart from the call to Connect, so Connect returns without waiting for it.
	 */
	private final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "ProviderSession-callbacks");
		thread.setDaemon(true);
		return thread;
	});

	ProviderSession(String sessionID, TopicConnection connection, PrintStream out) throws JMSException {
		this.sessionID = sessionID;
		this.connection = connection;
		this.out = out;

		fromProviderQueue = new JMSTopicQueue(connection, TopicNameUtil.getCPIRequestTopic(sessionID),
				JMSTopicQueue.TYPE_SUBSCRIBER);
		QueueMultiplexer fromProviderMultiplexer = new QueueMultiplexer(fromProviderQueue);
		Queue handlerReturnQueue = fromProviderMultiplexer.createQueue(0);
		Queue cpiRequestQueue = fromProviderMultiplexer.createQueue(1);

		toProviderQueue = new JMSTopicQueue(connection, TopicNameUtil.getHandlerRequestTopic(sessionID),
				JMSTopicQueue.TYPE_PUBLISHER);
		QueueMultiplexer toProviderMultiplexer = new QueueMultiplexer(toProviderQueue);
		Queue handlerRequestQueue = toProviderMultiplexer.createQueue(0);
		Queue cpiReturnQueue = toProviderMultiplexer.createQueue(1);

		cpiRPCServer = new RPCServer(this, cpiRequestQueue, cpiReturnQueue);
		cpiRPCServer.start();

		handlerRPC = new RPCClient(handlerRequestQueue, handlerReturnQueue);
		handler = (PingableAdvancedInterfaceHandler) handlerRPC.newProxy(
				new Class[]{PingableAdvancedInterfaceHandler.class});

		fromProviderMultiplexer.start();
	}

	public String getSessionID() {
		return sessionID;
	}

	public boolean isConnected() {
		return connectionHandle != null;
	}

	/**
	 * Subscribes to a new topic for this session's quick-fill quotes and prints each quote
	 * streamed there.
	 * 
	 * @return the topic the provider is to stream on
	 */
	synchronized Topic openQuoteStream() throws JMSException {
		if (streamSession == null) {
			streamSession = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
		}
		Topic streamTopic = streamSession.createTopic(sessionID + ".QFSTREAM");
		TopicSubscriber subscriber = streamSession.createSubscriber(streamTopic);
		subscriber.setMessageListener(message -> printQuote((StreamMessage) message));
		return streamTopic;
	}

	public IConnectionHandle Connect(CUserInfo oUserDetails) {
		print("Connect", oUserDetails.Username());
		final IConnectionHandle handle = new IConnectionHandle(sessionID);
		connectionHandle = handle;
		callbackExecutor.execute(() -> {
			try {
				handler.OnConnect(handle, CConnectionError.NO_ERROR);
			} catch (RuntimeException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}
		});
		return handle;
	}

	/**
	 * Calls OnDisconnect back and ends the session.
	 */
	public void Disconnect() {
		print("Disconnect");
		disconnect(CConnectionError.NO_ERROR);
	}

	/**
	 * Tells the provider's handler the session is over and closes it. OnDisconnect goes one-way:
	 * the provider closes its side on receiving it, so no reply would come.
	 */
	synchronized void disconnect(CConnectionError error) {
		IConnectionHandle handle = connectionHandle;
		connectionHandle = null;
		try {
			handlerRPC.invoke("OnDisconnect", new Class[]{IConnectionHandle.class, CConnectionError.class},
					new Object[]{handle, error}, true, RPCClient.DEFAULT_TIMEOUT);
		} catch (Throwable throwable) {
			LOGGER.log(Level.SEVERE, throwable.getMessage(), throwable);
		}
		close();
	}

	void close() {
		callbackExecutor.shutdown();
		cpiRPCServer.close();
		handlerRPC.close();
		fromProviderQueue.close();
		toProviderQueue.close();
		synchronized (this) {
			if (streamSession != null) try {
				streamSession.close();
			} catch (JMSException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Sends the same PingInfo back one-way, as the provider sent it; the provider's handler stops
	 * it, which gives the round trip.
	 */
	public void ping(PingInfo pingData) {
		this.pingData = pingData;
		try {
			handlerRPC.invoke("ping", new Class[]{PingInfo.class}, new Object[]{pingData}, true,
					RPCClient.DEFAULT_TIMEOUT);
		} catch (Throwable throwable) {
			LOGGER.log(Level.SEVERE, throwable.getMessage(), throwable);
		}
	}

	public PingInfo getPingData() {
		return pingData;
	}

	/**
	 * The provider's handler lives on the provider's side: nothing to set here.
	 */
	public void SetHandler(ClientHandler oHandler) {
	}

	public boolean SendPickup(String sFXOrderID, String sBankDesignators, String sPickupReference,
			String sPickupNote) {
		return print("SendPickup", sFXOrderID, sBankDesignators, sPickupReference, sPickupNote);
	}

	public boolean SendQuote(ICOrder oOrder) {
		return print("SendQuote", oOrder);
	}

	public boolean SendQuote(ICOrder[] oOrders) {
		return print("SendQuote", (Object) oOrders);
	}

	public boolean SendAcceptDeal(ICOrder oOrder) {
		return print("SendAcceptDeal", oOrder);
	}

	public boolean SendAcceptDeal(ICOrder[] oOrders) {
		return print("SendAcceptDeal", (Object) oOrders);
	}

	public boolean SendInfoResponse(String sEntityType, CInfoRequestType oRequestType, Object oResponse,
			Object oResponseDetails) {
		return print("SendInfoResponse", sEntityType, oRequestType, oResponse, oResponseDetails);
	}

	public boolean SendWithdrawQuote(String sClientOrderID, int iReason) {
		return print("SendWithdrawQuote", sClientOrderID, iReason);
	}

	public boolean SendAbortQuote(String orderID, int abortCode) {
		return print("SendAbortQuote", orderID, abortCode);
	}

	public boolean SendRejectDeal(ICOrder oOrder, int iRejectReason) {
		return print("SendRejectDeal", oOrder, iRejectReason);
	}

	public boolean SendRejectDeal(ICOrder[] oOrders, int[] iRejectReasons) {
		return print("SendRejectDeal", oOrders, iRejectReasons);
	}

	public boolean SendChatMessage(String aText, String aCounterpartyID) {
		return print("SendChatMessage", aText, aCounterpartyID);
	}

	public boolean CreateShareableStream(String streamName, String destinations) {
		return print("CreateShareableStream", streamName, destinations);
	}

	public boolean ControlCustomerQuote(String customerName, String orderId, String parameter, String action,
			String message) {
		return print("ControlCustomerQuote", customerName, orderId, parameter, action, message);
	}

	public boolean SendWithdrawQuote(String customerName, String orderId, int reason) {
		return print("SendWithdrawQuote", customerName, orderId, reason);
	}

	/**
	 * Prints one line: the session, the call and its arguments, orders as XML.
	 */
	private boolean print(String method, Object... args) {
		StringBuilder line = new StringBuilder(sessionID).append(' ').append(method);
		for (Object arg : args) {
			line.append(' ').append(format(arg));
		}
		out.println(line);
		return true;
	}

	private static String format(Object arg) {
		if (arg instanceof ICOrder) {
			return ((ICOrder) arg).toXML();
		}
		if (arg instanceof int[]) {
			return Arrays.toString((int[]) arg);
		}
		if (arg instanceof Object[]) {
			StringBuilder list = new StringBuilder("[");
			for (Object element : (Object[]) arg) {
				list.append(list.length() > 1 ? " " : "").append(format(element));
			}
			return list.append(']').toString();
		}
		return String.valueOf(arg);
	}

	/**
	 * Reads the fields in the order ProviderQFQuoteHelper.writeStreamMessage writes them.
	 */
	private void printQuote(StreamMessage message) {
		try {
			String[] names = {"MibeVoId", "CurrencyPair", "Side", "SpotRate", "ForwardPoints", "AllInRate", "Size"};
			StringBuilder line = new StringBuilder(sessionID).append(" QuickFillQuote");
			for (String name : names) {
				line.append(' ').append(name).append('=').append(message.readString());
			}
			out.println(line);
		} catch (JMSException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
	}
}
