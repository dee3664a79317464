/*
 * Gathers shared constants: the application type, a message id for configuration notices, a script
 * interface name, and the keys under which the URL settings are stored.
 */
package com.mideto.appclient.Entity;

/**
 * Constants常量在此处统一配置
 */
public interface Constants {

    //应用类型
    int ApplicationVersionType=2;




    //【应用层通知 --> 获取AppConfig配置 --> 子线程提示】
    int AppConfigSubThreadNotifyMessageId=1300;

    String JSInterfaceName = "netcloud";

    //应用设置内存标识名
    String httpBaseUrlName = "httpBaseUrl";

    String wsBaseUrlName = "wsBaseUrl";

    String headImgBaseUrlName = "headImgBaseUrl";

    String preloadUrlName = "preloadUrl";

    String homePageUrlName = "homePageUrl";

    String inviteUrlName = "inviteUrl";

    String threeListUrlName = "threeListUrl";

}
