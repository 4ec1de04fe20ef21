/*
 * Shows one phone-book contact, looked up by the contact_id argument, with a name, an avatar and
 * the first phone number, and offers an SMS invite. onFragmentCreate loads mContact, so it must
 * run before createView. If no contact is found, the layout is shown with no data and no invite
 * action.
 */
package com.dalvonex.tbox.contact.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

// 显示contact信息, 并提供sms邀请
public class InviteFriendFragment extends BaseFragment {
    /**
     * Null when no contact matches the id; createView then skips filling the views and wiring the
     * invite button.
     */
    private ContactsController.Contact mContact;
    private BackupImageView mIvAvatar;
    private TextView mTvName;
    private TextView mTvPhone;
    AvatarDrawable avatarDrawable = new AvatarDrawable();

    public InviteFriendFragment(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = View.inflate(context, R.layout.fragment_invite_friend, null);
        mIvAvatar = (BackupImageView) fragmentView.findViewById(R.id.iv_avatar);
        mTvName = (TextView) fragmentView.findViewById(R.id.tv_name);
        mTvPhone = (TextView) fragmentView.findViewById(R.id.tvPhone);

        if (mContact != null) {
            String name = "";
            String phone = "";
            // The name falls back in order: first and last name, then either one alone, then the
            // first phone number, then a localized unknown label. For example, first name "Ann"
            // with no last name gives "Ann".
            if (!TextUtils.isEmpty(mContact.first_name) && !TextUtils.isEmpty(mContact.last_name)) {
                name = mContact.first_name + " " + mContact.last_name;
                avatarDrawable.setInfo(mContact.contact_id, mContact.first_name, mContact.last_name, false);
            } else if (!TextUtils.isEmpty(mContact.first_name) && TextUtils.isEmpty(mContact.last_name)) {
                name = mContact.first_name;
                avatarDrawable.setInfo(mContact.contact_id, mContact.first_name, mContact.last_name, false);
            } else if (TextUtils.isEmpty(mContact.first_name) && !TextUtils.isEmpty(mContact.last_name)) {
                name = mContact.last_name;
                avatarDrawable.setInfo(mContact.contact_id, mContact.first_name, mContact.last_name, false);
            } else if (mContact.phones.size() > 0 && !TextUtils.isEmpty(mContact.phones.get(0))) {
                name = mContact.phones.get(0);
                // With no name, the phone number or the unknown label is passed as the avatar's
                // first name, with an empty last name.
                avatarDrawable.setInfo(mContact.contact_id, name, "", false);
            } else {
                name = LocaleController.getString("NumberUnknown", R.string.NumberUnknown);
                avatarDrawable.setInfo(mContact.contact_id, name, "", false);
            }

            mTvName.setText(name);
            actionBar.setTitle(name);

            if (mContact.phones != null && mContact.phones.size() > 0) {
                phone = mContact.phones.get(0);
            }
            mTvPhone.setText(phone);

            mIvAvatar.setImage("", "80_80", avatarDrawable);
            // Copied into an effectively final local so the click listener can capture it.
            String finalPhone = phone;
            fragmentView.findViewById(R.id.tvInvite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With no phone number there is nothing to address, so the tap does
                        // nothing.
                        if (TextUtils.isEmpty(finalPhone)) {
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // An sms URI with the number opens a messaging app, with the invite text
                        // prefilled through the sms_body extra. A missing app or any other failure
                        // is caught and logged.
                        intent.setData(Uri.fromParts("sms", finalPhone, null));
                        intent.putExtra("sms_body", ContactsController.getInstance().getInviteText(1));
                        getParentActivity().startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }
            });
        }
        return fragmentView;
    }

    @Override
    public boolean onFragmentCreate() {
        // The id is read before the superclass call; a missing contact_id defaults to 0.
        int contactId = arguments.getInt("contact_id", 0);
        mContact = ContactsController.getInstance().getContact(contactId);
        return super.onFragmentCreate();
    }
}
