/*
 * Starts the given activity class from any Context with a plain explicit intent.
 */
package com.ew.rich.game.util;

import android.content.Context;
import android.content.Intent;

public class ActivityNavigator {

    public static void start(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }
}
