/*
 * Creates a progress.message.jclient topic connection factory for a user and a list of connection
 * URLs. Load balancing and sequential connection are switched on, and fault tolerance is switched
 * on when the setter exists.
 */
package com.mibevo.util.jms;

import java.lang.reflect.Method;

import javax.jms.JMSException;
import javax.jms.TopicConnectionFactory;

public class SonicUtils {

	private SonicUtils() {
		super();
		
	}
	
	public static TopicConnectionFactory createSonicTopicFactory(String username, String urls) throws JMSException {
		// The cleaned name is used as both the client ID and the connect ID.
		username = makeValidSonicName(username);
		
		progress.message.jclient.TopicConnectionFactory topicConnectionFactory = new progress.message.jclient.TopicConnectionFactory();
		
		topicConnectionFactory.setClientID(username);
		topicConnectionFactory.setConnectID(username);
		topicConnectionFactory.setConnectionURLs(urls);
		topicConnectionFactory.setLoadBalancing(true);
		topicConnectionFactory.setSequential(true);
		
		// Fault tolerance is enabled reflectively since not every client library version has the setter
		Class clazz = topicConnectionFactory.getClass();
		Class[] argTypes = new Class[] { Boolean.class };
		Object[] argv = new Object[] { Boolean.TRUE };
		
		String methodName = "setFaultTolerant";
		Method method;
		try {
			// A missing setter skips fault tolerance silently, and a failed invocation is only
			// printed. Either way the factory is still returned.
			method = clazz.getMethod(methodName, argTypes);

			try {
				method.invoke(topicConnectionFactory, argv);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e1) {
		}

		return topicConnectionFactory;
	}
	
	private static String makeValidSonicName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Invalid Name");
		}
		// Dots, asterisks, hashes, dollars and colons become underscores, so "ops.team:1" becomes
		// "ops_team_1".
		return name.replaceAll("[\\.\\*\\#\\$\\:]","_");
	}
}
