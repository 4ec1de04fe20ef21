/*
 * Shows one row per grab record of a red packet, with an initials avatar, the name, a relative
 * time and the amount grabbed. When the packet is random and grabbing has ended, the constructor
 * scans the list once for the largest amount and stores its index in winnerItem. onBindViewHolder
 * compares each position against that index to show the winner label. The adapter keeps the given
 * list reference, and winnerItem is never recomputed after construction.
 */
package com.dalvonex.tbox.redpacket.adapter;

import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.dalvonex.tbox.redpacket.api.entity.RedPacketGrabDetailItem;
import com.dalvonex.tbox.util.CompatUtils;
import com.dalvonex.tbox.util.DateUtils;

import java.util.List;

import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.ui.ActionBar.Theme;

public class GrabRedPacketDetailAdapter extends RecyclerView.Adapter<GrabRedPacketDetailAdapter.ViewHolder> {

    private List<RedPacketGrabDetailItem> mRedPacketGrabDetailItems;
    boolean mIsRandom;
    boolean mIsGrabEnd;
    /**
     * Index of the row with the largest amount, or -1 when no row qualifies.
     */
    int winnerItem = -1;

    public GrabRedPacketDetailAdapter(List<RedPacketGrabDetailItem> list, boolean isRandom, boolean isGrabEnd) {
        mRedPacketGrabDetailItems = list;
        mIsRandom = isRandom;
        mIsGrabEnd = isGrabEnd;
        // The scan starts from 0 and uses a strict greater-than, so the first of equal maxima
        // wins. A list whose amounts are all 0 or less leaves winnerItem at -1. For amounts 0.5,
        // 1.2 and 1.2 the winner is index 1.
        if (mIsRandom && mIsGrabEnd) {
            float max = 0;
            for (int i = 0; i < mRedPacketGrabDetailItems.size(); i++) {
                if (mRedPacketGrabDetailItems.get(i).getBitcoinCount() > max) {
                    max = mRedPacketGrabDetailItems.get(i).getBitcoinCount();
                    winnerItem = i;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mRedPacketGrabDetailItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grab_redpacket_detailitem, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RedPacketGrabDetailItem item = mRedPacketGrabDetailItems.get(position);
        String fullName = item.getUserName();
        String firstName = null;
        String lastName = null;

        // Splitting on single spaces keeps only the first two words, so "Ann Lee Smith" gives Ann
        // and Lee. A leading space, as in " Bob", yields an empty first word, which the check
        // below replaces with Bob.
        if (!TextUtils.isEmpty(fullName)) {
            String[] names = fullName.split(" ");
            if (names.length >= 2) {
                firstName = names[0];
                lastName = names[1];
            } else if (names.length == 1) {
                firstName = names[0];
            }
        } else {
            // With no user name, the action user is cut to two characters, so "alice" becomes
            // "al"; having no space, that gives the single initial "A".
            firstName = item.getActionUser();
            if (firstName.length() >= 2) {
                firstName = firstName.substring(0, 2);
            }
        }

        if (firstName != null && firstName.length() == 0) {
            firstName = lastName;
            lastName = null;
        }
        StringBuilder builder = new StringBuilder(5);
        builder.setLength(0);
        if (firstName != null && firstName.length() > 0) {
            builder.appendCodePoint(firstName.codePointAt(0));
        }
        if (lastName != null && lastName.length() > 0) {
            // Since lastName comes from the space split and holds no space, the loop runs down to
            // index 0 and lastch ends as its first character, so "Lee" gives L.
            Integer lastch = null;
            // walk back to the first character of the last word
            for (int a = lastName.length() - 1; a >= 0; a--) {
                if (lastch != null && lastName.charAt(a) == ' ') {
                    break;
                }
                lastch = lastName.codePointAt(a);
            }
            if (Build.VERSION.SDK_INT >= 17) {
                // A zero-width non-joiner between the two initials keeps them from being shaped
                // together in joining scripts; it is added only on API 17 and later.
                builder.append("\u200C");
            }
            builder.appendCodePoint(lastch);
        } else if (firstName != null && firstName.length() > 0) {
            // Takes a second initial from the character after the last space that has a non-space
            // following it.
            for (int a = firstName.length() - 1; a >= 0; a--) {
                if (firstName.charAt(a) == ' ') {
                    if (a != firstName.length() - 1 && firstName.charAt(a + 1) != ' ') {
                        if (Build.VERSION.SDK_INT >= 17) {
                            builder.append("\u200C");
                        }
                        builder.appendCodePoint(firstName.codePointAt(a + 1));
                        break;
                    }
                }
            }
        }

        // The initials are upper-cased, so Ann Lee becomes "AL", and drawn on the theme's blue
        // avatar colour with a 20dp corner radius. With no initial the image is cleared, so a
        // reused row doesn't keep the previous avatar.
        if (builder.length() > 0) {
            String text = builder.toString().toUpperCase();
            TextDrawable drawable = TextDrawable.builder()
                    .buildRoundRect(text, Theme.getColor(Theme.key_avatar_backgroundBlue), CompatUtils.dp2px(holder.iv_avatar.getContext(), 20));
            holder.iv_avatar.setImageDrawable(drawable);
        } else {
            holder.iv_avatar.setImageDrawable(null);
        }

        // The displayed name falls back to the full action user, unlike the two-character cut used
        // for the avatar.
        fullName = item.getUserName();
        if (TextUtils.isEmpty(fullName)) {
            fullName = item.getActionUser();
        }
        holder.tv_user_name.setText(fullName);
        holder.tv_grab_time.setText(DateUtils.fromToday(item.getInitTime(), holder.tv_grab_time.getContext()));
        holder.tv_grab_num.setText(String.valueOf(item.getBitcoinCount()));
        // Both branches set visibility because holders are reused across positions; INVISIBLE
        // keeps the label's space so rows stay aligned.
        if (mIsRandom && mIsGrabEnd && position == winnerItem) {
            holder.tv_winner.setVisibility(View.VISIBLE);
        } else {
            holder.tv_winner.setVisibility(View.INVISIBLE);
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_avatar;
        private TextView tv_user_name;
        private TextView tv_grab_time;
        private TextView tv_grab_num;
        private TextView tv_winner;

        public ViewHolder(View itemView) {
            super(itemView);
            this.iv_avatar = itemView.findViewById(R.id.iv_avatar);
            this.tv_user_name = itemView.findViewById(R.id.tv_user_name);
            this.tv_grab_time = itemView.findViewById(R.id.tv_time);
            this.tv_grab_num = itemView.findViewById(R.id.tv_num);
            this.tv_winner = itemView.findViewById(R.id.tv_winner);
        }

    }
}
