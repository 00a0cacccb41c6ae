/*
 * Carries an uploaded file's content, original name and size as one value.
 */
package cn.bratavel.fastapi.file.config;

import lombok.Data;

/**
 * 上传的文件实体
 *
 */
@Data
public class FastApiFile {

    private byte[] fileContent;

    /**
     * 上传的原文件名
     */
    private String orgnlFileName;

    /**
     * 上传的文件的大小
     */
    private long fileSize;
}
