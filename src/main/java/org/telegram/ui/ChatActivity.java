/*
 * Opens one conversation, asks MessagesController for its last 50 messages and keeps them in
 * messages, which ChatAdapter draws as text rows, red-packet cells or grab-notice cells.
 * NotificationCenter events refresh the list, title and join button. These observers and the
 * red-packet callback are registered in onFragmentCreate and removed in onFragmentDestroy. A
 * red-packet tap runs in two steps: an info request, whose answer through redPacketCallback may
 * start a grab, and the grab, whose answer sends a notice message. tappedRedPacket links the two
 * steps and blocks a second tap meanwhile. The menu also sends a packet, tags a group the account
 * created, or shows a group's QR code.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonex.tbox.contact.api.GroupTagAPICallback;
import com.dalvonex.tbox.contact.api.GroupTagAPIManager;
import com.dalvonex.tbox.contact.api.entity.GroupTag;
import com.dalvonex.tbox.contact.fragment.SearchGroupFragment;
import com.dalvonex.tbox.redpacket.RedPacketManager;
import com.dalvonex.tbox.redpacket.activity.GrabRedPacketDetailActivity;
import com.dalvonex.tbox.redpacket.activity.SendRedPacketActivity;
import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.redpacket.api.UrlConstants;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketInfoResult;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.tbox.redpacket.fragment.TimeoutRedPacketFragment;
import com.dalvonex.tbox.redpacket.ui.ChatRedPacketCell;
import com.dalvonex.tbox.redpacket.ui.ChatRedPacketNotifyMsg;
import com.dalvonex.tbox.ui.EmptyView;
import com.dalvonex.tbox.util.ToastUtils;
import com.google.gson.Gson;

import org.telegram.QRCode.activity.QRCodeActivity;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One chat, with a user ("user_id") or a group or channel ("chat_id"); a secret chat ("enc_id") opens when the
 * client knows it. Its messages come from the messaging server, newest last, and the field below sends a text.
 * The menu sends a red packet (SendRedPacketActivity), which goes to the chat as a URL_RED_PACKET_MSG message: the
 * packet's id and, in Base64, "id;coin;sender's name;sender's phone;text". Such a message shows as a
 * ChatRedPacketCell; a tap grabs the packet when it may be grabbed, and a grab notice (URL_RED_PACKET_NOTIFY_MSG,
 * shown as a ChatRedPacketNotifyMsg) goes to the chat.
 */
public class ChatActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Action bar menu ids, compared in onItemClick; they only need to differ from each other and
     * from -1, which is the back button.
     */
    private static final int send_red_packet = 1;
    /**
     * Request code for SendRedPacketActivity, checked in onActivityResultFragment so that other
     * results are ignored.
     */
    private static final int REQUEST_SEND_RED_PACKET = 2001;
    private static final int group_tags = 3;
    private static final int group_qr_code = 4;

    /**
     * Peer key for every load and send: a user's id as it is, or a chat id with 1L << 32 added,
     * which updateTitle reads back.
     */
    private long dialog_id;
    private TLRPC.User currentUser;
    private TLRPC.Chat currentChat;

    /**
     * Messages in the order shown. A load replaces the list, new messages are appended, and
     * ChatAdapter reads it by position.
     */
    private final ArrayList<MessageObject> messages = new ArrayList<>();
    private RecyclerListView listView;
    private EmptyView emptyView;
    private ChatAdapter adapter;
    private EditText messageField;
    /** In place of the message field while the user is not in the group. */
    private TextView joinButton;
    /** The payload fields (id, coin, sender's name, sender's phone, text) of the red packet tapped last, until its grab ends. */
    private String[] tappedRedPacket;

    /**
     * Registered with RedPacketAPIManager for this fragment's whole lifetime, so it can also get
     * answers to requests started elsewhere; each method checks tappedRedPacket before it acts.
     */
    private final RedPacketAPICallback redPacketCallback = new RedPacketAPICallback() {
        @Override
        public void onGetRedPacketInfoFinish(GetRedPacketInfoResult result, boolean isForDetailRequest, boolean isSingleChat, String redPacketId) {
            // Answers meant for the details screen, answers for another packet id, and answers
            // that come while the fragment has no activity are dropped here, and tappedRedPacket
            // is left unchanged.
            if (isForDetailRequest || tappedRedPacket == null || !tappedRedPacket[0].equals(redPacketId) || getParentActivity() == null) {
                return;
            }
            // RedPacketManager turns the info into a status, and the list is then rebound so that
            // every red-packet cell is drawn again from its message.
            int status = RedPacketManager.get().processOnGetRedPacketInfoFinish(result, isSingleChat, redPacketId);
            adapter.notifyDataSetChanged();
            // The packet has not been grabbed yet, so the grab is started and tappedRedPacket
            // stays set; onGrabRedPacketFinish builds the notice from its fields.
            if (status == RedPacketManager.NOT_GRAB_END_NOT_GRAB) {
                RedPacketAPIManager.get().grabRedPacket(redPacketId);
                return;
            }
            // Every other status ends the tap here so that a new tap is accepted. An expired
            // packet opens the timeout dialog, a missing packet shows nothing, and any other
            // status opens the details screen.
            tappedRedPacket = null;
            if (status == RedPacketManager.GRAB_TIME_OUT) {
                TimeoutRedPacketFragment.start(getParentActivity().getFragmentManager(), redPacketId);
            } else if (status != RedPacketManager.RED_PACKET_NOT_EXIST) {
                GrabRedPacketDetailActivity.start(getParentActivity(), redPacketId, currentChat != null);
            }
        }

        @Override
        public void onGrabRedPacketFinish(Result result) {
            // The tapped packet is read and cleared first, so the field is free again even when
            // the grab failed or the screen has gone.
            String[] packet = tappedRedPacket;
            tappedRedPacket = null;
            if (packet == null || getParentActivity() == null) {
                return;
            }
            // A nonzero code is a failed grab: the server's message is shown as a toast and no
            // notice is sent.
            if (result.getCode() != 0) {
                ToastUtils.show(getParentActivity(), result.getMsg());
                return;
            }
            // The notice takes the sender's name and phone from payload fields 2 and 3 and the
            // grabber from the current account. It is sent as URL_RED_PACKET_NOTIFY_MSG, with its
            // JSON encoded in Base64 without line breaks.
            ChatRedPacketNotifyMsg.RedPacketNotifyMsg notify = new ChatRedPacketNotifyMsg.RedPacketNotifyMsg();
            notify.red_packet_id = packet[0];
            notify.sender_name = packet[2];
            notify.sender_id = packet[3];
            notify.graber_name = UserObject.getUserName(UserConfig.getCurrentUser());
            notify.graber_id = UserConfig.getCurrentUser().phone;
            MessagesController.getInstance().sendMessage(String.format(UrlConstants.URL_RED_PACKET_NOTIFY_MSG,
                    Base64.encodeToString(new Gson().toJson(notify).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)), dialog_id);
            GrabRedPacketDetailActivity.start(getParentActivity(), packet[0], currentChat != null);
        }

        @Override
        public void onError(int type, String msg) {
            // Any API error frees the tap, so the next tap can start a new info request.
            tappedRedPacket = null;
        }
    };

    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // A chat id is tried before a user id, and a user id before a secret chat id; with none of
        // them the fragment is not created.
        int userId = arguments.getInt("user_id", 0);
        int chatId = arguments.getInt("chat_id", 0);
        int encId = arguments.getInt("enc_id", 0);
        if (chatId != 0) {
            // Example: chat 5 gives 4294967296 | 5 = 4294967301. updateTitle then reads the high
            // 32 bits as 1 and the low 32 bits as 5.
            dialog_id = (1L << 32) | chatId;
            currentChat = MessagesController.getInstance().getChat(chatId);
        } else if (userId != 0) {
            dialog_id = userId;
            currentUser = MessagesController.getInstance().getUser(userId);
        } else if (encId != 0) {
            TLRPC.EncryptedChat encryptedChat = MessagesController.getInstance().getEncryptedChat(encId);
            if (encryptedChat == null) {
                return false;
            }
            // A secret chat is keyed by its user's id, so its loads and sends go to that user's
            // dialog key.
            dialog_id = encryptedChat.user_id;
            currentUser = MessagesController.getInstance().getUser(encryptedChat.user_id);
        } else {
            return false;
        }
        // When the peer is not yet known, it is requested. The title and the join button are read
        // again on every updateInterfaces.
        if (currentUser == null && currentChat == null) {
            MessagesController.getInstance().loadPeer(dialog_id);
        }
        // The observers are added before the first load is requested, so that the load's
        // messagesDidLoaded can be received.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.messagesDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedNewMessages);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.messageSendError);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
        RedPacketAPIManager.get().registerCallback(redPacketCallback);
        // Up to 50 messages are requested. classGuid lets didReceivedNotification keep only the
        // loads this fragment asked for.
        MessagesController.getInstance().loadMessages(dialog_id, 50, classGuid);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        // Removes exactly what onFragmentCreate added, so that no notifications or red-packet
        // answers reach this fragment after it is destroyed.
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.messagesDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedNewMessages);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.messageSendError);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
        RedPacketAPIManager.get().unregisterCallback(redPacketCallback);
    }

    /** The red packets' statuses may have changed on their details screen. */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** SendRedPacketActivity's packet: its id, text and coin go to the chat as a red-packet message. */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, cancelled results and results without data send
        // nothing.
        if (requestCode != REQUEST_SEND_RED_PACKET || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String id = data.getStringExtra(SendRedPacketActivity.PARAM_RED_PACKET_ID);
        TLRPC.User user = UserConfig.getCurrentUser();
        // Fields are joined with ';' in a fixed order. onRedPacketPressed splits them on ';', and
        // the grab path reads positions 0, 2 and 3, so this order must stay as it is.
        String payload = id + ";" + data.getStringExtra(SendRedPacketActivity.PARAM_RED_PACKET_COIN_NAME) + ";"
                + UserObject.getUserName(user) + ";" + user.phone + ";" + data.getStringExtra(SendRedPacketActivity.PARAM_RED_PACKET_DESC);
        // The message carries the id and the Base64 of the UTF-8 payload without line breaks.
        // ChatAdapter recognises it by the URL_RED_PACKET_HOST prefix.
        MessagesController.getInstance().sendMessage(String.format(UrlConstants.URL_RED_PACKET_MSG, id,
                Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)), dialog_id);
    }

    /** A tap on a red packet: its state decides between the grab, the expired dialog and its details. */
    private void onRedPacketPressed(MessageObject message) {
        // The payload is everything after the last '?' in the message text; it is decoded from
        // Base64 as UTF-8 and split on ';'.
        String text = message.messageText.toString();
        String[] packet = new String(Base64.decode(text.substring(text.lastIndexOf('?') + 1), Base64.NO_WRAP), StandardCharsets.UTF_8).split(";");
        // While a tap is in progress, further taps are dropped. The last argument is true for a
        // one-to-one chat.
        if (tappedRedPacket == null) {
            tappedRedPacket = packet;
            RedPacketAPIManager.get().getRedPacketInfo(packet[0], false, currentChat == null);
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button.
                if (id == -1) {
                    finishFragment();
                } else if (id == send_red_packet) {
                    // For a group, the member count goes to the send screen as a string; for a
                    // one-to-one chat, an empty string goes instead.
                    SendRedPacketActivity.start(getParentActivity(), currentChat != null,
                            currentChat != null ? String.valueOf(currentChat.participants_count) : "", REQUEST_SEND_RED_PACKET);
                } else if (id == group_tags) {
                    openGroupTags();
                } else if (id == group_qr_code) {
                    // This item is added only when currentChat is set, so currentChat is not null
                    // here.
                    QRCodeActivity.launch(getParentActivity(), currentChat.id);
                }
            }
        });
        actionBar.createMenu().addItem(send_red_packet, LocaleController.getString("redPacket", R.string.redPacket));
        // updateTitle runs before the group checks below, and it can load currentChat from
        // MessagesController.
        updateTitle();
        // Tags are offered only for a group the account created; the QR code is offered for any
        // group.
        if (currentChat != null && currentChat.creator) {
            actionBar.createMenu().addItem(group_tags, LocaleController.getString("setGroupTag", R.string.setGroupTag));
        }
        if (currentChat != null) {
            actionBar.createMenu().addItem(group_qr_code, LocaleController.getString("qr_group_code", R.string.qr_group_code));
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xffeeeeee);
        fragmentView = layout;

        FrameLayout listArea = new FrameLayout(context);
        // Zero height with weight 1 lets the list area fill whatever the input row and the join
        // button leave.
        layout.addView(listArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        emptyView = new EmptyView(context);
        emptyView.setNoDataTip(R.string.NoMessages);
        emptyView.setEmptyViewDelegate(new EmptyView.EmptyViewDelegate() {
            @Override
            public void onReload() {
                // Status 0 is set before reloading; didReceivedNotification sets status 1 when a
                // message list arrives and status 2 when the list is null.
                emptyView.setStatus(0);
                MessagesController.getInstance().loadMessages(dialog_id, 50, classGuid);
            }
        });
        listArea.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        // The list shows emptyView while messages is empty.
        listView.setEmptyView(emptyView);
        listArea.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setBackgroundColor(0xffffffff);
        layout.addView(bottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        messageField = new EditText(context);
        messageField.setHint(LocaleController.getString("TypeMessage", R.string.TypeMessage));
        messageField.setMaxLines(4);
        bottom.addView(messageField, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView sendButton = new TextView(context);
        sendButton.setText(LocaleController.getString("Send", R.string.Send));
        sendButton.setTextColor(0xff1094ff);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input sends nothing. The field is cleared before
                // sending, and messageSendError puts the text back if the field is still empty.
                String text = messageField.getText().toString().trim();
                if (text.length() > 0) {
                    messageField.setText("");
                    MessagesController.getInstance().sendMessage(text, dialog_id);
                }
            }
        });
        bottom.addView(sendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        joinButton = new TextView(context);
        joinButton.setText(LocaleController.getString("joinGroups", R.string.joinGroups));
        joinButton.setTextColor(0xff1094ff);
        joinButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        joinButton.setGravity(Gravity.CENTER);
        joinButton.setBackgroundColor(0xffffffff);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the current account to the group. The join button goes away on a later
                // updateInterfaces once currentChat.left reads false.
                MessagesController.getInstance().addUserToChat(currentChat.id, UserConfig.getCurrentUser(), null, 0, null, ChatActivity.this);
            }
        });
        layout.addView(joinButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)));
        // Applied here because joinButton and messageField exist only from this point; later
        // changes come through updateInterfaces.
        updateJoinButton();
        return fragmentView;
    }

    /** The join button shows for a group the user is not in, the message field otherwise. */
    private void updateJoinButton() {
        // Hiding the message field's parent row hides the send button along with it.
        boolean join = currentChat != null && currentChat.left;
        joinButton.setVisibility(join ? View.VISIBLE : View.GONE);
        ((View) messageField.getParent()).setVisibility(join ? View.GONE : View.VISIBLE);
    }

    /**
     * The tags of a group the user made: SearchGroupFragment picks 1 to 5 of them, and the directory of groups keeps
     * them for the group (setGroupTag); a toast tells how that went.
     */
    private void openGroupTags() {
        Bundle args = new Bundle();
        // Opens the picker in tag-selection mode with no tags preselected.
        args.putBoolean("select_tag", true);
        args.putSerializable("tags", new ArrayList<GroupTag>());
        SearchGroupFragment fragment = new SearchGroupFragment(args);
        fragment.setTagListener(new SearchGroupFragment.TagListener() {
            @Override
            public void onTagSelected(ArrayList<GroupTag> tags) {
                // Tag ids are joined with commas; for example, tags 3 and 8 give "3,8".
                StringBuilder labelIds = new StringBuilder();
                for (GroupTag tag : tags) {
                    labelIds.append(labelIds.length() > 0 ? "," : "").append(tag.id);
                }
                final GroupTagAPIManager manager = GroupTagAPIManager.get();
                // The callback removes itself on its first answer. The toast uses the application
                // context, so it still shows after this fragment has gone.
                manager.registerCallback(new GroupTagAPICallback() {
                    @Override
                    public void onSetGroupTagFinish(com.dalvonex.tbox.contact.api.entity.Result result) {
                        manager.unregisterCallback(this);
                        ToastUtils.show(ApplicationLoader.applicationContext, result.getCode() == 0
                                ? ApplicationLoader.applicationContext.getString(R.string.setGroupTagDone) : result.getMsg());
                    }
                });
                manager.setGroupTag(labelIds.toString(), currentChat.id, currentChat.username, currentChat.title);
            }
        });
        presentFragment(fragment);
    }

    private void updateTitle() {
        // Chat keys carry 1 in their high 32 bits. Any other key, including a secret chat's user
        // key, is read as a user.
        if ((int) (dialog_id >> 32) == 1) {
            currentChat = MessagesController.getInstance().getChat((int) dialog_id);
            if (currentChat != null) {
                actionBar.setTitle(currentChat.title);
            }
        } else {
            currentUser = MessagesController.getInstance().getUser((int) dialog_id);
            if (currentUser != null) {
                actionBar.setTitle(UserObject.getUserName(currentUser));
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void didReceivedNotification(int id, Object... args) {
        // updateInterfaces carries no dialog id, so it is handled before args[0] is read.
        if (id == NotificationCenter.updateInterfaces) {
            if (actionBar != null) {
                updateTitle();
            }
            if (joinButton != null) {
                updateJoinButton();
            }
            return;
        }
        // The other events carry the dialog id first; events for other chats are dropped.
        if ((Long) args[0] != dialog_id) {
            return;
        }
        if (id == NotificationCenter.messagesDidLoaded) {
            // args[2] is the classGuid of the fragment that asked, so loads requested by another
            // screen for the same chat are ignored.
            if ((Integer) args[2] != classGuid) {
                return;
            }
            // A null list sets status 2 and keeps the messages already shown.
            if (args[1] == null) {
                if (emptyView != null) {
                    emptyView.setStatus(2);
                }
                return;
            }
            messages.clear();
            messages.addAll((ArrayList<MessageObject>) args[1]);
            if (emptyView != null) {
                emptyView.setStatus(1);
            }
            updateList();
        } else if (id == NotificationCenter.didReceivedNewMessages) {
            messages.addAll((ArrayList<MessageObject>) args[1]);
            updateList();
        } else if (id == NotificationCenter.messageSendError) {
            // The failed text goes back into the field only if the user has typed nothing since.
            if (messageField != null && messageField.length() == 0) {
                messageField.setText((String) args[1]);
            }
            showAlert(LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred) + "\n" + args[2]);
        }
    }

    /**
     * Rebinds every row and scrolls to the last message. Both steps need the views, so nothing
     * happens before createView.
     */
    private void updateList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listView.scrollToPosition(messages.size() - 1);
        }
    }

    /**
     * A text message, the sender's name above it in a group, on the right when the account sent it; a red packet or
     * a grab notice in its cell.
     */
    private class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The prefix decides the type: the red-packet host gives 1, the notify host gives 2,
            // and anything else gives a plain text row, 0. The red-packet prefix is checked first.
            String text = messages.get(position).messageText.toString();
            if (text.startsWith(UrlConstants.URL_RED_PACKET_HOST)) {
                return 1;
            }
            return text.startsWith(UrlConstants.URL_RED_PACKET_NOTIFY_HOST) ? 2 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                // The cell is told whether this is a one-to-one chat. A tap starts the grab only
                // when the cell reports the packet as valid, and it uses the message that
                // onBindViewHolder stored as the cell's tag.
                final ChatRedPacketCell cell = new ChatRedPacketCell(parent.getContext(), currentChat == null);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.isValid()) {
                            onRedPacketPressed((MessageObject) cell.getTag());
                        }
                    }
                });
                view = cell;
            } else if (viewType == 2) {
                ChatRedPacketNotifyMsg cell = new ChatRedPacketNotifyMsg(parent.getContext());
                cell.setDelegate(new ChatRedPacketNotifyMsg.ChatRedPacketNotifyMsgDelegate() {
                    @Override
                    public void didPressedRedPacket(ChatRedPacketNotifyMsg cell) {
                        GrabRedPacketDetailActivity.start(getParentActivity(), cell.getRedPacketId(), currentChat != null);
                    }
                });
                view = cell;
            } else {
                TextView textView = new TextView(parent.getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(0xff212121);
                textView.setBackgroundColor(0xffffffff);
                textView.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(6), AndroidUtilities.dp(10), AndroidUtilities.dp(6));
                FrameLayout row = new FrameLayout(parent.getContext());
                row.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(4), AndroidUtilities.dp(8), AndroidUtilities.dp(4));
                row.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
                view = row;
            }
            // Every row spans the full width, so the gravity set in onBindViewHolder can place a
            // text bubble left or right.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MessageObject message = messages.get(position);
            // The tag is set before the type checks so that the red-packet click handler can find
            // its message.
            holder.itemView.setTag(message);
            if (holder.itemView instanceof ChatRedPacketCell) {
                ((ChatRedPacketCell) holder.itemView).setRedPacketMsg(message);
                return;
            } else if (holder.itemView instanceof ChatRedPacketNotifyMsg) {
                ((ChatRedPacketNotifyMsg) holder.itemView).setRedPacketMsg(message);
                return;
            }
            // A text row is a FrameLayout with the TextView as child 0, as built in
            // onCreateViewHolder.
            TextView textView = (TextView) ((ViewGroup) holder.itemView).getChildAt(0);
            CharSequence text = message.messageText;
            // In a group, an incoming message from a user gets the sender's name on its first
            // line.
            if (currentChat != null && !message.isOut() && message.isFromUser()) {
                text = UserObject.getUserName(MessagesController.getInstance().getUser(message.messageOwner.from_id)) + "\n" + text;
            }
            // Gravity is set on every bind because rows are reused: messages the account sent go
            // right, and received ones go left.
            textView.setText(text);
            ((FrameLayout.LayoutParams) textView.getLayoutParams()).gravity = message.isOut() ? Gravity.RIGHT : Gravity.LEFT;
        }
    }
}
