package com.draviza.sdk.api.model;

/** Account kinds; a DRAVIZA account logs in with account and password. */
public class OpenType {
    public static final String DRAVIZA = "draviza";
}
