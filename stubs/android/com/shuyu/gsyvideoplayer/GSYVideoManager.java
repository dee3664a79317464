/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves. A video renderer
 * is not rebuilt: nothing is decoded or drawn; the manager keeps which player plays.
 */
package com.shuyu.gsyvideoplayer;

public class GSYVideoManager {
    private static final GSYVideoManager manager = new GSYVideoManager();
    private String playTag = "";
    private int playPosition = -1;
    private boolean needMute;

    public static GSYVideoManager instance() {
        return manager;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /**
     * Only stores the flag, unlike the library, which also mutes its player.
     */
    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }
}
