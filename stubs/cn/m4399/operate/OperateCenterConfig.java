// Stand-in for the 4399 operate SDK, a sign-in and billing service that cannot be had here: its
// settings, which init reads.
package cn.m4399.operate;

import android.content.Context;

public class OperateCenterConfig {
    public enum PopLogoStyle { POPLOGOSTYLE_ONE }

    public enum PopWinPosition { POS_LEFT }

    private String gameKey;
    private int orientation;
    private boolean debugEnabled;
    private boolean supportExcess;
    private PopLogoStyle popLogoStyle;
    private PopWinPosition popWinPosition;

    @Override
    public String toString() {
        return "gameKey " + gameKey + ", orientation " + orientation + ", float icon " + popLogoStyle
                + " at " + popWinPosition + ", debug " + debugEnabled + ", excess " + supportExcess;
    }

    public static class Builder {
        private final OperateCenterConfig config = new OperateCenterConfig();

        public Builder(Context context) {
        }

        public Builder setDebugEnabled(boolean enabled) {
            config.debugEnabled = enabled;
            return this;
        }

        public Builder setOrientation(int orientation) {
            config.orientation = orientation;
            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle style) {
            config.popLogoStyle = style;
            return this;
        }

        public Builder setPopWinPosition(PopWinPosition position) {
            config.popWinPosition = position;
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            config.supportExcess = supportExcess;
            return this;
        }

        public Builder setGameKey(String gameKey) {
            config.gameKey = gameKey;
            return this;
        }

        public OperateCenterConfig build() {
            return config;
        }
    }
}
