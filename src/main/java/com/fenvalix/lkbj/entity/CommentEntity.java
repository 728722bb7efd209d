/*
 * Empty comment entity that holds no state and has only a public no-argument constructor.
 */
package com.fenvalix.lkbj.entity;

/**
 * 评论信息
 */
public class CommentEntity {

	public CommentEntity() {
	}
}
