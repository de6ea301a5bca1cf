/*
 * Requires an implementer to supply share image, description and web page strings.
 */
package com.selritra.raiders.entity;

public interface Shareable {
    public String getShareImage();
    public String getDesc();
    public String getWebPage();
}
