/*
 * Serializable settings for one alarm: a fixed id, the time, the sound source, the ring and close
 * flags, and the weekdays it repeats on. Weekdays are stored twice, as the seven booleans mo..su
 * and as the dayOfWeek array. The per-day setters write both, so the two stay in step only when
 * changed through those setters.
 */
package com.norsadex.sleep.free.model;

import java.io.Serializable;
import java.util.UUID;

public class AlarmClock implements Serializable {
    /**
     * Index 0 is Monday through index 6 Sunday, matching setMo..setSu; a new alarm repeats on no
     * day.
     */
    private boolean[] dayOfWeek = {false, false, false, false, false, false, false};
    /**
     * Set only by a constructor and never changed afterwards, which lets it serve as the key under
     * which a stored alarm is looked up.
     */
    private String id;
    private String musicUri;
    /**
     * Part of the serialized state, so Java serialization of an alarm also needs MusicModel to be
     * serializable whenever this is non-null.
     */
    private MusicModel musicModel;
    private int musicPositionApp;
    private int musicPositionLocal;
    private boolean isGeneral;
    private boolean isPlay;
    private int closeType;
    private int timeType;
    private boolean isRepeat;
    private int count;
    private int flag;
    private int hour;
    private int min;
    private int timeOfDay;
    private boolean mo;
    private boolean tu;
    private boolean we;
    private boolean th;
    private boolean fr;
    private boolean sa;
    private boolean su;
    private boolean music;
    private String lable;
    private boolean vibration;

    public int getMusicPositionApp() {
        return musicPositionApp;
    }

    public void setMusicPositionApp(int musicPositionApp) {
        this.musicPositionApp = musicPositionApp;
    }

    public int getMusicPositionLocal() {
        return musicPositionLocal;
    }

    public void setMusicPositionLocal(int musicPositionLocal) {
        this.musicPositionLocal = musicPositionLocal;
    }

    public MusicModel getMusicModel() {
        return musicModel;
    }

    public void setMusicModel(MusicModel musicModel) {
        this.musicModel = musicModel;
    }

    /**
     * Creates a new alarm with a random UUID string as its id; all flags start false, numbers at 0
     * and strings null.
     */
    public AlarmClock() {
        this(UUID.randomUUID().toString());

    }

    /**
     * Keeps the given id as is, with no check, so two alarms built with the same id share a key.
     */
    public AlarmClock(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    /**
     * isRepeat is independent of the weekday flags; nothing here derives one from the other.
     */
    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Returns the live array, not a copy: writing into it changes the alarm but leaves the
     * matching isMo..isSu flags unchanged.
     */
    public boolean[] getDayOfWeek() {
        return dayOfWeek;
    }

    public String getMusicUri() {
        return musicUri;
    }

    public void setMusicUri(String musicUri) {
        this.musicUri = musicUri;
    }

    public boolean isGeneral() {
        return isGeneral;
    }

    public void setGeneral(boolean general) {
        isGeneral = general;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getTimeOfDay() {
        return timeOfDay;
    }

    public void setTimeOfDay(int timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public boolean isMo() {
        return mo;
    }

    /**
     * Each day setter updates its array slot and its boolean together; this one is slot 0.
     */
    public void setMo(boolean mo) {
        this.dayOfWeek[0] = mo;
        this.mo = mo;
    }

    public boolean isTu() {
        return tu;
    }

    public void setTu(boolean tu) {
        this.dayOfWeek[1] = tu;
        this.tu = tu;
    }

    public boolean isWe() {
        return we;
    }

    public void setWe(boolean we) {
        this.dayOfWeek[2] = we;
        this.we = we;
    }

    public boolean isTh() {
        return th;
    }

    public void setTh(boolean th) {
        this.dayOfWeek[3] = th;
        this.th = th;
    }

    public boolean isFr() {
        return fr;
    }

    public void setFr(boolean fr) {
        this.dayOfWeek[4] = fr;
        this.fr = fr;
    }

    public boolean isSa() {
        return sa;
    }

    public void setSa(boolean sa) {
        this.dayOfWeek[5] = sa;
        this.sa = sa;
    }

    public boolean isSu() {
        return su;
    }

    public void setSu(boolean su) {
        this.dayOfWeek[6] = su;
        this.su = su;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public int getCloseType() {
        return closeType;
    }

    public void setCloseType(int closeType) {
        this.closeType = closeType;
    }

    public boolean isMusic() {
        return music;
    }

    public void setMusic(boolean music) {
        this.music = music;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }
}
