/*
 * Generic holder of a scheme, key, title and a value of type T, all mutable through setters.
 */
package com.igaworks.adbrix.model;

/**
 * ConversionRule and Promotion keep a raw List<Payload>, so there the value comes back typed as
 * Object and needs a cast.
 */
public class Payload<T> {
    private String scheme;
    private String key;
    private String title;
    private T value;

    /**
     * Leaves all four fields null.
     */
    public Payload() {
    }

    public Payload(String scheme, String key, String title, T value) {
        this.scheme = scheme;
        this.key = key;
        this.title = title;
        this.value = value;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }


}
