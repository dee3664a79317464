/*
 * Models a short-video reply: a code string and an array of item records that mix string fields,
 * int counters and boolean flags. A second inner type holds six string fields. Both inner types
 * are non-static inner classes, so each instance is tied to an enclosing reply object.
 */
package com.mideto.appclient.Entity;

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

        public String fengmian;

        public String spuurl;

        public String spuid;

        public int dznum;

        public int shoucangcount;

        public int siid;

        public boolean isdz;

        public boolean isshoucang;

        public boolean isguanzhu;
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
