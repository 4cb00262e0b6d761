/*
 * Unbounded FIFO linked list guarded by the object's monitor: add appends and wakes all waiters,
 * remove blocks until an element exists, and removeNonBlocking returns null when the queue is
 * empty. Null elements may be stored, so a null result alone does not show that the queue was
 * empty.
 */
package progress.message.net.http.client.tunnel;

/**
 * Implements blocking, thread safe queues
 */
public class SafeQueue
{
  private QueueElement tail  = null;
  private QueueElement head = null;
  private int pendingCount = 0;
  private int size         = 0;

  public SafeQueue()
  {}

  public boolean isEmpty()
  {
    return (head == null);
  }

  public synchronized int getNElements()
  {
    return size;
  }

  public synchronized void add(Object element)
  {
    QueueElement pr = new QueueElement();

    pr.value = element;
    pr.next = null;
	
    size++;

    if (tail != null)
    {
      tail.next  = pr;
      tail = pr;
    }
    else
    {
      tail = pr;
      head = pr;
    }
    notifyAll();
  }

  public synchronized Object removeNonBlocking()
  {
    if (getNElements() == 0)
    {
      return null;
    }
    try
    {
      return remove();
    }
    catch (InterruptedException _e)
    {
      return null;
    }
  }

  public synchronized Object remove() throws InterruptedException
  {
    try
    {
      while (head == null)
      {
	      wait();
      }
      QueueElement f = head;
      head = f.next;
      --size;
      if (head == null)
	    {
	      tail = null;
      }
      return f.value;
    }
    catch (InterruptedException e)
    {
      // Interruption is absorbed here: other waiters are woken and null is returned instead of the
      // exception.
      notifyAll();
    }
    return null;
  }
}
