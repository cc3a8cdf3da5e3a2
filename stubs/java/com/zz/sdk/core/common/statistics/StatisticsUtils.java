/*
 * Stand-in for the zz SDK's statistics helper, which can't be had here: a small working replacement.
 */
package com.zz.sdk.core.common.statistics;

import java.util.Map;

public class StatisticsUtils {

    /**
     * @return the click coordinates as one readable line
     */
    public static String getOutputCoordinatesInfo(Map<String, Integer> coordinates) {
        return String.valueOf(coordinates);
    }
}
