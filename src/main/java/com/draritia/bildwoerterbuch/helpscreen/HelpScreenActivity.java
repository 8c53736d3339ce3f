package com.draritia.bildwoerterbuch.helpscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.draritia.bildwoerterbuch.R;

/**
 * Explains the app on one screen. The dashboard opens it on the first start (request code 4, it
 * then offers the first download whatever the result) and again after More's help.
 */
public class HelpScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_screen);

        findViewById(R.id.help_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
