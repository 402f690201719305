/*
 * Holds session-wide values such as the user's name, password, server host and region in static
 * fields, each behind a Get/Set pair that other screens call directly. Setters store their
 * argument as given, null included, except SetwebAPIService, which builds a full URL from it.
 * Because the fields are static, a value stays until the process ends or a setter replaces it, and
 * nothing here writes it to storage.
 */
package com.torrotra;

/**
 * Process-wide static holders, so every screen reads and writes the same values until the process
 * ends. All fields start as empty strings except mycode, which stays null until Setmycode is
 * called, and locationAPIURL, the IP location service that PubMethods asks.
 */
public class PublicData
{
    private  static String userIP = "";
    private  static String userName = "";
    private  static String serviceIP = "";
    private  static String PWD = "";
    private  static String userInfo_shengfen = "";
    private  static String userInfo_shengfenCode = "";
    /**
     * Filled only by SetwebAPIService; SetserviceIP does not touch it, so a caller that changes
     * the host must call both setters.
     */
    private static String webAPIService = "";
    private static String mycode;
    private static String jsFile = "";
    private static String shengShiListXMLStr = "";
    private static String locationAPIURL = "https://apis.map.qq.com/ws/location/v1/ip?key=YOUR_QQ_MAP_KEY";

    public static String GetUserIP()
    {
        return userIP;
    }

    public static void SetUserIP(String ip)
    {
        userIP = ip;
    }

    public static String GetUserName()
    {
        return userName;
    }

    public static void SetUserName(String name)
    {
        userName = name;
    }

    public static String GetserviceIP()
    {
        return serviceIP;
    }

    public static void SetserviceIP(String ip)
    {
        serviceIP = ip;
    }

    public static String GetuserInfo_shengfen()
    {
        return userInfo_shengfen;
    }

    public static void SetuserInfo_shengfen(String shengfenStr)
    {
        userInfo_shengfen = shengfenStr;
    }

    public static String GetuserInfo_shengfenCode()
    {
        return userInfo_shengfenCode;
    }

    public static void SetuserInfo_shengfenCode(String shengfencode)
    {
        userInfo_shengfenCode = shengfencode;
    }

    public static String GetwebAPIService()
    {
        return  webAPIService;
    }

    public static void SetwebAPIService(String serviceIP)
    {
        webAPIService = "http://" + serviceIP + ":8089/api/webapi/";
    }

    public static String Getmycode()
    {
        return  mycode;
    }

    public static void Setmycode(String code)
    {
        mycode = code;
    }

    public static String GetjsFile()
    {
        return  jsFile;
    }

    public static void SetjsFile(String filename)
    {
        jsFile = filename;
    }

    public static String GetshengShiListXMLStr()
    {
        return  shengShiListXMLStr;
    }

    public static void SetshengShiListXMLStr(String xmlStr)
    {
        shengShiListXMLStr = xmlStr;
    }

    /**
     * Returns whatever the last SetlocationAPIURL stored, or the initial value if no setter call
     * has happened yet.
     */
    public static String GetlocationAPIURL()
    {
        return locationAPIURL;
    }

    public static void SetlocationAPIURL(String url)
    {
        locationAPIURL = url;
    }
}
