package com.igaworks.tracking2;

import android.content.Context;

/**
 * Both operations take a Context: tracking an event sequence, and initialize2.
 */
public interface Dispatcher {
    void track(Context context, String eventSeq);
    void initialize2(Context context);
}
