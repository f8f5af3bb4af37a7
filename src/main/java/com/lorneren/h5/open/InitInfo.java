/*
 * Mutable holder for a single URL, null until setUrl is called.
 */
package com.lorneren.h5.open;

public class InitInfo {
    private String url;

    public InitInfo() {

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
