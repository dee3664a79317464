package com.mideto.appclient.Entity;

/**
 * The nested classes are non-static, so creating one directly needs an outer ShortViedoResponse
 * instance.
 */
public class ShortViedoResponse {
    public String code;

    public ShortVideoResponseData[] data;

    /**
     * 短视频应答数据
     */
    public class ShortVideoResponseData {
        public String spuname;

        public String name;

        public String qiniuurl;
        public String msvlid;
    }

    /**
     * 短视频数据
     */
    public class ShortVideoData {
        public String siid;

        public String current_url;

        public String current_video_name;

        public String current_nick;

        public String video_id;

        public String spuid;
    }

}
