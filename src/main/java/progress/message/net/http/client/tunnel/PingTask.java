package progress.message.net.http.client.tunnel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Hashtable;

import progress.message.zclient.SessionConfig;

/**
 * Runs on its own thread and keeps the agent's idle timeout from expiring while no data is sent.
 */
class PingTask implements Runnable
{
  private final HttpClientSocket owner;
    
  PingTask(HttpClientSocket owner)
  {
    this.owner = owner;
  }
  
  /**
   * Periodically sends a ping request to the agent. This
   * causes the agent to reset its timeout value for this
   * tunnel. The SessionConfig.HTTP_PING_TIMEOUT property
   * determines how often a ping occurs.
   */
  public void run()
  {
    // first we want to get set to do the pinging
    long timeoutValue = SessionConfig.HTTP_PING_TIMEOUT * 1000;
    
    // An agent sends us its timeout value. We will ping the
    // agent at 1/2 the length of this value
    if (owner.agentTimeout > 0)
      timeoutValue = Math.min(timeoutValue, owner.agentTimeout / 2);
    
    // HTTP_PING_TIMEOUT is in seconds and is capped at half the agent timeout. For example, 30 s
    // against an agent timeout of 40000 ms gives a ping every 20000 ms.
    if (owner.debugConnect)
      System.out.println("HTTP_DEBUG_CONNECT: " + "ping interval is " + timeoutValue + "ms.");
    
    String connectionId = String.valueOf(owner.connectionId);
    
    // Built once and reused for every ping. The one-byte length matches the single byte written
    // below.
    if (owner.pingHeaders == null)
    {
	    // Create header table
	    owner.pingHeaders = (Hashtable)owner.requestHeaders.clone();

	    // Set content length, this is 1 byte
	    owner.pingHeaders.put("Content-Length", "1");
      
      owner.pingHeaders.put("SONIC_CLIENT_PING", connectionId);
	  }
    
    URLConnection  connection = null;

    long sleepMs = timeoutValue;
    int exceptionCnt = 0;

    // we keep pinging until terminated ...
    while (!owner.terminated)
    {                   
      // Sleep for the ping interval
      try
      {
        // An interrupt only ends the sleep early; the checks below decide what happens next.
        Thread.sleep(sleepMs);
      }
      catch (InterruptedException e)
      {
      }
            
      if (owner.pingUrl == null || owner.terminated)
	    {
	      owner.disconnect(connection);
	      break;
	    }
      
      // Take sleep time minus send nap time and use that as sleep time!
      long sleptMs = System.currentTimeMillis() - owner.lastSendTime;
      // A recent send already reset the agent's timer, so only the rest of the interval is slept.
      // For example, with a 20000 ms interval and the last send 15000 ms ago, it sleeps 5000 ms
      // more. lastSendTime is set by PutOutputStream on each 200 response.
      if (sleptMs < timeoutValue)
      {
        sleepMs = timeoutValue - sleptMs;
        continue;
      }
	    
      sleepMs = timeoutValue;

	    try
	    {
        // Send ping request
        connection = owner.openConnection(owner.pingUrl, 
					       owner.pingHeaders);

		    OutputStream outputStream = connection.getOutputStream();
		    outputStream.write(1);
		    outputStream.flush();
		    owner.closeOutputStream(outputStream);
		    InputStream inputStream  = connection.getInputStream();
		    int responseCode = owner.getResponseCode(connection);
					    
        if (owner.debugThread)
        {
				  String agentId = connection.getHeaderField("AgentId");
				  System.out.println("HTTP_DEBUG_THREAD: " + 
			                Thread.currentThread().getName() + 
                     " ping response from agent " + agentId + 
                     ", response status = " + responseCode + 
                     (responseCode == 200 ? "" : " , exiting ..."));
        }
    
				// Any status other than 200 goes to the IOException path and counts toward the
				// retries.
				if (responseCode != 200) 
				{ 
				  throw new java.io.IOException(Thread.currentThread() + 
            " exiting, status = " + responseCode);
				} 

        owner.readResponse(inputStream, 
			        owner.getContentLength(connection));
        owner.releaseConnection(connection);

        // Reset exception count
        exceptionCnt = 0;
	    }
	    catch (IOException e)
	    {
        // Even if the agent still exists but we cannot reach it,
        // or if the agent has terminated this connection, we need to clean it up
		    owner.disconnect(connection);
        // Retry after 1 second until the retry count is exceeded,
        // then close the tunnel down!
	
        exceptionCnt++;
      
        // Up to maxRetries failures are retried at 1 s spacing, and the next one closes the owner.
        // A successful ping resets the count.
        if (exceptionCnt <= owner.maxRetries)
        {
          sleepMs = 1000;
          continue;
        }
                
        if (owner.debugConnect || owner.debugThread)
        {
         System.out.println("HTTP_DEBUG_THREAD: " + "1 "  +
                  Thread.currentThread().getName() + 
                  " exiting ... failed to ping the broker: " + e);
        }

        try
        {
          owner.close();
        }
        catch (IOException ex)
        {
        }
        return;
	    }
	    catch (Exception e0)
	    {
        // Any exception that is not an IOException closes the tunnel at once, without retrying.
        if (owner.debugConnect || owner.debugThread)
        {
          System.out.println("HTTP_DEBUG_THREAD: " + "2 " + 
                   Thread.currentThread().getName() + 
                   " exiting ... failed to ping the broker: " + e0);
        }
        
		    try
		    {
		      owner.disconnect(connection);
          owner.close();
		    }
		    catch (IOException ex)
		    {
		    }
        return;
	    }
    } // end while
  }
}
