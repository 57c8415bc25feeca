/*
 * Checks V3Crypto directly, without Android or a server: the cbc encryption round trip and its
 * refusal of altered ciphertext, the length and sensitivity of mac, and decode refusing a
 * malformed envelope twice.
 */
package com.gc.savecert.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class V3CryptoTest {
    /**
     * A constant hex key and IV, so results repeat from run to run.
     */
    private static final String KEY = "00112233445566778899aabbccddeeff";
    private static final String IV = "0102030405060708090a0b0c0d0e0f10";

    @Test
    public void sm4RoundTripAndTamperedCiphertext() throws Exception {
        byte[] text = "{\"loginName\":\"证据\"}".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = V3Crypto.cbc(true, KEY, IV, text);
        // The ciphertext is padded to whole 16-byte blocks.
        assertEquals(0, sealed.length % 16);
        assertEquals(new String(text, StandardCharsets.UTF_8),
                new String(V3Crypto.cbc(false, KEY, IV, sealed), StandardCharsets.UTF_8));
        // Flipping one bit of the last byte garbles the last decrypted block, so the padding check
        // on decryption is expected to fail with InvalidCipherTextException.
        sealed[sealed.length - 1] ^= 1;
        assertThrows(InvalidCipherTextException.class, () -> V3Crypto.cbc(false, KEY, IV, sealed));
    }

    @Test
    public void hmacSm3CoversEveryCharacter() {
        String signed = V3Crypto.mac(KEY, "v3-request\nid\nGET\n/api/a");
        // 64 hex characters, that is, a 32-byte digest.
        assertEquals(64, signed.length());
        assertEquals(signed, V3Crypto.mac(KEY, "v3-request\nid\nGET\n/api/a"));
        // Only the last character of the text differs, and the result must change.
        assertNotEquals(signed, V3Crypto.mac(KEY, "v3-request\nid\nGET\n/api/b"));
    }

    @Test
    public void forgedResponseEnvelopeIsRefused() throws Exception {
        // The server key is a freshly generated public point, in BouncyCastle's uncompressed
        // encoding, written as hex.
        String serverKey = org.bouncycastle.util.encoders.Hex.toHexString(
                ((org.bouncycastle.crypto.params.ECPublicKeyParameters) V3Crypto.keyPair().getPublic())
                        .getQ().getEncoded(false));
        V3Crypto request = new V3Crypto("client", "secret", serverKey, "GET", "/api/x", null);
        // "v3.bad" is not a valid envelope, so decode must throw IllegalArgumentException rather
        // than return data.
        assertThrows(IllegalArgumentException.class, () -> request.decode("v3.bad"));
        // The response key is spent by the first attempt, so even a later call fails.
        assertThrows(IllegalArgumentException.class, () -> request.decode("v3.bad"));
    }
}
