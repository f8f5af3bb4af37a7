/*
 * Single-method unit of work, run with no arguments or result.
 */
package com.igaworks.adbrix.interfaces;

public interface Task {
    void run();
}
