/*
 * Holds the stored user record as a user id key, a login status and a JSON text.
 */
package com.talmeno.run.data.db;

public class UserEntity {

    /**
     * The primary key. insertOrReplace overwrites the row that has the same value.
     */
    private String userId;
    /**
     * loadUser picks the row whose value is "01".
     */
    private String loginStatus;
    /**
     * Holds ciphertext after saveUser and while stored, and plaintext JSON after loadUser.
     */
    private String userJson;

    public UserEntity() {

    }

    public UserEntity(String userId, String loginStatus, String userJson) {
        this.userId = userId;
        this.loginStatus = loginStatus;
        this.userJson = userJson;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getUserJson() {
        return userJson;
    }

    public void setUserJson(String userJson) {
        this.userJson = userJson;
    }
}
