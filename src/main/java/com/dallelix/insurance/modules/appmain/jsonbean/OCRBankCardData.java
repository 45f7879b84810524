/*
 * Bank card OCR result: response and error codes and messages, the card number, holder, issuer,
 * card type, validity and image URL.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class OCRBankCardData extends DataBaseItem{

    public static String OCR_SUCCEED = "0000";

    public String rsp_code;
    public String rsp_msg;
    public String card_number;
    public String holder_name;
    public String issuer;
    public String issuer_id;
    public String type;
    public String validate;
    public String error_code;
    public String error_msg;
    public String cardImgUrl;
}
