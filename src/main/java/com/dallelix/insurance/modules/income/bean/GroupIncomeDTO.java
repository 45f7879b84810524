/*
 * Carries one month's group income summary: the current organisation's code and level, pre-tax
 * income for the month and for the year, and two lists of GroupInfo rows. It implements
 * Parcelable, so it can travel inside a Bundle or Intent; the Parcel constructor reads fields in
 * exactly the order writeToParcel writes them.
 */
package com.dallelix.insurance.modules.income.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

public class GroupIncomeDTO extends DataBaseItem implements Parcelable {

    public String month;
    public String currentCode;
    public String currentLevel;
    public double preTaxIncome;
    public double annulPreTaxIncomeSum;
    public List<GroupInfo> rearGroupList;
    public List<GroupInfo> subGroupList;

    /**
     * Reads must mirror writeToParcel field for field. Adding, removing or reordering a field on
     * one side without the other shifts every later read.
     */
    protected GroupIncomeDTO(Parcel in) {
        month = in.readString();
        currentCode = in.readString();
        currentLevel = in.readString();
        preTaxIncome = in.readDouble();
        annulPreTaxIncomeSum = in.readDouble();
        rearGroupList = in.createTypedArrayList(GroupInfo.CREATOR);
        subGroupList = in.createTypedArrayList(GroupInfo.CREATOR);
    }

    public static final Creator<GroupIncomeDTO> CREATOR = new Creator<GroupIncomeDTO>() {
        @Override
        public GroupIncomeDTO createFromParcel(Parcel in) {
            return new GroupIncomeDTO(in);
        }

        @Override
        public GroupIncomeDTO[] newArray(int size) {
            return new GroupIncomeDTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(month);
        dest.writeString(currentCode);
        dest.writeString(currentLevel);
        dest.writeDouble(preTaxIncome);
        dest.writeDouble(annulPreTaxIncomeSum);
        dest.writeTypedList(rearGroupList);
        dest.writeTypedList(subGroupList);
    }
}
