/*
 * A single callback with no arguments, onExit, for an exit step.
 */
package com.lorneren.open;

public interface ExitListener {
    void onExit();
}
