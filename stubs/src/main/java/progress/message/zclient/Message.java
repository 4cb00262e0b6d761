/*
 * Stand-in for the message broker client library's message. SubjectTree names it only as a
 * parameter and return type, so it holds nothing.
 */
package progress.message.zclient;

public class Message
{
}
