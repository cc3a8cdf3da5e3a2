/*
 * Plain stand-in for the Baidu feed ad SDK's request parameters (an ad service, not rebuilt).
 */
package com.baidu.mobad.feeds;

public class RequestParameters {

    private final int downloadAppConfirmPolicy;

    private RequestParameters(int downloadAppConfirmPolicy) {
        this.downloadAppConfirmPolicy = downloadAppConfirmPolicy;
    }

    public static class Builder {

        private int downloadAppConfirmPolicy;

        public Builder downloadAppConfirmPolicy(int policy) {
            downloadAppConfirmPolicy = policy;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(downloadAppConfirmPolicy);
        }
    }
}
