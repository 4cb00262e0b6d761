package progress.message.net.http.client.tunnel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Presents the queued byte arrays as one stream. A null in the queue marks the end of the stream.
 */
class QueueInputStream extends InputStream
{
  private SafeQueue incoming;
  private InputStream        current;
  private int         position;
  private final HttpClientSocket socket;

  // Construct
  QueueInputStream(HttpClientSocket socket)
  {
    this.socket  = socket;
    this.incoming = new SafeQueue();
    this.current  = null;
    this.position = 0;
  }

  protected void enqueue(byte[] stuff) throws IOException
  {
    if (socket.debugThread)
    {
      if (stuff == null)
      {
        System.out.println("HTTP_DEBUG_THREAD: " + Thread.currentThread() +
                 " adding null to incoming queue.");
      }
      else 
      if (stuff.length == 0)
      {
        System.out.println("HTTP_DEBUG_THREAD: " + Thread.currentThread() +
                 " adding 0 bytes to incoming queue.");
      }
    }
      
    // A null is queued as it is and acts as the end marker.
    incoming.add(stuff);
  }

  public int read() throws IOException
  {
    byte[] stuff = new byte[1];
    // A return of 0 is also treated as end of stream.
    switch (read(stuff, 0, 1))
    {
    case 0:
    case -1:
      return -1;

    default:
      // The mask keeps the result in 0 to 255, so a byte of 0xFF is not returned as -1.
      return stuff[0] & 0xFF;
    }
  }

  public int read(byte b[]) throws IOException
  {
    return read(b, 0, b.length);
  }

  public int read(byte b[], int off, int len) throws IOException
  {
    // Make sure if we have an input stream available
    if (fetchStream(true) == null)
    {
      // If no input stream available
      return -1;
    }

    // Read some data if available in our
    // current input stream
    int n = current.read(b, off, len);
                
    // If the read returned end of stream...
    // (a read of 0 bytes returns 0 and keeps the chunk)
    if (n < 0)
    {
      // Close old stream 
      current.close();
      // A spent chunk is dropped, and the recursive call moves to the next queued array. It ends
      // with -1 at the end marker.
      current = null;

      // Read again to make sure it's really not any more
      return read(b, off, len);
    }
  
    // A spent chunk is dropped at once so available() does not report it.
    if (current.available() <= 0)
    {
      current.close();
      current = null;
    }

    // We read some so return
    return n;
  }

  /**
   * With waitForData false, only an already open chunk is returned and the queue is left
   * untouched. Any null or empty array taken from the queue is put back as a null, so every later
   * read also sees end of stream.
   */
  private InputStream fetchStream(boolean waitForData) throws IOException
  {
    // If we already have some stored then return those
    if (current != null)
    {    
      return current;
    }
    else
    {
      // We have no stream stored so let's
      // peek to see if one is available
      byte[] stuff = null;
          
      // Only fetch a new stream when asked to
      if (waitForData)
      {
        // Block on the queue only if the socket
        // allows blocking reads
	      if (!socket.isBlocking())
        {
	        // Peek at queue
	        stuff = (byte[])incoming.removeNonBlocking();
        }
        else
	      {

	        // Peek at queue in blocking fashion
	        try
          {
		        stuff = (byte[])incoming.remove();
          }
	        catch (InterruptedException e)
	        {
		        stuff = null;
          }
        }
        
        // If received some data
        if (stuff != null && stuff.length > 0)
        {
          // Create a new input stream with the data
	        current = new ByteArrayInputStream(stuff);
          return current;
        } 
	   
        // If received no data
        // because of end of stream...

        // Enque a null to the queue
        // so we don't hang again
        // and always return a null
        enqueue(null);
      }
    }

    // Indicate no stream available
    return null;
  }
  
  public int available() throws IOException
  {
    // If an inputstream is available return
    // number of bytes it has
    
    // An input stream has data to offer

    InputStream fetchStream = fetchStream(false);
    if (fetchStream == null)
    {
      // Returns 0 when no chunk is open, even if data is waiting in the queue.
      return 0;
    }
    else
    {
      return fetchStream.available();
    }
  }
  
  public void close() throws IOException
  {
    // discard the remaining content of the stream
    while (incoming.removeNonBlocking() != null)
    {
    }

    // Leaves an end marker so later reads return -1 instead of blocking.
    enqueue(null);
  }

  void signalEnd()
  {
    // Marks the end of incoming data with the same null marker that close uses.
    incoming.add(null);
  }
}
