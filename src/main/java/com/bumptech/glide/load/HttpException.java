/*
 * Reports a failed HTTP request as an IOException; the int constructor builds its message from the
 * given status code.
 */
package com.bumptech.glide.load;

import java.io.IOException;

public final class HttpException extends IOException {
    public HttpException(String message) {
        super(message, null);
    }

    public HttpException(String message, int statusCode) {
        super(message, null);
    }

    public HttpException(int statusCode) {
        super("Http request failed with status code: " + statusCode, null);
    }
}
