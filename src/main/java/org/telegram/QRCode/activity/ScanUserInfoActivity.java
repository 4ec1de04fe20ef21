/*
 * Shows the profile of a user chosen by id (avatar, name, formatted phone and bio) with an
 * add-friend button. launch stores the calling fragment in a static field and passes the id as an
 * int extra. onCreate reads the id back and fills the views from MessagesController's cached user.
 * Pressing the button opens a chat or profile through the stored fragment and clears mCancel.
 * Leaving any other way keeps mCancel true, so onDestroy deletes that user from contacts.
 */
package org.telegram.QRCode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonex.tbox.BaseActivity;

import java.util.ArrayList;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.PhotoViewer;

public class ScanUserInfoActivity extends BaseActivity {

    private static final String TAG = "ScanUserInfoActivity";
    private static final String USER_ID = "user_id";

    private BackupImageView mAvatarImage;
    private AvatarDrawable mAvatarDrawable;
    //手机号
    private TextView mTvPhoneNum1;
    //用户名
    private TextView mTvUserName1;
    private TextView mTvUserName2;
    private TextView mTvPhoneNum2;
    //添加到联系人
    private Button mBtnAddFriend;
    //用户资料描述
    private TextView mTvUserAbout;

    private TLRPC.User mUser;
    /**
     * Static and set only by launch, so it holds the fragment of the most recent launch and is
     * shared by every instance.
     */
    private static BaseFragment mFragment;

    /**
     * Stays true unless the add-friend button is pressed; onDestroy reads it to decide whether to
     * delete the contact.
     */
    private boolean mCancel = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_user_info);
        setTitle(LocaleController.getString("add_friend", R.string.add_friend));
        mAvatarImage = findViewById(R.id.ivBackup);
        mAvatarImage.setRoundRadius(AndroidUtilities.dp(22));
        mAvatarImage.setPivotX(0);
        mAvatarImage.setPivotY(0);
        mTvPhoneNum1 = findViewById(R.id.tvPhoneName);
        mTvUserName1 = findViewById(R.id.tvUserName);
        mTvPhoneNum2 = findViewById(R.id.tv_phone_num);
        mTvUserName2 = findViewById(R.id.tv_user_name);
        mBtnAddFriend = findViewById(R.id.btn_add_friend);
        mTvUserAbout = findViewById(R.id.tv_user_desc);
        mBtnAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat or profile through the fragment saved by launch, then clears
                // mCancel before finishing so onDestroy keeps the contact.
                MessagesController.openChatOrProfileWith(mUser, null, mFragment, 1, false);
                mCancel = false;
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // -1 marks a missing extra; in that case the views are left unfilled and mUser stays
            // null.
            int userId = intent.getIntExtra(USER_ID, -1);
            if (userId != -1) {
                TLRPC.User user = MessagesController.getInstance().getUser(userId);
                TLRPC.FileLocation photo = null;
                TLRPC.FileLocation photoBig = null;
                if (user.photo != null) {
                    photo = user.photo.photo_small;
                    photoBig = user.photo.photo_big;
                }
                mAvatarDrawable = new AvatarDrawable(user, true);
                mAvatarDrawable.setColor(Theme.getColor(Theme.key_avatar_backgroundInProfileBlue));
                if (mAvatarImage != null) {
                    mAvatarImage.setImage(photo, "50_50", mAvatarDrawable);
                    // Hides the small avatar while PhotoViewer is showing this user's big photo.
                    mAvatarImage.getImageReceiver().setVisible(!PhotoViewer.getInstance().isShowingImage(photoBig), false);
                }
                mUser = MessagesController.getInstance().getUser(userId);
                mTvUserName1.setText(UserObject.getUserName(mUser));
                mTvUserName2.setText(" " + UserObject.getUserName(mUser));
                // The stored phone has no leading plus, so one is added before formatting.
                String formatPhone = PhoneFormat.getInstance().format("+" + mUser.phone);
                mTvPhoneNum1.setText(formatPhone);
                mTvPhoneNum2.setText(" " + formatPhone);

                TLRPC.TL_userFull userFull = MessagesController.getInstance().getUserFull(userId);
                String about;
                // With no cached full profile, "Loading" is shown; this activity sets the text
                // only once and does not update it later.
                if (userFull == null) {
                    about = LocaleController.getString("Loading", R.string.Loading);
                } else {
                    if (!TextUtils.isEmpty(userFull.about)) {
                        about = userFull.about;
                    } else {
                        about = LocaleController.getString("UserBioEmpty", R.string.UserBioEmpty);
                    }
                }
                mTvUserAbout.setText(" " + about);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Any exit without pressing add-friend, including back, removes mUser from contacts.
        if (mCancel) {
            ArrayList<TLRPC.User> users = new ArrayList<>();
            users.add(mUser);
            ContactsController.getInstance().deleteContact(users);
        }
        super.onDestroy();
    }

    /**
     * Must be used to open this activity, because it sets mFragment, which the add-friend button
     * relies on, before starting it.
     */
    public static void launch(Context context, BaseFragment fragment, int userId) {
        Intent intent = new Intent(context, ScanUserInfoActivity.class);
        intent.putExtra(ScanUserInfoActivity.USER_ID, userId);
        mFragment = fragment;
        context.startActivity(intent);
    }
}
