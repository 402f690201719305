/*
 * Bundles shared helpers for an Android app: GET and POST calls to web APIs that return the body
 * as text, pull-parsing of a province/city XML list into codes and names, SHA-512 hashing, XML
 * escaping, recursive file deletion, and small UI helpers for dialogs, toasts and the soft
 * keyboard. getUserIP and GetLocationByAPI both fetch JSON through GetValueFromWebAPI and cache
 * what they find in PublicData and PubParameters.shengShiByAPI, so later calls skip the network.
 * GetCityCode calls GetSheng over the same XML text to prepend the province name. Most methods
 * catch their own failures and return an empty string, null or false instead of throwing.
 */
package com.torrotra;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 系统公共方法类
 */
public class PubMethods extends Activity {
    // 各项积分数值
    public static double jifen_HuoBi = 3.0;
    public static double jifen_PingLun = 1.0;
    public static double jifen_fahuodi = 1.0;
    public static double jifen_jiben = 1.0;

    /**
     * 将信息打印在日志中
     * @param message
     */
    public void syslog(String message) {
        // Every helper logs under this one fixed tag, so its output can be filtered together in
        // logcat.
        Log.d("奔奔>>>", message);
    }

    //删除系统缓存
    public void clearWebViewCache(String strPath) {
        File webViewCacheDir = new File(strPath);
        // A path that does not exist does nothing; otherwise deleteFile removes the whole tree,
        // including the root directory itself.
        if (webViewCacheDir.exists()) {
            deleteFile(webViewCacheDir);
        }
    }
    //删除缓存
    public void deleteFile(File webViewCache) {
        // Children are deleted before their directory because File.delete fails on a non-empty
        // directory; the boolean results of delete are ignored, so an entry that cannot be removed
        // stays without any report.
        if (webViewCache.exists()) {
            if (webViewCache.isFile()) {
                webViewCache.delete();
            } else if (webViewCache.isDirectory()) {
                File[] files = webViewCache.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
                webViewCache.delete();
            }
        }
    }

    public void delCache() {
        // The path has no leading slash, so File resolves it against the process working directory
        // rather than the filesystem root.
        clearWebViewCache("data/data/com.torrotra/app_webview");
    }

    /**
     * 关闭虚拟键盘
     *
     * @param v
     * @param context
     */
    public void closeInputMethod(View v, Context context) {
        //得到InputMethodManager的实例
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the manager reports an active input connection; the
        // window token is taken from v.
        if (imm.isActive()) {
            //如果开启
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                    0);
        }
    }

    /**
     * 执行命令
     *
     * @param cmd
     */
    public void runCMD(String cmd) {
        try {
            // Starts the process and returns at once; its exit code and output are never read, and
            // only an IOException from launching it is logged.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
            syslog("err3232:" + e.toString());
        }

    }

    /**
     * 用户执行root命令
     *
     * @param cmd
     */
    public void execShellCmd(String cmd) {
        // Launches su and writes cmd to its standard input, then closes the stream so the shell
        // sees end of input; the method neither waits for the process nor reads its output, and
        // any failure, such as su being absent, is only logged.
        try {
            // 申请获取root权限
            Process process = Runtime.getRuntime().exec("su");
            // 获取输出流
            OutputStream outputStream = process.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.writeBytes(cmd);
            dataOutputStream.flush();
            dataOutputStream.close();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("奔奔>>>", "Err3039:" + e.toString());
        }
    }

    /**
     * Counts non-overlapping occurrences of s in str by deleting them all and dividing the lost
     * length by s.length(); e.g. str "a,b,c" with s "," gives (5-3)/1 = 2. Returns 0 when s does
     * not occur.
     */
    public int Getnums(String str, String s) {
        int count = 0;//计算变量初始化
        if (str.contains(s)) {
            String string = str.replace(s, "");
            count = (str.length() - string.length()) / s.length();
        }
        return count;
    }

    public String getUserIP()
    {
        String result="";
        // A cached value in PublicData short-circuits the network call; it is filled below and
        // also by GetLocationByAPI.
        if(PublicData.GetUserIP().length()>0)
        {
            return PublicData.GetUserIP();
        }
        String strResult="";
        String url=PublicData.GetlocationAPIURL();
        try{
            // GetValueFromWebAPI catches its own exceptions and returns "" on failure, which the
            // check below turns into an empty result.
            strResult=GetValueFromWebAPI(url);
        }
        catch (Exception e)
        {
            syslog("连接获取用户IP的webapi失败！"+e.getMessage());
            return "";
        }

        if("".equals(strResult))
            return "";
        try {
            JSONObject jsonObjectOptions = new JSONObject(strResult);
            String status=jsonObjectOptions.getString("status");
            // Only status "0" counts as success; any other status, or a missing key raised as
            // JSONException, leaves result empty and nothing cached.
            if("0".equals(status))
            {
                String msg=jsonObjectOptions.getString("result");
                JSONObject jsonObjectOptionsByResult = new JSONObject(msg);
                String ip=jsonObjectOptionsByResult.getString("ip");

                String adInfo=jsonObjectOptionsByResult.getString("ad_info");
                JSONObject jsonObjectOptionsByAdInfo = new JSONObject(adInfo);
                String province= jsonObjectOptionsByAdInfo.getString("province");
                String city = jsonObjectOptionsByAdInfo.getString("city");
                // The IP and the joined province and city are separated by one space; e.g.
                // province "A" and city "B" give the IP followed by " AB".
                result=ip+" "+province+city;
                syslog("result = "+result);
                PublicData.SetUserIP(result);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String ReplaceStr(String str) {
        // The ampersand is escaped first so the entities added by later replacements are not
        // escaped again; e.g. "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        str = str.replace("&", "&amp;");//&
        str = str.replace("<", "&lt;");//<
        str = str.replace(">", "&gt;");//>
        str = str.replace("'", "&apos;");//'
        str = str.replace("\"", "&quot;");//"
        return str;
    }


    /**
     * 读取xml文件
     *
     * @param str
     * @return
     */
    public String GetUserInfo(String str, String userInfo) {
        // Scans every start tag, and each one named userInfo overwrites result with its text, so
        // the last match wins. Parse errors are swallowed and whatever was found so far is
        // returned; with no match the result is "".
        String result = "";

        XmlPullParser xmlPullParser = Xml.newPullParser();
        //解析xml格式的数据
        try {
            xmlPullParser.setInput(new StringReader(str));

            int type = xmlPullParser.getEventType();
            //返回的type是解析xml文件返回的状态码

            while ((type != XmlPullParser.END_DOCUMENT)) {
                //判断是不是文档结束
                switch (type) {
                    case XmlPullParser.START_TAG://判断当前是不是开始节点， xml.getName()表示获取节点的名字
                        if (xmlPullParser.getName().equals(userInfo)) {

                            // nextText advances the parser to this element's end tag, so the
                            // next() below continues after the element.
                            result = xmlPullParser.nextText();//获取下一个标签里的值
                        }
                        break;
                    case XmlPullParser.END_TAG://判断当前是不是结束节点
                        break;
                }
                type = xmlPullParser.next();//xml.next获取下一个标签类型 当返回为1的时候说明到了文档结束位置
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 从webapi中取数据
     * @param url
     * @return
     */
    public String GetValueFromWebAPI(String url) {
        // Returns the response body as text, or "" on any failure, including timeouts and error
        // statuses.
        String result = "";
        InputStream inputStream = null;
        HttpURLConnection httpConn = null;
        String responseStr = "";
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            URL postUrl = new URL(url);
            httpConn = (HttpURLConnection) postUrl.openConnection();


            // Connecting and reading each wait at most 10 seconds before an exception, which ends
            // in an empty result.
            httpConn.setReadTimeout(10000);
            httpConn.setConnectTimeout(10000);
            httpConn.setRequestMethod("GET");

            httpConn.setRequestProperty("Accept", "application/json,text/html;q=0.9,image/webp,*/*;q=0.8");
            httpConn.setRequestProperty("Cache-Control", "max-age=0");


            httpConn.setDoInput(true);
            httpConn.setDoOutput(false);

            httpConn.connect();

            // Reading the status code makes the request complete before headers are read; the code
            // itself is ignored, and an error status makes getInputStream throw into the catch.
            httpConn.getResponseCode();


            // Whenever any Content-Encoding header is present, the body is read through
            // GZIPInputStream.
            String encoding = httpConn.getHeaderField("Content-Encoding");
            //gzip有可能有gzip的header
            if (encoding != null) {
                inputStream = new GZIPInputStream(httpConn.getInputStream());
            } else {
                inputStream = httpConn.getInputStream();
            }

            // The body is copied in 10 KB chunks until read returns -1 at end of stream.
            byte[] buf = new byte[10240];
            int byteread;

            while ((byteread = inputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, byteread);
            }
            byteArrayOutputStream.flush();

            // The collected bytes are decoded with the platform default charset.
            responseStr = new String(byteArrayOutputStream.toByteArray());

            result = responseStr;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Cleanup runs on every path: the connection is dropped first, then both streams are
            // closed, and close failures are only printed.
            if (httpConn != null)
                httpConn.disconnect();
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (byteArrayOutputStream != null)
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


        }
        return result;
    }

    /**
     * 调用webapi
     *
     * @param url
     * @param Body
     * @param gen
     */
    public String PostToWebAPI(String url, String Body, String gen) {
        // Follows the same flow as GetValueFromWebAPI but sends Body as a JSON POST, with gen in a
        // custom "gen" request header; returns the response text, or "" on any failure.
        String result = "";
        InputStream inputStream = null;
        HttpURLConnection httpConn = null;
        String responseStr = "";
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            URL postUrl = new URL(url);
            httpConn = (HttpURLConnection) postUrl.openConnection();

            httpConn.setReadTimeout(10000);
            httpConn.setConnectTimeout(10000);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Content-Type", "application/json");
            httpConn.setRequestProperty("gen", gen);

            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            //不缓存
            httpConn.setUseCaches(false);

            httpConn.connect();

            //得到输出流
            OutputStream outputStream = httpConn.getOutputStream();
            //将字符串转为byte

            byte[] bytes = Body.getBytes();

            //通过输出流写入byte
            outputStream.write(bytes);
            // Asking for the response code sends the written body and waits for the reply; the
            // code is only logged.
            int responseCode = httpConn.getResponseCode();
            Log.d("responseCode=",String.valueOf(responseCode));

            String encoding = httpConn.getHeaderField("Content-Encoding");
            //gzip有可能有gzip的header
            if (encoding != null) {
                inputStream = new GZIPInputStream(httpConn.getInputStream());
            } else {
                inputStream = httpConn.getInputStream();
            }

            byte[] buf = new byte[10240];
            int byteread;

            while ((byteread = inputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, byteread);
            }
            byteArrayOutputStream.flush();

            // The response bytes are decoded with the platform default charset, as in the GET
            // call.
            responseStr = new String(byteArrayOutputStream.toByteArray());

            result = responseStr;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("奔奔>>>", "Err322:" + e.toString());


        } finally {
            if (httpConn != null)
                httpConn.disconnect();
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("奔奔>>>", "Err323:" + e.toString());
                }
            if (byteArrayOutputStream != null)
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("奔奔>>>", "Err324:" + e.toString());
                }


        }
        return result;
    }

    public String EncodeURl(String str) {
        // The input is returned unchanged only if UTF-8 is reported as unsupported; URLEncoder
        // uses form encoding, so a space becomes '+'.
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * SHA512加密
     *
     * @param str
     * @return
     */
    public String SHA512(String str) {
        // Returns 128 lowercase hex characters, or null for null or empty input.
        return SHA(str, "SHA-512");
    }

    /**
     * Hashes the text's bytes, in the platform default charset, with the named algorithm and
     * renders each digest byte as two hex digits; returns null for null or empty input or an
     * unknown algorithm name.
     */
    private String SHA(final String strText, final String strType) {
        // 返回值
        String strResult = null;
        // 是否是有效字符串
        if (strText != null && strText.length() > 0) {
            try {
                // SHA 加密开始
                MessageDigest messageDigest = MessageDigest.getInstance(strType);
                // 传入要加密的字符串
                messageDigest.update(strText.getBytes());
                // 得到 byte 类型结果
                byte byteBuffer[] = messageDigest.digest();
                // 将 byte 转换为 string
                StringBuffer strHexString = new StringBuffer();
                // 遍历 byte buffer
                for (int i = 0; i < byteBuffer.length; i++) {
                    // Masking with 0xff maps a negative byte into 0..255 before hex conversion;
                    // e.g. byte -1 gives "ff" instead of "ffffffff".
                    String hex = Integer.toHexString(0xff & byteBuffer[i]);
                    // Single-digit values are left-padded, e.g. 0x0a gives "a" and then "0a", so
                    // every byte takes exactly two characters.
                    if (hex.length() == 1) {
                        strHexString.append('0');
                    }
                    strHexString.append(hex);
                }
                // 得到返回结果
                strResult = strHexString.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return strResult;
    }

    public static String getUniquePsuedoID() {
        // Builds a 15-character string: "35" followed by one digit per Build field, each digit
        // being that field's length mod 10; e.g. a MODEL of 7 characters adds 7 and one of 12
        // characters adds 2.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
                + (Build.USER.length() % 10); // 13 digits

        try {
            // 通过反射读取设备序列号
            String serial = Build.class.getField("SERIAL").get(null).toString();
            // The UUID's high 64 bits come from that string's hash and its low 64 bits from the
            // serial's hash, so the same build fields and serial always give the same ID; when
            // reading the serial fails, a fixed constant takes its place.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // 取不到序列号时使用固定值
            return new UUID(m_szDevIDShort.hashCode(), -905839116).toString();
        }

    }

    /**
     * 从文件中获取JS的字符串
     *
     * @param context
     * @param filename
     * @return
     */
    public String getStrFromFile(Context context, String filename) {
        // Reads the asset with one read into a buffer sized by available() and decodes it as
        // UTF-8; any error returns an empty string.
        String returnStr = "";
        try {
            InputStream inputStream = context.getResources().getAssets().open(filename);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            returnStr = new String(buffer, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();

        }
        return returnStr;
    }

    /**
     * Unwraps JSON that was embedded as a quoted string: a quoted {\"a\":1} becomes {"a":1}. Every
     * backslash is removed, including any that belong to the data itself.
     */
    public String FormatStr(String str) {
        str = str.replace("\"{", "{");
        str = str.replace("}\"", "}");
        str = str.replace("\\", "");
        return str;
    }

    /**
     * Returns the code of the last tag with a two-character code attribute whose name is contained
     * in shengName, or "" when there is none or parsing fails.
     */
    public String GetShengCode(String str, String shengName) {
        String result = "";

        XmlPullParser xmlPullParser = Xml.newPullParser();
        //解析xml格式的数据
        try {
            xmlPullParser.setInput(new StringReader(str));

            int type = xmlPullParser.getEventType();
            //返回的type是解析xml文件返回的状态码

            while ((type != XmlPullParser.END_DOCUMENT)) {
                //判断是不是文档结束
                switch (type) {
                    case XmlPullParser.START_TAG://判断当前是不是开始节点， xml.getName()表示获取节点的名字
                        int iCount = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < iCount; i++) {
                            String attrName = xmlPullParser.getAttributeName(i);
                            String strValue = xmlPullParser.getAttributeValue(i);
                            // Only the first code attribute of each tag is examined, because the
                            // break leaves the attribute loop whether or not the name matched;
                            // matching is by containment, so shengName may carry extra text around
                            // the tag name.
                            if ("code".equals(attrName) && strValue.length() == 2) {
                                if (shengName.contains(xmlPullParser.getName())) {
                                    result = strValue;
                                }

                                break;
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG://判断当前是不是结束节点
                        break;
                }
                type = xmlPullParser.next();//xml.next获取下一个标签类型 当返回为1的时候说明到了文档结束位置
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Works like GetShengCode but for four-character codes, and also requires the code to start
     * with shengCode, which rules out same-named tags under another prefix.
     */
    public String GetShiCode(String str, String shiName, String shengCode) {
        String result = "";

        XmlPullParser xmlPullParser = Xml.newPullParser();
        //解析xml格式的数据
        try {
            xmlPullParser.setInput(new StringReader(str));

            int type = xmlPullParser.getEventType();
            //返回的type是解析xml文件返回的状态码

            while ((type != XmlPullParser.END_DOCUMENT)) {
                //判断是不是文档结束
                switch (type) {
                    case XmlPullParser.START_TAG://判断当前是不是开始节点， xml.getName()表示获取节点的名字
                        int iCount = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < iCount; i++) {
                            String attrName = xmlPullParser.getAttributeName(i);
                            String strValue = xmlPullParser.getAttributeValue(i);
                            if ("code".equals(attrName) && strValue.length() == 4) {
                                if (shiName.contains(xmlPullParser.getName()) && strValue.startsWith(shengCode)) {
                                    result = strValue;
                                }
                                break;
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG://判断当前是不是结束节点
                        break;
                }
                type = xmlPullParser.next();//xml.next获取下一个标签类型 当返回为1的时候说明到了文档结束位置
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 从省市列表的xml中按市名获取城市编码
     * @param str
     * @param shiName
     * @return
     */
    public String GetCityCode(String str, String shiName) {
        // Finds the last tag with a four-character code whose name is contained in shiName and
        // returns provinceName-provinceCode-cityName-cityCode, taking the province code from the
        // first two digits; e.g. tag X with code 1234 under a tag P with code 12 gives
        // "P-12-X-1234". It returns "" when nothing matches.
        String result = "";

        XmlPullParser xmlPullParser = Xml.newPullParser();
        //解析xml格式的数据
        try {
            xmlPullParser.setInput(new StringReader(str));

            int type = xmlPullParser.getEventType();
            //返回的type是解析xml文件返回的状态码

            while ((type != XmlPullParser.END_DOCUMENT)) {
                //判断是不是文档结束
                switch (type) {
                    case XmlPullParser.START_TAG://判断当前是不是开始节点， xml.getName()表示获取节点的名字
                        int iCount = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < iCount; i++) {
                            String attrName = xmlPullParser.getAttributeName(i);
                            String strValue = xmlPullParser.getAttributeValue(i);
                            String strText=xmlPullParser.getName();
                            if ("code".equals(attrName) && strValue.length() == 4) {
                                if (shiName.contains(strText)) {
                                    syslog("shi="+strText);
                                    syslog("shiCode="+strValue);
                                    String shengCode=strValue.substring(0,2);
                                    // GetSheng parses the whole XML string again for every match.
                                    result = GetSheng(str,shengCode)+"-"+shengCode+"-"+strText+"-"+strValue;
                                }
                                break;
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG://判断当前是不是结束节点
                        break;
                }
                type = xmlPullParser.next();//xml.next获取下一个标签类型 当返回为1的时候说明到了文档结束位置
            }
        } catch (Exception e) {
            syslog("出错了！"+e.getMessage());
        }
        return result;
    }

    /**
     * 从省的编码获取省的名称
     * @param str
     * @param ShengCode
     * @return
     */
    public String GetSheng(String str,String ShengCode) {
        // Returns the name of the last tag whose two-character code equals ShengCode, or "" when
        // there is none or parsing fails.
        String result = "";
        XmlPullParser xmlPullParser = Xml.newPullParser();
        //解析xml格式的数据
        try {
            xmlPullParser.setInput(new StringReader(str));

            int type = xmlPullParser.getEventType();
            //返回的type是解析xml文件返回的状态码

            while ((type != XmlPullParser.END_DOCUMENT)) {
                //判断是不是文档结束
                switch (type) {
                    case XmlPullParser.START_TAG://判断当前是不是开始节点， xml.getName()表示获取节点的名字
                        int iCount = xmlPullParser.getAttributeCount();
                        for (int i = 0; i < iCount; i++) {
                            String attrName = xmlPullParser.getAttributeName(i);
                            String strValue = xmlPullParser.getAttributeValue(i);
                            if ("code".equals(attrName) && strValue.length() == 2) {
                                if (strValue.equals(ShengCode)) {
                                    result = xmlPullParser.getName();
                                    // This break leaves only the attribute loop, so scanning
                                    // continues to the end of the document.
                                    break;
                                }
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG://判断当前是不是结束节点
                        break;
                }
                type = xmlPullParser.next();//xml.next获取下一个标签类型 当返回为1的时候说明到了文档结束位置
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 调用对话框提示
     */
    public void ShowTip(final String strTip, final Context context) {
        // 使用匿名内部类的时候，要访问局部变量必须把局部变量定义成final类型。
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built and shown on this Activity's UI thread but with the caller's context,
                // which must be AppCompat-themed; the close button's empty listener just lets the
                // default dismiss happen.
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("提示");
                dialog.setMessage(strTip);
                dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();

            }
        });

    }

    /**
     * unicode转汉字，字符串须以\\u开头
     *
     * @param str
     * @return
     */
    public static String decodeUnicode(String str) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int end;

        while (start > -1) {
            start += 2;
            end = str.indexOf("\\u", start);
            String hex = end == -1 ? str.substring(start, str.length()) : str.substring(start, end);
            sb.append((char) Integer.parseInt(hex, 16));
            start = end;
        }

        return sb.toString();
    }

    /**
     * Returns "province-city", cached in PubParameters.shengShiByAPI after the first success; on
     * any failure it returns "" and caches nothing, so the next call tries again.
     */
    public String GetLocationByAPI() {
        String strResult = "";
        String result="";
        String url = PublicData.GetlocationAPIURL();
        // A non-empty cache returns at once without a request.
        if(PubParameters.shengShiByAPI.length()>0){
            return PubParameters.shengShiByAPI;
        }
        try {
            strResult = GetValueFromWebAPI(url);
            syslog("str="+strResult);
            if ("".equals(strResult))
                return "";
            JSONObject jsonObjectOptions = new JSONObject(strResult);
            String status = jsonObjectOptions.getString("status");
            if ("0".equals(status)) {
                String msg = jsonObjectOptions.getString("result");
                JSONObject jsonObjectOptionsByResult = new JSONObject(msg);
                String ip = jsonObjectOptionsByResult.getString("ip");
                String adInfo = jsonObjectOptionsByResult.getString("ad_info");
                JSONObject jsonObjectOptionsByAdInfo = new JSONObject(adInfo);
                String province = jsonObjectOptionsByAdInfo.getString("province");
                String city = jsonObjectOptionsByAdInfo.getString("city");
                result = province+"-"+city;
                syslog("result = " + result);
                PubParameters.shengShiByAPI=result;
                // Also fills the PublicData value that getUserIP reads, so a later getUserIP call
                // needs no request.
                PublicData.SetUserIP(ip+" "+province+city);
            }
        } catch (Exception e) {
            syslog("取用户位置信息失败！"+e.getMessage());
        }
        return result;
    }

    /**
     * 调用Toast显示信息
     */
    public void ShowToast(Context context, String strMessage) {
        Toast toast = Toast.makeText(context, strMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The view is cast to LinearLayout and its first child to TextView to enlarge the text and
        // make it red; when getView returns null, the toast shows with default styling.
        LinearLayout toastView = (LinearLayout) toast.getView();
        if (toastView != null) {
            TextView toastMessage = (TextView) toastView.getChildAt(0);
            toastMessage.setTextSize(25);
            toastMessage.setTextColor(Color.RED);
        }
        toast.show();
    }

    /**
     * 定时器的释放
     *
     * @param timer
     */
    public static void FreeTimer(Timer timer) {
        // A null timer is ignored; cancel drops all scheduled tasks and the timer cannot be
        // reused.
        if (timer != null)
            timer.cancel();
    }

    /**
     * 判断手机系统版本，如果系统是12或以上的，就不显示挂机奖励的按钮
     * @return
     */
    public boolean IsShowGuaJiBtn(){
        // Returns true only for a parsable major version below 12; e.g. "11.0.1" gives 11 and
        // true, "12" gives false, and an unparsable value falls into the catch and gives false.
        String phoneVersion= Build.VERSION.RELEASE;
        syslog("phoneVersion="+phoneVersion);
        boolean isShow=false;
        try{
            String majorVersionStr="";
            int majorVersion=0;
            if(phoneVersion.contains("."))
            {
                majorVersionStr=phoneVersion.substring(0,phoneVersion.indexOf("."));
                syslog("majorVersionStr="+majorVersionStr);
                majorVersion=Integer.parseInt(majorVersionStr);
            }
            else
                majorVersion=Integer.parseInt(phoneVersion);
            if(majorVersion<12)
                isShow=true;
        }catch (Exception e){
            syslog("err="+e.getMessage());
        }
        return isShow;

    }


}
