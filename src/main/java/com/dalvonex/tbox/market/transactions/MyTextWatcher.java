package com.dalvonex.tbox.market.transactions;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import java.math.BigDecimal;

/**
 * Caps the number of digits after the decimal point at limit by deleting the just-typed excess.
 */
public class MyTextWatcher implements TextWatcher {

    private Context context;
    private EditText text;
    private int cursor = 0;

    private int limit;

    private int inserted;

    public MyTextWatcher(Context context, EditText text, int limit) {
        this.context = context;
        this.text = text;
        this.limit = limit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 编辑框内容改变之前
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 编辑框内容改变时 此时光标的位置
        cursor = start;
        inserted = count;
        Log.e("此时光标的位置为", "" + cursor);

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 编辑框内容改变之后,判断小数点后输入数字是否超出限定,决定是否删除多余部分
        Log.e("此时你已经输入了", "" + s.length());
        String string = s.toString();
        if (string.isEmpty()) {
            return;
        }
        // The leading character is removed before parsing, so BigDecimal never sees a leading "."
        // or "-".
        if (string.startsWith(".") || string.startsWith("-")) {
            Editable edit = s.delete(0, 1); //删除开头的小数点或负号
            text.setText(edit.toString());
            text.setSelection(0); //设置光标的位置
            return;
        }
        BigDecimal bd = new BigDecimal(s.toString());
        int scale = bd.scale();
        if (scale > limit) { //如果实际的长度大于限制的长度
            int excess = scale - limit; //计算要删除的字符数
            // Example with limit 2: pasting "456" at the end of "1.2" gives cursor 3, 3 inserted
            // characters and "1.2456" (scale 4). Then excess is 2, len is 3, and delete(4, 6) leaves
            // "1.24". The inserted count also holds when the paste replaced a selection.
            int len = inserted; //本次插入的长度
            int start = cursor + (len - excess);//获取要删除的开始的位置
            int end = cursor + len;
            // Fewer characters inserted than in excess (a leading "." or "-" was just deleted):
            // the excess decimals are cut from the end.
            if (len < excess) {
                start = s.length() - excess;
                end = s.length();
            }
            Editable edit = s.delete(start, end);//多出的部分进行删除操作
            text.setText(edit.toString());
            text.setSelection(start);
        }
    }
}
