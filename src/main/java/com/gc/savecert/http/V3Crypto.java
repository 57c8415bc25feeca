/*
 * Runs one request and response exchange of the V3 envelope using Bouncy Castle's SM2, SM3 and
 * SM4. The constructor makes a fresh SM2 key pair and random ids and keys. It encrypts the body
 * with SM4-CBC, signs the request fields with HMAC-SM3, and SM2-encrypts the data and MAC keys
 * under the server's public key into the header. decode checks a response envelope against this
 * instance's keyId, requestId and MAC key, then decrypts it with the kept private key. That key is
 * consumed, so each instance decodes at most one response.
 */
package com.gc.savecert.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

final class V3Crypto {
    private static final SecureRandom secureRandom = new SecureRandom();
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(
            CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    /**
     * 16 random bytes give 32 hex characters for requestId and keyId, which the response must
     * echo; macKey is 32 bytes, or 64 hex characters.
     */
    final String requestId = randomHex(16);
    private final String keyId = randomHex(16);
    private final String macKey = randomHex(32);
    /**
     * Private half of this request's ephemeral pair, kept only until decode runs.
     */
    private ECPrivateKeyParameters responsePrivate;
    final String header;
    final String secretHeader;
    final String ciphertext;
    V3Crypto(String clientId, String clientSecret, String serverKey, String method,
                    String path, String body) throws InvalidCipherTextException {
        AsymmetricCipherKeyPair pair = keyPair();
        ECPrivateKeyParameters privateKey = (ECPrivateKeyParameters) pair.getPrivate();
        ECPublicKeyParameters publicKey = (ECPublicKeyParameters) pair.getPublic();
        this.responsePrivate = privateKey;
        // Uncompressed point: 04 followed by X and Y, 65 bytes or 130 hex characters.
        String clientPublicKey = Hex.toHexString(
                publicKey.getQ().getEncoded(false));
        // A 16-byte key and IV give 128-bit SM4.
        String dataKey = randomHex(16);
        String dataIv = randomHex(16);
        String nonce = randomHex(16);
        String timestamp = Long.toString(System.currentTimeMillis());
        // A null body leaves the ciphertext empty, but the signature still covers that empty
        // field.
        ciphertext = body == null ? "" : Hex.toHexString(cbc(true, dataKey, dataIv, utf8Bytes(body)));
        // The MAC input is newline-joined in this fixed order, so the receiver must rebuild the
        // same string; reordering breaks verification.
        String signature = mac(macKey, join("\n", "v3-request", clientId, requestId,
                timestamp, nonce, method, path, dataIv, ciphertext));
        ECPublicKeyParameters trustedServerKey = new ECPublicKeyParameters(
                CURVE.getCurve().decodePoint(Hex.decode(serverKey)), DOMAIN);
        // Nine dot-separated parts; the second is the SM2 encryption of dataKey followed by
        // macKey, a 96-character string (32 + 64).
        header = join(".", "v3", wrap(trustedServerKey, dataKey + macKey), keyId,
                clientPublicKey, requestId, timestamp, nonce, dataIv, signature);
        secretHeader = wrap(trustedServerKey, clientSecret);
    }

    private static IllegalArgumentException authFailure() {
        return new IllegalArgumentException("V3 response authentication failed");
    }

    private static String join(String delimiter, String... values) {
        // Needs at least one value; an empty array throws.
        StringBuilder joined = new StringBuilder(values[0]);
        for (int index = 1; index < values.length; index++) {
            joined.append(delimiter).append(values[index]);
        }
        return joined.toString();
    }

    private static String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        secureRandom.nextBytes(value);
        return Hex.toHexString(value);
    }

    /**
     * SM4-CBC with the padding wrapper's default PKCS7 padding. getOutputSize is only an upper
     * bound, so the result is trimmed to the bytes written; for example 20 plaintext bytes encrypt
     * to 32.
     */
    static byte[] cbc(boolean encrypt, String key, String iv, byte[] data)
            throws InvalidCipherTextException {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
                new CBCBlockCipher(new SM4Engine()));
        cipher.init(encrypt, new ParametersWithIV(
                new KeyParameter(Hex.decode(key)), Hex.decode(iv)));
        byte[] output = new byte[cipher.getOutputSize(data.length)];
        int count = cipher.processBytes(data, 0, data.length, output, 0);
        return Arrays.copyOf(output, count + cipher.doFinal(output, count));
    }

    private static byte[] utf8Bytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    static AsymmetricCipherKeyPair keyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, secureRandom));
        return generator.generateKeyPair();
    }

    static String mac(String key, String data) {
        HMac mac = new HMac(new SM3Digest());
        mac.init(new KeyParameter(Hex.decode(key)));
        byte[] bytes = utf8Bytes(data);
        byte[] result = new byte[mac.getMacSize()];
        mac.update(bytes, 0, bytes.length);
        mac.doFinal(result, 0);
        return Hex.toHexString(result);
    }

    static String wrap(ECPublicKeyParameters key, String value)
            throws InvalidCipherTextException {
        // Output is the C1 point, the C3 SM3 hash, then C2, so it is 97 bytes (65 + 32) longer
        // than the input.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(key, secureRandom));
        byte[] bytes = utf8Bytes(value);
        return Hex.toHexString(engine.processBlock(bytes, 0, bytes.length));
    }

    String decode(String envelope) throws InvalidCipherTextException {
        // The private key is cleared before any check, so a second call, after success or failure,
        // throws.
        ECPrivateKeyParameters waitingKey = responsePrivate; responsePrivate = null;
        if (waitingKey == null || envelope == null || !envelope.startsWith("v3.")) throw authFailure();
        String[] fields = envelope.split("\\.", -1);
        // Requires v3, keyId, requestId, a 13-digit millisecond timestamp within 300000 ms (5
        // minutes) of the device clock, two 32-hex fields (the second is the IV), the wrapped key,
        // ciphertext in whole 16-byte blocks, and a 64-hex MAC. The wrapped key, 04 plus 256 hex,
        // is 129 bytes: a 65-byte point, a 32-byte hash and the 32-byte hex data key.
        if (fields.length != 9 || !keyId.equals(fields[1])
                || !requestId.equals(fields[2]) || !fields[3].matches("[0-9]{13}")
                || Math.abs(System.currentTimeMillis() - Long.parseLong(fields[3])) > 300_000
                || !fields[4].matches("[a-fA-F0-9]{32}")
                || !fields[5].matches("[a-fA-F0-9]{32}")
                || !fields[6].matches("04[a-fA-F0-9]{256}") || fields[7].isEmpty()
                || fields[7].length() % 32 != 0 || !fields[8].matches("[a-fA-F0-9]{64}")) {
            throw authFailure();
        }
        // The MAC is rebuilt with this instance's macKey over the tag and fields 1 to 5 and 7,
        // then compared in constant time before any decryption.
        String expected = mac(macKey, join("\n", "v3-response", fields[1], fields[2],
                fields[3], fields[4], fields[5], fields[7]));
        if (!MessageDigest.isEqual(Hex.decode(expected), Hex.decode(fields[8]))) throw authFailure();
        SM2Engine decrypt = new SM2Engine(SM2Engine.Mode.C1C3C2);
        decrypt.init(false, waitingKey);
        byte[] wrapped = Hex.decode(fields[6]);
        String dataKey = new String(decrypt.processBlock(wrapped, 0, wrapped.length), StandardCharsets.US_ASCII);
        // The recovered key must be 32 hex characters, the form the request's dataKey takes.
        if (!dataKey.matches("[a-fA-F0-9]{32}")) throw authFailure();
        // Field 5 is the IV; a bad padding here throws InvalidCipherTextException.
        return new String(cbc(false, dataKey, fields[5], Hex.decode(fields[7])), StandardCharsets.UTF_8);
    }
}
