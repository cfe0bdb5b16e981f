package com.zalroro.swing;

import java.awt.Component;
import java.awt.Window;

/**
 * Places windows on the screen.
 */
public class WindowPositioner {

    /**
     * Centres the window over the component, or on the screen when the component is null or not
     * showing.
     */
    public static void positionRelativeTo(Window window, Component component) {
        window.setLocationRelativeTo(component);
    }
}
