/*
 * Declares the file operations offered to the rest of the program: reading an .xls workbook into
 * per-sheet string tables, building one back from them, rendering a template with a data map into
 * a PDF file, and resizing an image, each reporting through RetMsg.
 */
package cn.bratavel.fastapi.file.service;

import cn.bratavel.fastapi.file.XlsData;
import cn.bratavel.fastapi.object.RetMsg;

import com.itextpdf.text.Rectangle;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public interface FileService {

    RetMsg<List<XlsData>> importXLS(FileInputStream fileInputStream) throws Exception;

    RetMsg<HSSFWorkbook> exportXLS(List<XlsData> xlsDataList) throws Exception;

    RetMsg<Object> exportPdf(String htmlTemplate, Map<String, Object> dataMap, String targetPdf,
                             Rectangle pageSize, String header, boolean isFooter, File watermark) throws Exception;

    RetMsg<Object> resizeImage(String orgnlImagePath, String targetImagePath, int targetImageWidth, int targetImageHeight, boolean keepRatio) throws Exception;
}
