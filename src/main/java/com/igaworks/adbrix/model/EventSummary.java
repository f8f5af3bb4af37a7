package com.igaworks.adbrix.model;

/**
 * The event that triggers a conversion rule, by group and label.
 */
public class EventSummary {

    private String group;
    private String label;

    public String getGroup() {
        return group;
    }

    public String getLabel() {
        return label;
    }
}
