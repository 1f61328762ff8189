// Stand-in for the ad SDK, which no registry serves: why no ad was had.
package com.qq.e.comm.util;

/**
 * This stub keeps the code and message with no way to read them, unlike the SDK's AdError, whose
 * getErrorCode and getErrorMsg return them.
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
