/*
 * Stand-in for the message broker client library's QueueElement: one node of SafeQueue's singly
 * linked list.
 */
package progress.message.net.http.client.tunnel;

class QueueElement
{
  Object       value;
  QueueElement next;
}
