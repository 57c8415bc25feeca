// Stands in for the server's V3 API gateway (server side of the app's http/V3Crypto): checks clientId
// and the SM2-wrapped client secret, unwraps the request's data and MAC keys with the server's SM2
// private key, verifies the HMAC-SM3 request signature, refuses replays, decrypts the SM4-CBC payload,
// and wraps replies in the v3 envelope for the client's one-time SM2 key.
package com.gc.savecert.stubserver;

import com.sun.net.httpserver.Headers;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Gateway {
    static final String CLIENT_ID = "savecert-android";
    static final String CLIENT_SECRET = "b6b244e8f9ef18c11754eabdbf0464e1";
    private static final String SERVER_PRIVATE = "ce49b8252cb0c82fa6c30ac207d4da2e5e10cdbb12d344e857378ab59fcc38ea";
    private static final long WINDOW = 300_000;

    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(
            CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    private static final ECPrivateKeyParameters PRIVATE =
            new ECPrivateKeyParameters(new BigInteger(SERVER_PRIVATE, 16), DOMAIN);
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Nonces seen within the time window, with their timestamps. */
    private static final Map<String, Long> NONCES = new ConcurrentHashMap<>();

    private Gateway() {
    }

    /** A request the gateway refuses: HTTP 401 for failed authentication, 400 for a malformed one. */
    static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One verified request: what its reply needs, and its decrypted payload (null when none). */
    static final class Session {
        String keyId, requestId, macKey, payload;
        ECPublicKeyParameters clientKey;
    }

    static Session verify(Headers headers, String method, String path, String ciphertext) throws Refused {
        if (!CLIENT_ID.equals(headers.getFirst("clientId"))) throw new Refused(401, "unknown clientId");
        String secret = headers.getFirst("secret");
        if (secret == null || !CLIENT_SECRET.equals(unwrap(secret))) throw new Refused(401, "bad client secret");
        String encrypt = headers.getFirst("encrypt");
        String[] f = encrypt == null ? new String[0] : encrypt.split("\\.", -1);
        if (f.length != 9 || !"v3".equals(f[0]) || !f[1].matches("[0-9a-fA-F]+") || !hex(f[2], 32)
                || !f[3].matches("04[0-9a-fA-F]{128}") || !hex(f[4], 32) || !f[5].matches("[0-9]{13}")
                || !hex(f[6], 32) || !hex(f[7], 32) || !hex(f[8], 64)) {
            throw new Refused(400, "malformed encrypt header");
        }
        long ts = Long.parseLong(f[5]);
        long now = System.currentTimeMillis();
        if (Math.abs(now - ts) > WINDOW) throw new Refused(401, "stale timestamp");
        String keys = unwrap(f[1]);
        if (!keys.matches("[0-9a-fA-F]{96}")) throw new Refused(401, "bad key wrap");
        String dataKey = keys.substring(0, 32);
        String macKey = keys.substring(32);
        String cipher = ciphertext == null ? "" : ciphertext;
        if (!cipher.isEmpty() && (!cipher.matches("[0-9a-fA-F]+") || cipher.length() % 32 != 0)) {
            throw new Refused(400, "malformed encryptStr");
        }
        String expected = mac(macKey, String.join("\n", "v3-request", CLIENT_ID, f[4], f[5], f[6],
                method, path, f[7], cipher));
        if (!MessageDigest.isEqual(Hex.decode(expected), Hex.decode(f[8]))) throw new Refused(401, "bad signature");
        NONCES.values().removeIf(t -> Math.abs(now - t) > WINDOW);
        if (NONCES.putIfAbsent(f[6].toLowerCase(), ts) != null) throw new Refused(401, "replayed nonce");
        Session s = new Session();
        s.keyId = f[2];
        s.requestId = f[4];
        s.macKey = macKey;
        try {
            s.clientKey = new ECPublicKeyParameters(CURVE.getCurve().decodePoint(Hex.decode(f[3])), DOMAIN);
            s.payload = cipher.isEmpty() ? null
                    : new String(cbc(false, dataKey, f[7], Hex.decode(cipher)), StandardCharsets.UTF_8);
        } catch (RuntimeException | InvalidCipherTextException e) {
            throw new Refused(400, "undecryptable payload");
        }
        return s;
    }

    /** The v3 reply envelope that the client's V3Crypto.decode accepts. */
    static String encode(Session s, String json) {
        String key = random(16), iv = random(16), nonce = random(16);
        String ts = Long.toString(System.currentTimeMillis());
        try {
            String cipher = Hex.toHexString(cbc(true, key, iv, json.getBytes(StandardCharsets.UTF_8)));
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(s.clientKey, RANDOM));
            byte[] k = key.getBytes(StandardCharsets.US_ASCII);
            String wrapped = Hex.toHexString(engine.processBlock(k, 0, k.length));
            String mac = mac(s.macKey, String.join("\n", "v3-response", s.keyId, s.requestId, ts, nonce, iv, cipher));
            return String.join(".", "v3", s.keyId, s.requestId, ts, nonce, iv, wrapped, cipher, mac);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean hex(String s, int len) {
        return s.length() == len && s.matches("[0-9a-fA-F]+");
    }

    private static String unwrap(String hex) throws Refused {
        try {
            byte[] c = Hex.decode(hex);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, PRIVATE);
            return new String(engine.processBlock(c, 0, c.length), StandardCharsets.US_ASCII);
        } catch (RuntimeException | InvalidCipherTextException e) {
            throw new Refused(401, "SM2 unwrap failed");
        }
    }

    private static byte[] cbc(boolean encrypt, String key, String iv, byte[] data) throws InvalidCipherTextException {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(Hex.decode(key)), Hex.decode(iv)));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int n = cipher.processBytes(data, 0, data.length, out, 0);
        return Arrays.copyOf(out, n + cipher.doFinal(out, n));
    }

    private static String mac(String key, String data) {
        HMac mac = new HMac(new SM3Digest());
        mac.init(new KeyParameter(Hex.decode(key)));
        byte[] b = data.getBytes(StandardCharsets.UTF_8);
        mac.update(b, 0, b.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return Hex.toHexString(out);
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Hex.toHexString(b);
    }
}
