/*
 * Holds an HTTP status code and the response body text, built by HttpRequester.get and post.
 */
package com.dallero.sdk.ha.network;

public class HttpResponse {
    private int code;
    private String body;

    /**
     * Leaves code at 0 and body null.
     */
    public HttpResponse() {
    }

    public HttpResponse(int code, String response) {
        this.code = code;
        this.body = response;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", response='" + body + '\'' +
                '}';
    }
}
