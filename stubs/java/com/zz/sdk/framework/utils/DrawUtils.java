/*
 * Stand-in for the zz SDK's drawing helper, which can't be had here: a small working replacement.
 */
package com.zz.sdk.framework.utils;

import android.content.Context;

public class DrawUtils {

    /**
     * @return dp converted to pixels on this screen
     */
    public static int calculateWidth(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
