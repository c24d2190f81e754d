/*
 * Passes the "url" extra to whatever app handles ACTION_VIEW for it, then closes itself, so it
 * never shows its own screen.
 */
package id.lanviza.pro.bola88.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ExternalBrowser extends AppCompatActivity {

    // Hands the message's link to the device's browser
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url"))));
        // Finishing right after the start keeps this activity off the back stack.
        finish();
    }
}
