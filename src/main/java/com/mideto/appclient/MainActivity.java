/*
 * Launches the barcode scanner as soon as the screen is created and turns its answer into the next
 * screen. Scanned text goes to the door screen as the "URL" extra; a missing or empty result goes
 * to the failure screen. After a scanner result this screen always finishes, so it is not left
 * under the screen it started.
 */
package com.mideto.appclient;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Launcher: asks for a QR scan, opens the door with the scanned text, or shows the failure screen
 * when the scan is cancelled or empty.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new IntentIntegrator(this).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null for results that are not the scanner's, which fall
        // through to the default handling; a cancelled scan still parses, with null contents.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (result.getContents() == null || result.getContents().isEmpty()) {
            startActivity(new Intent(this, FailureActivity.class));
        } else {
            startActivity(new Intent(this, OpenDoorActivity.class).putExtra("URL", result.getContents()));
        }
        finish();
    }
}
