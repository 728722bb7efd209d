/*
 * One picture in an album. Its media-store id and file path are fixed at construction, while the
 * select flag starts false and can be toggled.
 */
package com.fenvalix.lib.pojo;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class PhotoItem implements Serializable {

    private int photoId;
    private String path;
    private boolean select;

    public PhotoItem(int photoId, String path) {
        this.photoId = photoId;
        this.path = path;
    }

    public int getPhotoId() {
        return photoId;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
