/*
 * Plain data holder for one app row: the app list fills label, package name and icon through the
 * setters, and reads status as the checked flag that decides whether the row is stored or deleted.
 * Fields marked with @SerializedName take their JSON keys from the annotation, and the rest take
 * them from their field names.
 */
package app.rallavio.model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

public class App {

    @SerializedName("AppId")
    private String AppId;
    @SerializedName("AppId")
    private String Appname;
    private Drawable AppsIcon;
    private String AppsPackagename;
    public boolean isLastItem = false;

    @SerializedName("status")
    public boolean status;

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public String getAppname() {
        return Appname;
    }

    public void setAppname(String appname) {
        Appname = appname;
    }

    public Drawable getAppsIcon() {
        return AppsIcon;
    }

    public void setAppsIcon(Drawable appsIcon) {
        AppsIcon = appsIcon;
    }

    public String getAppsPackagename() {
        return AppsPackagename;
    }

    public void setAppsPackagename(String appsPackagename) {
        AppsPackagename = appsPackagename;
    }
}
