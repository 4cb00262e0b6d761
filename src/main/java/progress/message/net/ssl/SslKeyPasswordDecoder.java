/*
 * Decrypts the DES-encoded client private-key password given as ESSL_PRIVATE_KEY_PASSWORD, using
 * the DESDecrypt method of its DESString base, which gets this class's salt through the getSalt
 * override.
 */
package progress.message.net.ssl;

import java.io.IOException;

import progress.message.crypto.DESString;

final class SslKeyPasswordDecoder extends DESString {
    protected byte [] getSalt()
    {
	return salt;
    }
    // Placeholder salt; set the deployment's own value.
    private static final byte salt[] =
    {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    final String decrypt (String encrypt) throws IOException {
        return DESDecrypt(encrypt);
    }
}
