/*
 * Inflates the activity_cz layout when created and adds no other logic in this class.
 */
package com.torrotra;

import android.app.Activity;
import android.os.Bundle;

public class czActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cz);
    }
}
