/*
 * Shows the account's chats, taken from MessagesController.dialogs, in a RecyclerListView that
 * swaps to an EmptyView while there are none. It also opens the other screens from a menu. The
 * fragment observes three NotificationCenter events, refreshes the list on each one, and uses the
 * userInfoDidLoaded event to finish a QR scan. A scan runs as a chain: scanner result, import of
 * the contact, full profile load, then the profile screen, with scannedUserId carrying the user
 * between the steps. Two static helpers, addBot and addDefaultGroupsToDialogs, put the service
 * bot's chat and a set of default groups into the chat list through server requests.
 */
package org.telegram.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonex.tbox.contact.fragment.FriendInfoFragment;
import com.dalvonex.tbox.contact.fragment.GroupListFragment;
import com.dalvonex.tbox.contact.fragment.InviteFriendFragment;
import com.dalvonex.tbox.contact.fragment.SearchGroupNewFragment;
import com.dalvonex.tbox.discover.fragment.HotGroupFragment;
import com.dalvonex.tbox.groupinit.GetGroupNamesApiCallback;
import com.dalvonex.tbox.groupinit.GetGroupNamesApiManager;
import com.dalvonex.tbox.groupinit.GroupNamesResult;
import com.dalvonex.tbox.guide.UserPhaseData;
import com.dalvonex.tbox.market.fragment.RechargeCurrencyFragment;
import com.dalvonex.tbox.me.AboutFragment;
import com.dalvonex.tbox.redpacket.activity.ManagerPayPasswordActivity;
import com.dalvonex.tbox.redpacket.activity.RedPacketHistoryActivity;
import com.dalvonex.tbox.ui.EmptyView;
import com.dalvonex.tbox.util.ToastUtils;
import com.dalvonex.tbox.util.UtilsKt;
import com.dalvonex.tbox.wallet.WalletActivity;
import com.dalvonex.tbox.web.BrowserGuideFragment;
import com.google.gson.Gson;
import com.google.zxing.client.android.Intents;

import org.telegram.QRCode.activity.QRCodeActivity;
import org.telegram.QRCode.activity.ScanActivity;
import org.telegram.QRCode.activity.ScanUserInfoActivity;
import org.telegram.QRCode.model.QRCodeGroupInfo;
import org.telegram.QRCode.model.QRCodeUserInfo;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.browser.Browser;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Adapters.SearchAdapterHelper;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The chat list of an activated user (LaunchActivity's chats tab): the users and groups the messaging server holds
 * for the account, the newest first; a tap opens the chat. Its menu leads to the app's other screens.
 */
public class DialogsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /** The username of the TBox service account, the bot that addBot starts. */
    public static final String BOT_USERNAME = "TBoxBot";
    /**
     * The id of the single menu item, matched in the action bar's click handler.
     */
    private static final int menu_more = 1;
    /**
     * The request code for the scanner activity, checked again in onActivityResultFragment.
     */
    private static final int REQUEST_SCAN = 1;
    /** The user a scanned QR code added, shown once the profile is loaded. */
    private int scannedUserId;

    /**
     * The three views below are null until createView runs, which is why onResume and
     * didReceivedNotification check the adapter before use.
     */
    private RecyclerListView listView;
    private EmptyView emptyView;
    private DialogsAdapter adapter;

    public DialogsActivity(Bundle args) {
        super(args);
    }

    /**
     * The three observers added here must match the three removed in onFragmentDestroy. Dialogs
     * and contacts start loading now, so the list and showContacts have data later on.
     */
    @Override
    public boolean onFragmentCreate() {
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.dialogsNeedReload);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.userInfoDidLoaded);
        MessagesController.getInstance().loadDialogs(100);
        ContactsController.getInstance().loadContacts();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // The same three events as in onFragmentCreate are removed, so no notification reaches the
        // fragment after it is destroyed.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.dialogsNeedReload);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.userInfoDidLoaded);
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("tabChat", R.string.tabChat));
        actionBar.createMenu().addItem(menu_more, LocaleController.getString("More", R.string.More));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == menu_more) {
                    showEntries();
                }
            }
        });

        // The empty view is added first and the list on top of it; RecyclerListView decides which
        // of the two is visible.
        FrameLayout layout = new FrameLayout(context);
        fragmentView = layout;
        emptyView = new EmptyView(context);
        emptyView.setNoDataTip(R.string.NoChats);
        layout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DialogsAdapter();
        listView.setAdapter(adapter);
        // The empty view is set after the adapter, so its first check runs with the adapter in
        // place: zero dialogs shows the NoChats tip.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position indexes the same dialogs list the adapter binds from, so a
                // row and its tap refer to the same dialog.
                openDialog(MessagesController.getInstance().dialogs.get(position).id);
            }
        });
        layout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }

    @Override
    public boolean canShowBottomTabLayout() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinds every row on return, because the dialogs may have changed while another
            // screen was shown.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Only the profile load started by a scan matches: args[0] is the loaded user's id,
        // compared with scannedUserId, and 0 means no scan is waiting.
        if (id == NotificationCenter.userInfoDidLoaded && (Integer) args[0] == scannedUserId && getParentActivity() != null) {
            // The id is cleared before the screen opens, so a later profile load of the same user
            // does not open it a second time.
            scannedUserId = 0;
            ScanUserInfoActivity.launch(getParentActivity(), this, (Integer) args[0]);
        }
        if (id == NotificationCenter.dialogsNeedReload && emptyView != null) {
            // A dialogs reload passes status 1 to the empty view.
            emptyView.setStatus(1);
        }
        // Every observed event rebinds the list, whatever its type.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The chat of a dialog id: (1 << 32 | id) is a group, any other a user. */
    private void openDialog(long dialogId) {
        Bundle args = new Bundle();
        // The high 32 bits choose the kind. For example, 4294967301 (1 << 32 | 5) shifts down to 1
        // and opens chat_id 5, while 7 shifts down to 0 and opens user_id 7; the low 32 bits are
        // always the id.
        if ((int) (dialogId >> 32) == 1) {
            args.putInt("chat_id", (int) dialogId);
        } else {
            args.putInt("user_id", (int) dialogId);
        }
        // The chat opens only if MessagesController.checkCanOpenChat accepts the arguments.
        if (MessagesController.checkCanOpenChat(args, this)) {
            presentFragment(new ChatActivity(args));
        }
    }

    /** The screens the chat list leads to, in a list to choose from; at guide phase 0 or 1, the novice guide's step. */
    private void showEntries() {
        final Activity activity = getParentActivity();
        if (activity == null) {
            return;
        }
        // The guide phase is kept per phone number of the current user.
        final int phase = UserPhaseData.getPhase(UserConfig.getCurrentUser().phone);
        // The order of these labels is the contract with the switch below: index i of the list
        // reaches case i.
        String[] labels = {
                activity.getString(R.string.wallet),
                activity.getString(R.string.PayPassword),
                activity.getString(R.string.receiveRedpacket),
                activity.getString(R.string.recharge_currency),
                activity.getString(R.string.setting_about),
                activity.getString(R.string.searchGroup),
                activity.getString(R.string.Group),
                activity.getString(R.string.Channel),
                activity.getString(R.string.HotGroup),
                activity.getString(R.string.Contacts),
                activity.getString(R.string.qr_my_code),
                activity.getString(R.string.qr_scan)};
        // The guide label is appended at index 12 only in phases zero and one, so case 12 is
        // reachable only then.
        if (phase == UserPhaseData.PHASE_ZERO || phase == UserPhaseData.PHASE_ONE) {
            labels = Arrays.copyOf(labels, labels.length + 1);
            labels[labels.length - 1] = activity.getString(R.string.novice_guide);
        }
        showDialog(new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                WalletActivity.launchActivity(activity);
                                break;
                            case 1:
                                activity.startActivity(new Intent(activity, ManagerPayPasswordActivity.class));
                                break;
                            case 2:
                                activity.startActivity(new Intent(activity, RedPacketHistoryActivity.class));
                                break;
                            case 3:
                                presentFragment(new RechargeCurrencyFragment());
                                break;
                            case 4:
                                presentFragment(new AboutFragment());
                                break;
                            case 5:
                                presentFragment(new SearchGroupNewFragment());
                                break;
                            case 6:
                            case 7:
                                Bundle args = new Bundle();
                                // The Group label (index 6) opens the list with type 0 and the
                                // Channel label (index 7) with type 1.
                                args.putInt("type", which - 6);
                                presentFragment(new GroupListFragment(args));
                                break;
                            case 8:
                                presentFragment(new HotGroupFragment());
                                break;
                            case 9:
                                showContacts(activity);
                                break;
                            case 10:
                                QRCodeActivity.launch(activity);
                                break;
                            case 11:
                                // The scanner's result comes back under REQUEST_SCAN.
                                activity.startActivityForResult(new Intent(activity, ScanActivity.class), REQUEST_SCAN);
                                break;
                            case 12:
                                // Phase zero opens the first guide step; any other phase here,
                                // which can only be phase one, opens the second.
                                BrowserGuideFragment.openUrl(DialogsActivity.this, phase == UserPhaseData.PHASE_ZERO
                                        ? BrowserGuideFragment.NOVICE_GUIDANCE_URL_STEP_1 : BrowserGuideFragment.NOVICE_GUIDANCE_URL_STEP_2);
                                break;
                        }
                    }
                }).create());
    }

    /**
     * A scanned QR code (ScanActivity: the camera's, or a gallery picture's): a user's card adds the user to the
     * contacts and, the profile loaded, shows the user (ScanUserInfoActivity, which removes the user again unless
     * added); a group's link opens.
     */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Results for other requests, or with no data, are ignored.
        if (requestCode != REQUEST_SCAN || data == null) {
            return;
        }
        // A gallery pick (RESULT_CODE_PICK_IMAGE) carries the text in the "result" extra, and a
        // camera scan (RESULT_OK) in ZXing's Intents.Scan.RESULT. Any other result code leaves
        // text null; Gson then parses to null and nothing follows.
        String text = resultCode == ScanActivity.RESULT_CODE_PICK_IMAGE ? data.getStringExtra("result")
                : resultCode == Activity.RESULT_OK ? data.getStringExtra(Intents.Scan.RESULT) : null;
        QRCodeUserInfo user;
        QRCodeGroupInfo group;
        try {
            // The same text is parsed as both kinds. Malformed JSON throws, and the method returns
            // without any message.
            user = new Gson().fromJson(text, QRCodeUserInfo.class);
            group = new Gson().fromJson(text, QRCodeGroupInfo.class);
        } catch (Exception e) {
            return;
        }
        // A group link is checked first, so text that carries both a url and a phone opens the
        // link.
        if (group != null && group.url != null) {
            Browser.openUrl(getParentActivity(), group.url);
        } else if (user != null && user.phone != null) {
            // Only the phone and the two name fields of the card go into the import request.
            TLRPC.TL_inputPhoneContact contact = new TLRPC.TL_inputPhoneContact();
            contact.phone = user.phone;
            contact.first_name = user.first_name;
            contact.last_name = user.last_name;
            TLRPC.TL_contacts_importContacts req = new TLRPC.TL_contacts_importContacts();
            req.contacts.add(contact);
            ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                @Override
                public void run(final TLObject response, TLRPC.TL_error error) {
                    // The reply arrives on a network thread; the work moves to the UI thread
                    // because it touches the activity and scannedUserId.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = getParentActivity();
                            // Nothing happens if the fragment has lost its activity or the request
                            // failed, since an error reply is not TL_contacts_importedContacts.
                            if (activity == null || !(response instanceof TLRPC.TL_contacts_importedContacts)) {
                                return;
                            }
                            TLRPC.TL_contacts_importedContacts res = (TLRPC.TL_contacts_importedContacts) response;
                            // An empty imported list means the phone matched no user, and only a
                            // toast is shown.
                            if (res.imported.isEmpty()) {
                                ToastUtils.show(activity, R.string.qr_user_not_found);
                                return;
                            }
                            // The returned users are cached first, so getUser below can find the
                            // imported one.
                            for (TLRPC.User found : res.users) {
                                MessagesController.getInstance().putUser(found, false);
                            }
                            // Only the first imported user is followed. When loadFullUser
                            // completes, userInfoDidLoaded carries this id into
                            // didReceivedNotification, which opens the profile screen.
                            scannedUserId = res.imported.get(0).user_id;
                            MessagesController.getInstance().loadFullUser(MessagesController.getInstance().getUser(scannedUserId), classGuid, true);
                        }
                    });
                }
            });
        }
    }

    /**
     * The contacts as last loaded: the app's (their profile) and then the address book's others (an invitation).
     * The address book needs the user's leave, asked for here; the contacts load again for the next time.
     */
    private void showContacts(final Activity activity) {
        // The permission is only requested here; the list is built right away from whatever
        // contacts are already loaded, whether or not access is granted.
        if (activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
        final ArrayList<TLRPC.TL_contact> contacts = ContactsController.getInstance().contacts;
        final ArrayList<ContactsController.Contact> others = ContactsController.getInstance().phoneBookContacts;
        // The names list holds the app contacts first, then the address book entries, and the
        // click handler relies on that split.
        ArrayList<String> names = new ArrayList<>();
        for (TLRPC.TL_contact contact : contacts) {
            names.add(UserObject.getUserName(MessagesController.getInstance().getUser(contact.user_id)));
        }
        for (ContactsController.Contact contact : others) {
            names.add(ContactsController.formatName(contact.first_name, contact.last_name));
        }
        showDialog(new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.Contacts))
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle args = new Bundle();
                        // Indexes below contacts.size() are app contacts; above that the offset is
                        // removed. With 3 app contacts, a tap at index 4 opens the invitation for
                        // others.get(1).
                        if (which < contacts.size()) {
                            args.putInt("user_id", contacts.get(which).user_id);
                            presentFragment(new FriendInfoFragment(args));
                        } else {
                            args.putInt("contact_id", others.get(which - contacts.size()).contact_id);
                            presentFragment(new InviteFriendFragment(args));
                        }
                    }
                }).create());
        // This reload serves the next opening of the list, not the dialog now shown.
        ContactsController.getInstance().loadContacts();
    }

    /**
     * Starts the chat with the TBox service account (the bot BOT_USERNAME), as the first run does: its "/start" puts
     * the bot's chat into the list.
     */
    public static void addBot() {
        // The bot's user id is not known in advance, so the username is resolved first.
        TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
        req.username = BOT_USERNAME;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, TLRPC.TL_error error) {
                // A failed lookup, or any other kind of reply, ends here silently.
                if (!(response instanceof TLRPC.TL_contacts_resolvedPeer)) {
                    return;
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        TLRPC.TL_contacts_resolvedPeer res = (TLRPC.TL_contacts_resolvedPeer) response;
                        // The resolved users are cached before sending, so the message can be
                        // addressed by user id alone.
                        for (TLRPC.User user : res.users) {
                            MessagesController.getInstance().putUser(user, false);
                        }
                        MessagesController.getInstance().sendMessage("/start", res.peer.user_id);
                    }
                });
            }
        });
    }

    /**
     * Puts the app channel's default groups (the group names of the API host's group/init) into the chat list: each
     * name is searched on the messaging server, and the group found under it is added.
     */
    public static void addDefaultGroupsToDialogs() {
        // The manager is a shared instance, so this callback is registered next to any others
        // until it leaves.
        final GetGroupNamesApiManager manager = GetGroupNamesApiManager.getInstance();
        manager.registerCallback(new GetGroupNamesApiCallback() {
            /** Leaves the manager's callbacks after the manager has gone through them (it would fail mid-way). */
            private void leave() {
                final GetGroupNamesApiCallback self = this;
                // Posting the unregister to the UI thread delays the removal until the manager is
                // no longer iterating its callbacks.
                AndroidUtilities.runOnUIThread(() -> manager.unregisterCallback(self));
            }

            @Override
            public void onGetGroupNameFinish(GroupNamesResult result) {
                // Both outcomes leave first, so the callback serves exactly one getGroupNames
                // request.
                leave();
                // A null result, a nonzero code or missing data adds no groups.
                if (result == null || result.getCode() != 0 || result.getData() == null) {
                    return;
                }
                for (final String name : result.getData()) {
                    // Each name gets its own search helper and delegate, so their results are
                    // never mixed.
                    final SearchAdapterHelper helper = new SearchAdapterHelper();
                    helper.setDelegate(new SearchAdapterHelper.SearchAdapterHelperDelegate() {
                        @Override
                        public void onDataSetChanged() {
                            // Only chats whose title equals the searched name, ignoring case, are
                            // added; "news" matches a chat titled "News", but people and other
                            // chats found by the search are skipped.
                            for (TLObject found : helper.getGlobalSearch()) {
                                if (found instanceof TLRPC.Chat && name.equalsIgnoreCase(((TLRPC.Chat) found).title)) {
                                    MessagesController.getInstance().putDialog((TLRPC.Chat) found);
                                }
                            }
                        }

                        @Override
                        public void onSetHashtags(ArrayList<SearchAdapterHelper.HashtagObject> arrayList, HashMap<String, SearchAdapterHelper.HashtagObject> hashMap) {
                        }
                    });
                    // One server search per name; the delegate above handles its results when they
                    // arrive.
                    helper.queryServerSearch(name, true, true, false, false, 0, false);
                }
            }

            @Override
            public void onError(int code, String msg) {
                leave();
            }
        });
        Context context = ApplicationLoader.applicationContext;
        // The request starts only after the callback is registered, so its result cannot be
        // missed; it sends the app's channel and version name.
        manager.getGroupNames(UtilsKt.getChannel(context), UtilsKt.getVersionName(context));
    }

    /** A chat row: the avatar, the name and the last message. */
    private static class DialogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // The count is read live from MessagesController.dialogs, the same list that
            // onBindViewHolder and the click handler index.
            return MessagesController.getInstance().dialogs.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // The row is built in code, and onBindViewHolder finds its parts by index: avatar at
            // child 0 and the text column at child 1, which holds the name at 0 and the message at
            // 1.
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
            row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            BackupImageView avatar = new BackupImageView(context);
            // A radius of 26 dp on a 52 dp square draws the avatar as a circle.
            avatar.setRoundRadius(AndroidUtilities.dp(26));
            row.addView(avatar, new LinearLayout.LayoutParams(AndroidUtilities.dp(52), AndroidUtilities.dp(52)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(AndroidUtilities.dp(12), 0, 0, 0);
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            // Two lines are built: i == 0 is the 17 dp name and i == 1 the 15 dp last message,
            // each cut to one line with an ellipsis at the end.
            for (int i = 0; i < 2; i++) {
                TextView textView = new TextView(context);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i == 0 ? 17 : 15);
                textView.setTextColor(i == 0 ? 0xff212121 : 0xff8a8a8a);
                texts.addView(textView);
            }
            // ViewHolder is abstract, so an empty anonymous subclass wraps the row.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TLRPC.TL_dialog dialog = MessagesController.getInstance().dialogs.get(position);
            LinearLayout row = (LinearLayout) holder.itemView;
            LinearLayout texts = (LinearLayout) row.getChildAt(1);
            // Each bind starts from a fresh drawable and an empty name, so a recycled row never
            // shows the previous dialog's avatar or title.
            AvatarDrawable avatarDrawable = new AvatarDrawable();
            TLRPC.FileLocation photo = null;
            String name = "";
            // This is the same high-32-bit test as in openDialog: 1 marks a group, anything else a
            // user.
            if ((int) (dialog.id >> 32) == 1) {
                TLRPC.Chat chat = MessagesController.getInstance().getChat((int) dialog.id);
                // A chat not yet cached keeps the blank placeholder and an empty name.
                if (chat != null) {
                    avatarDrawable.setInfo(chat);
                    photo = chat.photo != null ? chat.photo.photo_small : null;
                    name = chat.title;
                }
            } else {
                TLRPC.User user = MessagesController.getInstance().getUser((int) dialog.id);
                avatarDrawable.setInfo(user);
                // The self chat and the UserObject.isTelebox user get their own drawables and
                // never load a photo.
                if (UserObject.isUserSelf(user)) {
                    avatarDrawable.setSavedMessages(1);
                } else if (UserObject.isTelebox(user)) {
                    avatarDrawable.setTeleboxMessages(1);
                } else if (user != null && user.photo != null) {
                    photo = user.photo.photo_small;
                }
                name = UserObject.getUserName(user);
            }
            ((BackupImageView) row.getChildAt(0)).setImage(photo, "50_50", avatarDrawable);
            ((TextView) texts.getChildAt(0)).setText(name);
            // The last message is looked up by dialog id. A missing one sets empty text, so a
            // recycled row does not keep old text.
            MessageObject message = MessagesController.getInstance().dialogMessage.get(dialog.id);
            ((TextView) texts.getChildAt(1)).setText(message != null ? message.messageText : "");
        }
    }
}
