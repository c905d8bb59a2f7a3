package com.evmero.secureme.model;

/**
 * One app in a list of apps: name is the label shown, appName the package name, and itemSelcted
 * whether it is ticked. Two entries are equal when their package names match.
 */
public class SelectedApps {
    private String name;
    private String appName;
    private boolean itemSelcted;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isItemSelcted() {
        return itemSelcted;
    }

    public void setItemSelcted(boolean itemSelcted) {
        this.itemSelcted = itemSelcted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SelectedApps)) {
            return false;
        }
        SelectedApps other = (SelectedApps) o;
        return appName != null ? appName.equals(other.appName) : other.appName == null;
    }

    @Override
    public int hashCode() {
        return appName != null ? appName.hashCode() : 0;
    }
}
