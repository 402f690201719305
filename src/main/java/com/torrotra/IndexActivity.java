/*
 * Keeps the current region choice as a plain string in strList and passes it to SelectDiQuActivity
 * under the "strList" extra when selectBtn is tapped. On return, whatever string comes back
 * replaces that choice and is shown in choiceText, so the next picker launch starts from it. czBtn
 * only starts czActivity and expects no result.
 */
package com.torrotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * What a successful login opens: hands on to the region picker, passing the current choice in
 * "strList" and showing the one it returns, and to the cz screen.
 */
public class IndexActivity extends Activity
{
    /**
     * This request code is how onActivityResult tells the picker's answer apart; results with any
     * other request code are ignored.
     */
    private static final int SELECT_DIQU = 1;
    /**
     * Starts empty, so the first picker launch sends an empty string.
     */
    String strList = "";
    TextView choiceText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        choiceText = findViewById(R.id.choiceText);

        findViewById(R.id.selectBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(IndexActivity.this, SelectDiQuActivity.class);
                intent.putExtra("strList", strList);
                startActivityForResult(intent, SELECT_DIQU);
            }
        });
        findViewById(R.id.czBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(IndexActivity.this, czActivity.class));
            }
        });
    }

    // SelectDiQuActivity answers with RESULT_CANCELED, so the extra is read whatever the code.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent leaves both the stored choice and the shown text as they were.
        if (requestCode == SELECT_DIQU && data != null)
        {
            strList = data.getStringExtra("strList");
            choiceText.setText(strList);
        }
    }
}
