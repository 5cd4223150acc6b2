/*
 * Holds the signed-in player's id, fixed at construction and read through getUserID.
 */
package com.bravalio.platform.android.model;

/**
 * The signed-in player.
 */
public class UserInfo {
    private String userID;

    public UserInfo(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
