/*
 * Read-only call record holding date and duration as text and the cost as a double; no code here
 * assigns the fields.
 */
package com.obrito.sipapp.bean;

/**
 * 通话记录实体
 *
 */

public class CallRecord {
    private String dateOfCall;    // 通话日期
    private String callDuration;  // 通话时长
    private double money;         // 费用

    public String getDateOfCall() {
        return dateOfCall;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public double getMoney() {
        return money;
    }
}
