/*
 * Binds GroupTag items to a single-text row. The text is the tag's name, and the delegate's
 * isSelected answer picks the text color.
 */
package com.dalvonex.tbox.contact.adapter;

import android.support.v4.content.ContextCompat;

import com.dalvonex.tbox.contact.api.entity.GroupTag;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.telegram.messenger.R;

public class SearchTagAdapter extends BaseQuickAdapter<GroupTag, BaseViewHolder> {

    /**
     * The owner holds the selection state and the adapter only asks for it. Rows recolor only when
     * they are bound again.
     */
    public interface SearchTagAdapterDelegate {
        boolean isSelected(GroupTag tag);
    }

    SearchTagAdapterDelegate mSearchTagAdapterDelegate;

    public SearchTagAdapter(SearchTagAdapterDelegate searchTagAdapterDelegate) {
        super(R.layout.simple_text_list_item);
        mSearchTagAdapterDelegate = searchTagAdapterDelegate;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupTag item) {
        helper.setText(android.support.v4.R.id.text, item.name);
        // Selected tags use the selectBgBlue resource color; all others get one fixed color.
        helper.setTextColor(android.support.v4.R.id.text, mSearchTagAdapterDelegate.isSelected(item) ? ContextCompat.getColor(mContext, R.color.selectBgBlue) : 0xFF343434);
    }
}
