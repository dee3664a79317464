package com.mideto.appclient;

import androidx.core.content.FileProvider;

/**
 * FileProvider子类
 */
public class MyFileProviderActivity extends FileProvider {
}
