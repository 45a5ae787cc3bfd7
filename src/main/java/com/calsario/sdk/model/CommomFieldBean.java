/*
 * Gathers device, app, SIM, locale, network and time-zone attributes from SystemAttrTool into
 * public String fields. Gson writes each field under the snake_case name in its SerializedName.
 * Every field is filled once, in the constructor, so an instance reflects the moment it was built;
 * UploadJob builds a new one for every post. The Expose marks matter only to a Gson built to
 * require them. UploadJob's plain Gson writes every field and leaves out the null ones.
 */
package com.calsario.sdk.model;

import android.content.Context;

import com.calsario.sdk.tools.SystemAttrTool;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Upload header: the device and app attributes sent with every event upload. Built off the main
 * thread, since getEiAccount() blocks until the account callback arrives.
 */
public class CommomFieldBean {
    @Expose
    @SerializedName("sdk_version")
    public String sdkVersion;

    @Expose
    @SerializedName("version_code")
    public String versionCode;

    @Expose
    @SerializedName("version_name")
    public String versionName;

    @Expose
    @SerializedName("pkg")
    public String packageName;

    @Expose
    @SerializedName("language")
    public String language;

    @Expose
    @SerializedName("os_version")
    public String osVersion;

    @Expose
    @SerializedName("model")
    public String model;

    @Expose
    @SerializedName("brand")
    public String brand;

    @Expose
    @SerializedName("resolution")
    public String resolution;

    @Expose
    @SerializedName("android_id")
    public String androidId;

    @Expose
    @SerializedName("ei")
    public String eiAccount;

    @Expose
    @SerializedName("uuid")
    public String uuid;

    @Expose
    @SerializedName("channel")
    public String channel;

    @Expose
    @SerializedName("country")
    public String country;

    @Expose
    @SerializedName("network")
    public String networkType;

    @Expose
    @SerializedName("system_app")
    public String systemApp;

    @Expose
    @SerializedName("mcc_country")
    public String mccCountry;

    @Expose
    @SerializedName("mnc")
    public String mnc;

    @Expose
    @SerializedName("sim_country")
    public String simCountry;

    @Expose
    @SerializedName("curef")
    public String curef;

    @Expose
    @SerializedName("bluetooth_name")
    public String bluetoothName;

    @Expose
    @SerializedName("product_device")
    public String productDevice;

    @Expose
    @SerializedName("time_zone")
    public String timeZone;

    /**
     * Every getter runs, in field order, on the constructing thread, so the slowest one sets how
     * long building the header takes.
     */
    public CommomFieldBean(Context context) {
        sdkVersion = SystemAttrTool.getSdkVersion();
        versionCode = SystemAttrTool.getVersionCode(context);
        versionName = SystemAttrTool.getVersionName(context);
        packageName = SystemAttrTool.getPackageName(context);
        language = SystemAttrTool.getLanguage();
        osVersion = SystemAttrTool.getOsVersion();
        model = SystemAttrTool.getDeviceModel();
        brand = SystemAttrTool.getDeviceBrand();
        resolution = SystemAttrTool.getScreenResolution();
        // Stores the value returned by getEncodedAndroidId, not Settings.Secure.ANDROID_ID read
        // directly.
        androidId = SystemAttrTool.getEncodedAndroidId(context);
        eiAccount = SystemAttrTool.getEiAccount();
        uuid = SystemAttrTool.getUuid();
        channel = SystemAttrTool.getChannel(context);
        country = SystemAttrTool.getCountry(context);
        networkType = SystemAttrTool.getNetworkType(context);
        // Stored as whatever String isSystemApp returns, since every field of the header is a
        // String.
        systemApp = SystemAttrTool.isSystemApp(context);
        mccCountry = SystemAttrTool.getMccCountry(context);
        mnc = SystemAttrTool.getMncCode(context);
        simCountry = SystemAttrTool.getSimCountryIso(context);
        curef = SystemAttrTool.getCurefProperty();
        bluetoothName = SystemAttrTool.getBluetoothName(context);
        productDevice = SystemAttrTool.getProductDevice(context);
        timeZone = SystemAttrTool.getTimeZoneName();
    }
}
