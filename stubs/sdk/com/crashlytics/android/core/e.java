// STAND-IN for the Crashlytics-Core type that the fragment y returns from eI().
package com.crashlytics.android.core;

class e {
}
