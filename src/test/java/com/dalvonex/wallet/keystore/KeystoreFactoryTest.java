package com.dalvonex.wallet.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.ethereum.crypto.ECKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The wallet key: the first load creates it and stores it encrypted under the PIN; a later load
 * with the same PIN restores the same key and address.
 */
@RunWith(RobolectricTestRunner.class)
public class KeystoreFactoryTest {

    @Test
    public void keyStoredUnderPinIsRestoredWithIt() {
        String pin = "e10adc3949ba59abbe56e057f20f883e";
        assertTrue(KeystoreFactory.Companion.loadKeyPair(pin, 7));
        byte[] created = KeystoreFactory.Companion.getKeyPair().getPrivKeyBytes();
        String address = KeystoreFactory.Companion.getInstance().getAddress();

        KeystoreFactory.Companion.setKeyPair(new ECKey());
        assertTrue(KeystoreFactory.Companion.loadKeyPair(pin, 7));
        assertArrayEquals(created, KeystoreFactory.Companion.getKeyPair().getPrivKeyBytes());
        assertEquals(address, KeystoreFactory.Companion.getInstance().getAddress());
    }
}
