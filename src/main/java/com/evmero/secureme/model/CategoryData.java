/*
 * Plain value object for one category, with a numeric id, a status and an app count, plus text for
 * the name, apps, background, data and Wi-Fi access, background image and default app. Each field
 * changes only through its own setter, and no getter derives, converts or checks a value.
 */
package com.evmero.secureme.model;

public class CategoryData{

	/**
	 * These three ints default to 0 until set, so a category whose count was never given reports 0
	 * apps.
	 */
	private int categoryID,categoryStatus,categoryAppsCount;
	/**
	 * All text fields default to null, the access settings included, so a reader gets null for any
	 * setter that was never called.
	 */
	private String categoryName, categoryApps, categoryBgAccess, categoryDataAccess, categoryWifiAccess, categoryBgImage, categoryDefaultApp;

	public String getCategoryDefaultApp() {
		return categoryDefaultApp;
	}

	public void setCategoryDefaultApp(String categoryDefaultApp) {
		this.categoryDefaultApp = categoryDefaultApp;
	}
	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public String getCategoryWifiAccess() {
		return categoryWifiAccess;
	}

	public void setCategoryWifiAccess(String categoryWifiAccess) {
		this.categoryWifiAccess = categoryWifiAccess;
	}

	public String getCategoryDataAccess() {
		return categoryDataAccess;
	}

	public void setCategoryDataAccess(String categoryDataAccess) {
		this.categoryDataAccess = categoryDataAccess;
	}

	public String getCategoryBgAccess() {
		return categoryBgAccess;
	}

	public void setCategoryBgAccess(String categoryBgAccess) {
		this.categoryBgAccess = categoryBgAccess;
	}

	public String getCategoryApps() {
		return categoryApps;
	}

	public void setCategoryApps(String categoryApps) {
		this.categoryApps = categoryApps;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getCategoryAppsCount(){
		return categoryAppsCount;
	}

	public void setCategoryAppsCount(int categoryAppsCount){
		this.categoryAppsCount=categoryAppsCount;
	}

	public int getCategoryStatus() {
		return categoryStatus;
	}

	public void setCategoryStatus(int categoryStatus) {
		this.categoryStatus = categoryStatus;
	}

	public String getCategoryBgImage() {
		return categoryBgImage;
	}

	public void setCategoryBgImage(String categoryBgImage) {
		this.categoryBgImage = categoryBgImage;
	}
}
