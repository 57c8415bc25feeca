// Stand-in for Apache HttpCore's org.apache.http.util.TextUtils (absent from android-all): isEmpty only.
package org.apache.http.util;

public final class TextUtils {
    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
