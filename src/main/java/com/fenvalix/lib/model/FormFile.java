package com.fenvalix.lib.model;

/**
 * 上传文件
 */
public class FormFile {
}
