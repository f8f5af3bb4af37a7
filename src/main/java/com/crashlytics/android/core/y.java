/*
 * Declares five operations: it returns bytes, deletes a log file and takes a timestamped string.
 */
package com.crashlytics.android.core;

interface y {
  void eK();

  void deleteLogFile();

  byte[] eJ();

  e eI();

  void c(long timestamp, String str);
}
