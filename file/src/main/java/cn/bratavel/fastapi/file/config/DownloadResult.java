/*
 * Holds a downloaded file's bytes together with its original file name.
 */
package cn.bratavel.fastapi.file.config;

import lombok.Data;

/**
 * 下载实体
 *
 */
@Data
public class DownloadResult {
    private byte[] byteFile;
    private String orgnlFileName;

}
