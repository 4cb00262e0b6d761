/*
 * Stand-in for the message broker client library's error thrown by an operation that is not
 * implemented; the message names the operation.
 */
package progress.message.client;

public class ENotImplemented extends RuntimeException
{
    public ENotImplemented(String message)
    {
        super(message);
    }
}
