/*
 * Process-wide holder of shared app state, created lazily by getInstance and reached through that
 * one instance. It keeps an Activity reference, three strings and several contact lists that start
 * empty rather than null. Getters hand out the live lists, so a caller that adds or removes items
 * changes what every other caller sees, while setters swap in a new list reference. The two
 * selection lists have no setters and change only through the lists their getters return.
 */
package com.evmero.secureme.global;

import android.app.Activity;

import com.evmero.secureme.model.AllowOrBlockContacts;
import com.evmero.secureme.model.AllowOrBlockContacts.Allowed;
import com.evmero.secureme.model.AllowOrBlockContacts.Blocked;
import com.evmero.secureme.model.BlockedContacts;

import java.util.ArrayList;
import java.util.List;

public class AppData {

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private Activity activity;
    private String imeiNo;
    private String screenDisplay;
    private String screenSize;

    /**
     * Full, allowed and blocked contact lists; a setter replaces the whole list, and later getter
     * calls return the replacement, not the old list.
     */
    private List<Allowed> allContacts = new ArrayList<>();
    private List<Allowed> allowedContacts = new ArrayList<>();
    private List<Blocked> blockedContacts = new ArrayList<>();

    /**
     * Pending selections; with no setter, callers clear or fill these lists in place.
     */
    private List<Blocked> selectedBlockContactsList = new ArrayList<>();
    private List<AllowOrBlockContacts.Allowed> selectedUnBlockContactsList = new ArrayList<>();

    private List<BlockedContacts> blockedState = new ArrayList<>();

    public List<BlockedContacts> getBlockedState() {
        return blockedState;
    }

    public void setBlockedState(List<BlockedContacts> blockedState) {
        this.blockedState = blockedState;
    }

    public List<Allowed> getAllowedContacts() {
        return allowedContacts;
    }

    public void setAllowedContacts(List<Allowed> allowedContacts) {
        this.allowedContacts = allowedContacts;
    }

    public List<Blocked> getBlockedContacts() {
        return blockedContacts;
    }

    public void setBlockedContacts(List<Blocked> blockedContacts) {
        this.blockedContacts = blockedContacts;
    }

    public List<Blocked> getSelectedBlockContactsList() {
        return selectedBlockContactsList;
    }


    public List<Allowed> getSelectedUnBlockContactsList() {
        return selectedUnBlockContactsList;
    }

    public List<Allowed> getAllContacts() {
        return allContacts;
    }

    public void setAllContacts(List<Allowed> allContacts) {
        this.allContacts = allContacts;
    }

    /**
     * Null until the first getInstance call; being public and non-final, it can also be read or
     * reassigned directly.
     */
    public static AppData instance = null;

    protected AppData() {
        // Exists only to defeat instantiation.
    }

    /**
     * Builds the single instance on the first call and returns that same object on every later
     * call.
     */
    public static AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }

    public String getImeiNo() {
        return imeiNo;
    }

    public void setImeiNo(String imei) {
        imeiNo = imei;
    }

    public String getScreenDisplay() {
        return screenDisplay;
    }

    public void setScreenDisplay(String screenDisplay) {
        this.screenDisplay = screenDisplay;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public Activity getActivity() {
        return activity;
    }
}
