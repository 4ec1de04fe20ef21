/*
 * Runs KeystoreFactory's Kotlin companion against Robolectric's external storage. loadKeyPair,
 * given a PIN string and a user id, either creates a key and writes it as a keystore file or reads
 * the stored one back. The companion then holds the key pair, its address and the user id. The
 * last test hands a loaded key's address to WalletAPIManager and has the replacement server answer
 * the token balance.
 */
package com.dalvonex.wallet.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.Screens.waitFor;

import android.os.Environment;

import com.dalvonex.stubserver.ReplacementServer;
import com.dalvonex.wallet.CoinData;
import com.dalvonex.wallet.api.WalletAPIManager;

import org.ethereum.crypto.ECKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

/**
 * The wallet key: the first load creates it and stores it encrypted under the PIN; a later load
 * with the same PIN restores the same key and address.
 */
@RunWith(RobolectricTestRunner.class)
public class KeystoreFactoryTest {

    @Test
    public void keyStoredUnderPinIsRestoredWithIt() {
        String pin = "e10adc3949ba59abbe56e057f20f883e";
        // Each test uses its own user id (7, 8, 9), so no test reads another test's keystore file.
        assertTrue(KeystoreFactory.Companion.loadKeyPair(pin, 7));
        byte[] created = KeystoreFactory.Companion.getKeyPair().getPrivKeyBytes();
        String address = KeystoreFactory.Companion.getInstance().getAddress();

        // Replacing the key with a fresh one means the second load can only match by reading the
        // stored key.
        KeystoreFactory.Companion.setKeyPair(new ECKey());
        assertTrue(KeystoreFactory.Companion.loadKeyPair(pin, 7));
        assertArrayEquals(created, KeystoreFactory.Companion.getKeyPair().getPrivKeyBytes());
        assertEquals(address, KeystoreFactory.Companion.getInstance().getAddress());
    }

    /** First creation where the keystore folder cannot be made: the new key is not opened as if it were stored. */
    @Test
    public void aKeyThatCannotBeStoredIsNotOpened() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File away = new File(storage.getPath() + ".away");
        // Moving the storage folder aside and putting a plain file at its path leaves no place for
        // the keystore folder.
        assertTrue(storage.renameTo(away));
        try {
            // a file where the storage folder was: no folder can be made in it
            assertTrue(storage.createNewFile());
            assertFalse(KeystoreFactory.Companion.loadKeyPair("e10adc3949ba59abbe56e057f20f883e", 8));
            // A failed load records no user, so the id stays 0.
            assertEquals(0, KeystoreFactory.Companion.getKeyPairUserId());
        } finally {
            // The finally block puts the storage folder back even when an assertion fails, so the
            // steps after it get working storage.
            Files.delete(storage.toPath());
            assertTrue(away.renameTo(storage));
        }
        // With the folder back, the same load for user 8 succeeds and writes tbox/8.keystore under
        // the storage root.
        assertTrue(KeystoreFactory.Companion.loadKeyPair("e10adc3949ba59abbe56e057f20f883e", 8));
        assertTrue(new File(storage, "tbox/8.keystore").exists());
    }

    /** The wallet's data: each token coin gets the address's balance of its contract, then the caller hears of it. */
    @Test
    public void walletDataFetchesTheTokenBalancesAndCallsBack() throws Exception {
        assertTrue(KeystoreFactory.Companion.loadKeyPair("e10adc3949ba59abbe56e057f20f883e", 9));
        String address = KeystoreFactory.Companion.getInstance().getAddress();
        // The replacement server is told the address holds 2.5 EOS, which it returns when the
        // token balance is asked for.
        ReplacementServer.start().chain(address).put("EOS", new BigDecimal("2.5"));
        CoinData eos = new CoinData(3, "EOS", "0x86fa049857e0209aa7d9e616f7eb3b3b78ecfdb0", 18, 0);
        AtomicBoolean done = new AtomicBoolean();
        WalletAPIManager.Companion.initWalletData(RuntimeEnvironment.getApplication(), Collections.singletonList(eos), true,
                () -> {
                    done.set(true);
                    return Unit.INSTANCE;
                });
        // The balances are fetched in the background, and the callback's flag marks when they are
        // all in.
        waitFor("the balances", done::get);
        assertEquals(2.5f, eos.getBalance(), 0f);
        // The coin also takes on the wallet's address.
        assertEquals(address, eos.getAddress());
    }
}
