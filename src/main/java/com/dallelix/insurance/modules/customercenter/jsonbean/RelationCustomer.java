/*
 * Holds one related customer's ids, mobile, image, name, relation code and name, an int age and a
 * gender code as public fields with no logic.
 */
package com.dallelix.insurance.modules.customercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

@SuppressWarnings({"WeakerAccess", "unused"})
public class RelationCustomer extends DataBaseItem {
    public String customerRelationId;
    public String customerId;
    public String mobile;
    public String customerImg;
    public String customerName;
    public String relationCode;
    public String relationName;
    public int age;
    public String genderCode;
}
