/*
 * A single callback with no arguments, onAgree, for an agreement step.
 */
package com.lorneren.open;

public interface AgreementListener {
    void onAgree();
}
