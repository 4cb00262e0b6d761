/*
 * Stand-in for the message broker client library's exception for a subject name or pattern that
 * breaks the naming rules.
 */
package progress.message.client;

public class EInvalidSubjectSyntax extends Exception
{
    public EInvalidSubjectSyntax(String message)
    {
        super(message);
    }
}
