/*
 * Input filter that rejects any insertion containing a listed emoji or symbol, and otherwise
 * applies the length limit of its superclass.
 */
package com.gc.savecert.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiInputFilter extends InputFilter.LengthFilter {

    /**
     * 过滤表情：输入中含有匹配的表情或符号时整段输入被丢弃
     */
    protected Pattern emoji = Pattern.compile(
            "[\uD83C\uDC00-\uD83C\uDFFF]" +
            "|[\uD83D\uDC00-\uD83D\uDFFF]" +
            "|[\u2600-\u27FF]"
            , Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);


    public EmojiInputFilter(int max) {
        super(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // The whole source is scanned, not just start to end; the ranges cover U+1F000 to U+1F7FF
        // through surrogate pairs, plus U+2600 to U+27FF.
        Matcher emojiMatcher = emoji.matcher(source);
        if (emojiMatcher.find()) {
            return "";
        }
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
