/*
 * Stand-in for the message broker client library's base exception: an I/O exception with an error
 * code (the socket factories throw it where IOException is declared).
 */
package progress.message.client;

public class EGeneralException extends java.io.IOException {

    public final int errorCode;

    public EGeneralException(int code, String message) {
        super(message);
        this.errorCode = code;
    }
}
