/*
 * Declares a single method that sets a user label string.
 */
package com.igaworks.tracking2;

public interface LabelSetter {
    void setUserLabel(String label);
}
