package com.igaworks.adbrix.interfaces;

import com.igaworks.model.Response2;

/**
 * Receives the outcome as a Response2; the listener decides how to act on it.
 */
public interface ResultListener {
    void onResult(Response2 response);
}
