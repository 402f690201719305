/*
 * Builds a two-level checkbox list of provinces and their cities from an XML region list,
 * pre-checks the entries the caller passed in, and returns the checked entries to the caller. A
 * worker thread loads the XML from SharedPreferences, or from ShengShiList.txt through PubMethods
 * when nothing is stored, and posts it to a Handler on the main thread. The handler stores the XML
 * on first use, adds one province box per element with a two-character code, and asks GetTagName
 * for the cities whose four-character codes start with it. Each box keeps its code in its hint,
 * and a selection is encoded as text plus hint plus a comma, both when written by getButtons and
 * when read back by SetChecks.
 */
package com.torrotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.android.material.internal.FlowLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SelectDiQuActivity extends Activity
{
    /**
     * Root container of all province blocks; getButtons, SetChecks and SetAllCheck all start their
     * walks here.
     */
    LinearLayout lay1;
    SharedPreferences sp;
    /**
     * Built up by getButtons, which only appends, so clickOK empties it before each walk.
     */
    String strList = "";
    String shengShiList = "";
    /**
     * Shared between GetTagName, which appends codes, and the handler, which reads them by index
     * right after, so it holds only the codes of the province being built.
     */
    List<String> codeList = new ArrayList<String>();
    /**
     * Used here only to read ShengShiList.txt on the worker thread.
     */
    PubMethods methods = new PubMethods();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diqulist);

        lay1 = findViewById(R.id.lay1);
        Button btn = findViewById(R.id.btn);
        CheckBox allSel = findViewById(R.id.allSel);

        // This is the earlier selection from the caller. SetChecks matches each checkbox's text and
        // code against its entries once the tree is built.
        shengShiList = getIntent().getStringExtra("strList");

        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Kept for the handler, which uses it to cache the loaded XML.
        final SharedPreferences.Editor editor = sp.edit();

        // Created on the main thread in onCreate, so the no-argument Handler delivers to the main
        // looper and handleMessage may build views; the worker thread below only hands over the
        // XML string.
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (msg.what == 0)
                {
                    String receivedXML = msg.obj.toString();
                    // This calls the activity's own Log method, which appends to Log.txt, while
                    // the next line uses android.util.Log; Java tells them apart because one is a
                    // method call and the other a type name.
                    Log(receivedXML);
                    Log.d("XMLStr=", receivedXML);

                    // Caches the XML only when nothing is stored yet, so the file is read only
                    // until the first successful commit and later launches take the stored copy.
                    if (sp.getString("shengShiListXMLStr", "").length() == 0)
                    {
                        editor.putString("shengShiListXMLStr", receivedXML);
                        editor.commit();
                    }

                    // Parsing reads back the stored copy rather than receivedXML; after the first
                    // load both hold the same text.
                    String XMLStr = sp.getString("shengShiListXMLStr", "");
                    Log.d("XMLStr", XMLStr);

                    XmlPullParser parser = Xml.newPullParser();
                    try
                    {
                        parser.setInput(new StringReader(XMLStr));  // 设置解析的数据源
                        int type = parser.getEventType();  //拿到类型

                        while (type != XmlPullParser.END_DOCUMENT)  //不是文档末尾
                        {
                            switch (type)
                            {
                                case XmlPullParser.START_DOCUMENT:

                                    break;
                                case XmlPullParser.START_TAG:  //标签开始，省级代码为两位

                                    for (int j = 0; j < parser.getAttributeCount(); j++)
                                    {
                                        String attrname = parser.getAttributeName(j);
                                        String attrvalue = parser.getAttributeValue(j);
                                        // An element counts as a province when it has an attribute
                                        // named code with exactly two characters, and its tag name
                                        // becomes the label: an element named X with code "11"
                                        // gives box X with hint "11".
                                        if (("code".equals(attrname)) & (attrvalue.length() == 2))
                                        {
                                            final String shengName = parser.getName();
                                            LinearLayout shengLayout = new LinearLayout(SelectDiQuActivity.this);
                                            shengLayout.setOrientation(LinearLayout.VERTICAL);
                                            final CheckBox ck = new CheckBox(SelectDiQuActivity.this);
                                            ck.setText(shengName);
                                            // Text is set, so the hint never shows; it serves only
                                            // as storage for the code read back by getButtons and
                                            // SetChecks.
                                            ck.setHint(attrvalue);
                                            Log.d("sheng=", "dd");
                                            ck.setId(View.generateViewId());
                                            // Provinces with codes 01, 03, 05, 07, 63, 65, 69 or
                                            // 71 get no province box, so their cities appear
                                            // without one and no traversal ever reaches ck for
                                            // them.
                                            if (!attrvalue.equals("01") && !attrvalue.equals("03") && !attrvalue.equals("05") && !attrvalue.equals("07"))
                                            {
                                                if (!attrvalue.equals("63") && !attrvalue.equals("65") && !attrvalue.equals("69") && !attrvalue.equals("71"))
                                                {
                                                    shengLayout.addView(ck);
                                                }
                                            }

                                            // GetTagName appends to codeList, so it is cleared
                                            // first. Index i then pairs each city name with its
                                            // code.
                                            codeList = new ArrayList<String>();
                                            // Rescans the whole XML once per province, so the work
                                            // grows with the number of provinces times the number
                                            // of elements.
                                            List<String> shiNames = GetTagName(attrvalue, XMLStr);
                                            FlowLayout shiFlow = new FlowLayout(SelectDiQuActivity.this, null);
                                            for (int i = 0; i < shiNames.size(); i++)
                                            {
                                                final String shiName = shiNames.get(i);
                                                CheckBox cb = new CheckBox(SelectDiQuActivity.this);

                                                // Index i is valid because GetTagName adds one name
                                                // and one code per match, in the same order.
                                                cb.setHint(codeList.get(i));
                                                cb.setText(shiName);
                                                shiFlow.addView(cb);
                                            }
                                            // shiFlow must be child 1 of shengLayout, after ck. The
                                            // province listener finds the cities by that index.
                                            shengLayout.addView(shiFlow);
                                            // An empty LinearLayout with 10 px of top padding and
                                            // a colored background, drawn as a 10 px colored bar
                                            // under each province block.
                                            LinearLayout separator = new LinearLayout(SelectDiQuActivity.this);
                                            separator.setPadding(0, 10, 0, 0);
                                            separator.setBackgroundColor(Color.parseColor("#66ccff"));
                                            shengLayout.addView(separator);

                                            lay1.addView(shengLayout);

                                            // Checking the province checks every city box and
                                            // unchecking clears every one, so unchecking a
                                            // province also drops cities that were chosen one by
                                            // one.
                                            ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                                            {
                                                public void onCheckedChanged(CompoundButton cr, boolean b)
                                                {
                                                    // Child 1 is the city FlowLayout. This depends on
                                                    // the add order: ck, then shiFlow, then separator.
                                                    ViewGroup shiBoxes = (ViewGroup) ((ViewGroup) ck.getParent()).getChildAt(1);
                                                    int shiCount = shiBoxes.getChildCount();
                                                    if (ck.isChecked())
                                                    {
                                                        for (int n = 0; n < shiCount; n++)
                                                        {
                                                            CheckBox cb = (CheckBox) shiBoxes.getChildAt(n);
                                                            cb.setChecked(true);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        for (int m = 0; m < shiCount; m++)
                                                        {
                                                            CheckBox cb = (CheckBox) shiBoxes.getChildAt(m);
                                                            cb.setChecked(false);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    break;
                            }
                            type = parser.next();   //解析下一个
                        }

                        // Runs only after the whole tree is built, so every box exists. SetChecks
                        // reaches a province box before its FlowLayout, and checking it fires the
                        // listener above, so a saved province entry checks all its cities even if
                        // only some of them were listed.
                        SetChecks(lay1, shengShiList);
                    }
                    catch (XmlPullParserException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };

        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clickOK(lay1);
            }
        });

        // Reads the preferences or the file text off the main thread and hands the string to the
        // handler with what = 0, the only code the handler acts on.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String XMLStr="";
                if (sp.getString("shengShiListXMLStr", "").length() == 0)
                    XMLStr = methods.getStrFromFile(SelectDiQuActivity.this,"ShengShiList.txt");
                else
                    XMLStr = sp.getString("shengShiListXMLStr", "");

                Message message = Message.obtain();
                message.what = 0;
                message.obj = XMLStr;
                handler.sendMessage(message);
            }
        }).start();

        // The same tree walk serves both states, with the flag taken from allSel.
        allSel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                if (allSel.isChecked())
                {
                    SetAllCheck(lay1, true);
                }
                else
                {
                    SetAllCheck(lay1, false);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back returns the current selection the same way the OK button does.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            clickOK(lay1);
            return true;
        }
        // Returning true for every other key too marks it handled, so no key reaches the default
        // handling in Activity.onKeyDown.
        return true;
    }

    //为了获得 地区列表和地区代码
    public List<String> GetTagName(String shengCode, String XMLStr) throws XmlPullParserException, IOException
    {
        // Returns, in document order, the tag names of elements whose code attribute has four
        // characters starting with shengCode, and appends each matching code to codeList as a side
        // effect. With shengCode "11", code "1101" matches, while "1201" and any two- or
        // six-character code are skipped. Parse errors propagate to the handler's catch blocks.
        List<String> lst = new ArrayList<String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(XMLStr));  // 设置解析的数据源

        int type = parser.getEventType();  //拿到类型
        while (type != XmlPullParser.END_DOCUMENT)  //不是文档末尾
        {
            switch (type)
            {
                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:  //标签开始，市级代码为四位，前两位为省级代码

                    for (int j = 0; j < parser.getAttributeCount(); j++)
                    {
                        String attrname = parser.getAttributeName(j);
                        String attrvalue = parser.getAttributeValue(j);
                        if (("code".equals(attrname)) & (attrvalue.length() == 4))
                        {
                            String shiShengCode = attrvalue.substring(0, 2);
                            if (shiShengCode.equals(shengCode))
                            {
                                String shiName = parser.getName();
                                lst.add(shiName);
                                codeList.add(attrvalue);
                            }
                        }
                    }
                    break;
            }
            type = parser.next();   //解析下一个
        }

        return lst;
    }

    //遍历选中的项
    public void getButtons(ViewGroup vg)
    {
        // Depth-first, so a province box is appended before its cities. A checked province A with
        // hint "11" and a checked city B with hint "1101" give "A11,B1101,", trailing comma
        // included. Separators are empty ViewGroups and add nothing.
        if (vg == null)
            return;
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = vg.getChildAt(i);
            if (child instanceof CheckBox)
            {
                CheckBox ck = (CheckBox) child;
                if (ck.isChecked())   //实现对选择的CheckBox的处理
                {
                    strList = strList + ck.getText().toString() + ck.getHint().toString() + ",";
                }
            }
            else if (child instanceof ViewGroup)
            {
                getButtons((ViewGroup) child);
            }
        }
    }

    //遍历设置选中
    public void SetChecks(ViewGroup vg, String chkList)
    {
        Log.d("奔奔", "shengShiList=" + chkList);
        if (vg == null)
            return;
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = vg.getChildAt(i);
            if (child instanceof CheckBox)
            {
                CheckBox ck = (CheckBox) child;
                // The leading comma lets the first entry match and stops partial matches. For the
                // list "A11,B1101," a box B with hint "1101" looks for ",B1101," in ",A11,B1101,"
                // and is checked; a box B with hint "110" looks for ",B110," and is not. Boxes are
                // only ever checked here, never cleared.
                if (("," + chkList).contains("," + ck.getText().toString() + ck.getHint().toString() + ","))
                {
                    ck.setChecked(true);
                }
            }
            else if (child instanceof ViewGroup)
            {
                SetChecks((ViewGroup) child,chkList);
            }
        }
    }

    //遍历全选
    public void SetAllCheck(ViewGroup vg, boolean flag)
    {
        // Every box in the tree is set to flag, and each province box whose state changes also
        // fires its listener, which sets its cities the same way.
        if (vg == null)
            return;
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = vg.getChildAt(i);
            if (child instanceof CheckBox)
            {
                CheckBox ck = (CheckBox) child;
                if (flag)
                {
                    ck.setChecked(true);
                }
                else
                {
                    ck.setChecked(false);
                }
            }
            else if (child instanceof ViewGroup)
            {
                SetAllCheck((ViewGroup) child, flag);
            }
        }
    }

    /**
     * Sends result code RESULT_CANCELED, so the caller has to read the "strList" extra instead of
     * testing for RESULT_OK. An empty selection gives "".
     */
    public void clickOK(LinearLayout layout)
    {
        // getButtons only appends, so the old text is cleared before the walk.
        strList = "";
        getButtons(layout);
        Intent intent = new Intent();
        intent.putExtra("strList", strList);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Appends a CRLF and then the text to the app-private file Log.txt, encoded with the platform
     * default charset; a failure only prints a stack trace.
     */
    public void Log(String sLog)
    {
        try
        {
            FileOutputStream fout = openFileOutput("Log.txt", Context.MODE_APPEND);
            fout.write("\r\n".getBytes());
            byte[] bytes = sLog.getBytes();
            fout.write(bytes);
            fout.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads Log.txt in 1024-byte chunks, decodes it with the default charset and writes it to
     * logcat under tag gg. Exceptions are ignored, and the method returns "" on every path, so the
     * content is visible only in logcat.
     */
    public String GetFileContent()
    {
        try
        {
            FileInputStream fin = openFileInput("Log.txt");
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = fin.read(buffer)) != -1)
            {
                bout.write(buffer, 0, len);
            }
            fin.close();
            byte[] buf = bout.toByteArray();

            String sOut = new String(buf);
            Log.d("gg", sOut);
        }
        catch (Exception e)
        {

        }

        return "";
    }
}
