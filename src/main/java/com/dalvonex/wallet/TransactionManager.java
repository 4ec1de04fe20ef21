/*
 * Encodes and signs a token transfer in one synchronous call. sendTx reads the keystore's nonce,
 * builds the ABI call data with word, hashes the RLP list of the six unsigned fields with keccak,
 * signs that hash, advances the nonce, and RLP-encodes the nine signed fields. number strips
 * integers to RLP's minimal form, and rlpList and rlpHeader add the length prefixes. The
 * keystore's nonce is the only shared state, and every sendTx consumes one.
 */
package com.dalvonex.wallet;

import com.dalvonex.wallet.keystore.KeystoreFactory;

import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.digests.KeccakDigest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.ec.CustomNamedCurves;
import org.spongycastle.crypto.signers.HMacDSAKCalculator;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Builds the wallet's signed ERC-20 transfers: a legacy Ethereum transaction to the token contract
 * whose data is transfer(RED_PACKET_ACCOUNT, amount), signed with the wallet key and RLP-encoded.
 */
public class TransactionManager {

    /** The account that holds the coins of red packets paid from the wallet. */
    public static final String RED_PACKET_ACCOUNT = "0x0000000000000000000000000000000000000001";
    private static final BigInteger GAS_PRICE = BigInteger.valueOf(20000000000L);
    private static final BigInteger GAS_LIMIT = BigInteger.valueOf(60000);
    private static final String TRANSFER_SELECTOR = "a9059cbb"; // keccak("transfer(address,uint256)")
    private static final X9ECParameters CURVE = CustomNamedCurves.getByName("secp256k1");

    private static final TransactionManager INSTANCE = new TransactionManager();

    public static TransactionManager getInstance() {
        return INSTANCE;
    }

    /**
     * The "0x" hex of the signed transaction moving amount (in whole coins, scaled by decimal) of the
     * token at contractAddress. It uses the wallet's current nonce and counts it as spent.
     */
    public synchronized String sendTx(String contractAddress, float amount, int decimal) {
        KeystoreFactory keystore = KeystoreFactory.Companion.getInstance();
        // The method is synchronized up to the increment below, so two calls through this instance
        // read and advance the nonce one after the other.
        BigInteger nonce = keystore.getNonce();
        // Going through Float.toString keeps the digits as printed rather than the float's binary
        // expansion: 0.1f with decimal 18 gives exactly 100000000000000000. toBigInteger drops any
        // digits beyond the token's decimals.
        BigInteger value = new BigDecimal(Float.toString(amount)).movePointRight(decimal).toBigInteger();
        // The call data is the 4-byte selector followed by two 32-byte words, the recipient
        // address and the amount, 68 bytes in all.
        byte[] data = Hex.decode(TRANSFER_SELECTOR + word(Hex.decode(strip(RED_PACKET_ACCOUNT))) + word(value.toByteArray()));
        byte[] to = Hex.decode(strip(contractAddress));
        // Fields go in legacy order: nonce, gas price, gas limit, to, value, data. The empty value
        // encodes as 0x80, RLP's zero, because the coins move inside the contract call.
        byte[][] fields = {number(nonce), number(GAS_PRICE), number(GAS_LIMIT), to, new byte[0], data};
        // The signed hash covers only these six fields, with no chain id.
        BigInteger[] signature = sign(keccak(rlpList(fields)), new BigInteger(1, KeystoreFactory.Companion.getKeyPair().getPrivKeyBytes()));
        // Advanced only after signing has succeeded, so an exception above leaves the nonce
        // unconsumed.
        keystore.setNonce(nonce.add(BigInteger.ONE));
        byte[] signed = rlpList(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5],
                number(signature[2].add(BigInteger.valueOf(27))), number(signature[0]), number(signature[1]));
        return "0x" + Hex.toHexString(signed);
    }

    /** ECDSA on secp256k1 with a deterministic k: {r, s (low), recovery id}. */
    private static BigInteger[] sign(byte[] hash, BigInteger privateKey) {
        BigInteger n = CURVE.getN();
        BigInteger e = new BigInteger(1, hash);
        // k is derived deterministically from the key and the hash through HMAC-SHA256, so the
        // same transaction always yields the same signature and needs no random source.
        HMacDSAKCalculator kCalculator = new HMacDSAKCalculator(new SHA256Digest());
        kCalculator.init(n, privateKey, hash);
        while (true) {
            BigInteger k = kCalculator.nextK();
            ECPoint p = CURVE.getG().multiply(k).normalize();
            BigInteger r = p.getAffineXCoord().toBigInteger().mod(n);
            // A zero r or s is not a valid signature; the loop then takes the calculator's next k.
            if (r.signum() == 0) {
                continue;
            }
            BigInteger s = k.modInverse(n).multiply(e.add(privateKey.multiply(r))).mod(n);
            if (s.signum() == 0) {
                continue;
            }
            // The parity of R's y coordinate lets a verifier choose between the two curve points
            // whose x gives r.
            int recId = p.getAffineYCoord().toBigInteger().testBit(0) ? 1 : 0;
            // Keeps s in the lower half of the range. Replacing s with n - s corresponds to the
            // negated point, whose y parity is the opposite, so the recovery id flips too.
            if (s.compareTo(n.shiftRight(1)) > 0) {
                s = n.subtract(s);
                recId ^= 1;
            }
            return new BigInteger[]{r, s, BigInteger.valueOf(recId)};
        }
    }

    private static byte[] keccak(byte[] input) {
        KeccakDigest digest = new KeccakDigest(256);
        digest.update(input, 0, input.length);
        byte[] hash = new byte[32];
        digest.doFinal(hash, 0);
        return hash;
    }

    private static String strip(String hex) {
        return hex.startsWith("0x") || hex.startsWith("0X") ? hex.substring(2) : hex;
    }

    /** The big-endian bytes of a number without leading zeros (zero is empty), as RLP wants. */
    private static byte[] number(BigInteger value) {
        // toByteArray adds a zero sign byte when the top bit is set, so 200 gives 00 C8; the loop
        // trims that to C8, and zero to an empty array.
        byte[] bytes = value.toByteArray();
        int start = 0;
        while (start < bytes.length && bytes[start] == 0) {
            start++;
        }
        byte[] out = new byte[bytes.length - start];
        System.arraycopy(bytes, start, out, 0, out.length);
        return out;
    }

    /** A 32-byte ABI word holding the bytes right-aligned, in hex. */
    private static String word(byte[] bytes) {
        byte[] trimmed = number(new BigInteger(1, bytes));
        byte[] out = new byte[32];
        // Right-aligns the value: a 20-byte address gets 12 zero bytes in front. Input longer than
        // 32 bytes makes the copy throw.
        System.arraycopy(trimmed, 0, out, 32 - trimmed.length, trimmed.length);
        return Hex.toHexString(out);
    }

    private static byte[] rlpList(byte[]... items) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] item : items) {
            // A single byte below 0x80 is its own encoding; everything else, the empty array
            // included, gets a string header.
            if (item.length == 1 && (item[0] & 0xff) < 0x80) {
                body.write(item[0]);
            } else {
                byte[] header = rlpHeader(0x80, item.length);
                body.write(header, 0, header.length);
                body.write(item, 0, item.length);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = rlpHeader(0xc0, body.size());
        out.write(header, 0, header.length);
        byte[] content = body.toByteArray();
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    private static byte[] rlpHeader(int offset, int length) {
        // Short form is the offset plus the length (0x80 for items, 0xc0 for lists). The 68-byte
        // call data needs the long form, 0xb8 0x44.
        if (length < 56) {
            return new byte[]{(byte) (offset + length)};
        }
        byte[] size = number(BigInteger.valueOf(length));
        byte[] header = new byte[1 + size.length];
        // In the long form the first byte counts the bytes of the length, 55 above the offset, and
        // the length itself follows.
        header[0] = (byte) (offset + 55 + size.length);
        System.arraycopy(size, 0, header, 1, size.length);
        return header;
    }
}
