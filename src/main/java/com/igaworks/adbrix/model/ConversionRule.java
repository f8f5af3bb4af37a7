/*
 * Mutable rule tying Payload items, a trigger EventSummary and a TrackingInfo event to a
 * conversion key, a parent key and a triggered flag. toString reports the two keys and the
 * trigger.
 */
package com.igaworks.adbrix.model;

import java.util.List;

public class ConversionRule {


    private List<Payload> items;
    private EventSummary trigger;
    private TrackingInfo event;
    private int conversionKey;
    private int parentConversionKey;

    private boolean triggered;


    public ConversionRule() {
    }

    public ConversionRule(List<Payload> items, EventSummary trigger, TrackingInfo event, int conversionKey, int parentConversionKey, boolean triggered) {
        this.items = items;
        this.trigger = trigger;
        this.event = event;
        this.conversionKey = conversionKey;
        this.parentConversionKey = parentConversionKey;
        this.triggered = triggered;
    }

    public void setItems(List<Payload> items) {
        this.items = items;
    }

    public List<Payload> getItems() {
        return this.items;
    }

    /**
     * Does the same as setItems: the field now refers to the given list itself, so later changes
     * to that list show through getItems.
     */
    public void replaceItems(List<Payload> payloads){
        this.items = payloads;
    }

    public EventSummary getTrigger() {
        return trigger;
    }

    public void setTrigger(EventSummary trigger) {
        this.trigger = trigger;
    }

    public TrackingInfo getEvent() {
        return event;
    }

    public void setEvent(TrackingInfo event) {
        this.event = event;
    }

    public int getConversionKey() {
        return conversionKey;
    }

    public void setConversionKey(int conversionKey) {
        this.conversionKey = conversionKey;
    }

    public int getParentConversionKey() {
        return parentConversionKey;
    }

    public void setParentConversionKey(int parentConversionKey) {
        this.parentConversionKey = parentConversionKey;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }



    @Override
    public String toString() {

        // A null trigger gives an empty label; otherwise the group and label are joined with a
        // slash. For example, group "a", label "b", parent key 3 and key 7 give
        // "ParentConversionKey : 3, ConversionKey : 7, Trigger : a/b".
        String triggerLabel = trigger != null ? trigger.getGroup() + "/" + trigger.getLabel() : "";

        return String.format("ParentConversionKey : %d, ConversionKey : %d, Trigger : %s", parentConversionKey, conversionKey,triggerLabel);
    }
}
