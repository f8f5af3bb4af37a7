/*
 * Aggregates everything one sync reply carries: action configs, conversion rules, a counters
 * bundle, promotions, schedule notices, a campaign and schedule events. Each part is held by
 * reference exactly as passed in, so a caller that keeps and edits a list given to the constructor
 * or a setter changes what this object returns. Nothing fills in a missing part, so any getter can
 * return null.
 */
package com.igaworks.adbrix.model;

import java.util.List;

public class SyncResponse {

    private List<ActionConfig> actions;
    private List<ConversionRule> conversionRules;
    /**
     * Unlike the other parts, this is a single CountersBundle, whose own list holds the
     * ConversionCounts.
     */
    private CountersBundle counters;
    private List<Promotion> promotions;
    private List<ScheduleNotice> notices;
    private Campaign campaign;
    private List<ScheduleEvent> events;


    public SyncResponse() {
    }

    /**
     * Arguments follow field order, with counters between conversionRules and promotions and the
     * campaign before events.
     */
    public SyncResponse(List<ActionConfig> actions, List<ConversionRule> conversionRules, CountersBundle counters, List<Promotion> promotions, List<ScheduleNotice> notices, Campaign campaign, List<ScheduleEvent> events) {
        this.actions = actions;
        this.conversionRules = conversionRules;
        this.counters = counters;
        this.promotions = promotions;
        this.notices = notices;
        this.campaign = campaign;
        this.events = events;
    }

    public List<ActionConfig> getActions() {
        return actions;
    }

    public void setActions(List<ActionConfig> actions) {
        this.actions = actions;
    }

    public List<ConversionRule> getConversionRules() {
        return conversionRules;
    }

    public void setConversionRules(List<ConversionRule> conversionRules) {
        this.conversionRules = conversionRules;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    public void setPromotions(List<Promotion> promotions) {
        this.promotions = promotions;
    }

    public List<ScheduleNotice> getNotices() {
        return notices;
    }

    public void setNotices(List<ScheduleNotice> notices) {
        this.notices = notices;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public List<ScheduleEvent> getEvents() {
        return events;
    }

    public void setEvents(List<ScheduleEvent> events) {
        this.events = events;
    }

    public CountersBundle getCounters() {
        return counters;
    }

    public void setCounters(CountersBundle counters) {
        this.counters = counters;
    }
}
