/*
 * Serializable feed item passed between screens as the "bask" Intent extra. BaskActivity changes
 * its follow, like and collect flags and counts locally after server results, matches items by
 * author jid, and uses baskIndex to put a returned copy back at its list position.
 */
package com.fenvalix.lkbj.entity;

import com.fenvalix.lib.view.tagview.Tag;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 晒吧动态
 */
public class Bask implements Serializable {

	/**
	 * Serialization checks this value when reading a Bask back from an Intent.
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String content;
	private String createTime;
	private String jid;
	private String userName;
	private Double latitude;
	private Double lontitude;
	private String siteName;
	private int likeCount;
	private int collCount;
	private int commentCount;
	private Integer rank;
	private Tag tag;
	/**
	 * The like, collect and follow flags start as false rather than null, because BaskActivity
	 * compares and unboxes them.
	 */
	private Boolean like = false;
	private Boolean coll = false;
	private Boolean attention = false;
	/**
	 * Starts as an empty list, so it is null only if null is set.
	 */
	private ArrayList<PhotoOrVideo> photoOrVideos = new ArrayList<PhotoOrVideo>();
	private OfUserEntity user;
	// 在列表中的位置，仅客户端使用
	private int baskIndex;

	public Bask() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLontitude() {
		return lontitude;
	}

	public void setLontitude(Double lontitude) {
		this.lontitude = lontitude;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	/**
	 * Like and collect counts are changed locally by +1 or -1 after a successful request, and the
	 * comment count by +1 per comment broadcast.
	 */
	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCollCount() {
		return collCount;
	}

	public void setCollCount(int collCount) {
		this.collCount = collCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public Tag getTag() {
		return tag;
	}

	public void setTag(Tag tag) {
		this.tag = tag;
	}

	public Boolean isLike() {
		return like;
	}

	public void setLike(Boolean like) {
		this.like = like;
	}

	public Boolean isColl() {
		return coll;
	}

	public void setColl(Boolean coll) {
		this.coll = coll;
	}

	public Boolean isAttention() {
		return attention;
	}

	public void setAttention(Boolean attention) {
		this.attention = attention;
	}

	public ArrayList<PhotoOrVideo> getPhotoOrVideos() {
		return photoOrVideos;
	}

	public void setPhotoOrVideos(ArrayList<PhotoOrVideo> photoOrVideos) {
		this.photoOrVideos = photoOrVideos;
	}

	public OfUserEntity getUser() {
		return user;
	}

	public void setUser(OfUserEntity user) {
		this.user = user;
	}

	/**
	 * Position of the item in its page list; BaskActivity replaces the item there only when the
	 * value is within the list's size.
	 */
	public int getBaskIndex() {
		return baskIndex;
	}

	public void setBaskIndex(int baskIndex) {
		this.baskIndex = baskIndex;
	}
}
