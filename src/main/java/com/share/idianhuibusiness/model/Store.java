/*
 * Holds a store's basic profile as a Serializable bean with no parsing or logic of its own. Values
 * enter and leave only through the setters and getters, and fields read null or false until set.
 */
package com.share.idianhuibusiness.model;

import java.io.Serializable;
import java.util.List;

public class Store implements Serializable {


    private String CompanyID;
    private String ProPic;
    private String Name;
    /**
     * A primitive, so it reads false until a caller sets it.
     */
    private boolean DayStatus;
    private String MasterID;
    private String OpenedTime;
    private String ClosedTime;
    private String BackPic;
    /**
     * The setter stores the caller's list reference and the getter returns that same list, so
     * changes made through either side affect this Store. Serializing a Store writes this list and
     * its elements, which must then be serializable as well.
     */
    private List<FunTreeMenu> FunTreeView;

    public String getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(String companyID) {
        CompanyID = companyID;
    }

    public String getProPic() {
        return ProPic;
    }

    public void setProPic(String proPic) {
        ProPic = proPic;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isDayStatus() {
        return DayStatus;
    }

    public void setDayStatus(boolean dayStatus) {
        DayStatus = dayStatus;
    }

    public String getMasterID() {
        return MasterID;
    }

    public void setMasterID(String masterID) {
        MasterID = masterID;
    }

    public String getOpenedTime() {
        return OpenedTime;
    }

    public void setOpenedTime(String openedTime) {
        OpenedTime = openedTime;
    }

    public String getClosedTime() {
        return ClosedTime;
    }

    public void setClosedTime(String closedTime) {
        ClosedTime = closedTime;
    }

    public String getBackPic() {
        return BackPic;
    }

    public void setBackPic(String backPic) {
        BackPic = backPic;
    }

    public List<FunTreeMenu> getFunTreeView() {
        return FunTreeView;
    }

    public void setFunTreeView(List<FunTreeMenu> funTreeView) {
        FunTreeView = funTreeView;
    }
}
