package com.android.jmessage.utils.imagepicker.bean;

import java.io.Serializable;

/**
 * One picked image, held by its ImageFolder.
 */
public class ImageItem implements Serializable {
    public String name;
    public String path;
}
