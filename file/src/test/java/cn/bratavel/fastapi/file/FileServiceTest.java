/*
 * Exercises FileServiceImpl directly, without a Spring context, by building real files in a JUnit
 * temporary folder and reading them back. The XLS tests build a workbook with Apache POI, pass it
 * through importXLS or exportXLS and inspect the sheet names, titles and row values. The PDF test
 * renders a template to a file and reads its text and raw page content with iText. The image test
 * writes a blank PNG and checks the sizes resizeImage produces. Each test uses its own files, so
 * the tests share no state.
 */
package cn.bratavel.fastapi.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.common.collect.Maps;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import cn.bratavel.fastapi.file.service.FileService;
import cn.bratavel.fastapi.file.service.impl.FileServiceImpl;

/**
 * FileService：XLS导入导出、PDF导出、图片缩放
 */
public class FileServiceTest {

    /**
     * JUnit creates a new test instance for each test method by default, so each test gets its own
     * FileServiceImpl.
     */
    FileService fileService = new FileServiceImpl();

    /**
     * JUnit injects a fresh temporary directory before each test and deletes it afterwards, so
     * fixed file names such as in.xls never clash between runs.
     */
    @TempDir
    Path dir;

    @Test
    public void importXlsConvertsCells() throws Exception {
        HSSFWorkbook wk = new HSSFWorkbook();
        HSSFSheet s1 = wk.createSheet("s1");
        HSSFRow head = s1.createRow(0);
        for (int i = 0; i < 5; i++) {
            head.createCell(i).setCellValue("t" + i);
        }
        HSSFRow r = s1.createRow(1);
        r.createCell(0).setCellValue(10);
        r.createCell(1).setCellValue(3.25);
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MARCH, 5);
        HSSFCellStyle dateStyle = wk.createCellStyle();
        dateStyle.setDataFormat(wk.createDataFormat().getFormat("yyyy-mm-dd"));
        r.createCell(2).setCellValue(cal.getTime());
        r.getCell(2).setCellStyle(dateStyle);
        // The formula doubles A2 (10), and evaluateAll below stores the cached result 20 in the
        // workbook before it is written.
        r.createCell(3).setCellFormula("A2*2");
        r.createCell(4).setCellValue(true);
        // The third row fills only column A, so the import must pad the four missing cells with
        // empty strings to match the five titles.
        s1.createRow(2).createCell(0).setCellValue("短行");
        wk.getCreationHelper().createFormulaEvaluator().evaluateAll();
        // The second sheet is added after evaluation and holds a single cell, only to check that
        // importXLS returns the sheets in workbook order.
        wk.createSheet("s2").createRow(0).createCell(0).setCellValue("x");
        File f = dir.resolve("in.xls").toFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            wk.write(out);
        }

        List<XlsData> sheets = fileService.importXLS(new FileInputStream(f)).getObject();
        assertEquals(2, sheets.size());
        assertEquals("s2", sheets.get(1).getSheetName());
        assertEquals(Arrays.asList("t0", "t1", "t2", "t3", "t4"), sheets.get(0).getTitleList());
        List<LinkedHashMap<String, String>> rows = sheets.get(0).getDataList();
        assertEquals(2, rows.size());
        // Expected text for each type: the whole number 10 without a decimal part, 3.25 unchanged,
        // the date in the cell's yyyy-mm-dd format, the formula result 20, and the boolean as
        // true.
        assertEquals(Arrays.asList("10", "3.25", "2024-03-05", "20", "true"), Arrays.asList(rows.get(0).values().toArray()));
        assertEquals(Arrays.asList("短行", "", "", "", ""), Arrays.asList(rows.get(1).values().toArray()));
    }

    @Test
    public void exportXlsWritesTitleAndRows() throws Exception {
        XlsData data = new XlsData();
        data.setSheetName("表");
        data.setTitleList(Arrays.asList("a", "b"));
        LinkedHashMap<String, String> row = new LinkedHashMap<>();
        row.put("c1", "1");
        row.put("c2", "二");
        // The map keys c1 and c2 differ from the titles; the assertions need only the values,
        // placed in insertion order in columns 0 and 1 of row 1, under title row 0.
        data.setDataList(Arrays.asList(row));
        HSSFWorkbook wk = fileService.exportXLS(Arrays.asList(data)).getObject();
        assertEquals("b", wk.getSheet("表").getRow(0).getCell(1).getStringCellValue());
        assertEquals("二", wk.getSheet("表").getRow(1).getCell(1).getStringCellValue());
    }

    @Test
    public void exportPdfShowsHeaderCellsPageNumbersAndWatermark() throws Exception {
        File mark = dir.resolve("mark.png").toFile();
        // A blank 40 by 20 PNG is enough as the watermark, because only the presence of an image
        // is checked.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", mark);
        Map<String, Object> map = Maps.newHashMap();
        map.put("titleList", Arrays.asList("名称", "数量"));
        map.put("dataList", Arrays.asList(Arrays.asList("苹果", "3")));
        String pdf = dir.resolve("out.pdf").toString();
        fileService.exportPdf("laytable/normal-table.html", map, pdf, PageSize.A4, "页眉标题", true, mark);
        PdfReader reader = new PdfReader(pdf);
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        assertTrue(text.contains("页眉标题") && text.contains("名称") && text.contains("苹果") && text.contains("- 1 -"), text);
        // Do is the PDF content operator that paints an XObject such as an image, so finding it in
        // page 1's raw content shows the watermark was drawn; ISO-8859-1 maps each byte to one
        // char, so the operator survives decoding.
        assertTrue(new String(reader.getPageContent(1), "ISO-8859-1").contains("Do"), "水印图片");
        reader.close();
    }

    @Test
    public void resizeImageWithAndWithoutRatio() throws Exception {
        File src = dir.resolve("src.png").toFile();
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", src);
        String keep = dir.resolve("keep.png").toString();
        String stretch = dir.resolve("stretch.png").toString();
        // A 200 by 100 image goes into a 50 by 50 box: keeping the 2:1 ratio, the width limits it
        // to 50 by 25, while stretching fills 50 by 50.
        fileService.resizeImage(src.getPath(), keep, 50, 50, true);
        fileService.resizeImage(src.getPath(), stretch, 50, 50, false);
        BufferedImage k = ImageIO.read(new File(keep));
        BufferedImage s = ImageIO.read(new File(stretch));
        assertEquals(Arrays.asList(50, 25), Arrays.asList(k.getWidth(), k.getHeight()));
        assertEquals(Arrays.asList(50, 50), Arrays.asList(s.getWidth(), s.getHeight()));
    }
}
