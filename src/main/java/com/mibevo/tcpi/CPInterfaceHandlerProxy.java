/*
 * Wraps an ICPInterfaceHandler so that each incoming callback is handed to a single-thread
 * executor instead of running on the caller's thread. Each single-event method does nothing when
 * no handler is set. Otherwise it submits a task that reads the handler field again when it runs.
 * Batch callbacks go to a second field that setHandler fills only when the handler supports
 * batches. Ping calls bypass the executor and update the stored PingInfo directly.
 */
package com.mibevo.tcpi;

import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.mibevo.comm.IConnectionHandle;
import com.mibevo.constants.CConnectionError;
import com.mibevo.constants.CInfoRequestType;
import com.mibevo.coreOrder.ICOrder;
import com.mibevo.provider.AdvancedInterfaceHandler;
import com.mibevo.provider.ICPInterfaceHandler;
import com.mibevo.session.ping.PingInfo;

import java.rmi.RemoteException;
import java.util.logging.Logger;

public class CPInterfaceHandlerProxy implements PingableAdvancedInterfaceHandler {
    private static Logger LOGGER = Logger.getLogger(CPInterfaceHandlerProxy.class.getName());
    
	/**
	 * Starts as a fresh PingInfo with both values zero, and is returned as such until the first
	 * ping arrives.
	 */
	private PingInfo pingData = new PingInfo();

    /**
     * A maximum pool size of 1 allows at most one worker thread, so handler callbacks never run
     * concurrently with each other.
     */
    protected PooledExecutor executor = new PooledExecutor(1);
    
    ICPInterfaceHandler actualHandler;
    AdvancedInterfaceHandler advancedHandler;
    
    public CPInterfaceHandlerProxy() {
    	// When the single worker is busy, execute blocks the submitting thread instead of
    	// rejecting the task. That wait is what can throw the InterruptedException caught in every
    	// callback.
    	executor.waitWhenBlocked();	
    }
    
	/**
	 * advancedHandler is the new handler when it implements AdvancedInterfaceHandler, and null
	 * otherwise, so batch callbacks never reach a replaced handler.
	 */
	public void setHandler(ICPInterfaceHandler handler) {
		this.actualHandler = handler;
		
		if (handler instanceof AdvancedInterfaceHandler) {
			advancedHandler = (AdvancedInterfaceHandler) handler;
		} else {
			advancedHandler = null;
		}
	}

	public void OnQuoteRequest(final ICOrder oOrder) {
		// The outer check drops the event when no handler is set. The task checks again because it
		// reads the field when it runs, so a handler set in between receives the event, and a
		// cleared one is logged instead.
		if (actualHandler != null) {
			try {
				executor.execute(new Runnable() {
					public void run() {
                        LOGGER.fine("OnQuoteRequest");
                        if (actualHandler != null) {
                            actualHandler.OnQuoteRequest(oOrder);
                        } else {
                            LOGGER.info("actualHandler is NULL");
                        }
                    }
				});        	
			} catch (InterruptedException e) {
				// The event is dropped and the interrupt flag restored, so the caller's thread
				// still sees the interruption.
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}		
	}

	public void OnQuoteAck(final String strMibeVoId) {
		// Uses the same hand-off as OnQuoteRequest, with the id string captured in the task
		// unchanged.
		if (actualHandler != null) {
			try {
				executor.execute(new Runnable() {
					public void run() {
                        LOGGER.fine("OnQuoteAck");
                        if (actualHandler != null) {
                            actualHandler.OnQuoteAck(strMibeVoId);
                        } else {
                            LOGGER.info("actualHandler is NULL");
                        }
                    }
				});        	
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}

	public void OnChatMessage(final String strMibeVoId, final String strMessage) {
		// Both strings are captured as given; no check for null or empty values happens here.
		if (actualHandler != null) {
			try {
				executor.execute(new Runnable() {
					public void run() {
                        LOGGER.fine("OnChatMessage");
                        if (actualHandler != null) {
                            actualHandler.OnChatMessage(strMibeVoId, strMessage);
                        } else {
                        	LOGGER.info("actualHandler is NULL");
                        }
                    }
				});        	
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}

	public void OnQuoteRequestWithdraw(final ICOrder oOrder) {
		// A withdrawal queues behind any earlier task still waiting for the single worker, and
		// never overtakes one that is already running.
		if (actualHandler != null) {
			try {
				executor.execute(new Runnable() {
					public void run() {
                        LOGGER.fine("OnQuoteRequestWithdraw");
                        if (actualHandler != null) {
                            actualHandler.OnQuoteRequestWithdraw(oOrder);
                        } else {
                            LOGGER.info("actualHandler is NULL");
                        }
                    }
				});        	
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}

	public void OnDealRequest(final ICOrder oOrder) {
		// Uses the same two-stage null check as the other single-order callbacks.
		if (actualHandler != null) {
			try {
				executor.execute(new Runnable() {
					public void run() {
                        LOGGER.fine("OnDealRequest");
                        if (actualHandler != null) {
                            actualHandler.OnDealRequest(oOrder);
                        } else {
                            LOGGER.info("actualHandler is NULL");
                        }
                    }
				});        	
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}

	public void OnDealCompletion(final ICOrder oOrder, final Boolean boolCompleted) {
		// boolCompleted is a boxed Boolean passed through unchanged, so a null value reaches the
		// handler as null.
		if (actualHandler != null) {
			try {
				executor.execute(new Runnable() {
					public void run() {
                        LOGGER.fine("OnDealCompletion");
                        if (actualHandler != null) {
                            actualHandler.OnDealCompletion(oOrder, boolCompleted);
                        } else {
                            LOGGER.info("actualHandler is NULL");
                        }
                    }
				});        	
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}

	public void OnInfoRequest(final String strRequestId, final CInfoRequestType oType, final Object oArgument) {
		// The request id, type and argument are forwarded unchanged; the argument's type is not
		// checked here.
		if (actualHandler != null) {
			try {
				executor.execute(new Runnable() {
					public void run() {
                        LOGGER.fine("OnInfoRequest");
                        if (actualHandler != null) {
                            actualHandler.OnInfoRequest(strRequestId, oType, oArgument);
                        } else {
                            LOGGER.info("actualHandler is NULL");
                        }
                    }
				});        	
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}

	public void OnConnect(final IConnectionHandle oSource, final CConnectionError oError) {
		// Connection events share the single worker with order callbacks, so a handler never
		// receives OnConnect while another callback is still running.
		if (actualHandler != null) {
			try {
				executor.execute(new Runnable() {
					public void run() {
                        LOGGER.fine("OnConnect");
                        if (actualHandler != null) {
                            actualHandler.OnConnect(oSource, oError);
                        } else {
                            LOGGER.info("actualHandler is NULL");
                        }
                    }
				});        	
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}

	public void OnDisconnect(final IConnectionHandle oSource, final CConnectionError oError) {
		// Like OnConnect, this is dropped when no handler is set, with no log entry at submission
		// time.
		if (actualHandler != null) {
			try {
				executor.execute(new Runnable() {
					public void run() {
                        LOGGER.fine("OnDisconnect");
                        if (actualHandler != null) {
                            actualHandler.OnDisconnect(oSource, oError);
                        } else {
                            LOGGER.info("actualHandler is NULL");
                        }
                    }
				});        	
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Stopping the received object makes its lastPingTime the time since the sender's start() as
	 * measured by this JVM's clock. The object then replaces the stored one. This runs on the
	 * caller's thread, not the executor.
	 */
	public void ping(PingInfo pingData) throws RemoteException {
		pingData.stop();
		this.pingData = pingData;
	}

	public PingInfo getPingData() throws RemoteException {
		return this.pingData;
	}

	public void OnQuoteRequest(final ICOrder[] oOrders) {
		// Batch callbacks are gated on advancedHandler, so with a plain handler they are dropped
		// rather than split into single-order calls.
		if (advancedHandler != null) {
			try {
				executor.execute(new Runnable() {
					public void run() {
						LOGGER.fine("OnQuoteRequest[]");
                        if (advancedHandler != null) {
                        	advancedHandler.OnQuoteRequest(oOrders);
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

	/**
	 * The two arrays are forwarded as given, with no check here that their lengths match.
	 */
	public void OnDealCompletion(final ICOrder[] oOrders, final Boolean[] completedFlags) {
		if (advancedHandler != null) {
			try {
				executor.execute(new Runnable() {
					public void run() {
						LOGGER.fine("OnDealCompletion[]");
                        if (advancedHandler != null) {
                        	advancedHandler.OnDealCompletion(oOrders, completedFlags);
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

	public void OnDealRequest(final ICOrder[] oOrders) {
		// Uses the same batch gating as OnQuoteRequest, so deal batches reach only an
		// AdvancedInterfaceHandler.
		if (advancedHandler != null) {
			try {
				executor.execute(new Runnable() {
					public void run() {
						LOGGER.fine("OnDealRequest[]");
                        if (advancedHandler != null) {
                        	advancedHandler.OnDealRequest(oOrders);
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

	public void OnQuoteRequestWithdraw(final ICOrder[] oOrders) {
		// The re-check inside run uses advancedHandler, which setHandler clears when a non-batch
		// handler replaces a batch one.
		if (advancedHandler != null) {
			try {
				executor.execute(new Runnable() {
					public void run() {
						LOGGER.fine("OnQuoteRequestWithdraw[]");
                        if (advancedHandler != null) {
                        	advancedHandler.OnQuoteRequestWithdraw(oOrders);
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

}
