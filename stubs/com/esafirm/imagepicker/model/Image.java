// Stand-in for com.esafirm.imagepicker.model.Image (image picker library, not served): one picked image as a readable file.
package com.esafirm.imagepicker.model;

public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
