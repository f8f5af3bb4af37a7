/*
 * Mutable bean describing one configured action: its name, url, description, ordering number,
 * timeout, conversion key and three flags. Values go in either all at once through the full
 * constructor or one by one through the setters. Every getter returns the stored field as is, with
 * no checks or defaults.
 */
package com.igaworks.adbrix.model;

public class ActionConfig {
    private String name;
    private String url;
    private String description;
    private int sequence;
    /**
     * The unit is not fixed here; the value is stored and returned unchanged.
     */
    private long timeout;
    private boolean oneTime;
    private int conversionKey;
    private boolean required;
    private boolean active;

    /**
     * Leaves the strings null, sequence, timeout and conversionKey at zero, and every flag false
     * until setters run.
     */
    public ActionConfig() { }


    /**
     * Arguments are positional: sequence (int), timeout (long) and conversionKey (int) sit close
     * together, so swapping two int arguments still compiles.
     */
    public ActionConfig(String name, String url, String description, int sequence, long timeout, boolean oneTime, int conversionKey, boolean required, boolean active) {
        this.name = name;
        this.url = url;
        this.description = description;
        this.sequence = sequence;
        this.timeout = timeout;
        this.oneTime = oneTime;
        this.conversionKey = conversionKey;
        this.required = required;
        this.active = active;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isOneTime() {
        return oneTime;
    }

    public void setOneTime(boolean oneTime) {
        this.oneTime = oneTime;
    }

    public int getConversionKey() {
        return conversionKey;
    }

    public void setConversionKey(int conversionKey) {
        this.conversionKey = conversionKey;
    }

    public String getName() { return name; }
    
    public void setName(String name) { this.name = name; }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() { return description; }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
