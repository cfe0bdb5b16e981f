package com.zalroro.swing.branding;

/**
 * The icons Branding supplies; each is the resource named after the constant in lower case, with
 * the extension .png, beside Branding.
 */
public enum IconType {
    DATABASE,
    SNAPSHOT,
    EDIT
}
