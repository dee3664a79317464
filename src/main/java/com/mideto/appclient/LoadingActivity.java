package com.mideto.appclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

public class LoadingActivity extends Activity {
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        LoadingDialog ld = new LoadingDialog(this);
        // The dialog stays up for as long as this screen exists; nothing here closes it.
        ld.setLoadingText( "正在加载中..." ).show();
    }
}
