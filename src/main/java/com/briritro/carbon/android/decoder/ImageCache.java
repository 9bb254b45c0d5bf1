package com.briritro.carbon.android.decoder;

import android.graphics.Bitmap;

import com.briritro.carbon.android.cache.BitmapCache;

class ImageCache extends BitmapCache {
    
    final ImageDecoder decoder;
    
    ImageCache(ImageDecoder decoder, long maxSize) {
        super(maxSize);
        this.decoder = decoder;
    }
    
    /**
     * The base cache asks this for each bitmap, and the decoder subclass decides through
     * canRecycle.
     */
    @Override
    public boolean canRecycle(Bitmap bitmap) {
        return decoder.canRecycle(bitmap);
    }
}
