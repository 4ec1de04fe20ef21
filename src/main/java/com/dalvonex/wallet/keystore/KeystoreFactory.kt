/*
 * Opens and stores one user's wallet key. loadKeyPair reads that user's keystore file, decrypts it
 * with a key derived from the PIN, and builds an ECKey from it; when no file exists, it generates
 * a fresh key and encrypts it to the file. The loaded key pair and its user id live in the
 * companion object and are shared by every caller, so getAddress works only after a successful
 * loadKeyPair. Encryption and decryption derive the same AES key from the MD5 hex of the PIN,
 * salted with the user id's decimal digits, so a file opens only with the same PIN and user id.
 */
package com.dalvonex.wallet.keystore

import android.os.Environment
import android.text.TextUtils
import android.util.Log

import com.dalvonex.wallet.util.md5

import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.security.Key
import java.security.spec.KeySpec

import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

import org.ethereum.crypto.ECKey
import org.spongycastle.util.encoders.Hex

class KeystoreFactory {

    companion object {
        lateinit var keyPair: ECKey
        /** The user whose key pair is loaded (0 while none is): the wallet is open for that user only. */
        var keyPairUserId = 0

        private val holder = KeystoreFactory()

        fun getInstance(): KeystoreFactory {
            return holder
        }

        /**
         * Returns false and leaves keyPair and keyPairUserId untouched when reading or decrypting
         * throws, for example when the PIN does not match the one the file was written with.
         */
        fun loadKeyPair(pin: String, userId: Int): Boolean {
            val privateKey: String?
            try {
                // 加载并解密私钥
                privateKey = getInstance().loadPrivateKey(pin, userId)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("keystore", "发生异常："+e.message)
                return false
            }

            // A null privateKey means there is no keystore file or the file is empty, so a new
            // random key is generated instead.
            this.keyPair = if (privateKey!=null) ECKey.fromPrivate(Hex.decode(privateKey)) else ECKey()
            keyPairUserId = userId
            if (TextUtils.isEmpty(privateKey)) {
                // 首次创建钱包: a key that cannot be stored is not opened
                try {
                    getInstance().encrypt(pin, Hex.toHexString(keyPair.privKeyBytes), userId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Only the user id is cleared, so keyPair still holds the new, unsaved key.
                    keyPairUserId = 0
                    return false
                }
            }
            return true
        }
    }

    var nonce: BigInteger = BigInteger.ZERO

    /**
     * Throws if loadKeyPair has never assigned keyPair, because keyPair is lateinit.
     */
    fun getAddress(): String {
        return "0x" + Hex.toHexString(keyPair.address)
    }

    private fun loadPrivateKey(userPassword: String, userId: Int): String? {
        val encodedBytes = readKeystore(userId)
        if (encodedBytes != null && encodedBytes.isNotEmpty()) {
            return decrypt(userPassword, encodedBytes, userId)
        }
        return null
    }

    fun encrypt(password: String, privateKey: String?, userId: Int) {
        val cipher = Cipher.getInstance("AES")
        val passwordChars = password.md5().toCharArray()
        // User 42 salts with the two characters of "42", so each user gets a different key from
        // the same PIN.
        val saltBytes: ByteArray = "$userId".toByteArray()
        val key = generateKey(passwordChars, saltBytes)
        cipher.init(Cipher.ENCRYPT_MODE, key as Key?)
        // privateKey is the key as hex, so it is decoded to raw bytes before encryption.
        val encodedBytes = cipher.doFinal(Hex.decode(privateKey))
        writeKeystore(encodedBytes, userId)
    }

    fun decrypt(password: String, encodedBytes: ByteArray?, userId: Int): String {
        val cipher = Cipher.getInstance("AES")
        val passwordChars = password.md5().toCharArray()
        val saltBytes: ByteArray = "$userId".toByteArray()
        val key = generateKey(passwordChars, saltBytes)
        cipher.init(Cipher.DECRYPT_MODE, key as Key?)
        val decodedBytes = cipher.doFinal(encodedBytes)
        return Hex.toHexString(decodedBytes)
    }

    private fun generateKey(passphraseOrPin: CharArray, salt: ByteArray): SecretKey {
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        // Uses 1000 PBKDF2 rounds and a 256-bit output, so the cipher runs as AES-256.
        val spec: KeySpec = PBEKeySpec(passphraseOrPin, salt, 1000, 256)
        // the derived bytes as an AES key: the JVM's AES cipher refuses a key tagged PBKDF2
        return SecretKeySpec(factory.generateSecret(spec).encoded, "AES")
    }

    private fun writeKeystore(privateKey: ByteArray, userId: Int) {
        val dir = File(Environment.getExternalStorageDirectory().absolutePath + "/tbox")
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw IOException("cannot create " + dir)
            }
        }
        val file = File(dir, "$userId.keystore")
        // createNewFile does nothing if the file exists, and writeBytes then replaces the whole
        // content.
        file.createNewFile()
        file.writeBytes(privateKey)
    }

    private fun readKeystore(userId: Int): ByteArray? {
        val file =
            File(Environment.getExternalStorageDirectory().absolutePath + "/tbox/$userId.keystore")
        // A missing file yields null, which loadPrivateKey treats as a first-time wallet.
        if (file.exists()) {
            return file.readBytes()
        }
        return null
    }
}
