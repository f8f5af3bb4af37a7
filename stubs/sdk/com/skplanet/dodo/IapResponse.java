// STAND-IN for the ONE store IAP plugin v16's IapResponse: the JSON answer of a request.
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
    private final String content;

    IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content.getBytes(StandardCharsets.UTF_8).length;
    }

    public String getContentToString() {
        return content;
    }

    @Override
    public String toString() {
        return content;
    }
}
