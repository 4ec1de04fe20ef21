/*
 * Turns each row's target into upper-case pinyin, derives the index tag from it, sorts the rows
 * and lists their tags in order. sortSourceDatas runs the steps in the order they depend on:
 * convert fills the pinyin, fillIndexTag reads it, and the comparator reads both, so tagging
 * before converting would make every fresh row #. Rows answering false to isNeedToPinyin are
 * skipped by each step and keep their own tag.
 */
package com.dalvonex.indexlib.IndexBar.helper;

import com.dalvonex.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The index bar's data helper: the pinyin of each target (Chinese characters through pinyin4j, the rest upper-cased
 * as they are), the index tag from its first letter (# for anything else), rows sorted by pinyin with # last.
 */
public class IndexBarDataHelperImpl implements IIndexBarDataHelper {

    private static final String OTHER_TAG = "#";

    /**
     * One format shared by every call: upper case, no tone marks and ü written as V, so every
     * reading starts with a letter from A to Z.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public IndexBarDataHelperImpl() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    @Override
    public IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> originData) {
        if (originData == null) {
            return this;
        }
        for (BaseIndexPinyinBean bean : originData) {
            if (bean.isNeedToPinyin()) {
                bean.setBaseIndexPinyin(toPinyin(bean.getTarget()));
            }
        }
        return this;
    }

    String toPinyin(String target) {
        StringBuilder pinyin = new StringBuilder();
        if (target == null) {
            return "";
        }
        // Each character is converted alone. A Chinese character with several readings contributes
        // only its first, and anything pinyin4j gives no reading for, such as Latin letters or
        // digits, is kept upper-cased, so "ab1" becomes "AB1".
        for (char c : target.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format is fixed above and valid
            }
            pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c).toUpperCase());
        }
        return pinyin.toString();
    }

    @Override
    public IIndexBarDataHelper fillIndexTag(List<? extends BaseIndexPinyinBean> originData) {
        if (originData == null) {
            return this;
        }
        for (BaseIndexPinyinBean bean : originData) {
            if (bean.isNeedToPinyin()) {
                String pinyin = bean.getBaseIndexPinyin();
                // Null or empty pinyin gives an empty first letter, which fails the match and
                // becomes #; a pinyin starting with a digit or symbol, as in "1AB", does too.
                String first = pinyin == null || pinyin.isEmpty() ? "" : pinyin.substring(0, 1);
                bean.setBaseIndexTag(first.matches("[A-Z]") ? first : OTHER_TAG);
            }
        }
        return this;
    }

    @Override
    public IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        if (sourceDatas == null || sourceDatas.isEmpty()) {
            return this;
        }
        convert(sourceDatas);
        fillIndexTag(sourceDatas);
        Collections.sort(sourceDatas, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                // A row with a fixed tag compares equal to any other row.
                if (!a.isNeedToPinyin() || !b.isNeedToPinyin()) {
                    return 0;
                }
                boolean aOther = OTHER_TAG.equals(a.getBaseIndexTag());
                boolean bOther = OTHER_TAG.equals(b.getBaseIndexTag());
                // # rows come after all letter rows whatever their pinyin; rows in the same group
                // order by plain string comparison of their pinyin.
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                return String.valueOf(a.getBaseIndexPinyin()).compareTo(String.valueOf(b.getBaseIndexPinyin()));
            }
        });
        return this;
    }

    @Override
    public IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> sortedList, List<String> indexDataList,
                                                   List<Integer> tagIndexList) {
        if (sortedList == null) {
            return this;
        }
        String last = null;
        for (int i = 0; i < sortedList.size(); i++) {
            String tag = sortedList.get(i).getBaseIndexTag();
            // A tag is taken only where it differs from the row before. Tags A, A, B, # give the
            // index list [A, B, #] and positions [0, 2, 3]; a tag recurring later is not added to
            // the index list again, though its new start position is still recorded.
            if (tag != null && !tag.equals(last)) {
                if (!indexDataList.contains(tag)) {
                    indexDataList.add(tag);
                }
                if (tagIndexList != null) {
                    tagIndexList.add(i);
                }
                last = tag;
            }
        }
        return this;
    }
}
