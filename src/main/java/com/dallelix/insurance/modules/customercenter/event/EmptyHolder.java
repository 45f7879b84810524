/*
 * Bus event with no payload, so its type alone is the signal.
 */
package com.dallelix.insurance.modules.customercenter.event;

import com.dallelix.insurance.util.RxBus;

public class EmptyHolder implements RxBus.BusEvent{
}
