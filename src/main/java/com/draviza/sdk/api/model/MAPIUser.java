package com.draviza.sdk.api.model;

/**
 * A user as the account server returns it, with the password kept for DRAVIZA accounts so that
 * loginWithUser can log in again.
 */
public class MAPIUser {
    private String token;
    private String refreshToken;
    private String openType;
    private String id;
    private String account;
    private String password;
    private String email;
    private String mobile;
    private String nickName;
    private String uid;
    private int isCreate;
    private long gameId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** 1 when the server created this account on this login, 0 for an account it already had. */
    public int getIsCreate() {
        return isCreate;
    }

    public void setIsCreate(int isCreate) {
        this.isCreate = isCreate;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }
}
