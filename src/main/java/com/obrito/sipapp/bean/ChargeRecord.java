/*
 * Plain data holder for one recharge or refund entry of a student account, with getters and
 * setters and no checks; AppointmentRecordsActivity receives lists of it from the recharge record
 * request and shows each entry's creation time and recharge amount.
 */
package com.obrito.sipapp.bean;

/**
 * 充值记录实体
 *
 */

public class ChargeRecord {
    private String id;           // 标识
    private int type;            // 0 学生给狱警      充值       1 狱警给学生 退款
    private String studentId;    // 学生账号
    /**
     * Held as a double, so String.valueOf in the records list prints its decimal form, e.g. 20
     * becomes "20.0".
     */
    private double rechargeAmount;    // 金额数
    private double availableAmount;   // 可用金额
    /**
     * Kept as text and shown as it is in the records list, so no date parsing or formatting
     * happens on it.
     */
    private String createDateTime;    // 创建时间
    private String schoolId;     // 狱所id
    private String sequence;     // 序号

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public double getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(double rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public double getAvailableAmount() {
        return availableAmount;
    }

    public void setAvailableAmount(double availableAmount) {
        this.availableAmount = availableAmount;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }
}
