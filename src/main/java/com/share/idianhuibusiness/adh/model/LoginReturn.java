/*
 * Carries the profile returned by login: company and master identifiers, name, pictures, opening
 * and closing times, and the day's open status. The static parse maps the server's keys onto the
 * public fields. LoginSvc calls it with the Data text of the login response.
 */
package com.share.idianhuibusiness.adh.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReturn {
    public String companyID;
    public String proPic;
    public String masterId;
    public String name;
    /**
     * Boxed, so null can stand for no day status given by the server.
     */
    public Boolean dayStatus;
    public String openedTime;
    public String closedTime;
    public String backPic;

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getProPic() {
        return proPic;
    }

    public void setProPic(String proPic) {
        this.proPic = proPic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getDayStatus() {
        return dayStatus;
    }

    public void setDayStatus(Boolean dayStatus) {
        this.dayStatus = dayStatus;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getOpenedTime() {
        return openedTime;
    }

    public void setOpenedTime(String openedTime) {
        this.openedTime = openedTime;
    }

    public String getClosedTime() {
        return closedTime;
    }

    public void setClosedTime(String closedTime) {
        this.closedTime = closedTime;
    }

    public String getBackPic() {
        return backPic;
    }

    public void setBackPic(String backPic) {
        this.backPic = backPic;
    }

    /**
     * Returns a non-null object in every case. Empty input or the text "null" leaves all fields
     * null. Bad JSON or a missing key stops the mapping at that key, so the later fields stay
     * null.
     */
    public static LoginReturn parse(String json) {
        LoginReturn obj = new LoginReturn();
        if (!TextUtils.isEmpty(json) && !json.equalsIgnoreCase("null")) {
            try {

                JSONObject jsonObj = new JSONObject(json);
                obj.companyID = jsonObj.getString("CompanyID");

                obj.proPic = jsonObj.getString("ProPic");
                obj.name = jsonObj.getString("Name");
                // When DayStatus is JSON null, getString yields the text "null", which passes the
                // empty check but fails the isNull check, so dayStatus stays null instead of
                // failing getBoolean. A key that is absent altogether still throws from getString.
                if (!TextUtils.isEmpty(jsonObj.getString("DayStatus")) && !jsonObj.isNull("DayStatus")){
                    obj.dayStatus = jsonObj.getBoolean("DayStatus");
                }
                obj.masterId = jsonObj.getString("MasterID");

                obj.openedTime = jsonObj.getString("OpenedTime");
                obj.closedTime = jsonObj.getString("ClosedTime");
                obj.backPic = jsonObj.getString("BackPic");

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return obj;
    }


}
