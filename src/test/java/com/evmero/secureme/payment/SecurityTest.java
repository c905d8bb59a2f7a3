package com.evmero.secureme.payment;

import android.util.Base64;

import com.evmero.secureme.utility.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rule the purchase check rests on: utility.Security.verifyPurchase accepts a
 * purchase only with a signature made by the private half of the key it is given. Keys here are
 * generated for the test; the app's own placeholder key is met through the screen in PaymentTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private static final String PURCHASE = "{\"orderId\":\"GPA.0000-0000-0000-00000\",\"productId\":\"secureme_18\",\"purchaseState\":0}";

    static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    static String sign(PrivateKey key, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private static String publicKey(KeyPair keyPair) {
        return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @Test
    public void aSignatureByTheKeysOwnerIsAccepted() throws Exception {
        KeyPair store = keyPair();
        assertTrue(Security.verifyPurchase(publicKey(store), PURCHASE, sign(store.getPrivate(), PURCHASE)));
    }

    @Test
    public void aBadSignatureIsRejected() throws Exception {
        KeyPair store = keyPair();
        String signature = sign(store.getPrivate(), PURCHASE);
        assertFalse(Security.verifyPurchase(publicKey(store), PURCHASE.replace("\"purchaseState\":0", "\"purchaseState\":1"), signature));
        assertFalse(Security.verifyPurchase(publicKey(store), PURCHASE, sign(keyPair().getPrivate(), PURCHASE)));
        assertFalse(Security.verifyPurchase(publicKey(store), PURCHASE, "not a signature"));
        assertFalse(Security.verifyPurchase(publicKey(store), PURCHASE, ""));
    }
}
