/*
 * Checks the lifecycle of the merchant key in GlobalVars. The first request creates a 2048-bit
 * pair, and later requests return the same PEM. A refresh replaces the stored pair, and later
 * requests return the new key.
 */
package com.solmera.app.paySDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.solmera.app.AppTest;
import com.solmera.app.paySDK.encrypt.Base64;
import com.solmera.app.paySDK.encrypt.RSA;

import java.security.interfaces.RSAPublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MerchantKeyTest extends AppTest {
    @Test
    public void oneKeyPairIsKeptUntilARefreshMakesAnother() {
        // false reuses the stored pair, creating one first if there is none.
        String pem = GlobalVars.getMerchantPubkey(false);

        assertEquals(2048, ((RSAPublicKey) RSA.rsaPublicKey()).getModulus().bitLength());
        String body = new String(Base64.encode(RSA.rsaPublicKey().getEncoded()));
        // The PEM body is the unwrapped Base64 of the key's X.509 encoding, split into lines.
        assertEquals(body, pem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "").replace("\n", ""));
        assertTrue(pem.split("\n")[1].length() == 64);
        assertEquals(pem, GlobalVars.getMerchantPubkey(false));

        // true generates and stores a new pair.
        String refreshed = GlobalVars.getMerchantPubkey(true);
        assertNotEquals(pem, refreshed);
        assertEquals(refreshed, GlobalVars.getMerchantPubkey(false));
    }
}
