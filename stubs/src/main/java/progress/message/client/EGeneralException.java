/*
 * Stand-in for the message broker client library's base exception: an exception with an error code.
 */
package progress.message.client;

public class EGeneralException extends Exception {

    public final int errorCode;

    public EGeneralException(int code, String message) {
        super(message);
        this.errorCode = code;
    }
}
