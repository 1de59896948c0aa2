package com.norsadex.sleep.free.model;

import java.io.Serializable;

/**
 * One background sound. imgUrl is a mipmap name, url the download address, url2 the playable
 * location, jindu the download progress (-1 not started, 0..99 percent, 100 done).
 */
public class BgmModel implements Serializable {
    private String title;
    private boolean exit;
    private String imgUrl;
    private String url;
    private String url2;
    private int jindu;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isExit() {
        return exit;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl2() {
        return url2;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }

    public int getJindu() {
        return jindu;
    }

    public void setJindu(int jindu) {
        this.jindu = jindu;
    }
}
