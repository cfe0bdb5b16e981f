/*
 * Loads each icon from a PNG beside this class, named after its IconType, e.g. EDIT gives
 * edit.png.
 */
package com.zalroro.swing.branding;

import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * Supplies the application's icons.
 */
public class Branding {

    public static ImageIcon getIcon(IconType type) {
        return new ImageIcon(Branding.class.getResource(type.name().toLowerCase(Locale.ROOT) + ".png"));
    }
}
