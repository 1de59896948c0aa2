package com.norsadex.sleep.free.model;

import java.io.Serializable;

/**
 * One ring tone: an app raw sound or a track from the device's media store. url is a playable
 * URI or file path.
 */
public class MusicModel implements Serializable {
    private int id;
    private String title;
    private String album;
    private String artist;
    private String url;
    private int duration;
    private int size;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
