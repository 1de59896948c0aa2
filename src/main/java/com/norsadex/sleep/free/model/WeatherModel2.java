/*
 * Nested beans mirror the reply's shape: channel, then item with its current condition and
 * forecast list, plus wind and image. There are only getters, and every value is held as a string.
 * ForecastBean is the one place that turns values into numbers, parsing its high and low on each
 * request.
 */
package com.norsadex.sleep.free.model;

import java.util.List;

/**
 * Gson bean of the weather reply's query.results. Values arrive as strings, in °F and mph.
 */
public class WeatherModel2 {
    /**
     * Gson leaves a field null when its key is missing from the reply, so each level down to
     * forecast can be null.
     */
    private ChannelBean channel;

    public ChannelBean getChannel() {
        return channel;
    }

    public static class ChannelBean {
        private ItemBean item;
        private WindBean wind;
        private ImageBean image;

        public ItemBean getItem() {
            return item;
        }

        public WindBean getWind() {
            return wind;
        }

        public ImageBean getImage() {
            return image;
        }

        public static class WindBean {
            private String speed;

            public String getSpeed() {
                return speed;
            }
        }

        public static class ImageBean {
            private String link;

            public String getLink() {
                return link;
            }
        }

        public static class ItemBean {
            private ConditionBean condition;
            /**
             * One entry per forecast day in reply order; CompleteShowAdapter draws one cell for
             * each entry.
             */
            private List<ForecastBean> forecast;

            public ConditionBean getCondition() {
                return condition;
            }

            public List<ForecastBean> getForecast() {
                return forecast;
            }

            public static class ConditionBean {
                private String code;
                private String date;
                private String temp;
                private String text;

                public String getCode() {
                    return code;
                }

                public String getDate() {
                    return date;
                }

                public String getTemp() {
                    return temp;
                }

                public String getText() {
                    return text;
                }
            }

            public static class ForecastBean {
                /**
                 * Gson matches these field names to the JSON keys, so renaming a field leaves it
                 * null after parsing.
                 */
                private String code;
                private String date;
                private String day;
                private String high;
                private String low;
                private String text;

                public String getCode() {
                    return code;
                }

                public String getDate() {
                    return date;
                }

                public String getDay() {
                    return day;
                }

                public String getText() {
                    return text;
                }

                /**
                 * Parsed on every call, not cached. "72" gives 72, but "72F" or a missing value
                 * throws NumberFormatException.
                 */
                public int getHighDegree() {
                    return Integer.parseInt(high);
                }

                /**
                 * Same parsing, and the same failures, as getHighDegree, applied to the low value.
                 */
                public int getLowDegree() {
                    return Integer.parseInt(low);
                }
            }
        }
    }
}
