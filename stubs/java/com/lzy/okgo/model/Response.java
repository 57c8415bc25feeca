// Stand-in for OkGo's result wrapper (com.lzy.okgo.model.Response): the converted body, or the error.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable exception;
    private final okhttp3.Response rawResponse;

    public Response(T body, Throwable exception, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    /** The HTTP status message, or the error's message when there was no HTTP answer. */
    public String message() {
        // OkGo's message() gives only the raw response's status message; putting the error's text
        // first is this stub's own.
        if (exception != null && exception.getMessage() != null) return exception.getMessage();
        return rawResponse == null ? null : rawResponse.message();
    }
}
