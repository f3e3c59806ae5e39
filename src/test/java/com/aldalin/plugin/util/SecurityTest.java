/*
 * Checks that Security.verifyPurchase returns true only for a SHA1withRSA signature made by the
 * given key's pair over exactly the given data, and false, without throwing, for changed data,
 * empty strings, a null signature or inputs that are not a key or a signature.
 */
package com.aldalin.plugin.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    @Test
    public void acceptsOnlyTheKeysSignatureOverTheSameData() throws Exception {
        String data = "{\"productId\":\"a\"}";
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair k = g.generateKeyPair();
        // Same algorithm the verifier is expected to accept; the signature is over the data's
        // bytes.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(k.getPrivate());
        s.update(data.getBytes());
        String sig = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(k.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(key, data, sig));
        // Replacing 'a' with 'b' changes the productId, so the old signature no longer matches.
        assertFalse(Security.verifyPurchase(key, data.replace('a', 'b'), sig));
        // empty inputs, a key or signature that is not one
        assertFalse(Security.verifyPurchase("", data, sig));
        assertFalse(Security.verifyPurchase(key, "", sig));
        assertFalse(Security.verifyPurchase(key, data, null));
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", data, sig));
        assertFalse(Security.verifyPurchase(key, data, "AAAA"));
        // Characters that are not Base64 at all also give false rather than an exception.
        assertFalse(Security.verifyPurchase(key, data, "%%%"));
    }
}
