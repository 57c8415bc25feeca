/*
 * Restricts text input for EditText fields and plain strings. Three InputFilters are each paired
 * with a LengthFilter by one lengthFilter method, and each rejects any typed or pasted chunk that
 * holds a character outside its allowed set. isPwd scores how many character classes a password
 * mixes, and stringFilter strips characters by regex. A filter sees the whole inserted range, so
 * one disallowed character rejects the entire insertion, not just itself.
 */
package com.gc.savecert.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class InputLenLimit {
    private static char[] CHINESE_PARAM = { '」', '，', '。', '？', '…', '：', '～', '【', '＃', '、', '％', '＊', '＆', '＄', '（', '‘', '’', '“', '”', '『', '〔', '｛', '【', '￥', '￡', '‖', '〖', '《', '「', '》', '〗', '】', '｝', '〕', '』', '”', '）','！','；','—' };
    /**
     * True only for the CJK Unified Ideographs and CJK Compatibility Ideographs blocks; Chinese
     * punctuation such as '，' lies in another block and returns false.
     */
    private static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ) {
            return true;
        }
        return false;
    }
    private static boolean isChineseOrFormChar(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.ALPHABETIC_PRESENTATION_FORMS
                || ub == Character.UnicodeBlock.NUMBER_FORMS
        ) {
            return true;
        }
        return false;
    }
    /**
     * Returning "" drops the whole inserted range from start to end when any character is not an
     * ideograph, and returning null keeps the input unchanged; for example, pasting "中a" inserts
     * nothing.
     */
    static InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // 只允许中文可以输入
                if(!isChinese(source.charAt(i))){
                    return  "";
                }
            }
            return null;
        }
    };
    static InputFilter filter1 = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Besides ideographs, ASCII letters, digits and '-' are allowed; each character is
            // turned into a one-character string and looked up in the allowed list, so typing '_'
            // rejects the insertion.
            for (int i = start; i < end; i++) {
                Log.d("zpzp",source.charAt(i)+"");
                // 只允许汉字、字母、数字、英文中划线
                if(!isChinese(source.charAt(i)) && !("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-").contains(source.charAt(i)+"") ){
                    return  "";
                }
            }
            return null;
        }
    };
    static InputFilter filter2 = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Rejects the insertion if it holds any ideograph or an ASCII space; full-width
            // spaces, tabs and other whitespace pass.
            for (int i = start; i < end; i++) {
                Log.d("zpzp",source.charAt(i)+"");
                // 禁止输入汉字和空格
                if(isChinese(source.charAt(i)) || " ".equals(source.charAt(i)+"") ){
                    return  "";
                }
            }
            return null;
        }
    };

    /**
     * 判断密码强度。包括数字、小写字母、大写字母、其他符号中的至少三种组合
     *
     * @param pwd
     * @return
     */
    public static boolean isPwd(String pwd) {
        // Each of the four classes sets its flag to 1 at most once, so repeated characters of one
        // class count once, and at least three distinct classes are needed. For example, "abc123"
        // scores 2 and gives false, while "abc123!" scores 3 and gives true. Non-ASCII letters
        // count as other, and an empty string scores 0.
        int temp = 0;
        int num=0, strLow=0, strUpper=0, other=0;
        String str;
        for (int i = 0; i < pwd.length(); i++) {
            str = pwd.substring(i, i + 1);
            if ("0123456789".contains(str)) {
                num = 1;
            } else if ("abcdefghijklmnopqrstuvwxyz".contains(str)) {
                strLow = 1;
            } else if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(str)) {
                strUpper = 1;
            } else {
                other = 1;
            }
        }
        temp = num + strLow + strUpper + other;
        if (temp > 2) {
           return true;
        }
        return false;
    }

    /**
     * EditText 只能输入中文（长度）
     * @param context = this
     * @param editText = editText
     * @param max = MaxLength
     */
    public static void lengthFilter(Context context, EditText editText, int max){
        // The character filter runs before LengthFilter, so rejected characters never count toward
        // max; setFilters replaces any filters already on the EditText, including a maxLength set
        // in layout XML.
        editText.setFilters(new InputFilter[] {filter, new InputFilter.LengthFilter(max)});
    }
    /**
     * EditText 只能输入 汉字、字母、数字、英文中划线（长度）
     * @param context = this
     * @param editText = editText
     * @param max = MaxLength
     */
    public static void lengthFilter1(Context context, EditText editText, int max){
        editText.setFilters(new InputFilter[] {filter1, new InputFilter.LengthFilter(max)});
    }
    /**
     * EditText 禁止输入中文和空格（长度）
     * @param context = this
     * @param editText = editText
     * @param max = MaxLength
     */
    public static void lengthFilter2(Context context, EditText editText, int max){
        editText.setFilters(new InputFilter[] {filter2, new InputFilter.LengthFilter(max)});
    }
    /**
     * StringFilter
     * @param str = str
     * @param param = 1 去掉字母、数字、汉字以外的字符；2 去掉汉字；其他值不做替换
     * PatternSyntaxException Pattern.compile(regEx) 警告
     */

    public static String stringFilter(String str, int param) throws PatternSyntaxException {
        String   regEx  =  "[^a-zA-Z0-9\u4E00-\u9FA5]";
        // With param 1 the code keeps only ASCII letters, digits and characters from U+4E00 to
        // U+9FA5, e.g. "a-b 中!" becomes "ab中"; param 2 deletes runs of those ideographs; any other
        // value compiles an empty pattern.
        if (param == 1){
            regEx  =  "[^a-zA-Z0-9\u4E00-\u9FA5]";
        }else if (param == 2){
            regEx  =  "[\u4e00-\u9fa5]+";
        }else{
            regEx = "";
        }
        // An empty pattern matches the zero-length string at every position, and replacing those
        // matches with "" leaves str unchanged, so any other param only trims.
        Matcher m = Pattern.compile(regEx).matcher(str);
        // trim runs after replacement, which matters for param 2: "中 abc" becomes " abc" and then
        // "abc".
        return m.replaceAll("").trim();
    }
}
