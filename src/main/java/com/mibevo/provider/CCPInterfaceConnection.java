/*
 * Provider client connection that forwards trading calls to a remote server and delivers the
 * server's callbacks to a caller-supplied handler. Once JMS is set up, initRPC splits one inbound
 * and one outbound topic into two channels each. One channel pair carries calls on the server
 * proxy and their returns, the other carries server calls to the local handler proxy and their
 * returns. Most Send methods check the connection, call the proxy, and on a failed remote call log
 * it and report a disconnect through the handler proxy, whose OnDisconnect tears everything down
 * via cleanup. Quick-fill quotes bypass RPC and go out on a stream topic obtained from the server
 * on first use, while server pings update latency figures that, like quote requests, go to an
 * advanced handler on the executor when one is set.
 */
package com.mibevo.provider;

import com.mibevo.comm.CUserInfo;
import com.mibevo.comm.ClientHandler;
import com.mibevo.comm.IConnectionHandle;
import com.mibevo.constants.CConnectionError;
import com.mibevo.constants.CInfoRequestType;
import com.mibevo.constants.TradingProtocol;
import com.mibevo.coreOrder.ICOrder;
import com.mibevo.coreOrder.ProviderQFQuote;
import com.mibevo.coreOrder.ProviderQFQuoteHelper;
import com.mibevo.rpc.JMSTopicQueue;
import com.mibevo.rpc.Queue;
import com.mibevo.rpc.QueueMultiplexer;
import com.mibevo.rpc.RPCClient;
import com.mibevo.rpc.RPCServer;
import com.mibevo.session.client.AbstractMibeVoConnection;
import com.mibevo.session.client.SessionRequest;
import com.mibevo.session.client.SessionResponse;
import com.mibevo.session.ping.PingInfo;
import com.mibevo.tcpi.CPInterfaceHandlerProxy;
import com.mibevo.tcpi.TCPIVersion;
import com.mibevo.tcpi.jms.TopicNameUtil;
import com.mibevo.util.HitStats;
import com.mibevo.util.LatencyCalculator;
import com.mibevo.util.jms.EnhancedTopicRequestor;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import progress.message.jclient.DeliveryMode;

/**
 * Provider-side implementation of {@link ICPInterfaceConnection}
 * 
 * Maintains a {@link com.mibevo.rpc.RPCClient} to remotely
 * invoke methods on {@link PingableCPIConnection} in the server.
 * 
 * RPC Requests are multiplexed  with RPC replies on the same JMS topic 
 * from server.
 * 
 * Maintains a {@link com.mibevo.rpc.RPCServer} to receive RPC 
 * requests from server to invoke methods on 
 * the handler proxy.
 * 
 */
public class CCPInterfaceConnection extends AbstractMibeVoConnection
		implements ICPInterfaceConnection {
	public static final String API_VERSION = TCPIVersion.getVersion();

	private static Logger LOGGER = Logger.getLogger(CCPInterfaceConnection.class.getName());

    private static final String VERSION = "$Id: CCPInterfaceConnection.java 235 2008-09-14 10:36:25Z devuser $";

	/**
	 * Argument types for the reflective "ping" invocation in sendPing.
	 */
	static final Class[] pingArgType = new Class[]{PingInfo.class};
	static final Class[] sendQuoteArgType = new Class[]{ICOrder.class};
	static final Class[] sendQFQuoteArgType = new Class[]{ProviderQFQuote.class};
    /**
     * Topic the server is asked on for the quick-fill streaming topic; the request body is this
     * session's ID.
     */
    public static final String QFSTREAM_REQUEST_TOPIC = "QFSTREAM_REQUEST_TOPIC";


    /**
     * Gets one sample per server ping in the handler proxy; its short, medium and long term
     * figures are copied into latencyData each time.
     */
    private LatencyCalculator latencyCalculator = new LatencyCalculator();

	/// Our handler is really a proxy to the handler set by caller,
	/// acting as part of RPC
	private CPIClientHandlerProxy handlerProxy;

    /**
     * One shared instance, rewritten on every ping and handed to the advanced handler's
     * OnQuoteRequest and onLatencyReport, so a task that runs later may see values from a later
     * ping.
     */
    protected LatencyData latencyData = new LatencyData();

    /**
     * Carries outbound calls on channel 1 of the multiplexed topics; null before initRPC and after
     * cleanupRPC.
     */
    private RPCClient cpiRPC;

	private AdvancedInterfaceHandler advancedHandler;
	static {
		LOGGER.info("MibeVo TCPI Version: " + TCPIVersion.getVersion());
	}

	/**
	 * Dispatches server requests arriving on inbound channel 0 to handlerProxy and sends their
	 * results back on outbound channel 0.
	 */
	private RPCServer handlerRPCServer;
	/**
	 * Typed proxy built from cpiRPC; the Send methods go through it, and doDisconnect takes a
	 * non-null value as the sign that RPC is set up.
	 */
	protected PingableCPIConnection cpiServer;
	private JMSTopicQueue fromServerQueue;
	private JMSTopicQueue toServerQueue;

	/**
	 * Built lazily by getQFStreamPublisher on the first quick-fill quote and kept until cleanup
	 * closes the publisher and its session.
	 */
	private Topic qfStreamingTopic;
	private TopicPublisher qfStreamPublisher;
	private StreamMessage qfStreamMessage;
	private TopicSession streamingSession;

	/**
	 * qfQuoteCount holds quotes published since the last stats update; updateQFStats folds it into
	 * qfStreamStats and brings it back down.
	 */
	HitStats qfStreamStats = new HitStats();
	int qfQuoteCount = 0;

	/**
	 * One proxy is created here and kept for the connection's life; SetHandler only changes where
	 * it forwards, so the base class always holds this same proxy.
	 */
	public CCPInterfaceConnection(String urls)  {
		super(urls);
        handlerProxy = new CPIClientHandlerProxy();
	}

	/**
	 * An AdvancedInterfaceHandler is also kept separately so that quote requests and latency
	 * reports can be sent to its extended methods; a plain handler that replaces it clears it.
	 */
	public synchronized void SetHandler(ClientHandler oHandler) {
		// A handler of neither kind leaves both the proxy's target and advancedHandler unchanged,
		// yet the proxy is still installed below.
		if (oHandler instanceof ICPInterfaceHandler) {
			handlerProxy.setHandler((ICPInterfaceHandler) oHandler);
		}
		if (oHandler instanceof AdvancedInterfaceHandler) {
			advancedHandler = (AdvancedInterfaceHandler) oHandler;
		} else if (oHandler instanceof ICPInterfaceHandler) {
			advancedHandler = null;
		}
		super.setHandler(handlerProxy);
	}

	public synchronized void SetHandler(ICPInterfaceHandler oHandler) {
		handlerProxy.setHandler(oHandler);
		// Unlike the ClientHandler overload, this one always clears advancedHandler when the new
		// handler is not an advanced one.
		if (oHandler instanceof AdvancedInterfaceHandler) {
			advancedHandler = (AdvancedInterfaceHandler) oHandler;
		} else {
			advancedHandler = null;
		}
		super.setHandler(handlerProxy);
	}


	/**
	 * Sends Pickup Request
	 * 
	 * @param strMibeVoId
	 *            MibeVo OrderID
	 * @param strMakerId
	 *            Target Maker
	 * @param strMakerName
	 *            Target Maker (Name Format)
	 * @param strMakerGroupName
	 *            Taregt Maker's Group (Name Format)
	 * @return True if Successful. False otherwise.
	 */
	public synchronized 
	boolean SendPickup(String strMibeVoId, String strMakerId,
			String strMakerName, String strMakerGroupName) {
		try {
			// Fails fast when not connected and returns false without reporting a disconnect,
			// since no remote call was made.
			ensureConnected();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		try {
			return cpiServer.SendPickup(strMibeVoId, strMakerId, strMakerName,
				strMakerGroupName);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			// A failed remote call is treated as a lost connection: handleSendError runs cleanup
			// and tells the caller's handler of CONNECTION_ERROR.
			handleSendError();
			return false;
		}
	}

	/**
	 * Sends a Single Quote
	 * 
	 * @param oQuote
	 *            Quote to Send.
	 * @return True if Successful. False otherwise.
	 */
	public synchronized 
	boolean SendQuote(ICOrder oQuote) {
		try {
			ensureConnected();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Not Connected.", e);
			return false;
		}

		if (oQuote == null) {
			LOGGER.log(Level.WARNING, "Quote is NULL!!");
			return false;
		}

		// The protocol decides which path the quote takes below, so a quote without one cannot be
		// routed.
		if (oQuote.Protocol() == null) {
			LOGGER.warning("TradingProtocol Not Set.");
			return false;
		}

		try {
			// Quick-fill quotes go out on the JMS stream, not through RPC; true means the publish
			// call returned, not that the server accepted the quote. Failures here return false
			// without reporting a disconnect; a failed remote call reports one.
			if (TradingProtocol.QUICK_FILL.equals(oQuote.Protocol())) {
				try {
					publishQFQuote(oQuote);
				} catch (IllegalArgumentException ex) {
					LOGGER.log(Level.WARNING, "Invalid Quote.", ex);
					return false;
				} catch (JMSException e) {
					LOGGER.log(Level.SEVERE, "Error Publishing Quote.", e);
					return false;
				}

				return true;
			} else {
				return cpiServer.SendQuote(oQuote);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "SendQuote Error.", e);
			// The protocol is checked again because the exception can come from either branch;
			// only the RPC branch reports a disconnect.
			if (!TradingProtocol.QUICK_FILL.equals(oQuote.Protocol())) handleSendError();
			return false;
		}
	}

	/**
	 * Send Multiple Quote.
	 */
	public boolean SendQuote(ICOrder[] oQuotes) {
		// Same pattern as the single-quote overload without the quick-fill path: every quote in
		// the array goes through RPC whatever its protocol.
		try {
			ensureConnected();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		try {
			return cpiServer.SendQuote(oQuotes);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			handleSendError();
			return false;
		}
	}

	private synchronized void updateQFStats() {
		// Runs under the connection lock, as SendQuote's count of published quotes does, so no
		// count is lost.
		int currentCount = qfQuoteCount;
		// For example, five quotes published since the last call give update(5) and leave the
		// count at 0.
		qfStreamStats.update(currentCount);
		qfQuoteCount -= currentCount;
		LOGGER.info(qfStreamStats.toString());
	}

	/**
	 * Convert a ICOrder to a ProviderQFQuote and send as StreamMessage
	 */
	private void publishQFQuote(ICOrder oQuote) throws JMSException {
		// Built on the first call; later calls reuse the same publisher and message.
		TopicPublisher publisher = getQFStreamPublisher();
		ProviderQFQuote qfQuote = ProviderQFQuote.valueOf(oQuote);
        // The one StreamMessage is reused for every quote, so its body is cleared first or the new
        // fields would be written after the old ones.
        qfStreamMessage.clearBody();
        ProviderQFQuoteHelper.writeStreamMessage(qfQuote, qfStreamMessage);
        publisher.publish(qfStreamMessage);
		// Counted only after publish returns, so a publish that throws is not counted; SendQuote
		// treats an IllegalArgumentException from here as an invalid quote.
		qfQuoteCount++;
	}

	/**
	 * Sends Accept Deal Request.
	 */
	public synchronized 
	boolean SendAcceptDeal(ICOrder oOrder) {
		try {
			ensureConnected();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		try {
			return cpiServer.SendAcceptDeal(oOrder);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			handleSendError();
			return false;
		}
	}

	/**
	 * Sends Accept Deal Request
	 * 
	 * @param oOrders
	 *            Array of Orders
	 * @return true if Successful. False otherwise.
	 */
	public synchronized 
	boolean SendAcceptDeal(ICOrder[] oOrders) {
		try {
			ensureConnected();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		try {
			return cpiServer.SendAcceptDeal(oOrders);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			handleSendError();
			return false;
		}
	}

	/**
	 * Send Info Response
	 */
	public synchronized 
	boolean SendInfoResponse(String strRequestId, CInfoRequestType oType,
			Object oResponse, Object oAdditional) {
		try {
			ensureConnected();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		try {
			return cpiServer.SendInfoResponse(strRequestId, oType, oResponse,
				oAdditional);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			handleSendError();
			return false;
		}
	}

	/**
	 * Goes through the proxy's OnDisconnect, so cleanup runs before the caller's handler hears of
	 * the error; connectionHandle is read as the argument before cleanup clears it.
	 */
	protected void handleSendError() {
		LOGGER.info("");
		handlerProxy.OnDisconnect(connectionHandle,
				CConnectionError.CONNECTION_ERROR);
	}

	/**
	 * Send Withdraw Quote
	 */
	public synchronized 
	boolean SendWithdrawQuote(String strMibeVoId, int StandardMsgCode) {
		try {
			ensureConnected();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		try {
			return cpiServer.SendWithdrawQuote(strMibeVoId, StandardMsgCode);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			handleSendError();
			return false;
		}
	}

	/**
	 * Send Abort Quote
	 */
	public synchronized 
	boolean SendAbortQuote(String strMibeVoId, int StandardMsgCode) {
		try {
			ensureConnected();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		try {
			return cpiServer.SendAbortQuote(strMibeVoId, StandardMsgCode);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			handleSendError();
			return false;
		}
	}

	/**
	 * Send Reject Deal
	 */
	public synchronized 
	boolean SendRejectDeal(ICOrder oOrder, int StandardMsgCode) {
		try {
			ensureConnected();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		try {
			return cpiServer.SendRejectDeal(oOrder, StandardMsgCode);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			handleSendError();
			return false;
		}
	}

	/**
	 * Sends a Reject Deal Notification
	 */
	public boolean SendRejectDeal(ICOrder[] oOrders, int[] StandardMsgCodes) {
		try {
			ensureConnected();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		try {
			return cpiServer.SendRejectDeal(oOrders, StandardMsgCodes);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			handleSendError();
			return false;
		}
	}

	/**
	 * Sends a Chat Message
	 */
	public synchronized 
	boolean SendChatMessage(String strMibeVoId, String strMessage) {
		try {
			ensureConnected();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		try {
			return cpiServer.SendChatMessage(strMibeVoId, strMessage);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			handleSendError();
			return false;
		}
	}


	/**
	 * Handlers are cleared first so tasks still queued on the executor find advancedHandler null
	 * and skip the call; then timer, RPC, quick-fill stream and JMS are torn down, and session
	 * state is reset, ending in the disconnected state.
	 */
	private synchronized void cleanup() {
		LOGGER.info(getSessionID());

		clientHandler = null;
		advancedHandler = null;

		if (fromServerQueue != null) fromServerQueue.close();
		if (toServerQueue != null) toServerQueue.close();
		cleanupTimer();
		cleanupRPC();
        cleanupQFStreamPublisher();
		cleanupJMS();

		setSessionID(null);
		connectionHandle = null;
		connectionStateMachine.disconnected();
	}

	/**
	 * Each close is tried on its own; a JMSException is logged and the field nulled anyway, so the
	 * next quick-fill quote builds a fresh publisher and session.
	 */
	private void cleanupQFStreamPublisher() {
		if (qfStreamPublisher != null) try {
			qfStreamPublisher.close();
		} catch (JMSException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			qfStreamPublisher = null;
		}

		if(streamingSession != null) try {
			streamingSession.close();
		} catch (JMSException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			streamingSession = null;
		}
	}


	/**
	 * Each field is nulled after closing so a second cleanup skips it and doDisconnect sees
	 * cpiServer as null.
	 */
	private void cleanupRPC() {
		LOGGER.config("");
		if (handlerRPCServer != null) {
			handlerRPCServer.close();
			handlerRPCServer = null;
		}
		if (cpiRPC != null) {
			cpiServer = null;
			cpiRPC.close();
			cpiRPC = null;
		}

		if (toServerQueue != null) {
			toServerQueue.close();
			toServerQueue = null;
		}
		if (fromServerQueue != null) {
			fromServerQueue.close();
			fromServerQueue = null;
		}
	}


	/**
	 * Creates an MibeVo Session with the given credentials.
	 */
	protected SessionResponse createMibeVoSession(CUserInfo oUserDetails) throws Exception {
		// Only the username, connected URL and API version go into the request, which is sent on
		// the session manager request topic.
		SessionRequest sessionRequest = new SessionRequest();
		sessionRequest.setUserName(oUserDetails.Username());
		sessionRequest.setUrl(getConnectedURL());
		sessionRequest.setApiVersion(TCPIVersion.getVersion());
		return createJMSSession(sessionRequest, TopicNameUtil.getSessionManagerRequestTopic());
	}

	/**
	 * Initializes communications classes
	 */
	protected void initAfterJMS() throws JMSException {
		// RPC needs topicConnection and both server topics, so it is set up only once the JMS side
		// exists.
		initRPC();
	}


	private synchronized TopicPublisher getQFStreamPublisher() throws JMSException {
		if (qfStreamPublisher == null) {
			TemporaryTopic replyTopic = null;
			try{
				// Ask the server for the topic to stream quick-fill quotes on
				Topic requestTopic = topicSession.createTopic(QFSTREAM_REQUEST_TOPIC);
				replyTopic = topicSession.createTemporaryTopic();
				TextMessage requestMsg = topicSession.createTextMessage();
				// The session ID is the request body, so a session must already exist when the
				// first quick-fill quote is sent.
				requestMsg.setText(getSessionID());
				// Waits up to CREATE_SESSION_TIMEOUT; on a null reply nothing is created and null
				// is returned, so the next call asks again.
				Message reply = EnhancedTopicRequestor.request(topicSession, requestTopic, replyTopic, requestMsg,  CREATE_SESSION_TIMEOUT);
				if (reply == null ) {
					LOGGER.info("Error get stream topic from server.");
					return null;
				}

				// The server names the streaming topic in the reply's JMSReplyTo header, not in
				// the body.
				qfStreamingTopic = (Topic) reply.getJMSReplyTo();
				if (qfStreamingTopic == null) {
					LOGGER.info("StreamingTopic is NULL; Will not be able to stream quotes.");
					return null;
				}
				// A separate non-transacted session with DUPS_OK acknowledgement keeps stream
				// publishing off the main topicSession; flow control is turned off through the
				// provider's own session class.
				streamingSession = topicConnection.createTopicSession(false, Session.DUPS_OK_ACKNOWLEDGE);
				((progress.message.jclient.TopicSession)streamingSession).setFlowControlDisabled(true);
				qfStreamPublisher = streamingSession.createPublisher(qfStreamingTopic);
				// Quotes are sent lean: no message ID or timestamp, expiry after 60 * 1000 ms (60
				// seconds), priority 1 of the JMS 0 to 9 range, and discardable delivery.
				qfStreamPublisher.setDisableMessageID(true);
				qfStreamPublisher.setDisableMessageTimestamp(true);
				qfStreamPublisher.setTimeToLive(60 * 1000);
				qfStreamPublisher.setPriority(1);
				qfStreamPublisher.setDeliveryMode(DeliveryMode.DISCARDABLE);
				qfStreamMessage = streamingSession.createStreamMessage();
			} finally {
				// The temporary reply topic is deleted on every path, including a null reply or an
				// exception.
				if (replyTopic != null) replyTopic.delete();
			}
		}
		return  qfStreamPublisher;
	}

	private void initRPC() throws JMSException {
		// Inbound channel 0 brings server requests for the handler and channel 1 the returns of
		// our calls; outbound channel 0 sends handler returns and channel 1 our requests, so the
		// server side must use the same numbering.
		fromServerQueue = new JMSTopicQueue(topicConnection, fromServerTopic, JMSTopicQueue.TYPE_SUBSCRIBER);
		QueueMultiplexer fromServerMultiplexer =
			new QueueMultiplexer(fromServerQueue);
		Queue handlerRequestQueue = fromServerMultiplexer.createQueue(0);
		Queue cpiReturnQueue      = fromServerMultiplexer.createQueue(1);


		toServerQueue = new JMSTopicQueue(topicConnection, toServerTopic, JMSTopicQueue.TYPE_PUBLISHER);
		QueueMultiplexer toServerMultiplexer =
			new QueueMultiplexer(toServerQueue);
		Queue handlerReturnQueue = toServerMultiplexer.createQueue(0);
		Queue cpiRequestQueue    = toServerMultiplexer.createQueue(1);

		handlerRPCServer = new RPCServer(handlerProxy, handlerRequestQueue, handlerReturnQueue);
		handlerRPCServer.start();

		cpiRPC = new RPCClient(cpiRequestQueue, cpiReturnQueue);
		cpiServer = (PingableCPIConnection) cpiRPC.newProxy(new Class[]{PingableCPIConnection.class});

		// Started last so no inbound message is dispatched before the RPC server and client both
		// exist.
		fromServerMultiplexer.start();
	}

	/**
	 * Sends client->server heartbeat
	 */
	protected synchronized void sendPing() {
		try {
			// When not connected the heartbeat is skipped without logging.
			ensureConnected();
		} catch (Exception e) {
			return;
		}

		if (cpiRPC != null) {
			try {
				// The PingInfo comes from the handler proxy and is started just before the invoke.
				PingInfo pingInfo = handlerProxy.getPingData();
				pingInfo.start();
				cpiRPC.invoke("ping", pingArgType, new Object[]{pingInfo}, true,
							  RPCClient.DEFAULT_TIMEOUT);
			} catch (RemoteException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			} catch (Throwable throwable) {
				LOGGER.log(Level.SEVERE, throwable.getMessage(), throwable);
			}
		}
	}


	protected void ensureConnected() throws Exception {
		if (!isConnected()) {
			throw new Exception("Not Connected");
		}
	}


	/**
	 * Control Customer Quote
	 */
	public synchronized 
	boolean ControlCustomerQuote(String custMibeVoId, String makerId,
			String makerName, String makerGroupName, String sizeLimit) {
		// Calls the proxy directly: there is no connection check, and any exception from the
		// remote call reaches the caller instead of becoming false.
		return cpiServer.ControlCustomerQuote(custMibeVoId, makerId, makerName, makerGroupName,
				sizeLimit);
	}

	/**
	 * Send CreateShareableStream notification
	 */
	public synchronized 
	boolean CreateShareableStream(String strMibeVoId, String makerId) {
		// Same direct call as ControlCustomerQuote, with no connection check or catch.
		return cpiServer.CreateShareableStream(strMibeVoId, makerId);
	}

	/**
	 * Send Withdraw notification
	 */
	public synchronized 
	boolean SendWithdrawQuote(String strMibeVoId, String makerId,
			int StandardMsgCode) {
		// This three-argument overload takes the direct path; the two-argument SendWithdrawQuote
		// checks the connection and catches failures.
		return cpiServer.SendWithdrawQuote(strMibeVoId, makerId, StandardMsgCode);
	}


	protected IConnectionHandle doConnect(CUserInfo oUserDetails) {
		try {
			// Invoked by name on cpiRPC rather than through cpiServer; any failure is logged and
			// becomes a null handle.
			return (IConnectionHandle) cpiRPC.invoke("Connect", new Class[]{CUserInfo.class},
					new Object[]{oUserDetails},false, RPCClient.DEFAULT_TIMEOUT);
		} catch (Throwable throwable) {
			LOGGER.log(Level.SEVERE, throwable.getMessage(), throwable);
		}
		return null;
	}

	protected void doDisconnect() throws Exception {
		// Skipped when RPC was never set up or is already cleaned up; a failed Disconnect call is
		// only logged.
		if (cpiServer != null) {
			try {
				cpiRPC.invoke("Disconnect",
						null, null, true, RPCClient.DEFAULT_TIMEOUT);
			} catch (Throwable throwable) {
				LOGGER.log(Level.SEVERE, throwable.getMessage(), throwable);
			}
		}
	}


	/**
	 * Handler proxy receiving RPC calls from the CPI server.
	 */
	public class CPIClientHandlerProxy
			extends CPInterfaceHandlerProxy {

		public void OnQuoteRequest(final ICOrder oOrder) {
			// Without an advanced handler the request goes to the base proxy on this thread; with
			// one it is queued on the executor, so this RPC call returns before the handler runs.
			touch();
			if (advancedHandler != null) {
				try {
					executor.execute(new Runnable() {
						public void run() {
							LOGGER.fine("OnQuoteRequest with latency");
							// Checked again inside the task because cleanup may have cleared
							// advancedHandler after the task was queued; read once.
							AdvancedInterfaceHandler handler = advancedHandler;
							if (handler != null) {
								handler.OnQuoteRequest(oOrder, latencyData);
							} else {
								LOGGER.info("advancedHandler is NULL");
							}
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			} else {
				super.OnQuoteRequest(oOrder);
			}
		}

		public void OnQuoteRequest(ICOrder[] oOrders) {
			touch();
			super.OnQuoteRequest(oOrders);
		}

		public void ping(PingInfo pingData) throws RemoteException {
			// Quick-fill stats are gathered only at FINEST logging, using the server's ping as the
			// interval.
			if (LOGGER.isLoggable(Level.FINEST)) updateQFStats();

			super.ping(pingData);

			touch();

			// The last ping time is cast to int for the calculator; each ping adds one sample
			// before the three figures are read back.
			latencyCalculator.addLatency((int) pingData.getLastPingTime());
			latencyData.setShortTerm(latencyCalculator.getShortTerm());
			latencyData.setMedTerm(latencyCalculator.getMedTerm());
			latencyData.setLongTerm(latencyCalculator.getLongTerm());
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.fine(latencyData.toString());
			if (advancedHandler != null) {
				try {
					executor.execute(new Runnable() {
						public void run() {
							LOGGER.fine("onLatencyReport");
							// Checked again inside the task because cleanup may clear
							// advancedHandler first; read once.
							AdvancedInterfaceHandler handler = advancedHandler;
							if (handler != null) {
								handler.onLatencyReport(latencyData);
							} else {
								LOGGER.info("advancedHandler is NULL");
							}
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
		}

		public void OnQuoteAck(String strMibeVoId) {
			touch();
			super.OnQuoteAck(strMibeVoId);
		}

		public void OnChatMessage(String strMibeVoId, String strMessage) {
			touch();
			super.OnChatMessage(strMibeVoId, strMessage);
		}

		public void OnQuoteRequestWithdraw(ICOrder oOrder) {
			touch();
			super.OnQuoteRequestWithdraw(oOrder);
		}

		public void OnQuoteRequestWithdraw(ICOrder[] oOrders) {
			touch();
			super.OnQuoteRequestWithdraw(oOrders);
		}

		public void OnDealRequest(ICOrder oOrder) {
			touch();
			super.OnDealRequest(oOrder);
		}

		public void OnDealRequest(ICOrder[] oOrders) {
			touch();
			super.OnDealRequest(oOrders);
		}

		public void OnDealCompletion(ICOrder oOrder, Boolean boolCompleted) {
			touch();
			super.OnDealCompletion(oOrder, boolCompleted);
		}

		public void OnDealCompletion(ICOrder[] oOrders, Boolean[] completedFlags) {
			touch();
			super.OnDealCompletion(oOrders, completedFlags);
		}

		public void OnInfoRequest(String strRequestId, CInfoRequestType oType,
								  Object oArgument) {
			touch();
			super.OnInfoRequest(strRequestId, oType, oArgument);
		}

		public void OnConnect(IConnectionHandle oSource, CConnectionError oError) {
			touch();
			// The handle is stored before the error check, and the caller's handler is told of the
			// result either way; on error cleanup runs first and clears the handle again.
			connectionHandle = oSource;
			if (CConnectionError.NO_ERROR.equals(oError)) {
				connectionStateMachine.connected();
			} else {
				LOGGER.severe(oError.toString());
				cleanup();
			}
			super.OnConnect(oSource, oError);
		}


		public void OnDisconnect(IConnectionHandle oSource,
								 CConnectionError oError) {
			// Marks the state disconnecting before cleanup, which ends in disconnected, then tells
			// the caller's handler; send failures also arrive here via handleSendError.
			connectionStateMachine.disconnecting();

			cleanup();
			super.OnDisconnect(oSource, oError);
		}
	}
}
