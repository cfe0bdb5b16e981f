package com.zalroro.swing;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Places windows on the screen.
 */
public class WindowPositioner {

    /**
     * Puts the window at the top left corner of the screen that shows the component (the default
     * screen when the component is null), so a window sized as a share of the screen fits on it
     * whether it is sized before or after.
     */
    public static void positionRelativeTo(Window window, Component component) {
        GraphicsConfiguration config = (null == component) ? null : component.getGraphicsConfiguration();
        if (null == config) {
            config = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration();
        }
        Rectangle screen = config.getBounds();
        window.setLocation(screen.x, screen.y);
    }
}
