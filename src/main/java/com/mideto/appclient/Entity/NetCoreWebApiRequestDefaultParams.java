package com.mideto.appclient.Entity;

/*请求全局参数通用类*/
public class NetCoreWebApiRequestDefaultParams {
}
