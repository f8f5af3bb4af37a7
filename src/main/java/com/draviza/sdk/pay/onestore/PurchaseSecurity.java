package com.draviza.sdk.pay.onestore;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks ONE store purchase signatures (SHA512withRSA) against the app's licence key from the ONE
 * store developer console. The key is a setting: the system property onestore.license_key.APPID
 * for the app id of the current payment. Without a key no signature verifies.
 */
public class PurchaseSecurity {
    private static String appId;

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getPublicKey() {
        return appId == null ? null : System.getProperty("onestore.license_key." + appId);
    }

    public static boolean verifySignature(String purchaseData, String signature) {
        return verify("SHA512withRSA", getPublicKey(), purchaseData, signature);
    }

    /** Whether signature (base64) signs data with the RSA key base64Key; false without a key. */
    public static boolean verify(String algorithm, String base64Key, String data, String signature) {
        if (TextUtils.isEmpty(base64Key) || data == null || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT))));
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
