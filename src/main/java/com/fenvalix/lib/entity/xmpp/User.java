package com.fenvalix.lib.entity.xmpp;

/**
 * 聊天对象
 */
public class User {
}
