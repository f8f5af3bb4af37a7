/*
 * Mutable description of one promotion: its position, view count, Payload items, PromotionDisplay,
 * title, and enabled and visible flags, with plain getters and setters.
 */
package com.igaworks.adbrix.model;

import java.util.List;

public class Promotion {

    /**
     * The field is named isVisible and its accessors are isVisible and setVisible; the setter
     * assigns it without this. because the parameter name differs.
     */
    private boolean isVisible;
    private int position;
    private int viewCount;
    private List<Payload> items;
    private PromotionDisplay display;
    private String title;
    /**
     * This flag is separate from isVisible, and the class never derives one flag from the other.
     */
    private boolean enabled;

    /**
     * Leaves every reference null, the numbers zero and both flags false.
     */
    public Promotion() {
    }

    /**
     * Takes no visibility argument, so isVisible stays false until setVisible is called.
     */
    public Promotion(int position, int viewCount, List<Payload> items, PromotionDisplay display, String title, boolean enabled) {
        this.position = position;
        this.viewCount = viewCount;
        this.items = items;
        this.display = display;
        this.title = title;
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public List<Payload> getItems() {
        return items;
    }

    public void setItems(List<Payload> items) {
        this.items = items;
    }

    public PromotionDisplay getDisplay() { return display; }

    public void setDisplay(PromotionDisplay display) { this.display = display; }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
