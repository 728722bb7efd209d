/*
 * One address-book entry: a name, a phone number and an index letter used for grouping. All three
 * are plain strings with no checks.
 */
package com.fenvalix.lib.pojo;

/**
 * 通讯录联系人
 */
public class UserPhones {

    private String name;
    /**
     * Stored as given. No format check such as RegexUtil.isMobileNumber runs here.
     */
    private String phone;
    /**
     * 姓名拼音首字母，无姓名为#
     */
    private String index;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
