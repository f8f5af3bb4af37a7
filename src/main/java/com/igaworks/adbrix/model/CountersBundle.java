/*
 * Wraps a list of ConversionCounts. The list reference is stored and returned as given, and it
 * stays null until set.
 */
package com.igaworks.adbrix.model;

import java.util.List;

public class CountersBundle {

    private List<ConversionCounts> counters;

    public List<ConversionCounts> getCounters() {
        return counters;
    }

    public void setCounters(List<ConversionCounts> counters) {
        this.counters = counters;
    }

    public CountersBundle() {
    }

    public CountersBundle(List<ConversionCounts> counters) {
        this.counters = counters;
    }


}
