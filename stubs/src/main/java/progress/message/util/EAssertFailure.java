/*
 * Stand-in for the message broker client library's error thrown when an internal assumption
 * fails or an unsupported operation is called.
 */
package progress.message.util;

public class EAssertFailure extends RuntimeException
{
    public EAssertFailure(String message)
    {
        super(message);
    }
}
