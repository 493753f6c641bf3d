/*
 * Per-content row for a supplementary lecture, with the same fields and methods as LecDetailItem.
 * The constructor stores the server values and unescapes the title. The download flag, local file
 * path and selection mark are set afterwards through setIsDown, setFilePath and setSelected.
 */
package com.renvevex.ssamplusapp.container;

// -- 미접수 강의 세부수강정보
public class SuppLecDetailItem {
    public int content_seq;
    public String content_title;
    public int content_per;
    public int content_time_m;
    public int last_seek_pos;
    /**
     * Left at 0 by the constructor until setIsDown assigns it.
     */
    public int isdown;
    public String mobile_yn;
    public int down_cnt;
    /**
     * Defaults to the empty string, so getFilepath never returns null unless setFilePath is passed
     * null.
     */
    public String filepath = "";

    /**
     * Private and false initially; only setSelected changes it.
     */
    private boolean selected;

    public SuppLecDetailItem () {

    }

    /**
     * Parameter order is content_seq, title, per, time_m, last_seek_pos, mobile_yn, down_cnt. The
     * download flag, path and selection keep their defaults.
     */
    public SuppLecDetailItem(int content_seq, String content_title, int content_per, int content_time_m, int last_seek_pos, String mobile_yn, int down_cnt) {
        this.content_seq = content_seq;
        // "\\/" is a backslash plus a slash, so "a\/b" turns into "a/b". A null title throws
        // NullPointerException.
        this.content_title = content_title.replace("\\/", "/");
        this.content_per = content_per;
        this.content_time_m = content_time_m;
        this.last_seek_pos = last_seek_pos;
        this.mobile_yn = mobile_yn;
        this.down_cnt = down_cnt;
    }


    public void setIsDown(int isdown) {
        this.isdown = isdown;
    }

    public void setFilePath(String path) {
        this.filepath = path;
    }

    //======================  Get 함수  =======================//
    //=========================================================//

    public int getContentSeq() {
        return content_seq;
    }
    public String getContentTitle() {
        return content_title;
    }
    public int getContentPer() {
        return this.content_per;
    }
    public int getContentTime() {
        return this.content_time_m;
    }
    public boolean isSelected() {
        return selected ;
    }
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public int getLastSeekPos() { return last_seek_pos; }
    public int getIsDown() { return isdown; }
    public String getFilepath() { return filepath; }
    public String getMobile_yn() { return mobile_yn; }
    public int getDown_cnt() { return down_cnt; }

    /**
     * Lets the download count be changed after construction; no other server field has a setter.
     */
    public void setDown_cnt(int down_cnt) {
        this.down_cnt = down_cnt;
    }
}
