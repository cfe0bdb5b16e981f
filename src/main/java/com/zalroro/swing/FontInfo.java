package com.zalroro.swing;

import java.awt.FontMetrics;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Sizes of text in the look and feel's table font, for sizing rows and columns.
 */
public class FontInfo {
    private static final FontInfo instance = new FontInfo();
    private final FontMetrics metrics = new JLabel().getFontMetrics(UIManager.getFont("Table.font"));

    public static FontInfo getInstance() { return instance; }

    /**
     * @return the width in pixels of the given number of characters ('0' wide)
     */
    public int getCharWidth(int chars) { return chars * metrics.charWidth('0'); }

    /**
     * @return the height in pixels of the given number of lines
     */
    public int getLineHeight(int lines) { return lines * metrics.getHeight(); }
}
