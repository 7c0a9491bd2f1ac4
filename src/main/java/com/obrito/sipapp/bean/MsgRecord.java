/*
 * Read-only appointment notice holding the meeting date, start and end times and message text, all
 * as strings; no code here assigns them.
 */
package com.obrito.sipapp.bean;

/**
 * 预约通知实体
 *
 */

public class MsgRecord {
    private String meetingTime;  // 会见日期
    private String startTime;    // 开始时间
    private String endTime;      // 结束时间
    private String msg;          // 通知内容

    public String getMeetingTime() {
        return meetingTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getMsg() {
        return msg;
    }
}
