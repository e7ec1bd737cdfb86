/*
 * Read-only bill data. No constructor or setter assigns the fields, so they hold values only when
 * filled by reflection, such as JSON parsing.
 */
package com.pritatix.jbz.task.model;

public class BillInfo {
    private String token;
    private String gameBillId;
    private String currDate;
    private String sign;

    public String getToken() {
        return token;
    }

    public String getGameBillId() {
        return gameBillId;
    }

    public String getCurrDate() {
        return currDate;
    }

    public String getSign() {
        return sign;
    }
}
