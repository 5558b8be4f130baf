/*
 * Read-only configuration tree: three boolean flags, a rule URL, a theme and a list of bluetooth
 * entries. Colours are reached through ThemeBean, then ShakeBean, which holds seven ColorBean
 * slots. No class here assigns a field, so objects and lists stay null and booleans stay false
 * until filled from outside. Callers should null-check each level.
 */
package com.bradetec.kingmo.bean.yaoyiyao;

import java.util.List;

/**
 * 摇一摇配置
 */
public class YaoConfig {

    private boolean needBluetooth;
    private boolean getAwardDirectly;
    private boolean showLeftAwardCount;
    private String shakeRuleUrl;
    private ThemeBean theme;
    private List<BluetoothListBean> bluetoothList;

    public boolean isNeedBluetooth() {
        return needBluetooth;
    }

    public boolean isGetAwardDirectly() {
        return getAwardDirectly;
    }

    public boolean isShowLeftAwardCount() {
        return showLeftAwardCount;
    }

    public String getShakeRuleUrl() {
        return shakeRuleUrl;
    }

    public ThemeBean getTheme() {
        return theme;
    }

    public List<BluetoothListBean> getBluetoothList() {
        return bluetoothList;
    }

    /**
     * Holds only the shake theme; getShake returns null when that part was not filled in.
     */
    public static class ThemeBean {

        private ShakeBean shake;

        public ShakeBean getShake() {
            return shake;
        }

        /**
         * Seven ColorBean slots, from background to leftAwardFontColor. Any slot can be null
         * independently of the others, so a missing entry affects only that slot.
         */
        public static class ShakeBean {

            private ColorBean background;
            private ColorBean handImage;
            private ColorBean alertColor;
            private ColorBean alertFontColor;
            private ColorBean ruleFontColor;
            private ColorBean leftAwardBackground;
            private ColorBean leftAwardFontColor;

            public ColorBean getBackground() {
                return background;
            }

            public ColorBean getHandImage() {
                return handImage;
            }

            public ColorBean getAlertColor() {
                return alertColor;
            }

            public ColorBean getAlertFontColor() {
                return alertFontColor;
            }

            public ColorBean getRuleFontColor() {
                return ruleFontColor;
            }

            public ColorBean getLeftAwardBackground() {
                return leftAwardBackground;
            }

            public ColorBean getLeftAwardFontColor() {
                return leftAwardFontColor;
            }

            /**
             * type: "color"(value为颜色值) 或 "image"(value为图片地址)
             */
            public static class ColorBean {

                private String type;
                private String value;

                public String getType() {
                    return type;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }

    /**
     * Each bluetoothList entry pairs a uuid and int major and minor values with a type string and
     * a PageBean. Nothing here checks that page is present when type calls for a page.
     */
    public static class BluetoothListBean {

        private String uuid;
        private int major;
        private int minor;
        /**
         * "direct": 直接抽奖, "skip": 弹出页面
         */
        private String type;
        private PageBean page;

        public String getUuid() {
            return uuid;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public String getType() {
            return type;
        }

        public PageBean getPage() {
            return page;
        }

        /**
         * Page details as three strings, name, image and url, any of which may be null.
         */
        public static class PageBean {

            private String name;
            private String image;
            private String url;

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
