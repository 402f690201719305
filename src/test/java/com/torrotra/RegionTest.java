/*
 * Exercises the region picker round trip. IndexActivity starts SelectDiQuActivity for a result,
 * and the test builds the picker from that intent and waits for its list. After toggling check
 * boxes, the test plays the picker's result back into IndexActivity by hand. Inside lay1, each
 * province is a group whose child 0 is the province box and child 1 is a group of city boxes.
 * boxes walks that tree and box finds a box by its label. Other tests cover the cached XML list,
 * select-all, the cz screen and PubMethods' code lookups.
 */
package com.torrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RegionTest
{
    private IndexActivity index;
    private Intent pickerIntent;

    @Before
    public void setUp()
    {
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
    }

    private SelectDiQuActivity openPicker() throws Exception
    {
        index.findViewById(R.id.selectBtn).performClick();
        // Takes the intent that the click started, so the picker gets the same extras; it is kept
        // for returnToIndex.
        pickerIntent = shadowOf(index).getNextStartedActivityForResult().intent;
        SelectDiQuActivity picker = Robolectric.buildActivity(SelectDiQuActivity.class, pickerIntent).setup().get();
        // The list fills in after setup, so the test waits until lay1 has at least one child.
        AppHost.waitFor(() -> picker.lay1.getChildCount() > 0);
        return picker;
    }

    /** Hands the picker's result back to the index screen and returns the choice it shows. */
    private String returnToIndex(SelectDiQuActivity picker)
    {
        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        // receiveResult calls IndexActivity's onActivityResult with the request code matched to
        // pickerIntent, so it must be the intent that openPicker captured.
        shadowOf(index).receiveResult(pickerIntent, shadow.getResultCode(), shadow.getResultIntent());
        return ((TextView) index.findViewById(R.id.choiceText)).getText().toString();
    }

    /**
     * Walks depth first in child order, so within a province the province box comes before its
     * cities.
     */
    private static List<CheckBox> boxes(ViewGroup group, List<CheckBox> found)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            if (child instanceof CheckBox)
            {
                found.add((CheckBox) child);
            }
            else if (child instanceof ViewGroup)
            {
                boxes((ViewGroup) child, found);
            }
        }
        return found;
    }

    private static CheckBox box(SelectDiQuActivity picker, String text)
    {
        for (CheckBox box : boxes(picker.lay1, new ArrayList<>()))
        {
            if (box.getText().toString().equals(text))
            {
                return box;
            }
        }
        // Returns null when no box has that label; with duplicate labels the first found depth
        // first is returned.
        return null;
    }

    @Test
    public void pickerListsRegionsAndHandsTheChoiceBackAndForth() throws Exception
    {
        SelectDiQuActivity picker = openPicker();
        assertEquals("", pickerIntent.getStringExtra("strList"));
        assertEquals(31, picker.lay1.getChildCount());
        CheckBox guangdong = box(picker, "广东");
        assertEquals("39", guangdong.getHint().toString());
        // Child 1 of a province box's parent is its group of cities; child 0 is the province box
        // itself.
        ViewGroup cities = (ViewGroup) ((ViewGroup) guangdong.getParent()).getChildAt(1);
        assertEquals(21, cities.getChildCount());
        // City hints extend the province code: 39 gives 3901 for the first city and 3921 for the
        // twenty-first.
        assertEquals("3901", ((CheckBox) cities.getChildAt(0)).getHint().toString());
        // a municipality lists itself as its one city, with no province box
        CheckBox beijing = box(picker, "北京");
        assertEquals("0101", beijing.getHint().toString());
        assertEquals(1, boxes(picker.lay1, new ArrayList<>()).stream().filter(b -> b.getText().toString().equals("北京")).count());

        // Checking a province box checks every city under it, as the loop below confirms.
        guangdong.setChecked(true);
        // box finds the province 吉林 first, since it comes before its cities. Its parent's child 1
        // is the city group, and index 1 in that group is the city of the same name.
        CheckBox jilinCity = (CheckBox) ((ViewGroup) ((ViewGroup) box(picker, "吉林").getParent()).getChildAt(1)).getChildAt(1);
        jilinCity.setChecked(true);
        for (CheckBox city : boxes(cities, new ArrayList<>()))
        {
            assertTrue(city.isChecked());
        }
        picker.findViewById(R.id.btn).performClick();
        String choice = returnToIndex(picker);
        // Each entry is a label followed by its code and a comma: the single city 吉林1702 comes
        // first, then 广东39 and its cities from 广州3901 to 云浮3921.
        assertTrue(choice.startsWith("吉林1702,广东39,广州3901,韶关3902,"));
        assertTrue(choice.endsWith("云浮3921,"));

        // Confirming writes the chosen tree as XML both to Log.txt and to the shengShiListXMLStr
        // preference; the two copies must match apart from surrounding whitespace.
        String xml = new String(Files.readAllBytes(picker.getFileStreamPath("Log.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<广东 code=\"39\">"));
        assertEquals(xml.trim(), picker.sp.getString("shengShiListXMLStr", "").trim());

        SelectDiQuActivity again = openPicker();
        // The reopened picker receives the earlier choice string and restores its check marks from
        // it.
        assertEquals(choice, pickerIntent.getStringExtra("strList"));
        assertTrue(box(again, "广东").isChecked());
        assertTrue(box(again, "深圳").isChecked());
        assertFalse(box(again, "南宁").isChecked());
        // the city 吉林 alone, not its province of the same name
        assertFalse(box(again, "吉林").isChecked());
        assertFalse(box(again, "长春").isChecked());
        // Back is consumed and returns true; the picker still finishes and hands back the choice
        // unchanged.
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(choice, returnToIndex(again));
    }

    @Test
    public void allSelectChecksAndClearsEveryBox() throws Exception
    {
        SelectDiQuActivity picker = openPicker();
        CheckBox allSel = picker.findViewById(R.id.allSel);
        List<CheckBox> all = boxes(picker.lay1, new ArrayList<>());
        // allSel sets every province and city box, both when checked and when cleared.
        allSel.setChecked(true);
        assertTrue(all.stream().allMatch(CheckBox::isChecked));
        allSel.setChecked(false);
        assertTrue(all.stream().noneMatch(CheckBox::isChecked));
        picker.findViewById(R.id.btn).performClick();
        assertEquals("", returnToIndex(picker));
    }

    @Test
    public void pickerReadsTheCachedCopyOnceThereIsOne() throws Exception
    {
        // Once shengShiListXMLStr holds a list, the picker builds from it instead of the bundled
        // list: element names become labels and code attributes become hints.
        index.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("shengShiListXMLStr", "<list><测试 code=\"09\"><甲 code=\"0901\"/></测试></list>").commit();
        SelectDiQuActivity picker = openPicker();
        assertEquals(1, picker.lay1.getChildCount());
        assertEquals("0901", box(picker, "甲").getHint().toString());
        assertNull(box(picker, "广东"));
    }

    @Test
    public void czScreenOpensFromIndex()
    {
        index.findViewById(R.id.czBtn).performClick();
        Intent cz = shadowOf(index).getNextStartedActivity();
        assertEquals(czActivity.class.getName(), cz.getComponent().getClassName());
        // czActivity must still be open after setup when started from this intent.
        assertFalse(Robolectric.buildActivity(czActivity.class, cz).setup().get().isFinishing());
    }

    @Test
    public void regionCodeLookUps()
    {
        PubMethods methods = new PubMethods();
        String xml = methods.getStrFromFile(index, "ShengShiList.txt");
        // The full name with the 省 suffix still finds the code; a province not in the list gives
        // an empty string.
        assertEquals("39", methods.GetShengCode(xml, "广东省"));
        assertEquals("", methods.GetShengCode(xml, "台湾省"));
        assertEquals("3903", methods.GetShiCode(xml, "深圳市", "39"));
        // GetShiCode finds the city only under the province code given, so asking under 41 gives
        // an empty string.
        assertEquals("", methods.GetShiCode(xml, "深圳市", "41"));
        // GetCityCode joins province, province code, city and city code with dashes; for a
        // municipality the province and city names are the same.
        assertEquals("广东-39-深圳-3903", methods.GetCityCode(xml, "深圳市"));
        assertEquals("北京-01-北京-0101", methods.GetCityCode(xml, "北京市"));
        assertEquals("", methods.GetCityCode(xml, "无名市"));
        assertEquals("广西", methods.GetSheng(xml, "41"));
        assertEquals("", methods.GetSheng(xml, "99"));
    }
}
