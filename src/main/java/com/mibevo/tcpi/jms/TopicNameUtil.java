/*
 * Builds the topic names used for messaging: six per-name topics made by adding a dot and a fixed
 * suffix to a caller's name, plus two fixed session manager topics that take no name. Each
 * per-name getter checks the name first, so a null name is rejected before any string is built.
 */
package com.mibevo.tcpi.jms;

public final class TopicNameUtil {
    
    static String CPI_REQUEST = "CPI_REQUEST";
    static String CPI_RETURN = "CPI_RETURN";
    
    static String HANDLER_REQUEST = "HANDLER_REQUEST";
    static String HANDLER_RETURN = "HANDLER_RETURN";

    static String PING_CLIENT = "PING_CLIENT";
    static String PING_SERVER = "PING_SERVER";
    
    
    
    static final String SM_REQUEST_TOPIC = "sessionmanager.request";
    static final String SM_RETURN_TOPIC = "sessionmanager.return";
    
    /**
     * Private constructor, because the class offers only static methods.
     */
    private TopicNameUtil() {
        super();
    }
    
    /**
     * For the name "orders" this returns "orders.CPI_REQUEST". The other per-name getters follow
     * the same pattern with their own suffix.
     */
    public static String getCPIRequestTopic(String name) {
        validateName(name);
        
        return name + "." + CPI_REQUEST;
    }    
    
    public static String getCPIReturntTopic(String name) {
        validateName(name);
        
        return name + "." + CPI_RETURN;
    }
    
    public static String getHandlerRequestTopic(String name) {
        validateName(name);
        
        return name + "." + HANDLER_REQUEST;
    }    
    
    public static String getHandlerReturnTopic(String name) {
        validateName(name);
        
        return name + "." + HANDLER_RETURN;
    }
    
    public static String getPingClientTopic(String name) {
        validateName(name);
        
        return name + "." + PING_CLIENT;
    }    
    
    public static String getPingServerTopic(String name) {
        validateName(name);
        
        return name + "." + PING_SERVER;
    } 
    
    
    public static String getSessionManagerRequestTopic() {
        return SM_REQUEST_TOPIC;
    }    
    
    public static String getSessionManagerReturnTopic() {
        return SM_RETURN_TOPIC;
    }    
    
    /**
     * Only null is rejected. Any other string, including one that already contains dots, is used
     * as given.
     */
    private static void validateName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name can not be null");
        }
    }
}
