/*
 * Declares a single method that sets an app key string.
 */
package com.igaworks.tracking2;

public interface Reporter {

    void setAppKey(String appKey);

}
