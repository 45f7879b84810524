/*
 * Preview of a withdrawal: amount, fee, fee type and target bank account, all as strings. The
 * public fields can be null, while each getter returns "" in that case.
 */
package com.dallelix.insurance.modules.mydata.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class PreWithdrawInfo extends DataBaseItem {
	public String amount;//提现金额
	public String fee;//手续费
	public String feeType;//手续费
	public String bankCode;//提现银行
	public String back_account;//银行账号

	public String getAmount() {
		return amount == null ? "" : amount;
	}

	public String getFee() {
		return fee== null ? "" : fee;
	}

	public String getFeeType() {
		return feeType== null ? "" : feeType;
	}

	public String getBankCode() {
		return bankCode== null ? "" : bankCode;
	}

	public String getBack_account() {
		return back_account== null ? "" : back_account;
	}
}
