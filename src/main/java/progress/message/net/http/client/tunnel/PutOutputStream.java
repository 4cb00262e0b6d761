/*
 * Collects written bytes in memory and posts them to the owner's send URL as HTTP requests, each
 * carrying the connection id, a sequence number and at most maxPacketSize bytes. write fills the
 * buffer and calls flush once it grows past maxPacketSize; flush drains it chunk by chunk,
 * advancing the sequence number only on a 200 reply and retrying other outcomes. It shares
 * sendHeaders, lastSendTime and pingUrl with HttpClientSocket, and a null pingUrl, the
 * closed-tunnel state, makes write and flush throw and close do nothing.
 */
package progress.message.net.http.client.tunnel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Hashtable;

/**
 * Output stream that posts buffered data to the tunnel agent in
 * sequence-numbered requests.
 */
class PutOutputStream extends OutputStream
{
  /**
   * Created lazily on the first write with capacity maxPacketSize; flush empties it but keeps the
   * object for reuse.
   */
  private ByteArrayOutputStream buffer;

  /**
   * Counts chunks the agent answered with 200; sent as the SequenceNumber header and left
   * unchanged when a chunk is resent after a 204 or a failure.
   */
  private int    sequenceNumber;
  private int bufferSize;

  /**
   * Reused one-byte array, so write(int) does not allocate on every call.
   */
  private byte[]       singleByte;

  // For flush
  private URLConnection connection;
  private OutputStream  connectionOutput;

  private final HttpClientSocket     owner;

  PutOutputStream(HttpClientSocket owner, int bufferSize)
  {
    this.owner           = owner;
    this.buffer          = null;
    this.sequenceNumber  = 0;
    this.connection      = null;
    this.connectionOutput= null;
    this.bufferSize      = bufferSize;
  }

  public void write(int b) throws IOException
  {
    if (singleByte == null)
      singleByte = new byte[1];
    singleByte[0] = (byte)b;
    write(singleByte, 0, 1);
  }

  public void write(byte b[]) throws IOException
  {
    write(b, 0, b.length);
  }

  public synchronized void write(byte b[], int off, int len)
                throws IOException
  {
    // Writes are refused once pingUrl is null.
    if (owner.pingUrl == null)
      throw new IOException(prAccessor.getString ("STR003"));

    if (buffer == null)
      buffer  = new ByteArrayOutputStream(owner.maxPacketSize);
            
    if (len > 0)
    {
      int posn = 0;
      int send = 0;

      // Input is copied in pieces of at most maxPacketSize, flushing whenever the buffer exceeds
      // that size, so it never holds more than twice maxPacketSize. Example with maxPacketSize
      // 1000: 600 bytes buffered plus a 700-byte write gives 1300, so flush posts a 1000-byte
      // chunk and then a 300-byte chunk.
      while (posn < len)
      {
        send = Math.min(owner.maxPacketSize, len - posn);
	   
        buffer.write(b, posn + off, send);
	   
        posn += send;
                
        if (buffer.size() > owner.maxPacketSize)
          flush();
      }
    }
  }

  public synchronized void flush() throws IOException
  {
    if (buffer == null || buffer.size() <= 0)
      return;

    if (owner.pingUrl == null)
    {
      throw new IOException(prAccessor.getString ("STR003"));
    }

    // The buffer is emptied before posting, so bytes still unsent when flush throws are not kept
    // for a later flush.
    byte[] bytes = buffer.toByteArray();
    buffer.reset();

    int n = 0, consecutiveExceptionCnt = 0;
    InputStream inputStream = null;

    while (n < bytes.length)
    {
      int len = 0;

      try
      {
        len = Math.min(owner.maxPacketSize, bytes.length - n);
        
        // Create header table if needed
        if (owner.sendHeaders == null)
        {
          // Cloned once from requestHeaders and stored on the owner; afterwards only
          // SequenceNumber and Content-Length change per chunk.
          owner.sendHeaders = 
	      (Hashtable)owner.requestHeaders.clone();
          owner.sendHeaders.put("ConnectionId", 
		        String.valueOf(owner.connectionId));
        }
        owner.sendHeaders.put("SequenceNumber", 
		      String.valueOf(sequenceNumber));
        owner.sendHeaders.put("Content-Length", 
		      String.valueOf(len));

        connection = owner.openConnection(owner.sendUrl, 
					       owner.sendHeaders);
        if (owner.debugSend)
        {
				      
          System.out.println("HTTP_DEBUG_SEND: " + "ConnId = " + owner.connectionId + " posting "+
			      "/SC/Exist"+                              
			     " request");
          System.out.println("HTTP_DEBUG_SEND: " +  
			      "ConnectionId" + " = " + 
			      String.valueOf(owner.connectionId));
          System.out.println("HTTP_DEBUG_SEND: " +                                     
			      "SequenceNumber" + " = " + 
			      String.valueOf(sequenceNumber));
          System.out.println("HTTP_DEBUG_SEND: " + 
			      "Content-Length" + " = " + 
			      String.valueOf(len));
        }

        
        connectionOutput = connection.getOutputStream();
        connectionOutput.write(bytes, n, len);
        connectionOutput.flush();
        owner.closeOutputStream(connectionOutput);

	    	inputStream = connection.getInputStream();

        if (owner.debugSend)
          System.out.println("HTTP_DEBUG_SEND: " + "ConnId = " + owner.connectionId + " "+
			      "/SC/Exist"+
               " getting response code  ");

        int responseCode = owner.getResponseCode(connection);
        
				if (owner.debugSend)
					System.out.println("HTTP_DEBUG_SEND: " + "ConnId = " + owner.connectionId + " "+
			      "/SC/Exist"+
						" response code was " + responseCode);
        				
        
				if (owner.debugThread)
        {
				  String agentId = connection.getHeaderField("AgentId");
				  System.out.println("HTTP_DEBUG_THREAD: " + 
			                Thread.currentThread().getName() + 
                     " received put response from agent " + agentId + 
				             ", response status = " + responseCode);
        }
 
				// A 204 still reads and releases the response below, and it neither counts toward
				// maxRetries nor sleeps before the resend.
				if (responseCode == 204) 
				{ 
          // No content: resend the same chunk without
          // incrementing the sequence number.
				}
        else 
        if (responseCode == 200) 
        { 
			  
          // Record last successful sent time 
				  owner.lastSendTime = System.currentTimeMillis(); 

          // Only a 200 advances the offset, the sequence number and lastSendTime, which PingTask
          // reads to put off its next ping.
          n += len; 
        
          if (owner.debugSend)
          {
            int i=1;
            while(true)
            {
              String headerValue = connection.getHeaderField(i);
              String headerName  = connection.getHeaderFieldKey(i++);
              if (headerValue == null || headerName == null)
                break;
					
					    System.out.println("HTTP_DEBUG_SEND: " + "ConnId = " + owner.connectionId + 
						      " response headers were: "+headerName+":"+headerValue);
            }
          }
				  sequenceNumber++; 
        }
 				else 
				{ 
				  // Any other status takes the retry path below, the same as an I/O failure.
				  throw new Exception("flush() received response code of " + responseCode); 
				} 

       	owner.readResponse(inputStream, 
			    owner.getContentLength(connection)); 
        owner.releaseConnection(connection); 
      }
      catch (Exception e)
      {
        if (owner.debugSend)
        {
          System.out.println("HTTP_DEBUG_SEND: " + "ConnId = " + owner.connectionId + " " + 
			      Thread.currentThread().getName() + 
			      " SEND ATTEMPT " +  (consecutiveExceptionCnt + 1) + " of " + owner.maxRetries +
               "  FAILED: "+e.getMessage());
          e.printStackTrace();
        }
        // Each failure drops the connection before deciding whether to retry.
        owner.disconnect(connection);

        // If the tunnel was closed meanwhile, retrying stops and flush fails as on a closed tunnel.
        if (owner.pingUrl == null)
        {
         throw new IOException(prAccessor.getString ("STR003"));
        }
      
        // Failures are counted across the whole flush and not reset after a success; reaching
        // maxRetries ends flush with an IOException carrying the last message, otherwise it sleeps
        // retryInterval and resends the same chunk.
        if (++consecutiveExceptionCnt == owner.maxRetries) 
        { 
          if (owner.debugThread)
          {
            System.out.println("HTTP_DEBUG_THREAD: " + "ConnId = " + owner.connectionId + " " +
                 Thread.currentThread().getName() + " failed to send data : " + e);
          }
          throw new IOException(e.getMessage()); 
        } 
 
        try 
        { 
          Thread.sleep(owner.retryInterval); 
        } 
        catch (Exception e2){} 
      }
      // Errors are rethrown after the connection is released.
      catch (Error error) {
        owner.disconnect(connection);
        throw error;
      }
    }
  }

  public void close() throws IOException
  {
    // Posts whatever is still buffered and then drops the last connection used.
    if (owner.pingUrl != null)
    {
      flush();
      owner.disconnect(connection);
    }
  }

  // Closes the stream, then runs the superclass finalizer.
  protected void releaseResources() throws Throwable
  {
    close();

    super.finalize();
  }
}
