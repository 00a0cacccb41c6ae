/*
 * Implements the file operations with Apache POI for legacy .xls workbooks, Thumbnailator for
 * image resizing and a Generator helper for PDF output. importXLS and exportXLS mirror each other
 * through XlsData: import turns each sheet into a title list taken from row 0 plus a list of rows
 * keyed c1, c2 and so on, all as strings, and export writes such lists back as string cells. The
 * class holds no fields, and each call builds its own formatter and workbook. Every method returns
 * a success RetMsg and lets any failure escape as an exception.
 */
package cn.bratavel.fastapi.file.service.impl;

import cn.bratavel.fastapi.file.XlsData;
import cn.bratavel.fastapi.file.config.Generator;
import cn.bratavel.fastapi.file.service.FileService;
import cn.bratavel.fastapi.object.RetMsg;

import com.google.common.collect.Lists;
import com.itextpdf.text.Rectangle;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.springframework.stereotype.Service;

@Service
public class FileServiceImpl implements FileService {

    @Override
    public RetMsg<List<XlsData>> importXLS(FileInputStream fileInputStream) throws Exception {
        // A fresh formatter per call keeps shared mutable state out of this method, since
        // SimpleDateFormat instances are not thread-safe; date-formatted cells become yyyy-MM-dd
        // text and lose any time part.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // POIFSFileSystem reads only the OLE2 .xls container, so an .xlsx stream fails here with
        // an exception.
        POIFSFileSystem fs = new POIFSFileSystem(fileInputStream);
        HSSFWorkbook wk = new HSSFWorkbook(fs);

        List<XlsData> xlsDataList = Lists.newArrayList();
        XlsData xlsData;
        int c;
        String temp = "";
        LinkedHashMap<String, String> rowData;
        int cellCount;
        int nullCellCount;
        List<LinkedHashMap<String, String>> dataList;
        for (Sheet sheet : wk) {
            // 某sheet 中所有数据
            xlsData = new XlsData();
            xlsData.setSheetName(sheet.getSheetName());
            dataList = Lists.newArrayList();

            cellCount = 0;
            // 以第一行的列数作为每行应有的列数
            if (sheet.getRow(0) != null) {
                // getLastCellNum is the last cell index plus one, so a first row with cells in
                // columns A to E gives 5; a first row with no cells gives -1, which turns off
                // padding below.
                cellCount = sheet.getRow(0).getLastCellNum();
            }
            for (Row row : sheet) {
                rowData = new LinkedHashMap<String, String>();
                c = 0;
                // The row iterator skips cells that were never created, so c counts present cells
                // rather than column positions: a row with values only in A and C gives keys c1
                // and c2, with C's value under c2.
                for (Cell cell : row) {
                    ++c;
                    if (c == 6) {
                        System.out.println(cell.getCellType());
                    }
                    switch (cell.getCellType()) {
                        case STRING:
                            temp = cell.getStringCellValue();
                            break;
                        case NUMERIC:
                            if (DateUtil.isCellDateFormatted(cell)) {
                                temp = simpleDateFormat.format(cell.getDateCellValue());

                            } else {
                                // NumberToTextConverter renders numbers the way Excel shows them
                                // in general format, so 3.0 becomes "3" rather than "3.0".
                                temp = NumberToTextConverter.toText(cell.getNumericCellValue());
                            }
                            break;
                        case BLANK:
                            temp = "";
                            break;
                        case BOOLEAN:
                            temp = String.valueOf(cell.getBooleanCellValue());
                            break;
                        case ERROR:
                            temp = "";
                            break;
                        // The cached result stored in the file is used; the formula itself is not
                        // evaluated here.
                        case FORMULA:
                            switch (cell.getCachedFormulaResultType()) {
                                case STRING:
                                    temp = cell.getStringCellValue();
                                    break;
                                case NUMERIC:
                                    if (DateUtil.isCellDateFormatted(cell)) {
                                        temp = simpleDateFormat.format(cell.getDateCellValue());

                                    } else {
                                        temp = NumberToTextConverter.toText(cell.getNumericCellValue());
                                    }
                                    break;
                                case BLANK:
                                    temp = "";
                                    break;
                                case BOOLEAN:
                                    temp = String.valueOf(cell.getBooleanCellValue());
                                    break;
                                case ERROR:
                                    temp = "";
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    rowData.put("c" + c, temp);
                }

                // 不足表头列数的部分补空值
                nullCellCount = cellCount - c;
                // Example: with cellCount 5 and a row of 3 present cells, nullCellCount is 2 and
                // keys c4 and c5 are added as empty strings; rows longer than the first row keep
                // their extra keys.
                if (nullCellCount > 0) {
                    for (int i = 0; i < nullCellCount; i++) {
                        rowData.put("c" + (rowData.size() + 1), "");
                    }

                }
                // 第一行是标题，其余是数据
                if (row.getRowNum() == 0) {
                    xlsData.setTitleList(Lists.newArrayList(rowData.values()));
                } else {
                    dataList.add(rowData);
                }
            }
            xlsData.setDataList(dataList);
            xlsDataList.add(xlsData);
        }
        // All returned data are plain strings, so the workbook can be closed once parsing ends
        // without affecting the result.
        wk.close();
        return RetMsg.success(xlsDataList);
    }

    @Override
    public RetMsg<HSSFWorkbook> exportXLS(List<XlsData> xlsDataList) throws Exception {
        HSSFWorkbook wk = new HSSFWorkbook();
        HSSFSheet sheet;
        // 每sheet
        for (XlsData xlsData : xlsDataList) {
            // A sheet name already used by an earlier XlsData in the list makes createSheet throw
            // IllegalArgumentException.
            sheet = wk.createSheet(xlsData.getSheetName());
            // 标题
            List<String> titleList = xlsData.getTitleList();
            boolean hasTitle = false;
            if (null != titleList && titleList.size() > 0) {
                hasTitle = true;
                HSSFRow titleRow = sheet.createRow(0);
                for (int i = 0; i < titleList.size(); i++) {
                    titleRow.createCell(i).setCellValue(titleList.get(i));
                }
            }

            // 每行数据
            List<LinkedHashMap<String, String>> dataList = xlsData.getDataList();
            HSSFRow tempRow;
            int rowCount = 0;
            int cellCount;
            // Data rows follow the title directly: rowCount starts at 0, and dropping it to -1
            // when there is no title makes the first increment below put data on row 0 instead of
            // row 1.
            if (!hasTitle) {
                rowCount--;
            }
            // dataList must be non-null or this loop throws NullPointerException; an empty list
            // leaves a sheet holding only the title.
            for (LinkedHashMap<String, String> linkedHashMap : dataList) {
                rowCount++;
                tempRow = sheet.createRow(rowCount);
                // 每格
                cellCount = 0;
                // Cells are written in the map's insertion order and the c-keys are ignored; every
                // value is stored as text, so numbers read by importXLS come back as string cells.
                for (Map.Entry<String, String> entry : linkedHashMap.entrySet()) {
                    tempRow.createCell(cellCount).setCellValue(entry.getValue());
                    cellCount++;
                }
            }
        }
        // The workbook is returned unwritten and unclosed, leaving output and closing to the
        // caller.
        return RetMsg.success(wk);
    }

    @Override
    public RetMsg<Object> exportPdf(String htmlTemplate, Map<String, Object> dataMap, String targetPdf,
                             Rectangle pageSize, String header, boolean isFooter, File watermark) throws Exception {
        // All PDF work happens in Generator.pdfGeneratePlus; this method only wraps a normal
        // return in a success message, and any failure propagates as an exception.
        Generator.pdfGeneratePlus(htmlTemplate, dataMap, targetPdf, pageSize, header, isFooter, watermark);
        return RetMsg.success();
    }

    @Override
    public RetMsg<Object> resizeImage(String orgnlImagePath, String targetImagePath, int targetImageWidth, int targetImageHeight, boolean keepRatio) throws Exception {
        // With keepRatio true the image is scaled to fit inside the box, so 800x400 into 200x200
        // gives 200x100; with false it is stretched to exactly the given width and height. The
        // output format follows the extension of targetImagePath.
        Thumbnails.of(orgnlImagePath).size(targetImageWidth, targetImageHeight).keepAspectRatio(keepRatio).toFile(targetImagePath);
        return RetMsg.success();
    }
}
