/*
 * One folder of device pictures: a name plus its list of pictures, whose size is the count. The
 * list is returned directly, so adding to it changes the album.
 */
package com.fenvalix.lib.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 */
public class PhotoAibum implements Serializable {

    private String name;
    private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

    public PhotoAibum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return bitList.size();
    }

    public List<PhotoItem> getBitList() {
        return bitList;
    }
}
