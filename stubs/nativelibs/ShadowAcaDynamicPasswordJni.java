package nativelibs;

import com.cytaren.aca.AcaDynamicPasswordJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native dynamic-credential library ("dyncred-jni"), which cannot be had here.
 * A Robolectric shadow (registered in robolectric.properties): the class loads without the
 * library, and the password is derived in plain Java: HMAC-SHA256 keyed with the shared secret
 * over the auth cookie, the platform byte, the counter and the dialer id, as 16 hex digits.
 */
@Implements(AcaDynamicPasswordJni.class)
public class ShadowAcaDynamicPasswordJni {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    public static String generateDynamicPassword(String authCookie, String secret, int platform,
            String counter, String dialerId) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        mac.update(authCookie.getBytes(StandardCharsets.UTF_8));
        mac.update((byte) platform);
        mac.update(counter.getBytes(StandardCharsets.UTF_8));
        byte[] digest = mac.doFinal(dialerId.getBytes(StandardCharsets.UTF_8));
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++)
            password.append(String.format("%02x", digest[i]));
        return password.toString();
    }
}
