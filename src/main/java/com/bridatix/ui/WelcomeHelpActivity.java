/*
 * Shows the welcome help layout, and its back control finishes the activity, returning to the
 * screen below it in the back stack.
 */
package com.bridatix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bridatix.WifiLightCommonRGB.R;

public class WelcomeHelpActivity extends Activity {

 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.welcome_help_layout);
     
        findViewById(R.id.id_welcome_help_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                WelcomeHelpActivity.this.finish();
            }
        });

        
    }



}
