/*
 * Wraps an identifier and a group of report files as a Report of type JAVA. The first file stands
 * for the whole report. remove logs and deletes every file in the group.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class z implements Report {
    private final Map<String, String> xP;
    private final File[] files;
    private final String identifier;

    public z(String identifier, File[] files) {
        this.files = files;
        // The extra map starts as a copy of ap.yO, and eM hands out only a read-only view of that
        // copy.
        this.xP = new HashMap<>(ap.yO);
        this.identifier = identifier;
    }

    @Override
    public String getFileName() {
        // The files array must have at least one element, or indexing it throws
        // ArrayIndexOutOfBoundsException.
        return this.files[0].getName();
    }

    @Override
    public Type eN() {
        return Type.JAVA;
    }

    @Override
    public String getIdentifier() {
        return this.identifier;
    }

    @Override
    public File getFile() {
        return this.files[0];
    }

    @Override
    public File[] eL() {
        return this.files;
    }

    @Override
    public Map<String, String> eM() {
        return Collections.unmodifiableMap(this.xP);
    }

    @Override
    public void remove() {
        File[] reportFiles = this.files;
        int count = reportFiles.length;
        int index = 0;
        while (index < count) {
            File file = reportFiles[index];
            Fabric.Ad().d("CrashlyticsCore", "Removing invalid report file at " + file.getPath());
            // The result of delete is ignored, so a file that cannot be deleted leaves only the
            // log line written before the attempt.
            file.delete();
            index++;
        }
    }
}
