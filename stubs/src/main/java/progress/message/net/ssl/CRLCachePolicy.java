/*
 * Stand-in for the message broker client library's CRLCachePolicy: the caching of one certificate
 * revocation list, due for refresh at its next update.
 */
package progress.message.net.ssl;

public interface CRLCachePolicy {

    /**
     * Returns when the list is next updated, in milliseconds since the epoch.
     */
    long getNextUpdate();
}
