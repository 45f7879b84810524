/*
 * Models one proposal as read from JSON by Gson: its plan and apply ids, people, premium, read and
 * appointment flags, call list, and the buttons a list row may show. The static factories take
 * either a whole JSON text or the value under one key, and return an entry or a list. clone reuses
 * the same JSON round trip to build an independent copy.
 */
package com.dallelix.insurance.modules.proposal.entry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modulebase.DataBaseItem;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProposalEntry extends DataBaseItem {

    public String title;
    public String planId;
    public String applyId;
    public String imgPath;
    public String updateTime;
    public String applicantName;
    public String insurantName;
    public double totalPremium;
    public int readFlag; // 0:从未打开；1：已打开
    public List<AppointmentEntry> appointmentList;
    public int appointmentFlag; // 0:从未设置外呼列表；1：已设置外呼列表
    private static final int FLAG_UNREADER = 0;
    private static final int FLAG_READED = 1;

    public int step;
    public String tag;
    public boolean btnPay, btnCopy, btnDelete, btnEdit, btnLook,btnBackAirPay,btnBackAirSign;

    public boolean isExpand = false; // UI标识

    public String appointmentName;
    public String appointmentPhone;
    private static final int FLAG_UNAPPOINT = 0;
    private static final int FLAG_APPOINT = 1;


    public static ProposalEntry objectFromData(String str) {
        return new Gson().fromJson(str, ProposalEntry.class);
    }

    /**
     * Parses str as a JSON object and hands the text under key to Gson. A str that is not a JSON
     * object, or that lacks key, is logged and gives null.
     */
    public static ProposalEntry objectFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            return new Gson().fromJson(jsonObject.getString(key), ProposalEntry.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<ProposalEntry> arrayProposalEntryFromData(String str) {
        Type listType = new TypeToken<ArrayList<ProposalEntry>>() {
        }.getType();
        return new Gson().fromJson(str, listType);
    }

    /**
     * Same key lookup as the single-entry version, but a parse failure or missing key yields an
     * empty list instead of null.
     */
    public static List<ProposalEntry> arrayProposalEntryFromData(String str, String key) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<ProposalEntry>>() {
            }.getType();
            return new Gson().fromJson(jsonObject.getString(key), listType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public boolean isReaded() {
        return readFlag == FLAG_READED;
    }

    public boolean hasAppointment() {
        return appointmentFlag == FLAG_APPOINT;
    }

    /**
     * Returns the stored path passed through UrlResolver, not the raw field.
     */
    public String getImgPath() {
        return UrlResolver.resolveUrl(imgPath);
    }

    /**
     * Serializes this entry and parses it back, so the copy holds new appointment objects rather
     * than sharing them. The read flag and appointment flag are then reset to 0, so the copy
     * counts as never opened and without a call list set.
     */
    @Override
    public ProposalEntry clone() {
        ProposalEntry entry = objectFromData(GsonUtils.gson.toJson(this));
        entry.readFlag = FLAG_UNREADER;
        entry.appointmentFlag = FLAG_UNAPPOINT;
        return entry;
    }
}
