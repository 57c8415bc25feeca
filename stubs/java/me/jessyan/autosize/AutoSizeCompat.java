// Stand-in for AndroidAutoSize's AutoSizeCompat (me.jessyan.autosize.AutoSizeCompat). Density
// adaptation to the design width is not rebuilt: this is a no-op and screens use the system density.
package me.jessyan.autosize;

import android.content.res.Resources;

public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
    }
}
