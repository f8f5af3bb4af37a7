/*
 * Callbacks for four lifecycle transitions: resume, start, pause, stop.
 */
package com.igaworks.adbrix.interfaces;

public interface LifecycleListener {
    void onResume();

    void onStart();

    void onPause();

    void onStop();
}
