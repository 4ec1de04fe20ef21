/*
 * Tests the deposit screen, presented on the launcher's stack, against the stub server. The first
 * test starts signed out, so the address request is refused and btn_copy becomes a retry. It then
 * signs in and retries: the address must equal TokenHandler's for the user and BTC, and the QR
 * image is decoded with ZXing to check that it encodes the same text. The second test subscribes
 * to EventBus to catch the GetTokenResult of a right pay password. It then follows the static
 * ApplicationLoader.sInputPayPasswordCount through wrong pins until the fifth locks trading.
 */
package com.dalvonex.tbox.market.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.Screens.signIn;
import static org.telegram.ui.Screens.waitFor;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dalvonex.stubserver.TokenHandler;
import com.dalvonex.tbox.market.MarketScreens;
import com.dalvonex.tbox.market.infoApi.entry.GetTokenResult;
import com.dalvonex.tbox.ui.PasswordView;
import com.dalvonex.tbox.util.MD5Util;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

/**
 * The deposit screen, on the launcher's fragment stack, shows the user's deposit address from the server and its
 * QR code, with a retry when the server refuses; its pay-password dialog gets the exchange token, and five wrong
 * passwords in a row lock trading for 30 minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeCurrencyFragmentTest extends MarketScreens {

    /**
     * Copies the bitmap's pixels into one array, row after row with a stride equal to the width,
     * wraps them as a luminance source, binarises and decodes. decode throws when no code is
     * found, which fails the test.
     */
    private static String qrContent(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void theDepositAddressAndItsQrCodeComeFromTheServer() throws Exception {
        launch();
        present(new RechargeCurrencyFragment());
        final View screen = activity.getWindow().getDecorView();
        // without a signed-in user the server knows no one: the loading dialog closes on the button to retry
        final Dialog loading = ShadowDialog.getLatestDialog();
        // The latest dialog is taken right after present, so it is the loading dialog, and its
        // closing marks the server's answer.
        waitFor("the refusal", () -> !loading.isShowing());
        assertText("Retry", screen, R.id.btn_copy);

        signIn("8613800039001", 39001);
        screen.findViewById(R.id.btn_copy).performClick();
        // The stub server derives the address from the phone and the coin, so the test computes
        // the value the screen must show.
        final String address = TokenHandler.depositAddress("8613800039001", "BTC");
        waitFor("the address", () -> address.equals(text(screen, R.id.tv_recharge_address)));
        assertText("Copy address", screen, R.id.btn_copy);
        final ImageView qr = screen.findViewById(R.id.iv_qr_code);
        waitFor("the QR code", () -> qr.getDrawable() != null);
        assertEquals(address, qrContent(qr));
    }

    /**
     * A one-element array lets the EventBus subscriber hand the result back to the test body. It
     * stays null until a token arrives.
     */
    private final GetTokenResult[] token = new GetTokenResult[1];

    @Subscribe
    public void onToken(GetTokenResult result) {
        token[0] = result;
    }

    /**
     * Each click on btn_complete must open a PayPasswordDialog that is showing; anything else
     * fails here.
     */
    private Dialog openPayPassword(View screen) {
        screen.findViewById(R.id.btn_complete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayPasswordDialog && dialog.isShowing());
        return dialog;
    }

    private static void enter(Dialog dialog, String pin) {
        ((PasswordView) dialog.findViewById(R.id.input_password)).setText(pin);
    }

    @Test
    public void thePayPasswordGetsATokenAndFiveWrongOnesLockTrading() throws Exception {
        String phone = "8613800038002";
        // The server compares against the MD5 of the pin, so the right password is stored hashed.
        server.payPasswords.put(phone, MD5Util.MD5("135790"));
        signIn(phone, 38002);
        // The wrong-password count is static and outlives a single test, so it is set to zero here
        // for the exact counts checked below.
        ApplicationLoader.sInputPayPasswordCount = 0;
        launch();
        present(new RechargeCurrencyFragment());
        View screen = activity.getWindow().getDecorView();
        // The tip names the last four digits of the signed-in phone.
        assertText("The address is also sent by SMS to the phone ending in 8002", screen, R.id.tv_message_tip);

        // The subscription covers only the right-password step and is removed in finally, so a
        // failing wait cannot leave the test subscribed.
        EventBus.getDefault().register(this);
        try {
            final Dialog right = openPayPassword(screen);
            enter(right, "135790");
            waitFor("the token", () -> token[0] != null);
            assertEquals(server.market.tokens.get(phone), token[0].token);
            assertFalse(right.isShowing());
        } finally {
            EventBus.getDefault().unregister(this);
        }

        final Dialog dialog = openPayPassword(screen);
        // Attempts one to four each show the error and raise the count by one. btn_retry readies
        // the same dialog for the next pin.
        for (int wrong = 1; wrong <= 4; wrong++) {
            enter(dialog, "000000");
            waitFor("the wrong password", () -> dialog.findViewById(R.id.PasswordError).getVisibility() == View.VISIBLE);
            assertEquals(wrong, ApplicationLoader.sInputPayPasswordCount);
            dialog.findViewById(R.id.btn_retry).performClick();
        }
        // The fifth wrong pin closes the dialog and shows the lock toast.
        enter(dialog, "000000");
        waitFor("the lock", () -> !dialog.isShowing());
        assertEquals("输入密码错误5次，则锁定交易30分钟", ShadowToast.getTextOfLatestToast());

        // the server keeps the lock: the right password is refused too
        ShadowToast.reset();
        enter(openPayPassword(screen), "135790");
        waitFor("the lock", () -> "输入密码错误5次，则锁定交易30分钟".equals(ShadowToast.getTextOfLatestToast()));
    }
}
