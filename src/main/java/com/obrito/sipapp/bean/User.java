/*
 * Read-only logged-in user: the phone number that also serves as SIP account, the SIP password,
 * two names and a review status where 1 means approved.
 */
package com.obrito.sipapp.bean;

/**
 * 登录用户实体
 *
 */

public class User {
    private String phone;        // 手机号（登录账号，也是SIP账号）
    private String sipPassword;  // SIP密码
    private String familyName;   // 亲属姓名
    private String prisonName;   // 在押人员姓名
    private int examineStatus;   // 审核状态 1 通过

    public String getPhone() {
        return phone;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getPrisonName() {
        return prisonName;
    }

    public int getExamineStatus() {
        return examineStatus;
    }
}
