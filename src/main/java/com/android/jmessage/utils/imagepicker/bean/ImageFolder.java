package com.android.jmessage.utils.imagepicker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageFolder implements Serializable {
    public String name;//current folder name
    public String path;//current folder path
    public ImageItem cover;//current folder cover
    public ArrayList<ImageItem> images;//current folder list images

    @Override
    public boolean equals(Object o) {
        try {
            // A non-ImageFolder argument throws here and falls through to identity equality; a
            // null argument, or a null path or name on either side, throws NullPointerException
            // instead.
            ImageFolder other = (ImageFolder) o;
            // Folders match on path and name ignoring case, and hashCode is not overridden, so
            // equal folders may still hash apart in a HashSet or HashMap.
            return path.equalsIgnoreCase(other.path) && name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
