/*
 * Checks that AloPreferenceManager keeps the sign-in credential encrypted under logincredential in
 * the alo preferences and returns it decrypted on read. It also checks that AESUtil refuses
 * ciphertext made under a different key and input that is not Base64.
 */
package com.zalleria.alozh.util;

import com.zalleria.alozh.manager.AloPreferenceManager;

import java.security.GeneralSecurityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

/** The stored sign-in credential, kept AES-encrypted in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class AESUtilTest {

    @Test
    public void credentialIsStoredEncryptedAndReadBack() {
        AloPreferenceManager prefs = new AloPreferenceManager(RuntimeEnvironment.getApplication());
        // The credential includes non-ASCII letters, so the round trip covers more than plain
        // ASCII text.
        String credential = "c:9f1e2d3c-4b5a-6978-8a9b-0c1d2e3f4a5b/été";
        prefs.setLoginCredential(credential);

        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("alo", 0)
                .getString("logincredential", "");
        // The raw stored string must not contain a recognisable piece of the credential, which
        // shows that it is not kept as plain text.
        assertFalse(stored.contains("9f1e2d3c"));
        assertEquals(credential, prefs.getLoginCredential());
    }

    @Test
    public void textNotMadeWithTheSameKeyAndIvIsRefused() throws Exception {
        String secret = new AESUtil("YOUR_AES_KEY_16B", "YOUR_AES_IV_16B!", null).encrypt("credential");
        try {
            // A wrong key may either throw GeneralSecurityException or decrypt to other text.
            // Either outcome passes; only getting back the original text fails.
            assertNotEquals("credential", new AESUtil("ANOTHER_KEY_16B!", "YOUR_AES_IV_16B!", null).decrypt(secret));
        } catch (GeneralSecurityException expected) {
        }
        try {
            // Input that is not Base64 must be refused with IllegalArgumentException rather than a
            // security exception.
            new AESUtil("YOUR_AES_KEY_16B", "YOUR_AES_IV_16B!", null).decrypt("%%% not base64");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
