/*
 * Holds one call target for a proposal: a name, a phone number, and a flag recording whether it
 * was dialed.
 */
package com.dallelix.insurance.modules.proposal.entry;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class AppointmentEntry extends DataBaseItem {
    public String appointmentName;
    public String appointmentPhone;
    public int dialedFlag; // 0:未外呼；1：已外呼

    public boolean isCalled() {
        return dialedFlag == 1;
    }

    public void setCalled() {
        dialedFlag = 1;
    }
}
