/*
 * Holds one ad creative: an id and image address fixed at construction, plus a bitmap that starts
 * null and is filled in later through setImage.
 */
package com.tapdaq.sdk;

import android.graphics.Bitmap;

public class Creative
{
    private final String creativeId;
    private final String imageUrl;
    private Bitmap image;

    public Creative(String creativeId, String imageUrl)
    {
        this.creativeId = creativeId;
        this.imageUrl = imageUrl;
    }

    public String getCreativeId()
    {
        return creativeId;
    }

    public Bitmap getImage() { return image; }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImage(Bitmap image) { this.image = image; }
}
