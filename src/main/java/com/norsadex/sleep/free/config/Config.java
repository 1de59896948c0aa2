/*
 * Groups fixed string keys as named constants so other code can refer to them by name instead of
 * repeating the literals. Nothing in this class reads or uses the values itself.
 */
package com.norsadex.sleep.free.config;

public class Config {
    public static final String CLOCK_START = "start";
    public static final String CLOCK = "clock";
    public static final String CLOCK_STOP = "stop";
    public static final String CLOCK_SETTING = "setting";
    public static final String CLOCK_SETTING2 = "setting2";
    public static final String CLOCK_MSG = "msg";
    public static final String CLOCK_VIBRATION = "vibration";
    /**
     * Unlike the shorter keys above, the three close-type values repeat their own constant names
     * in lowercase, so they stay distinct from one another.
     */
    public static final String CLOCK_CLOSE_TYPE = "clock_close_type";
    public static final String CLOCK_CLOSE_TYPE_TRY_PLAY = "clock_close_type_try_play";
    public static final String CLOCK_CLOSE_TYPE_SELECT = "clock_close_type_select";
}
