/*
 * Keeps app-wide lists in one instance that getInstance creates on its first call: a list of
 * recommended apps and a list of contacts allowed in common. Each setter swaps in a whole new
 * list, so anyone still holding the old list reference keeps reading the old one.
 */
package com.evmero.secureme.model;

import java.util.ArrayList;
import java.util.List;

public class AppData {

    private ArrayList<RecommendUsData> recommendUsDataArrayList = new ArrayList<>();

    public List<Contacts> commonAllowContacts = new ArrayList<>();
    public List<Contacts> getCommonAllowContacts() {
        return commonAllowContacts;
    }

    public void setCommonAllowContacts(List<Contacts> commonAllowContacts) {
        this.commonAllowContacts = commonAllowContacts;
    }

    public static AppData instance;

    protected AppData() {

    }

    public static AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }

    public ArrayList<RecommendUsData> getRecommendUsDataArrayList() {
        return recommendUsDataArrayList;
    }

    public void setRecommendUsDataArrayList(ArrayList<RecommendUsData> recommendUsDataArrayList) {
        this.recommendUsDataArrayList = recommendUsDataArrayList;
    }
}
