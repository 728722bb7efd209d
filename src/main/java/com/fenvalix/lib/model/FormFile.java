package com.fenvalix.lib.model;

import java.io.File;

/**
 * 上传文件
 */
public class FormFile {

    /**
     * 表单字段名
     */
    private String parameterName;
    private File file;
    private String contentType = "application/octet-stream";

    public FormFile(String parameterName, File file) {
        this.parameterName = parameterName;
        this.file = file;
    }

    public String getParameterName() {
        return parameterName;
    }

    public File getFile() {
        return file;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
