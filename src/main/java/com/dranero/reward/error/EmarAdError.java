package com.dranero.reward.error;

/**
 * Why the SDK has no ad to give: a code (for example 10 when the position's data is missing, 101
 * when the video can't play, 105 when the activity page fails) and its message.
 */
public class EmarAdError {
    private final int errorCode;
    private final String errorMsg;

    public EmarAdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "EmarAdError{code=" + errorCode + ", msg=" + errorMsg + "}";
    }
}
