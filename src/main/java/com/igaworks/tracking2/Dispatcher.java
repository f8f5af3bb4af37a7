package com.igaworks.tracking2;

import android.content.Context;

/**
 * Both operations take a Context: tracking a user id, and ending a session.
 */
public interface Dispatcher {
    void track(Context context, String userId);
    void endSession(Context context);
}
