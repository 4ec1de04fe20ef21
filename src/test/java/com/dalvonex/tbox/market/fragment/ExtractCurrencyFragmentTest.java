/*
 * Checks the withdrawal form that the deposit screen's first menu item opens. It verifies the
 * currency, balance and fee figures shown for the signed-in user. It then checks that confirming
 * opens the SMS dialog, whose send button hides itself and starts a countdown, and that cancel
 * closes the dialog.
 */
package com.dalvonex.tbox.market.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.Screens.signIn;
import static org.telegram.ui.Screens.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dalvonex.tbox.market.MarketScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.R;

/**
 * The withdrawal form, opened from the deposit screen's menu, and its SMS verification dialog with the
 * countdown of the send button.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtractCurrencyFragmentTest extends MarketScreens {

    @Test
    public void theWithdrawalFormAsksForTheSmsCode() throws Exception {
        // The user is signed in before launch, so the app starts as this account.
        signIn("8613800040001", 40001);
        launch();
        present(new RechargeCurrencyFragment());
        // The deposit screen's first menu item is the one that opens the withdrawal form.
        top().getActionBar().createMenu().getChildAt(0).performClick();
        assertTrue(top() instanceof ExtractCurrencyFragment);
        View screen = activity.getWindow().getDecorView();
        assertText("ETH", screen, R.id.tv_currency_name);
        assertText("0.03 ETH", screen, R.id.tv_usable_count);
        assertText("0.02 ETH", screen, R.id.tv_service_charge);
        assertEquals("At least 0.01", ((TextView) screen.findViewById(R.id.et_extract_count)).getHint().toString());

        // Confirming opens MessageVerificationDialog, which the latest-dialog shadow picks up.
        screen.findViewById(R.id.btn_ensure).performClick();
        final Dialog sms = ShadowDialog.getLatestDialog();
        assertTrue(sms instanceof MessageVerificationDialog && sms.isShowing());
        sms.findViewById(R.id.btn_send).performClick();
        // Sending hides the button at once, while the countdown in the tip is only waited for.
        assertEquals(View.GONE, sms.findViewById(R.id.btn_send).getVisibility());
        waitFor("the countdown", () -> ((TextView) sms.findViewById(R.id.tv_code_tip)).getText().toString().startsWith("Resend in 5"));
        sms.findViewById(R.id.btn_cancel).performClick();
        // Cancel dismisses the dialog.
        assertTrue(!sms.isShowing());
    }
}
