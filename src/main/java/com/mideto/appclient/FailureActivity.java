/*
 * Shows a failure screen with two buttons and routes both clicks through one listener. One button
 * leaves the app entirely and the other opens the main screen again. The activity registers itself
 * as the click handler, and onClick tells the buttons apart by reference.
 */
package com.mideto.appclient;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.mideto.jklj.Model.AppPublicModel;

public class FailureActivity extends AppCompatActivity implements View.OnClickListener {
    public Button backBtn;
    public Button cxBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failure);
        AppPublicModel.initNoticeColumn(this);
        backBtn=findViewById(R.id.back_btn);
        cxBtn=findViewById(R.id.resetsaomiao_btn);

        cxBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if(backBtn==v) {
            // On API 8 and later the home screen is brought forward first, then System.exit(0)
            // ends the process; the restartPackage branch runs only below API 8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                Intent main = new Intent(Intent.ACTION_MAIN);
                main.addCategory(Intent.CATEGORY_HOME);
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(main);
                System.exit(0);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                ActivityManager mAm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                mAm.restartPackage(getPackageName());
            }
        }
        else if(cxBtn==v) {
            // This screen is not finished, so it stays under the new main screen in the back
            // stack.
            startActivity(new Intent(FailureActivity.this, MainActivity.class));
        }
    }
}
