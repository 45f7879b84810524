/*
 * Bus event that carries one CustomerInfo in its public customerInfo field, which the poster fills
 * in.
 */
package com.dallelix.insurance.modules.customercenter.event;

import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerInfo;
import com.dallelix.insurance.util.RxBus;

public class CustomerInfoHolder implements RxBus.BusEvent {
    public CustomerInfo customerInfo;
}
