/*
 * Accepts an edit only when the whole text it would produce is one or more digits, optionally
 * followed by a dot and at most the given number of decimals.
 */
package com.example.tjhd.project_details.harvest_square.tools;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class DecimalDigitsInputFilter implements InputFilter {
    private final Pattern mPattern;

    public DecimalDigitsInputFilter(int digits) {
        // With digits 2, "12", "12." and "12.34" match, while "12.345" and ".5" do not.
        mPattern = Pattern.compile("^(\\d+)(\\.\\d{0," + digits + "})?$");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would look after the edit: the part before dstart, then the
        // inserted source, then the part after dend.
        String newText = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());
        if (mPattern.matcher(newText).matches()) {
            // Returning null keeps the edit unchanged, while returning "" replaces the inserted
            // text with nothing.
            return null; // 接受输入
        }
        return ""; // 拒绝输入
    }
}
