/*
 * Shows one user's profile, found by the "user_id" argument, with name, avatar, formatted phone
 * number and a block toggle, plus buttons to open a chat, start a voice call, dial the number and
 * report. onFragmentCreate resolves the user, registers four NotificationCenter observers and
 * requests the full user record. createView then inflates the layout and fills it through the
 * update helpers, which later notifications run again. When the user cannot be resolved, no field
 * is filled and no button is wired.
 */
package com.dalvonex.tbox.contact.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvonex.tbox.util.ToastUtils;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.voip.VoIPHelper;

public class FriendInfoFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private BackupImageView mIvAvatar;
    private TextView mTvName;
    private TextView mTvPhone;
    private TextView mTvDisallow;
    /**
     * Set once in onFragmentCreate; null when the id is unknown or missing.
     */
    private TLRPC.User mUser;
    /**
     * Fallback passed to the avatar view; updateAvatar refreshes it from the user before each
     * setImage.
     */
    AvatarDrawable avatarDrawable = new AvatarDrawable();

    public FriendInfoFragment(Bundle args) {
        super(args);
    }

    /**
     * Fills views and wires buttons only when mUser was resolved in onFragmentCreate; otherwise
     * the inflated layout is returned bare.
     */
    @Override
    public View createView(final Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int i) {
                // -1 is the back button
                if (i == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = View.inflate(context, R.layout.fragment_friend_info, null);
        mIvAvatar = (BackupImageView) fragmentView.findViewById(R.id.iv_avatar);
        mTvName = (TextView) fragmentView.findViewById(R.id.tv_name);
        mTvPhone = (TextView) fragmentView.findViewById(R.id.tvPhone);
        mTvDisallow = (TextView)fragmentView.findViewById(R.id.tvDisallow);
        if (mUser != null) {
            // Initial fill; the same helpers run again from didReceivedNotification when user data
            // changes.
            updateName();
            updateAvatar();
            updateMobileNumber();
            updateBlockStatus();
            fragmentView.findViewById(R.id.iv_msg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    // The chat is opened for this user through the same user_id key this fragment
                    // was started with.
                    args.putInt("user_id", mUser.id);

                    // The chat is pushed only when checkCanOpenChat accepts these arguments for
                    // this fragment.
                    if (MessagesController.checkCanOpenChat(args, FriendInfoFragment.this)) {
                        presentFragment(new ChatActivity(args), false);
                    }
                }
            });
            fragmentView.findViewById(R.id.iv_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A call to one's own account is refused with a toast before any full-user
                    // lookup.
                    if (mUser.id == UserConfig.getClientUserId()) {
                        ToastUtils.show(context,"不能呼叫自己");
                    } else {

                        // The full record is requested in onFragmentCreate and may not have
                        // arrived yet; a null record gets the same refusal toast as a user who
                        // disallows calls.
                        final TLRPC.TL_userFull userFull = MessagesController.getInstance().getUserFull(mUser.id);
                        if (userFull != null && userFull.phone_calls_available) {
                            VoIPHelper.startCall(mUser, getParentActivity(), MessagesController.getInstance().getUserFull(mUser.id));
                        } else {
                            ToastUtils.show(context,"对方设置不允许呼叫");
                        }
                    }
                }
            });
            fragmentView.findViewById(R.id.iv_phone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens the dialer prefilled with the raw stored number, not the formatted
                        // text; any failure, such as no activity handling ACTION_DIAL, is only
                        // logged.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mUser.phone));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getParentActivity().startActivityForResult(intent, 500);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }
            });

            fragmentView.findViewById(R.id.tvReport).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reporting only shows a confirmation toast; this handler sends nothing.
                    ToastUtils.show(context,R.string.report_has_send);
                }
            });

            mTvDisallow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Block state is read when the dialog opens and captured as final, so OK
                    // applies the opposite of what the dialog asked about, even if the list
                    // changes meanwhile.
                    final boolean userBlocked = MessagesController.getInstance().blockedUsers.contains(mUser.id);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                    if (!userBlocked) {
                        builder.setMessage(LocaleController.getString("AreYouSureBlockContact", R.string.AreYouSureBlockContact));
                    } else {
                        builder.setMessage(LocaleController.getString("AreYouSureUnblockContact", R.string.AreYouSureUnblockContact));
                    }
                    builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (!userBlocked) {
                                MessagesController.getInstance().blockUser(mUser.id);
                            } else {
                                MessagesController.getInstance().unblockUser(mUser.id);
                            }
                            // Relabels the toggle straight away; blockedUsersDidLoaded also runs
                            // updateBlockStatus when the blocked list changes.
                            updateBlockStatus();
                        }
                    });
                    // A null listener means Cancel only dismisses the dialog.
                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                    showDialog(builder.create());
                }
            });
        }
        return fragmentView;
    }

    @Override
    public boolean onFragmentCreate() {
        // A missing argument falls back to 0; whatever getUser returns for it, null included,
        // becomes mUser.
        int userId = arguments.getInt("user_id", 0);
        mUser = MessagesController.getInstance().getUser(userId);
        // Each of these four registrations has a matching removeObserver in onFragmentDestroy;
        // without it the shared NotificationCenter would keep calling into this fragment after it
        // is gone.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.contactsDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.blockedUsersDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.userInfoDidLoaded);
        // Requests the full user record under this fragment's classGuid; the call button reads the
        // result through getUserFull.
        MessagesController.getInstance().loadFullUser(MessagesController.getInstance().getUser(userId), classGuid, true);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.contactsDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.blockedUsersDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.userInfoDidLoaded);
    }

    /**
     * Labels the toggle from current membership in blockedUsers; runs at start, after the dialog's
     * OK and on blockedUsersDidLoaded.
     */
    private void updateBlockStatus() {
        if (mUser != null) {
            boolean isUserBlocked = MessagesController.getInstance().blockedUsers.contains(mUser.id);
            mTvDisallow.setText(isUserBlocked? R.string.Unblock:R.string.BlockContact);
        }
    }

    private void updateMobileNumber(){
        if (mUser != null) {
            String phone;
            // A plus is prefixed before formatting, e.g. "15551234567" is formatted as
            // "+15551234567"; a null or empty number shows the localized NumberUnknown text.
            if (mUser.phone != null && mUser.phone.length() != 0) {
                phone = PhoneFormat.getInstance().format("+" + mUser.phone);
            } else {
                phone = LocaleController.getString("NumberUnknown", R.string.NumberUnknown);
            }

            mTvPhone.setText(phone);
        }
    }

    private void updateName(){
        if (mUser != null) {
            // The same display name goes to both the text view and the action bar title.
            String name = UserObject.getUserName(mUser);
            mTvName.setText(name);
            actionBar.setTitle(name);
        }
    }

    private void updateAvatar(){
        if (mUser != null) {
            avatarDrawable.setInfo(mUser);
            // photo stays null when the user has no photo, leaving the avatar view with
            // avatarDrawable.
            TLRPC.FileLocation photo = null;

            if (mUser != null && mUser.photo != null) photo = mUser.photo.photo_small;

            mIvAvatar.setImage(photo,"80_80",avatarDrawable);

        }
    }

    /**
     * The mask bits are tested independently, so one updateInterfaces event can refresh several
     * parts, e.g. mask 3 refreshes both avatar and name but not the phone.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            int mask = (Integer) args[0];

            // avatar
            if ((mask & 2) != 0) {
                updateAvatar();
            }

            // phone
            if ((mask & 0x80) != 0) {
                updateMobileNumber();
            }

            // name
            if ((mask & 1) != 0) {
                updateName();
            }
        } else if (id == NotificationCenter.contactsDidLoaded) {
            // A contacts reload refreshes only the name, not the avatar, phone or block label.
            updateName();
        }else if (id == NotificationCenter.blockedUsersDidLoaded){
            updateBlockStatus();
        }
    }
}
