/*
 * Bus event that carries one CustomerQuery in its public field, which the code that posts it fills
 * in.
 */
package com.dallelix.insurance.modules.customercenter.event;

import com.dallelix.insurance.modules.customercenter.jsonbean.CustomerQuery;
import com.dallelix.insurance.util.RxBus;

public class CustomerQueryHolder implements RxBus.BusEvent{
    public CustomerQuery customerQuery;
}
