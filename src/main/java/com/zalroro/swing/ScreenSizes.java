package com.zalroro.swing;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Sizes relative to the screen.
 */
public class ScreenSizes {
    private static final ScreenSizes instance = new ScreenSizes();

    public static ScreenSizes getInstance() { return instance; }

    /**
     * @param widthPercent share of the screen width, 0 to 100
     * @param heightPercent share of the screen height, 0 to 100
     * @return that share of the screen size
     */
    public Dimension percentOfScreen(int widthPercent, int heightPercent) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        return new Dimension(screen.width * widthPercent / 100, screen.height * heightPercent / 100);
    }
}
