/*
 * Stand-in for the zz DSP SDK's ad entity (an ad service, not rebuilt): only the DSP type it was
 * loaded for.
 */
package com.zz.sdk.core.common.dsp;

import java.io.Serializable;

public class ZZAdEntity implements Serializable {

    private final int dspType;

    public ZZAdEntity(int dspType) {
        this.dspType = dspType;
    }

    public int getDspType() {
        return dspType;
    }
}
