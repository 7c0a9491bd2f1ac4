/*
 * Plain data holder for one prison's settings: display name, SIP server address and password, base
 * API and recharge URLs, and a list of limit time strings. It holds no logic beyond paired getters
 * and setters.
 */
package com.obrito.sipapp.bean;

import java.util.List;

/**
 * 监狱实体
 *
 */

public class PrisonBean {
    private String id;
    private String name;
    private int controlNo;
    private int sector;
    private String sipServer;
    private String password;
    private String baseApiUrl;
    private int del;
    private String rechargeUrl;
    private List<String> limitTimes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getControlNo() {
        return controlNo;
    }

    public void setControlNo(int controlNo) {
        this.controlNo = controlNo;
    }

    public int getSector() {
        return sector;
    }

    public void setSector(int sector) {
        this.sector = sector;
    }

    public String getSipServer() {
        return sipServer;
    }

    public void setSipServer(String sipServer) {
        this.sipServer = sipServer;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBaseApiUrl() {
        return baseApiUrl;
    }

    public void setBaseApiUrl(String baseApiUrl) {
        this.baseApiUrl = baseApiUrl;
    }

    public int getDel() {
        return del;
    }

    public void setDel(int del) {
        this.del = del;
    }

    public String getRechargeUrl() {
        return rechargeUrl;
    }

    public void setRechargeUrl(String rechargeUrl) {
        this.rechargeUrl = rechargeUrl;
    }

    /**
     * Returns the stored list reference itself, so a caller that edits the returned list changes
     * this bean's list; it is null unless a value has been stored.
     */
    public List<String> getLimitTimes() {
        return limitTimes;
    }

    /**
     * Stores the given reference without copying, so later changes the caller makes to that list
     * show through getLimitTimes.
     */
    public void setLimitTimes(List<String> limitTimes) {
        this.limitTimes = limitTimes;
    }
}
