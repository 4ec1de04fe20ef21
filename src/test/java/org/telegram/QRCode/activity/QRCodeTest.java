/*
 * Starts the replacement messaging server, creates two accounts, Ann and Bo, with fresh numbers,
 * and launches the main activity. It logs Ann in with storage and camera permissions granted.
 * Tests open QR screens through the chat list's "More" menu, build each activity from the intent
 * the launcher recorded, and decode the shown QR bitmap with the ZXing reader to compare it with
 * the server's data. Scanning plays the whole path: the scanner opens Robolectric's camera and
 * receives a gallery picture registered with the content resolver. Its result goes back to the
 * chat list, which starts the user screen or a link the test feeds back to the launcher. Many
 * steps run in the background, so the tests wait for visible effects rather than idling once.
 */
package org.telegram.QRCode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.stubserver.MessagingState;
import com.dalvonex.stubserver.ReplacementServer;
import com.dalvonex.wallet.util.QRCodeUtils;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.QRCode.model.QRCodeGroupInfo;
import org.telegram.QRCode.model.QRCodeUserInfo;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.Screens;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Collections;

/**
 * From the chat list's entries, against the replacement messaging server: the QR cards of my account and
 * of a group decode back to their links and are saved and shared; a gallery picture of a user's code, scanned with
 * the camera the host gives, adds the user; then the cases the scan handles.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

    /**
     * The replacement server's messaging state: the accounts, contacts and groups the tests set up
     * and check.
     */
    private MessagingState messaging;
    private ActivityController<LaunchActivity> controller;
    private LaunchActivity activity;
    private MessagingState.Account ann;
    private MessagingState.Account bo;

    @Before
    public void logIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        messaging = ReplacementServer.start(app).messaging;
        // numbers no other test uses; Bo's card a code the scanner's reader finds (it misses some clean codes, about
        // one card in 50, taking a pattern of the data for a corner's)
        String number;
        do {
            // The number comes from the clock. With System.nanoTime() at 123456789000, dividing by
            // 1000 gives 123456789 and the remainder by 1000000 gives 456789, so the number is
            // "1555456789" and Ann's phone is "15554567891".
            number = String.format("1555%06d", System.nanoTime() / 1000 % 1000000);
        } while (!scannable(card("Bo", "Chen", number + "2")));
        ann = messaging.addAccount(number + "1", "Ann", "Lee", null, null, null);
        bo = messaging.addAccount(number + "2", "Bo", "Chen", null, null, null);
        controller = Screens.launch();
        activity = controller.get();
        Screens.logIn(activity, messaging, ann);
        // The scan tests read pictures from the gallery and open the camera, so neither step is
        // refused for want of a permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    @After
    public void close() {
        controller.destroy();
    }

    private BaseFragment top() {
        return Screens.top(activity);
    }

    /** Picks the chat list's menu entry at the position. */
    private void chooseEntry(int position) {
        ((View) Screens.shown(activity, activity.getString(R.string.More)).getParent()).performClick();
        // The menu is the latest dialog once its button has been clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(position);
        // Idling runs what the item click posts, such as the start of the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the launcher's last start names, started with its intent. */
    private <T extends Activity> ActivityController<T> start(Class<T> type) {
        // Taking the intent off the list means a later peek or get sees only newer starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails when the launcher started a screen other than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private <T extends Activity> T started(Class<T> type) {
        return start(type).get();
    }

    /** The text of the bitmap's QR code: read as the pure code the app draws, or as the scanner reads a picture. */
    private static String decode(Bitmap bitmap, boolean pure) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE suits the app's own drawing, which holds nothing but the code. TRY_HARDER
        // makes the reader search the picture as the scanner does. A ReaderException is thrown
        // when no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(pure ? DecodeHintType.PURE_BARCODE : DecodeHintType.TRY_HARDER, true)).getText();
    }

    /** Whether ImageScanningTask's reader finds the code of the text in a gallery picture of it. */
    private static boolean scannable(String text) throws Exception {
        try {
            // The card is drawn at 400×400, as galleryPicture draws it, then read the way a
            // scanned picture is.
            return text.equals(decode(QRCodeUtils.createQRCode(text, 400, 400), false));
        } catch (ReaderException e) {
            return false;
        }
    }

    /** The card's QR code, decoded, once its bitmap is drawn. */
    private static String shownCode(QRCodeActivity card) throws Exception {
        ImageView image = card.findViewById(R.id.qrcodeImage);
        // The code is drawn after the card opens, so the test waits until the image holds a
        // bitmap.
        waitFor("the QR code", () -> image.getDrawable() instanceof BitmapDrawable);
        return decode(((BitmapDrawable) image.getDrawable()).getBitmap(), true);
    }

    @Test
    public void myCardAndAGroupsCardDecodeToTheirLinksAndACardIsSavedAndShared() throws Exception {
        chooseEntry(10);
        QRCodeActivity myCard = started(QRCodeActivity.class);
        // The user's code is the JSON of QRCodeUserInfo, read back with Gson.
        QRCodeUserInfo mine = new Gson().fromJson(shownCode(myCard), QRCodeUserInfo.class);
        assertEquals("Ann", mine.first_name);
        assertEquals("Lee", mine.last_name);
        assertEquals(ann.phone, mine.phone);
        assertEquals("Ann Lee", ((TextView) myCard.findViewById(R.id.tvUserName)).getText().toString());

        // saved to the pictures; shared as a picture through the app's file provider
        shadowOf(myCard).clickMenuItem(R.id.action_saveto);
        String saved = activity.getString(R.string.pic_sav_to);
        // The toast text is the saved-to message followed by the picture's path.
        waitFor("the saved picture", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(saved));
        // Dropping the message's length from the start leaves the file path.
        File picture = new File(ShadowToast.getTextOfLatestToast().substring(saved.length()));
        assertTrue(picture.isFile() && picture.length() > 0);
        shadowOf(myCard).clickMenuItem(R.id.action_share);
        // The share starts after the snapshot is written, so its start is waited for.
        waitFor("the share", () -> shadowOf(myCard).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(myCard).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI of the app's file provider, not a raw file path.
        assertEquals("com.dalvonex.tbox.messenger.provider", stream.getAuthority());
        // a card not yet laid out has no snapshot to share: nothing is shared
        QRCodeActivity unshown = Robolectric.buildActivity(QRCodeActivity.class).create().get();
        shadowOf(unshown).clickMenuItem(R.id.action_share);
        // Sleeping, then idling, gives any background share work time to post its start before the
        // check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(unshown).getNextStartedActivity());

        // a private group's card holds the invite link the server made; a public one's its resolve link
        MessagingState.Group friends = messaging.addGroup("Friends", null, false, bo.id, ann.id);
        MessagingState.Group talk = messaging.addGroup("Coin Talk", "coin_talk", false, bo.id, ann.id);
        // Reloading the dialogs brings the two new groups into the chat list.
        MessagesController.getInstance().loadDialogs(100);
        QRCodeGroupInfo invite = new Gson().fromJson(shownCode(groupCard("Friends")), QRCodeGroupInfo.class);
        // The invite hash is read from the server's group, since the server made it.
        assertEquals("tbox://join?invite=" + messaging.groups.get(friends.id).inviteHash, invite.url);
        // Goes back from the Friends chat to the chat list, from which the next card is opened.
        activity.onBackPressed();
        QRCodeActivity card = groupCard("Coin Talk");
        assertEquals("tbox://resolve?domain=coin_talk", new Gson().fromJson(shownCode(card), QRCodeGroupInfo.class).url);
        assertEquals("Coin Talk", ((TextView) card.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(activity.getString(R.string.sweep_qr_card_join_group), ((TextView) card.findViewById(R.id.tvDesc)).getText().toString());
    }

    /** The card of the group of the chat list's row, opened from its chat's menu. */
    private QRCodeActivity groupCard(String title) throws Exception {
        // the list is laid out (again) before a tap finds its row
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A tap finds the row only once the list shows it.
        waitFor(title, () -> Screens.shown(activity, title) != null);
        Screens.tapRow(activity, title);
        // The chat is pushed asynchronously, so its group-code entry is looked for only once the
        // chat is on top.
        waitFor("the chat", () -> top() instanceof ChatActivity);
        ((View) Screens.shown(activity, activity.getString(R.string.qr_group_code)).getParent()).performClick();
        return started(QRCodeActivity.class);
    }

    /** A gallery picture (content Uri) of the code of the text, or of a blank page when text is null. */
    private static Uri galleryPicture(String text) throws Exception {
        // A null text gives a blank bitmap, which eraseColor then paints white, since a new
        // ARGB_8888 bitmap starts out transparent.
        Bitmap bitmap = text != null ? QRCodeUtils.createQRCode(text, 400, 400) : Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        if (text == null) {
            bitmap.eraseColor(Color.WHITE);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the code's modules reach the scanner exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The nanoTime suffix gives each picture its own URI, so pictures registered earlier are
        // not reused.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        // The supplier makes a new stream each time the URI is opened, so the picture can be read
        // more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    private static String card(String firstName, String lastName, String phone) {
        QRCodeUserInfo info = new QRCodeUserInfo();
        info.first_name = firstName;
        info.last_name = lastName;
        info.phone = phone;
        // The card's text is the Gson JSON of the names and phone, the form the app's user codes
        // take.
        return new Gson().toJson(info);
    }

    /**
     * The chat list's scan entry opens the scanner on the device's camera and network; the picture chosen from the
     * album is scanned. The scanner's answer (ScanActivity.RESULT_CODE_PICK_IMAGE or nothing) goes back to the chat
     * list, as the system returns it.
     */
    private ScanActivity scan(Uri picture) throws Exception {
        chooseEntry(11);
        // The scan intent is only peeked: it stays listed for started() and is kept to send the
        // scanner's result back with.
        Intent scanIntent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Camera.CameraInfo camera = new Camera.CameraInfo();
        camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Robolectric has no cameras until one is added; camera 0, facing back, gives the preview
        // something to open.
        ShadowCamera.addCameraInfo(0, camera);

        ScanActivity scanner = started(ScanActivity.class);
        // the preview runs on the camera
        CameraPreview preview = ((DecoratedBarcodeView) scanner.findViewById(R.id.dbv_custom)).getBarcodeView();
        // The camera opens on another thread, so the test waits until the preview's camera
        // instance reports it is open.
        waitFor("the camera", () -> preview.getCameraInstance() != null && preview.getCameraInstance().isOpen());
        // A connectivity broadcast, handled during the idle that follows, lets the scanner learn
        // the network state.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        scanner.findViewById(R.id.tv_photos).performClick();
        // The photos button asks for a picture through a chooser started for result.
        ShadowActivity.IntentForResult album = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, album.intent.getAction());
        // The same start is also taken off the plain started list, so it is not mistaken for a
        // later one.
        shadowOf(scanner).getNextStartedActivity();
        // The picked picture's URI comes back as the chooser's result data.
        shadowOf(scanner).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // Either way the scan has ended: a found code finishes the scanner, while a missing one
        // shows a toast and leaves it open.
        waitFor("the scan", () -> scanner.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (scanner.isFinishing()) {
            // Only a finished scanner has a result; it is handed to the launcher with the same
            // request intent, as the system would deliver it.
            shadowOf(activity).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        }
        return scanner;
    }

    @Test
    public void aGalleryPictureOfAUsersCodeAddsTheUserWhoseChatOpens() throws Exception {
        // The about text is set before scanning so that the user screen shows it.
        bo.about = "Bitcoin fan";
        ScanActivity scanner = scan(galleryPicture(card(bo.firstName, bo.lastName, bo.phone)));
        // A decoded user code ends the scanner with RESULT_CODE_PICK_IMAGE.
        assertEquals(ScanActivity.RESULT_CODE_PICK_IMAGE, shadowOf(scanner).getResultCode());
        waitFor("the scanned user", () -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityController<ScanUserInfoActivity> controller = start(ScanUserInfoActivity.class);
        ScanUserInfoActivity user = controller.get();
        assertEquals("Bo Chen", ((TextView) user.findViewById(R.id.tvUserName)).getText().toString());
        // Only the digits are compared, since the shown number may carry formatting.
        assertTrue(((TextView) user.findViewById(R.id.tv_phone_num)).getText().toString().replaceAll("[^0-9]", "").equals(bo.phone));
        // The description is shown with a leading space before the about text.
        assertEquals(" Bitcoin fan", ((TextView) user.findViewById(R.id.tv_user_desc)).getText().toString());
        // The scanned user is already a contact while the screen is open, before the add button is
        // pressed.
        assertTrue(messaging.accounts.get(ann.phone).contacts.contains(bo.id));

        user.findViewById(R.id.btn_add_friend).performClick();
        // Adding finishes the user screen and opens the new contact's chat on the launcher.
        assertTrue(user.isFinishing());
        assertTrue(top() instanceof ChatActivity);
        assertEquals("Bo Chen", top().getActionBar().getTitleTextView().getText().toString());
        // the added user stays a contact when the screen goes
        controller.pause().stop().destroy();
        // A short pause lets any request the teardown makes reach the server before the check.
        Thread.sleep(200);
        assertTrue(messaging.accounts.get(ann.phone).contacts.contains(bo.id));
    }

    @Test
    public void aPrivateGroupsScannedCardJoinsTheGroupAndAnUnknownInviteIsRefused() throws Exception {
        // Only Bo is a member, so Ann can join only through the scanned link.
        MessagingState.Group friends = messaging.addGroup("Friends", null, false, bo.id);
        // The test sets the group's invite hash so that the card's link matches it.
        friends.inviteHash = "f00dcafe";
        QRCodeGroupInfo card = new QRCodeGroupInfo();
        card.url = "tbox://join?invite=f00dcafe";
        scan(galleryPicture(new Gson().toJson(card)));
        waitFor("the link", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The link the chat list started is given back to the launcher as a new intent, as the
        // system would route it.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        waitFor("the group chat", () -> top() instanceof ChatActivity && "Friends".equals(top().getActionBar().getTitleTextView().getText().toString()));
        assertTrue(friends.members.contains(ann.id));
        // The join-group button is gone once Ann is a member.
        assertTrue(Screens.shown(activity, activity.getString(R.string.joinGroups)) == null);

        // Screens.route prepares the view intent for the launcher; the hash matches no group, so
        // the server refuses it.
        controller.newIntent(Screens.route(new Intent(Intent.ACTION_VIEW, Uri.parse("tbox://join?invite=0000"))));
        // the chat list's menu was the last alert until the refusal
        waitFor("the refusal", () -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).endsWith("INVITE_HASH_INVALID"));
    }

    @Test
    public void aPictureWithoutACodeAnUnknownNumberAndALeftUserAddNoOne() throws Exception {
        // no QR code in the picture: the scanner says so and stays
        ScanActivity scanner = scan(galleryPicture(null));
        // A blank picture yields the failure toast and no result.
        assertEquals(activity.getString(R.string.failed_indentify_qr), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());

        // the code of a number no account has
        ShadowToast.reset();
        QRCodeUserInfo stranger = new QRCodeUserInfo();
        stranger.first_name = "Nobody";
        // No account has this number.
        stranger.phone = "19990000000";
        scan(galleryPicture(new Gson().toJson(stranger)));
        waitFor("the not-found notice", () -> activity.getString(R.string.qr_user_not_found).equals(ShadowToast.getTextOfLatestToast()));
        // An unknown user opens no screen.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // a scanned user left without adding is no contact any more
        ShadowToast.reset();
        scan(galleryPicture(card(bo.firstName, bo.lastName, bo.phone)));
        waitFor("the scanned user", () -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityController<ScanUserInfoActivity> user = start(ScanUserInfoActivity.class);
        assertTrue(messaging.accounts.get(ann.phone).contacts.contains(bo.id));
        // Leaving the user screen without pressing add ends the contact; the removal goes through
        // the server, so it is waited for.
        user.pause().stop().destroy();
        waitFor("the contact's removal", () -> !messaging.accounts.get(ann.phone).contacts.contains(bo.id));
        assertTrue(top() instanceof DialogsActivity);
    }
}
