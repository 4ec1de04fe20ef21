/*
 * Pairs a TLRPC dialog with a title for the pinyin index bar list; getTarget overrides the base
 * bean's hook to return that title.
 */
package com.dalvonex.tbox.contact.entity;

import com.dalvonex.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import org.telegram.tgnet.TLRPC;

public class GroupListItem extends BaseIndexPinyinBean {

    public TLRPC.TL_dialog dialog;

    public String title;

    public GroupListItem(TLRPC.TL_dialog dialog,String title){
        this.dialog = dialog;
        this.title = title;
    }

    @Override
    public String getTarget() {
        return title;
    }
}
