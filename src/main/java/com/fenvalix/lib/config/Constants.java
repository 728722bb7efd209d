package com.fenvalix.lib.config;

/**
 * 常量
 */
public class Constants {

    /**
     * 绑定失败广播
     */
    public static final String BINDING_ERROR = "binding.error";
}
