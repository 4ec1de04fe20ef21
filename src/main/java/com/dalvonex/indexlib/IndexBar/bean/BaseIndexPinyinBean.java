/*
 * Holds the pinyin and index tag that IndexBarDataHelperImpl writes into each row, and serves that
 * tag as the suspension tag, so section titles drawn by SuspensionDecoration match the index bar's
 * letters. Subclasses supply only getTarget, and may override isNeedToPinyin to keep a tag they
 * set themselves.
 */
package com.dalvonex.indexlib.IndexBar.bean;

import com.dalvonex.indexlib.suspension.ISuspensionInterface;

/**
 * A row of an indexed list: getTarget is the text whose pinyin sorts the row; the helper fills in the pinyin and the
 * index tag (its first letter, or # when it starts with no letter), which is also the row's section title.
 */
public abstract class BaseIndexPinyinBean implements ISuspensionInterface {
    private String baseIndexTag;
    private String baseIndexPinyin;

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    /**
     * Both setters return the row, so pinyin and tag can be set in one chained call.
     */
    public BaseIndexPinyinBean setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
        return this;
    }

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public BaseIndexPinyinBean setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
        return this;
    }

    /** Whether the target is turned into pinyin; a row with a fixed tag of its own answers false. */
    public boolean isNeedToPinyin() {
        return true;
    }

    public abstract String getTarget();

    @Override
    public boolean isShowSuspension() {
        return true;
    }

    @Override
    public String getSuspensionTag() {
        return baseIndexTag;
    }
}
