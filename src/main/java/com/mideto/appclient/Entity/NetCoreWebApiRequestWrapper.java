/*
 * Pairs a shared default-parameter object with a typed request payload.
 */
package com.mideto.appclient.Entity;

public class NetCoreWebApiRequestWrapper<T> {
    /*请求包裹类型的通用类*/
    public NetCoreWebApiRequestDefaultParams DefaultParams;

    public T RequestData;
}
