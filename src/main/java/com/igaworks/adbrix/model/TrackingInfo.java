/*
 * Mutable bean for one tracking target: an enabled flag, url, label, description and int priority.
 * ConversionRule uses it as its event.
 */
package com.igaworks.adbrix.model;

public class TrackingInfo {

    private boolean enabled;
    private String url;
    private String label;
    private String description;
    /**
     * Stored as given; this class applies no ordering or range.
     */
    private int priority;


    /**
     * Leaves url, label and description null, priority zero and enabled false.
     */
    public TrackingInfo() { }

    /**
     * Arguments follow field order, starting with the flag.
     */
    public TrackingInfo(boolean enabled, String url, String label, String description, int priority) {
        this.enabled = enabled;
        this.url = url;
        this.label = label;
        this.description = description;
        this.priority = priority;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel(){
        return this.label;
    }

    public void setLabel(String label){this.label = label;}

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
