package com.igaworks.adbrix.interfaces;

import com.igaworks.model.ParticipationResponse;

/**
 * Receives the outcome as a ParticipationResponse; the listener decides how to act on it.
 */
public interface ResultListener {
    void onResult(ParticipationResponse response);
}
