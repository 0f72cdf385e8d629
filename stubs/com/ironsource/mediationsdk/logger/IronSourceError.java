// Stand-in for the IronSource mediation SDK's error (not served by any registry): holds a code and a message.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    public int errorCode;
    public String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
