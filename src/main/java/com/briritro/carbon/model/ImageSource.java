/*
 * Describes where a page image comes from, as either an absolute URL or a path relative to a base
 * URL, mapped by Gson from the short keys "a" and "r". resolve returns the URL, or the base URL
 * joined to the relative path, only when exactly one of the two is set, and null otherwise.
 */
package com.briritro.carbon.model;

import com.google.gson.annotations.SerializedName;

public class ImageSource {
    
    @SerializedName("a")
    private String url;
        
    @SerializedName("r")
    private String relativePath;
        
    /**
     * Instances are made by Gson, which can use a private no-argument constructor, or by copy.
     */
    private ImageSource() {
        
    }
    
    public String resolve(String baseUrl) {
        String result = null;
        // XOR: true only when exactly one field is set. Both fields null or both set gives false,
        // and resolve returns null.
        if(hasExactlyOneSource()) {
            if(url != null) {
                result = url;
            }
            else if(relativePath != null) {
                // Plain concatenation adds no separator, so baseUrl must already end with whatever
                // the path needs.
                result = baseUrl + relativePath;
            }
        }
        return result;
    }
    
    public boolean hasExactlyOneSource() {
        return ((url == null) ^ (relativePath == null));
    }

    public String getRelativePath() {
        return relativePath;
    }
    
    public ImageSource copy() {
        ImageSource imageSource = new ImageSource();
        imageSource.url = url;
        imageSource.relativePath = relativePath;
        return imageSource;
    }
    
    @Override
    public Object clone() {
        return copy();
    }
    
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof ImageSource)) {
            return false;
        }
        ImageSource other = (ImageSource)obj;
        // Two null fields compare equal. When only one side is null, the null-pattern checks above
        // have already returned false.
        return ((url == null) == (other.url == null))
            && ((relativePath == null) == (other.relativePath == null))
            && ((url == null) || (other.url == null) || url.equals(other.url))
            && ((relativePath == null) || (other.relativePath == null) || relativePath.equals(other.relativePath));
    }
}
