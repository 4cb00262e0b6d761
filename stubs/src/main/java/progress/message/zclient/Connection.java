/*
 * Stand-in for the message broker client library's connection. SubjectTree names it only as a
 * parameter type, so it holds nothing.
 */
package progress.message.zclient;

public class Connection
{
}
