/*
 * Holds process-wide settings for an Android Application: public static fields shared with other
 * classes, such as shengShiByAPI, which PubMethods reads and fills, and instance getters and
 * setters for script text, the server address and the province/city list. onCreate runs before any
 * activity and passes the server_ip string resource to PublicData.
 */
package com.torrotra;

import android.app.Application;
import android.util.Log;

/**
 * 功能：保存系统公共参数(登录用户名，所在区域等等)
 */
public class PubParameters extends Application {
    public static String userName = "";
    public static String chengShi = "";
    public static String locationInfo = "";
    public static String shengShiByAPI = "";
    private String jsFile = "";
    private String pubjsFile = "";
    private String js58 = "";
    /**
     * Static even though it is reached through instance methods, so every instance shares one XML
     * list.
     */
    private static String shengShiListXMLStr = "";
    private String ip = "";
    private String userip = "";
    private String sysInfo = "";
    private String shengShiList_58 = "";
    public String WEBAPISERVICE="";


    public String getjsFile() {
        return this.jsFile;
    }

    public void setjsFile(String str) {
        this.jsFile = str;
    }

    public String getpubjsFile() {
        return this.pubjsFile;
    }

    public void setpubjsFile(String str) {
        this.pubjsFile = str;
    }

    public void setSysInfo(String str) {
        this.sysInfo = str;
    }

    public String getSysInfo() {
        return this.sysInfo;
    }

    public void setip(String str) {
        this.ip = str;
        // Setting the address also rebuilds WEBAPISERVICE for port 901 on that host, overwriting
        // any value set with SetWEBAPISERVICE; calling SetWEBAPISERVICE afterwards keeps the
        // explicit URL.
        this.WEBAPISERVICE="http://"+str+":901/api/webapi/";
    }

    public String getip() {
        return this.ip;
    }

    public void setuserip(String str) {
        this.userip = str;
    }

    public String getuserip() {
        return this.userip;
    }

    public void setjs58(String str) {
        this.js58 = str;
    }

    public String getjs58() {
        return this.js58;
    }

    public void setShengShiList_58(String str) {
        this.shengShiList_58 = str;
    }

    public String getShengShiList_58() {
        return this.shengShiList_58;
    }

    public void setShengShiListXMLStr(String str){
        shengShiListXMLStr=str;
    }
    public String getShengShiListXMLStr(){return shengShiListXMLStr;}

    public void SetWEBAPISERVICE(String url)
    {
        WEBAPISERVICE=url;
    }
    public String GetWEBAPISERVICE()
    {
        return WEBAPISERVICE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The same resource value is passed to both PublicData setters, before any activity code
        // can read them.
        String serviceIP = getString(R.string.server_ip);
        PublicData.SetserviceIP(serviceIP);
        PublicData.SetwebAPIService(serviceIP);
    }

    public void syslog(String msg) {
        Log.d(">>>>>>>>>>>>>>>>>>", msg);
    }
}
