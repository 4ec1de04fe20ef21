// Stand-in for EthereumJ's org.ethereum.crypto.ECKey, which no registry serves: a secp256k1 key pair on Spongy Castle
// with its 32-byte private key and its Ethereum address (the last 20 bytes of the Keccak-256 of the public key).
package org.ethereum.crypto;

import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.digests.KeccakDigest;
import org.spongycastle.crypto.ec.CustomNamedCurves;
import org.spongycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

public class ECKey {
    private static final X9ECParameters CURVE = CustomNamedCurves.getByName("secp256k1");

    private final BigInteger priv;
    private final ECPoint pub;

    /** A new random key. */
    public ECKey() {
        this(randomPrivate());
    }

    private ECKey(BigInteger priv) {
        this.priv = priv;
        this.pub = CURVE.getG().multiply(priv).normalize();
    }

    public static ECKey fromPrivate(byte[] privKeyBytes) {
        return new ECKey(new BigInteger(1, privKeyBytes));
    }

    private static BigInteger randomPrivate() {
        SecureRandom random = new SecureRandom();
        BigInteger n = CURVE.getN();
        BigInteger d;
        do {
            d = new BigInteger(n.bitLength(), random);
        } while (d.signum() == 0 || d.compareTo(n) >= 0);
        return d;
    }

    public byte[] getPrivKeyBytes() {
        byte[] bytes = priv.toByteArray();
        byte[] out = new byte[32];
        int length = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - length, out, 32 - length, length);
        return out;
    }

    public byte[] getAddress() {
        byte[] encoded = pub.getEncoded(false);
        KeccakDigest digest = new KeccakDigest(256);
        digest.update(encoded, 1, encoded.length - 1);
        byte[] hash = new byte[32];
        digest.doFinal(hash, 0);
        return Arrays.copyOfRange(hash, 12, 32);
    }
}
