package com.igaworks.adbrix.interfaces;

import com.igaworks.core.Response;

/**
 * Receives the outcome as a core Response; the listener decides how to act on it.
 */
public interface ResultListener {
    void onResult(Response response);
}
