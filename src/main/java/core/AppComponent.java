package core;

import smart.calculator.gallerylock.other.MyApplication;

/**
 * App-wide holder created by MyApplication. The theme mode is set to 1 after the user picks a new
 * theme.
 */
public class AppComponent {
    private static int themeMode;
    private final MyApplication application;

    public AppComponent(MyApplication application) {
        this.application = application;
    }

    public static void setThemeMode(int mode) {
        themeMode = mode;
    }
}
