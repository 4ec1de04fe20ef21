/*
 * Shows a list of grade groups, each row a title and an image from a drawable resource rather than
 * one loaded over the network.
 */
package com.dalvonex.tbox.contact.adapter;

import com.dalvonex.tbox.contact.entity.GradeItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.telegram.messenger.R;
import org.telegram.ui.Components.BackupImageView;

public class GradeGroupAdapter extends BaseQuickAdapter<GradeItem, BaseViewHolder> {

    public GradeGroupAdapter() {
        // Rows use grade_group_list_item, the same layout RecommendGroupAdapter uses.
        super(R.layout.grade_group_list_item);
    }

    /**
     * Binds the title and a local drawable resource id from each GradeItem into a
     * grade_group_list_item row.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, GradeItem item) {
        baseViewHolder.setText(R.id.tvName, item.title);
        BackupImageView backupImageView = baseViewHolder.getView(R.id.iv_group_image);
        backupImageView.setImageResource(item.image);
    }

}
