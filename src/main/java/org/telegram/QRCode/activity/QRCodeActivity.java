/*
 * Shows a QR card either for a group or channel, when started with a chat id, or for the signed-in
 * user, and lets the user save or share it. onCreate reads the chat id extra, where -1 means none,
 * and init picks the title, description and QR payload. The payload is a username resolve link for
 * public chats, an exported invite link for private ones (fetched from the server when none is
 * cached), or the user's name and phone. Each payload is turned into JSON by Gson and encoded to a
 * bitmap on a worker thread. The save and share actions capture the screenshot view to a file
 * after a storage permission check, and the permission callback resumes the same action through
 * request codes 7 and 6.
 */
package org.telegram.QRCode.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.tbox.BaseActivity;
import com.dalvonex.tbox.util.CommonUtils;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.wallet.util.QRCodeUtils;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.telegram.QRCode.model.QRCodeGroupInfo;
import org.telegram.QRCode.model.QRCodeUserInfo;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.PhotoViewer;

public class QRCodeActivity extends BaseActivity {

    private ImageView mIvQRCode;
    /**
     * Intent extra key written by launch(Context, int) and read in onCreate.
     */
    private static final String CHAT_ID = "chat_id";
    /**
     * Holds -1 when no chat id extra was passed, which selects the user's own card; set before
     * init runs.
     */
    private int mChatId;

    /**
     * Either the cached invite or the one returned by the export request; only its link is read.
     */
    private TLRPC.ExportedChatInvite mInvite;
    private TextView mTvUserName;
    /**
     * Starts true and is cleared in init when the chat's flag bit is clear; chooses between the
     * username link and the invite link.
     */
    private boolean mIsPublic = true;
    /**
     * Assigned on the encoding worker thread and read inside the runnable posted back to the UI
     * thread.
     */
    private Bitmap mBitmap;
    private BackupImageView mAvatarImage;
    private AvatarDrawable avatarDrawable;
    private TextView mTvDesc;


    /**
     * The layout region captured by CommonUtils.saveImage for both saving and sharing, so the
     * saved image is the whole card, not just the QR bitmap.
     */
    private View mViewScreenShot;
    /**
     * Path of the most recent capture, overwritten on each save or share.
     */
    private String mQrImagePath;
    /**
     * Permissions requested with code 6 when a dialog shown through showDialog is dismissed.
     */
    private ArrayList<String> permissionsShowItems = new ArrayList<>();
    private boolean checkPermissions = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields -1, which init treats as the user's own card.
            mChatId = intent.getIntExtra(CHAT_ID, -1);
        }

        // init depends on mChatId already being set here.
        init();
    }

    private void init() {
        mIvQRCode = findViewById(com.dalvonex.tbox.messenger.R.id.qrcodeImage);
        mTvUserName = findViewById(R.id.tvUserName);
        mTvDesc = findViewById(R.id.tvDesc);
        mAvatarImage = findViewById(R.id.ivBackup);



        // The avatar is drawn with a 26dp corner radius, and its pivot is moved to the top-left
        // corner so any scaling grows from there.
        mAvatarImage.setRoundRadius(AndroidUtilities.dp(26));

        mAvatarImage.setPivotX(0.0F);
        mAvatarImage.setPivotY(0.0F);

        mViewScreenShot = findViewById(R.id.ll_screenshot);


        if (mChatId != -1) {
            String title = "";
            TLRPC.Chat chat = MessagesController.getInstance().getChat(mChatId);
            // Megagroup channels and plain chats get group wording; only broadcast channels get
            // channel wording.
            if (ChatObject.isChannel(chat) && chat.megagroup || !ChatObject.isChannel(chat)) {

                mTvDesc.setText(R.string.sweep_qr_card_join_group);
                title = LocaleController.getString("Group", R.string.Group);

            } else {
                mTvDesc.setText(R.string.sweep_qr_card_join_channel);
                title = LocaleController.getString("Channel", R.string.Channel);
            }
            // The title is the chat kind followed by the card label, e.g. the Group string plus
            // the qr_code_card string.
            title = title + LocaleController.getString("qr_code_card", R.string.qr_code_card);

            setTitle(title);

            // A chat whose flags lack bit 0x40 is handled as private and gets an invite link
            // instead of a username link.
            if ((chat.flags & 0x40) == 0) {
                mIsPublic = false;
            }

            if (mIsPublic) {
                String uri = String.format("tbox://resolve?domain=%s", chat.username);
                String qrContent = getGrpStr(uri);
                if (uri != null) {
                    getQrCodeForUI(qrContent);
                }

            } else {
                // The cached invite is used only when it is a TL_chatInviteExported; anything
                // else, including null, triggers a server export.
                mInvite = MessagesController.getInstance().getExportedInvite(mChatId);
                if (mInvite instanceof TLRPC.TL_chatInviteExported) {
                    String qrContent = getGrpStr(mInvite.link);
                    getQrCodeForUI(qrContent);

                } else {
                    createQrCodeAfterGenerateLink();
                }
            }
        } else {
            setTitle(R.string.qr_code_card);

            // The user card encodes first name, last name and phone; if the user is not in the
            // cache, no QR is generated but the description is still set.
            int clientUserId = UserConfig.getClientUserId();
            TLRPC.User user = MessagesController.getInstance().getUser(clientUserId);
            if (user != null) {
                String qrContent = getUserInfoStr(user);
                getQrCodeForUI(qrContent);
            }

            mTvDesc.setText(R.string.sweep_qr_card_add_friend);
        }

        // Runs right away, while the QR image appears later, once the worker thread finishes.
        updateUserData();

        forceShowOverflowMenu();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final @NonNull String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 6 comes from the share path (showQrImage and showDialog) and code 7 from the save
        // path. Only the first result is checked, since each request asks for a single permission.
        if (requestCode == 6 || requestCode == 7) {
            boolean showAlert = true;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (requestCode == 6) {
                    // On grant, the action that was interrupted for the permission is retried.
                    showQrImage();
                } else if (requestCode == 7) {
                    saveImageToGalleryDetail();
                }

                showAlert = false;
            }

            // On denial, an alert offers the system settings page so the user can grant storage
            // access by hand.
            if (showAlert) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                if (requestCode == 6) {
                    builder.setMessage(LocaleController.getString("storagePermission", R.string.storagePermission));
                } else if (requestCode == 7) {
                    builder.setMessage(LocaleController.getString("storagePermission", R.string.storagePermission));
                }

                builder.setNegativeButton(
                        LocaleController.getString("PermissionOpenSettings", R.string.PermissionOpenSettings),
                        new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    // Opens the app details screen for this package; any failure
                                    // to start it is only logged.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.parse("package:" + ApplicationLoader.applicationContext.getPackageName());
                                    intent.setData(uri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    FileLog.e(e);
                                }
                            }
                        });
                // OK only dismisses the alert.
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
                builder.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_qr, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions still fall through to the superclass call, so the return value is whatever
        // the superclass gives.
        switch (item.getItemId()) {
            case R.id.action_saveto: {
                saveImageToGallery();
                break;
            }

            case R.id.action_share: {
                shareImage();
                break;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Icon visibility is set each time the menu opens, before the superclass shows it.
        setOverflowIconVisible(featureId, menu);
        return super.onMenuOpened(featureId, menu);
    }

    // Makes the overflow menu show the icons of its items
    private void setOverflowIconVisible(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Matches by simple class name and then calls the non-public
            // setOptionalIconsVisible(true) by reflection. If that fails, the error is only logged
            // and the menu opens without icons.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    method.setAccessible(true);
                    method.invoke(menu, true);
                } catch (Exception e) {
                    Log.d("OverflowIconVisible", e.getMessage());
                }
            }
        }
    }

    // Clears the permanent menu key flag so the overflow button is always shown
    private void forceShowOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Reflection on the private static field sHasPermanentMenuKey; the config instance
            // passed to setBoolean is ignored for a static field. On failure, the device keeps its
            // default menu behaviour.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the link in a QRCodeGroupInfo with only url set and serializes it, so the QR encodes a
     * JSON object rather than the bare link.
     */
    private String getGrpStr(String url) {
        QRCodeGroupInfo qrCodeGroupInfo = new QRCodeGroupInfo();
        qrCodeGroupInfo.url = url;
        Gson json = new Gson();
        return json.toJson(qrCodeGroupInfo);
    }

    /**
     * First name goes through UserObject.getFirstName, while last name and phone are copied as
     * stored. Gson's default settings leave null fields out of the JSON, so a user without a last
     * name yields an object without that key.
     */
    private String getUserInfoStr(TLRPC.User user) {
        QRCodeUserInfo qrCodeUserInfo = new QRCodeUserInfo();
        qrCodeUserInfo.first_name = UserObject.getFirstName(user);
        qrCodeUserInfo.last_name = user.last_name;
        qrCodeUserInfo.phone = user.phone;
        Gson json = new Gson();
        return json.toJson(qrCodeUserInfo);
    }

    /**
     * Encoding runs off the main thread, and the bitmap is applied on the UI thread. A null bitmap
     * leaves the ImageView unchanged, and exceptions are only printed.
     */
    private void getQrCodeForUI(final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mBitmap = encodeBitmap(content);
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBitmap != null) {
                                mIvQRCode.setImageBitmap(mBitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Produces a square image whose side is the screen width in pixels, e.g. 1080 x 1080 on a
     * 1080-pixel-wide display. Any exception from the encoder returns null.
     */
    private Bitmap encodeBitmap(String content) {
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            return QRCodeUtils.createQRCode(content, dm.widthPixels, dm.widthPixels);
        } catch (Exception e) {
        }
        return null;
    }

    private void createQrCodeAfterGenerateLink() {
        TLObject req;
        // Channels and megagroups use channels.exportInvite with an input channel; basic groups
        // use messages.exportChatInvite with the raw chat id.
        if (ChatObject.isChannel(mChatId)) {
            TLRPC.TL_channels_exportInvite req1 = new TLRPC.TL_channels_exportInvite();
            req1.channel = MessagesController.getInputChannel(mChatId);
            req = req1;
        } else {
            TLRPC.TL_messages_exportChatInvite req2 = new TLRPC.TL_messages_exportChatInvite();
            req2.chat_id = mChatId;
            req = req2;
        }

        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply is handled on the UI thread. On error nothing is shown and the
                        // QR view stays empty; on success the response is stored as mInvite and
                        // encoded like a cached invite.
                        if (error == null) {
                            mInvite = (TLRPC.ExportedChatInvite) response;
                            String qrContent = getGrpStr(mInvite.link);
                            getQrCodeForUI(qrContent);
                        }
                    }
                });
            }
        });
    }

    /**
     * The worker thread only posts saveImageToGalleryDetail to the UI thread, so the permission
     * check and view capture run on the main thread.
     */
    void saveImageToGallery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            saveImageToGalleryDetail();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void saveImageToGalleryDetail() {
        // Runtime permission is needed only from API 23. When it is missing, the method requests
        // it with code 7 and returns, and onRequestPermissionsResult calls it again on grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 7);
                return;
            }
        }

        // An empty or null path means the capture failed, and then no scan broadcast or toast
        // follows.
        mQrImagePath = CommonUtils.saveImage(QRCodeActivity.this, mViewScreenShot);
        if (!TextUtils.isEmpty(mQrImagePath)) {
            // The media scanner broadcast with a file URI lets the gallery index the new image;
            // the toast shows the saved path.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(
                    "file://" + mQrImagePath)));

            ToastUtils.show(QRCodeActivity.this, LocaleController.getString("pic_save_to", R.string.pic_sav_to) + mQrImagePath);
        }
    }

    /**
     * Uses the same pattern as saveImageToGallery, running showQrImage on the UI thread.
     */
    private void shareImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            showQrImage();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showQrImage() {
        // Uses code 6 so that a grant resumes sharing rather than saving.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 6);
                return;
            }
        }

        mQrImagePath = CommonUtils.saveImage(QRCodeActivity.this, mViewScreenShot);
        if (TextUtils.isEmpty(mQrImagePath)) {
            return;
        }
        File imagePath = new File(mQrImagePath);

        Uri contentUri;
        // From API 24, passing a file URI to another app throws FileUriExposedException, so a
        // FileProvider content URI is used. Its authority must match a provider declared in the
        // manifest; older versions use Uri.fromFile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentUri = FileProvider.getUriForFile(this, "com.dalvonex.tbox.messenger.provider", imagePath);
        } else {
            contentUri = Uri.fromFile(imagePath);
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.setType("image/*");
        // The chooser lets the user pick any app that accepts an image stream.
        startActivity(Intent.createChooser(shareIntent, LocaleController.getString("shareQrCode", R.string.shareQrCode)));
    }


    /**
     * Returns null for a null dialog or when showing it throws, in which case the error is logged.
     * On dismiss, from API 23, it requests permissionsShowItems with code 6 so a grant resumes
     * sharing, and request errors are ignored.
     */
    public Dialog showDialog(final Dialog dialog) {
        if (dialog == null) {
            return null;
        }
        try {
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            requestPermissions(permissionsShowItems.toArray(new String[permissionsShowItems.size()]), 6);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            dialog.show();
            return dialog;
        } catch (Exception e) {
            FileLog.e(e);
        }
        return null;
    }

    /**
     * The chat branch reads the chat's photo, avatar info and title. The user branch reads the
     * signed-in user, with null checks on the user and photo before reading the photo locations.
     * The avatar colour is overridden after either branch.
     */
    private void updateUserData() {
        TLRPC.FileLocation photo = null;
        TLRPC.FileLocation photoBig = null;

        if (mChatId != -1) {
            TLRPC.Chat chat = MessagesController.getInstance().getChat(mChatId);
            if (chat.photo != null) {
                photo = chat.photo.photo_small;
                photoBig = chat.photo.photo_big;
            }

            avatarDrawable = new AvatarDrawable();
            avatarDrawable.setInfo(chat);

            mTvUserName.setText(chat.title);
        } else {
            int mine_id = UserConfig.getClientUserId();
            TLRPC.User user = MessagesController.getInstance().getUser(mine_id);
            if (user != null && user.photo != null) {
                photo = user.photo.photo_small;
                photoBig = user.photo.photo_big;
            }

            avatarDrawable = new AvatarDrawable(user, true);
            mTvUserName.setText(UserObject.getUserName(user));
        }
        avatarDrawable.setColor(Theme.getColor(Theme.key_avatar_backgroundInProfileBlue));

        if (mAvatarImage != null) {
            // Loads the small photo with the "50_50" size filter, and the avatar drawable serves
            // as the placeholder when there is no photo.
            mAvatarImage.setImage(photo, "50_50", avatarDrawable);

            // Hides the avatar while PhotoViewer is showing the same big photo, so the image is
            // not drawn twice.
            mAvatarImage.getImageReceiver().setVisible(!PhotoViewer.getInstance().isShowingImage(photoBig), false);
        }
    }

    /**
     * Opens the user's own card; with no extra, mChatId becomes -1.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the card for a group or channel, with the id passed under CHAT_ID.
     */
    public static void launch(Context context, int chatId) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        intent.putExtra(CHAT_ID, chatId);
        context.startActivity(intent);
    }

}
