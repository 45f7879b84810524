/*
 * Signer identity for a signature: name, ID number and an ID type code. The code is "1" by
 * default, and the constructors map a card type to "1" through "4".
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.serialize.annotation.Serialized;

import java.io.Serializable;

public class Signer {
    @Serialized
    protected String IDType = "1";
    @Serialized
    protected String UName;//用户姓名
    @Serialized
    protected String IDNumber;//用户身份证号码/护照号等身份证明信息

    public enum SignerCardType implements Serializable {
        TYPE_IDENTITY_CARD/*1*/, TYPE_OFFICER_CARD/*2*/, TYPE_PASSPORT_CARD/*3*/, TYPE_RESIDENT_CARD/*4*/
    }

    public Signer(String UName, String IDNumber) {
        // A null or empty name or ID returns early, leaving UName and IDNumber null and IDType
        // "1".
        if (UName == null || UName.length() == 0 || IDNumber == null || IDNumber.length() == 0)
            return;
        this.UName = UName;
        this.IDNumber = IDNumber;
        this.IDType = "1";
    }

    public Signer(String UName, String IDNumber, SignerCardType cardType) {
        if (UName == null || UName.length() == 0 || IDNumber == null || IDNumber.length() == 0)
            return;
        this.UName = UName;
        this.IDNumber = IDNumber;

        // cardType must be non-null, since switching on null throws NullPointerException. The
        // mapping follows declaration order, for example TYPE_PASSPORT_CARD gives "3".
        switch (cardType) {
            case TYPE_IDENTITY_CARD:
                this.IDType = "1";
                break;
            case TYPE_OFFICER_CARD:
                this.IDType = "2";
                break;
            case TYPE_PASSPORT_CARD:
                this.IDType = "3";
                break;
            case TYPE_RESIDENT_CARD:
                this.IDType = "4";
                break;
            default:
                this.IDType = "1";
                break;
        }
    }

}
