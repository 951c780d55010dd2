// Stand-in for the city picker library's configuration. Wheel-only options (cyclic, shadows,
// line height, wheel type) have no effect on the list-based picker.
package com.lljjcoder.citywheel;

public class CityConfig {

    public enum WheelType {
        PRO_CITY_DIS
    }

    public String title = "";
    public int titleTextSize = 15;
    /**
     * Besides the title, this stub's picker also uses this colour for every unselected row, which
     * the real picker does not.
     */
    public String titleTextColor = "#000000";
    public String titleBackgroundColor = "#FFFFFF";
    public String confirmText = "OK";
    public String confirmTextColor = "#000000";
    public int confirmTextSize = 13;
    public String cancelText = "Cancel";
    public String cancelTextColor = "#000000";
    public int cancelTextSize = 13;
    public boolean showBackground = true;
    public int visibleItemsCount = 5;
    public String province;
    public String city;
    public String district;
    public int itemLayout = android.R.layout.simple_list_item_1;
    public int itemTextViewId = android.R.id.text1;
    /**
     * In the real picker this colours the wheel's divider lines; this stub has no wheel and uses
     * it as the selected row's text colour.
     */
    public String lineColor = "#000000";
    public boolean showGAT;

    public static class Builder {
        private final CityConfig c = new CityConfig();

        public Builder title(String v) { c.title = v; return this; }
        public Builder titleTextSize(int v) { c.titleTextSize = v; return this; }
        public Builder titleTextColor(String v) { c.titleTextColor = v; return this; }
        public Builder titleBackgroundColor(String v) { c.titleBackgroundColor = v; return this; }
        public Builder confirTextColor(String v) { c.confirmTextColor = v; return this; }
        public Builder confirmText(String v) { c.confirmText = v; return this; }
        public Builder confirmTextSize(int v) { c.confirmTextSize = v; return this; }
        public Builder cancelTextColor(String v) { c.cancelTextColor = v; return this; }
        public Builder cancelText(String v) { c.cancelText = v; return this; }
        public Builder cancelTextSize(int v) { c.cancelTextSize = v; return this; }
        public Builder setCityWheelType(WheelType v) { return this; }
        public Builder showBackground(boolean v) { c.showBackground = v; return this; }
        public Builder visibleItemsCount(int v) { c.visibleItemsCount = v; return this; }
        public Builder province(String v) { c.province = v; return this; }
        public Builder city(String v) { c.city = v; return this; }
        public Builder district(String v) { c.district = v; return this; }
        public Builder provinceCyclic(boolean v) { return this; }
        public Builder cityCyclic(boolean v) { return this; }
        public Builder districtCyclic(boolean v) { return this; }
        public Builder setCustomItemLayout(int v) { c.itemLayout = v; return this; }
        public Builder setCustomItemTextViewId(int v) { c.itemTextViewId = v; return this; }
        public Builder drawShadows(boolean v) { return this; }
        public Builder setLineColor(String v) { c.lineColor = v; return this; }
        public Builder setLineHeigh(int v) { return this; }
        public Builder setShowGAT(boolean v) { c.showGAT = v; return this; }

        public CityConfig build() {
            return c;
        }
    }
}
