/*
 * Stand-in for the message broker client library's DESString: decrypts text that was DES-encrypted
 * under a key taken from the subclass's salt. The text is the Base64 form of the cipher bytes; the
 * first 8 salt bytes are the DES key and the next 8 the CBC initialisation vector.
 */
package progress.message.crypto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class DESString {

    /**
     * Returns the 16 salt bytes: DES key, then initialisation vector.
     */
    protected abstract byte[] getSalt();

    /**
     * Decrypts Base64 text encrypted with DES/CBC/PKCS5Padding under the salt's key.
     *
     * @throws IOException if the text is not Base64 or does not decrypt under the salt
     */
    protected String DESDecrypt(String encrypted) throws IOException {
        byte[] salt = getSalt();
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(salt, 0, 8, "DES"), new IvParameterSpec(salt, 8, 8));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("Cannot decrypt the DES text: " + e.getMessage(), e);
        }
    }
}
