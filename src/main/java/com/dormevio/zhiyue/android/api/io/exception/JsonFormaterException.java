/*
 * Checked exception for a model object that could not be written out as JSON.
 */
package com.dormevio.zhiyue.android.api.io.exception;

public class JsonFormaterException extends Exception {

    public JsonFormaterException(String message) {
        super(message);
    }

    public JsonFormaterException(Throwable cause) {
        super(cause);
    }
}
