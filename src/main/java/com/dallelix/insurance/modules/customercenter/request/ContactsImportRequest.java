/*
 * Request task that uploads contacts as customers. contactsToJsonArray builds one
 * {"name":…,"phone":…} object per contact through contactToJson, and buildCustomersJson wraps that
 * array as {"customers":[…]}. The result is sent as the JSON parameter id.
 */
package com.dallelix.insurance.modules.customercenter.request;

import com.dallelix.insurance.modulebase.HttpRequestTask;
import com.dallelix.insurance.widget.fragment.contacts.Contacts;
import com.minofen.appbasemodule.net.RequestParam;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsImportRequest extends HttpRequestTask {

    /**
     * Holds the caller's list reference, so changes made to the list before parameters are built
     * are still sent.
     */
    private List<Contacts> contacts;

    public ContactsImportRequest(List<Contacts> contacts) {
        this.contacts = contacts;
    }

    @Override
    protected String buildUrl(String s) {
        return s + "/customer/importCustomer";
    }

    @Override
    protected void addPagingParams(List<RequestParam> params) {
        // The JSON is built only when parameters are built, not in the constructor.
        params.add(new RequestParam("id", buildCustomersJson(), RequestParam.TYPE_JSON));
        super.addPagingParams(params);
    }

    private String buildCustomersJson() {
        JSONArray contactsArray = contactsToJsonArray(contacts);
        JSONObject object = new JSONObject();
        try {
            // putOpt always stores the value here because contactsToJsonArray never returns null.
            object.putOpt("customers", contactsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private JSONObject contactToJson(Contacts contacts) {
        JSONObject object = new JSONObject();
        try {
            // A JSONException is only logged, so a failing field leaves that contact partly filled
            // instead of stopping the import.
            object.put("name", contacts.getName());
            object.put("phone", contacts.getPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private JSONArray contactsToJsonArray(List<Contacts> contacts) {
        JSONArray array = new JSONArray();
        // A null list yields an empty array, so the body becomes {"customers":[]}.
        if (contacts != null) {
            // Example: two contacts give a two-element array in the same order as the list.
            for (Contacts contact : contacts) {
                array.put(contactToJson(contact));
            }
        }
        return array;
    }
}
