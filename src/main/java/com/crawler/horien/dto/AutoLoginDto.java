/*
 * Carries three strings, a login name, a current time and a secret key, as a plain bean with no
 * validation; every field starts null.
 */
package com.crawler.horien.dto;

public class AutoLoginDto {

    private String loginName; //用户账号

    /**
     * The time is held as text; this class neither parses it nor checks its format.
     */
    private String currentTime;

    private String secretKey;


    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
