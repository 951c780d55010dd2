// Stand-in for the PictureSelector library's picked-media entry.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    /** The picked image's file path; this stand-in does not compress. */
    public String getCompressPath() {
        return path;
    }
}
