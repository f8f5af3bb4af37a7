/*
 * Pairs a SyncResponse with a source string. Both are set only by the single constructor or by
 * setters, and there is no zero-argument constructor.
 */
package com.igaworks.adbrix.model;

public class ResponseEnvelope {

    private SyncResponse response;
    private String source;


    public ResponseEnvelope(SyncResponse response, String source) {
        this.response = response;
        this.source = source;
    }

    public SyncResponse getResponse() {
        return response;
    }

    public void setResponse(SyncResponse response) {
        this.response = response;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
