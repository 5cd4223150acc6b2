/*
 * Holds five string fields for invoice details: type, bank account, real name, address and area
 * code. Each starts null and is set and read only through its setter and getter, with no checks.
 */
package com.bravalio.platform.android.pay.model;

public class Invoice {
    private String invoiceType;
    private String bankAccount;
    private String realName;
    private String address;
    private String areaCode;

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
