/*
 * Immutable pair of an HTTP status code and the full response body text, built by OPHttpRequest
 * for every response it receives.
 */
package com.zalritra.async;

public class OPHttpResponse {

    private final int statusCode;
    private final String body;

    public OPHttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
