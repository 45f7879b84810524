/*
 * Describes one organisation unit in the group income view: its code, name, level code, monthly
 * and cumulative pre-tax income, and a generation count. It also maps the level code to a display
 * name. Like GroupIncomeDTO it is Parcelable, and lists of it are written and rebuilt through
 * CREATOR.
 */
package com.dallelix.insurance.modules.income.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class GroupInfo extends DataBaseItem implements Parcelable {

    /**
     * Level codes compared against orgLevel; the agent code has no display name.
     */
    public static final String LEVEL_AGENT = "00";
    public static final String LEVEL_TEAM = "01";
    public static final String LEVEL_DEPARTMENT = "02";
    public static final String LEVEL_DIRECTOR = "03";

    public String orgCode;
    public String orgName;
    public String orgLevel;
    public double preTaxIncome;
    public double preTaxIncomeSum;
    public int rearedGens;

    public GroupInfo() {
    }

    protected GroupInfo(Parcel in) {
        orgCode = in.readString();
        orgName = in.readString();
        orgLevel = in.readString();
        preTaxIncome = in.readDouble();
        preTaxIncomeSum = in.readDouble();
        rearedGens = in.readInt();
    }

    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel in) {
            return new GroupInfo(in);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };

    /**
     * Returns 营业组, 营业部 or 营业区 for codes 01, 02 and 03. For 00, any other code or a null orgLevel
     * it returns null, so callers must handle a missing name.
     */
    public String getOrgLevelStr(){
        if(LEVEL_TEAM.equals(orgLevel)){
            return "营业组";
        }else if(LEVEL_DEPARTMENT.equals(orgLevel)){
            return "营业部";
        }else if(LEVEL_DIRECTOR.equals(orgLevel)){
            return "营业区";
        }else{
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orgCode);
        dest.writeString(orgName);
        dest.writeString(orgLevel);
        dest.writeDouble(preTaxIncome);
        dest.writeDouble(preTaxIncomeSum);
        dest.writeInt(rearedGens);
    }
}
