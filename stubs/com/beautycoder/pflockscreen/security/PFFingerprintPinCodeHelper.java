/* Stand-in for the pflockscreen library (served nowhere): codes kept as HMACs under a key held in memory. */
package com.beautycoder.pflockscreen.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * One shared instance creates its HMAC-SHA256 key on the first encodePin call, so
 * isPinCodeEncryptionKeyExist is false until then. checkPin re-encodes the pin under the same key
 * and compares the Base64 strings.
 */
public class PFFingerprintPinCodeHelper {
    private static final PFFingerprintPinCodeHelper INSTANCE = new PFFingerprintPinCodeHelper();
    private SecretKey key;

    public static PFFingerprintPinCodeHelper getInstance() {
        return INSTANCE;
    }

    public boolean isPinCodeEncryptionKeyExist() throws PFSecurityException {
        return key != null;
    }

    public String encodePin(String pin) {
        try {
            if (key == null)
                key = KeyGenerator.getInstance("HmacSHA256").generateKey();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            return Base64.getEncoder().encodeToString(mac.doFinal(pin.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean checkPin(String encodedPin, String pin) {
        return encodePin(pin).equals(encodedPin);
    }
}
