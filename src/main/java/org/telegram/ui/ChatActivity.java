package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.dalvonex.tbox.contact.api.entity.Result;
import com.dalvonex.tbox.contact.fragment.SearchGroupFragment;
import com.dalvonex.tbox.ui.EmptyView;
import com.dalvonex.tbox.util.ToastUtils;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import java.util.ArrayList;

/**
 * One chat, with a user ("user_id") or a group or channel ("chat_id"); a secret chat ("enc_id") opens when the
 * client knows it. Its messages come from the messaging server, newest last, and the field below sends a text.
 */
public class ChatActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final int group_tags = 1;

    private long dialog_id;
    private TLRPC.User currentUser;
    private TLRPC.Chat currentChat;

    private final ArrayList<MessageObject> messages = new ArrayList<>();
    private RecyclerListView listView;
    private EmptyView emptyView;
    private ChatAdapter adapter;
    private EditText messageField;

    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        int userId = arguments.getInt("user_id", 0);
        int chatId = arguments.getInt("chat_id", 0);
        int encId = arguments.getInt("enc_id", 0);
        if (chatId != 0) {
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
            dialog_id = encryptedChat.user_id;
            currentUser = MessagesController.getInstance().getUser(encryptedChat.user_id);
        } else {
            return false;
        }
        if (currentUser == null && currentChat == null) {
            MessagesController.getInstance().loadPeer(dialog_id);
        }
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.messagesDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.didReceivedNewMessages);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.messageSendError);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
        MessagesController.getInstance().loadMessages(dialog_id, 50, classGuid);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.messagesDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didReceivedNewMessages);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.messageSendError);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == group_tags) {
                    openGroupTags();
                }
            }
        });
        updateTitle();
        if (currentChat != null && currentChat.creator) {
            actionBar.createMenu().addItem(group_tags, LocaleController.getString("setGroupTag", R.string.setGroupTag));
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xffeeeeee);
        fragmentView = layout;

        FrameLayout listArea = new FrameLayout(context);
        layout.addView(listArea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        emptyView = new EmptyView(context);
        emptyView.setNoDataTip(R.string.NoMessages);
        emptyView.setEmptyViewDelegate(new EmptyView.EmptyViewDelegate() {
            @Override
            public void onReload() {
                emptyView.setStatus(0);
                MessagesController.getInstance().loadMessages(dialog_id, 50, classGuid);
            }
        });
        listArea.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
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
                String text = messageField.getText().toString().trim();
                if (text.length() > 0) {
                    messageField.setText("");
                    MessagesController.getInstance().sendMessage(text, dialog_id);
                }
            }
        });
        bottom.addView(sendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return fragmentView;
    }

    /**
     * The tags of a group the user made: SearchGroupFragment picks 1 to 5 of them, and the directory of groups keeps
     * them for the group (setGroupTag); a toast tells how that went.
     */
    private void openGroupTags() {
        Bundle args = new Bundle();
        args.putBoolean("select_tag", true);
        args.putSerializable("tags", new ArrayList<GroupTag>());
        SearchGroupFragment fragment = new SearchGroupFragment(args);
        fragment.setTagListener(new SearchGroupFragment.TagListener() {
            @Override
            public void onTagSelected(ArrayList<GroupTag> tags) {
                StringBuilder labelIds = new StringBuilder();
                for (GroupTag tag : tags) {
                    labelIds.append(labelIds.length() > 0 ? "," : "").append(tag.id);
                }
                final GroupTagAPIManager manager = GroupTagAPIManager.get();
                manager.registerCallback(new GroupTagAPICallback() {
                    @Override
                    public void onSetGroupTagFinish(Result result) {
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
        if (id == NotificationCenter.updateInterfaces) {
            if (actionBar != null) {
                updateTitle();
            }
            return;
        }
        if ((Long) args[0] != dialog_id) {
            return;
        }
        if (id == NotificationCenter.messagesDidLoaded) {
            if ((Integer) args[2] != classGuid) {
                return;
            }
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
            if (messageField != null && messageField.length() == 0) {
                messageField.setText((String) args[1]);
            }
            if (getParentActivity() != null) {
                showDialog(new AlertDialog.Builder(getParentActivity())
                        .setTitle(LocaleController.getString("AppName", R.string.AppName))
                        .setMessage(LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred) + "\n" + args[2])
                        .setPositiveButton(LocaleController.getString("OK", R.string.OK), null).create());
            }
        }
    }

    private void updateList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listView.scrollToPosition(messages.size() - 1);
        }
    }

    /** A text message: the sender's name above it in a group, on the right when the account sent it. */
    private class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(0xff212121);
            textView.setBackgroundColor(0xffffffff);
            textView.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(6), AndroidUtilities.dp(10), AndroidUtilities.dp(6));
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(4), AndroidUtilities.dp(8), AndroidUtilities.dp(4));
            row.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
            row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MessageObject message = messages.get(position);
            TextView textView = (TextView) ((ViewGroup) holder.itemView).getChildAt(0);
            CharSequence text = message.messageText;
            if (currentChat != null && !message.isOut() && message.isFromUser()) {
                text = UserObject.getUserName(MessagesController.getInstance().getUser(message.messageOwner.from_id)) + "\n" + text;
            }
            textView.setText(text);
            ((FrameLayout.LayoutParams) textView.getLayoutParams()).gravity = message.isOut() ? Gravity.RIGHT : Gravity.LEFT;
        }
    }
}
