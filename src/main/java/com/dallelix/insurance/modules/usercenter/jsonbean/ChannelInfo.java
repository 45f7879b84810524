package com.dallelix.insurance.modules.usercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

/**
 * A login channel bound to a mobile number, one item of /user/channelsByMobile.
 */
public class ChannelInfo extends DataBaseItem {

    public String channelCode;
    public String channelName;

    /**
     * The channel picker shows each item's toString() as its label.
     */
    @Override
    public String toString() {
        return channelName == null ? "" : channelName;
    }
}
