package com.mideto.appclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

public class LoadingActivity extends Activity {
    public Context context;
    private LoadingDialog ld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        ld = new LoadingDialog(this);
        // The dialog stays up for as long as this screen exists and is closed with it.
        ld.setLoadingText( "正在加载中..." ).show();
    }

    @Override
    protected void onDestroy() {
        ld.close();
        super.onDestroy();
    }
}
