/*
 * Stand-in for the message broker client library's ICRLStoreParameters: the settings of a store
 * that certificate revocation lists are read from, such as LDAPCRLStoreParameters. No caller uses
 * a store through this type, so it declares no members.
 */
package progress.message.net.ssl;

public interface ICRLStoreParameters {
}
