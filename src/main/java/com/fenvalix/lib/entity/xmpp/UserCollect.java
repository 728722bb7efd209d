/*
 * Holds one saved collection entry: its name, link, description and time. Field names mirror the
 * column names of the person_collect table, and every value, including the id, is a String.
 */
package com.fenvalix.lib.entity.xmpp;

public class UserCollect {
    /**
     * Kept as a String even though the person_collect _id column is an INTEGER key.
     */
    private String id;
    private String collect_name;
    private String collect_time;
    private String collect_url;
    private String collect_desc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCollectname() {
        return collect_name;
    }

    public void setCollectname(String collectName) {
        this.collect_name = collectName;
    }

    public String getcollecturl() {
        return collect_url;
    }

    public void setcollecturl(String collectUrl) {
        this.collect_url = collectUrl;
    }

    /**
     * The accessor pair uses the shortened name Collectdes, while the field is collect_desc.
     */
    public String getCollectdes() {
        return collect_desc;
    }

    public void setCollectdes(String collectDesc) {
        this.collect_desc = collectDesc;
    }

    public String getCollecttime() {
        return collect_time;
    }

    public void setCollecttime(String collectTime) {
        this.collect_time = collectTime;
    }
}
