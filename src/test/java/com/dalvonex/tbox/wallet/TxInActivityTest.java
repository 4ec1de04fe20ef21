/*
 * Opens TxInActivity for the EOS coin of a newly created wallet and checks the receive screen
 * against the keystore's address. It checks the visible text, the QR image decoded back with
 * ZXing, and the copy button's clipboard entry and toast. The copy button becomes visible only
 * once the address is shown, so its visibility is the signal that the screen is ready.
 */
package com.dalvonex.tbox.wallet;

import static com.dalvonex.tbox.wallet.WalletTesting.createWallet;
import static com.dalvonex.tbox.wallet.WalletTesting.open;
import static com.dalvonex.tbox.wallet.WalletTesting.text;
import static org.junit.Assert.assertEquals;
import static org.telegram.ui.Screens.waitFor;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dalvonex.wallet.keystore.KeystoreFactory;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.R;
import org.telegram.ui.Screens;

import java.util.Collections;

/** The receive screen shows the wallet address as a QR code that decodes back to it, and copies it. */
@RunWith(RobolectricTestRunner.class)
public class TxInActivityTest {

    @Test
    public void showsTheAddressAsAQrCodeAndCopiesIt() throws Exception {
        Screens.signIn("8613811130001", 1301);
        WalletActivity wallet = WalletTesting.openWallet();
        createWallet("receive-pin");
        String address = KeystoreFactory.Companion.getInstance().getAddress();
        // TxInActivity takes the EOS CoinData as its "data" extra, so the coins must be loaded
        // before the intent is built.
        waitFor("the coins", () -> WalletManager.get().getCoinDataByName("EOS") != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TxInActivity.class)
                .putExtra("data", WalletManager.get().getCoinDataByName("EOS"));
        TxInActivity receive = open(TxInActivity.class, intent);
        View copy = receive.findViewById(R.id.btnCopy);
        waitFor("the address", () -> copy.getVisibility() == View.VISIBLE);

        assertEquals(address, text(receive.getWindow().getDecorView(), R.id.tvQRCode));
        // The QR drawable's bitmap is read back as ARGB ints, row by row with the bitmap width as
        // stride, which is the layout RGBLuminanceSource expects.
        Bitmap qr = ((BitmapDrawable) ((ImageView) receive.findViewById(R.id.qrcodeImage)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // read as the pure code it is: the detector alone misses some clean codes (about one address in 30)
        String decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
        // The decoded text must be exactly the address, so the code encodes nothing else.
        assertEquals(address, decoded);

        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) receive.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the address in the first item of the primary clip and confirms with the
        // hasCopy toast.
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(receive.getString(R.string.hasCopy), WalletTesting.lastToast());
    }

    @After
    public void close() throws Exception {
        WalletTesting.closeAll();
    }
}
