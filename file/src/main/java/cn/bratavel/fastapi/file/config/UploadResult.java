/*
 * Describes an upload's outcome: storage group and file name, original name, size, type, storage
 * and public HTTP addresses, and optional media info.
 */
package cn.bratavel.fastapi.file.config;

import lombok.Data;

/**
 * 上传结果实体
 *
 */
@Data
public class UploadResult {
    private String groupName;
    private String fileName;
    private String orgnlFileName;
    private long fileSize;
    private String fileType;

    /**
     * 上传后的文件的地址
     */
    private String fileSrc;

    /**
     * 上传后的文件对外的http访问地址
     */
    private String httpFileSrc;

    /**
     * 视频、音频信息
     */
    private Object videoInfo;
}
