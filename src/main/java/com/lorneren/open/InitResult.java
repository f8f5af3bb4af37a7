/*
 * Immutable result of initialisation carrying only the H5 page URL, fixed by the constructor and
 * exposed read-only.
 */
package com.lorneren.open;

public class InitResult {
    private String h5Url;
    public InitResult(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getH5Url() {
        return h5Url;
    }

    @Override
    public String toString() {
        return "InitResult{" +
                "h5Url='" + h5Url + '\'' +
                '}';
    }
}
