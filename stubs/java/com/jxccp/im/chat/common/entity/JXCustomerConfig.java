// Stand-in for the jxccp customer-service chat SDK (com.jxccp), which no registry serves: the
// customer's details handed to the chat service.
package com.jxccp.im.chat.common.entity;

public class JXCustomerConfig {
    /**
     * 1 male, 2 female, 3 unknown.
     */
    private int sex;
    private String cid;
    private String mobile;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
