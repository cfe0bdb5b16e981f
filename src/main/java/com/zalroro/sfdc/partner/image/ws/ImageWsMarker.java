package com.zalroro.sfdc.partner.image.ws;

/*
 * Marker interface.
 */
interface ImageWsMarker {
}
