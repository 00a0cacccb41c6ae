/*
 * Renders a FreeMarker template to an HTML string, then converts it to a PDF file with iText
 * XMLWorker. The STSongStd-Light CJK font is used for both the body and the per-page decorations.
 * A page-end handler draws an optional centred header, a page-number footer and a centred
 * watermark under each page. That handler has to be installed before the document is opened, and
 * the output file is created only after the template has rendered.
 */
package cn.bratavel.fastapi.file.config;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerFontProvider;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import freemarker.template.Template;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 根据FreeMarker的html模板生成PDF（中文使用宋体）
 */
public class Generator {

    /**
     * @param htmlTemplate 模板名称（相对于/htmlreport/）
     * @param dataMap      模板数据
     * @param targetPdf    生成的PDF路径
     * @param pageSize     页面大小
     * @param header       每页的页眉文字
     * @param isFooter     是否显示页码
     * @param watermark    水印图片（为null则不加）
     */
    public static void pdfGeneratePlus(String htmlTemplate, Map<String, Object> dataMap, String targetPdf, Rectangle pageSize,
                                       String header, boolean isFooter, File watermark) throws Exception {
        // The whole template is rendered into memory before the PDF file is opened, so a template
        // error leaves no file behind.
        Template template = FreemarkerConfiguration.getConfiguation().getTemplate(htmlTemplate, "UTF-8");
        StringWriter html = new StringWriter();
        template.process(dataMap, html);

        // With the Adobe CJK font NOT_EMBEDDED, glyphs come from the viewer and the iText asian
        // font resources, which keeps the file small.
        BaseFont baseFont = BaseFont.createFont("STSongStd-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
        Font font = new Font(baseFont, 9);
        // The watermark is loaded once, and the same Image is added on every page.
        Image image = watermark == null ? null : Image.getInstance(watermark.getAbsolutePath());
        Document document = new Document(pageSize);
        try (OutputStream out = new FileOutputStream(targetPdf)) {
            // The page event is registered before document.open, so the first page's end is
            // handled as well.
            PdfWriter writer = PdfWriter.getInstance(document, out);
            writer.setPageEvent(new PdfPageEventHelper() {
                @Override
                public void onEndPage(PdfWriter writer, Document doc) {
                    PdfContentByte cb = writer.getDirectContent();
                    Rectangle page = doc.getPageSize();
                    if (header != null && !header.isEmpty()) {
                        // The header is centred 20 points below the top edge. On A4 (595×842), for
                        // example, it sits at x 297.5, y 822.
                        ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, new Phrase(header, font),
                                page.getWidth() / 2, page.getTop() - 20, 0);
                    }
                    if (isFooter) {
                        // Page 3, for example, shows "- 3 -", 20 points above the bottom edge.
                        ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, new Phrase("- " + writer.getPageNumber() + " -", font),
                                page.getWidth() / 2, page.getBottom() + 20, 0);
                    }
                    if (image != null) {
                        try {
                            // The image is centred on the page. On A4, a 200×100 image is placed
                            // at (197.5, 371).
                            image.setAbsolutePosition((page.getWidth() - image.getScaledWidth()) / 2,
                                    (page.getHeight() - image.getScaledHeight()) / 2);
                            // DirectContentUnder draws beneath the page content, so the text stays
                            // on top of the watermark.
                            writer.getDirectContentUnder().addImage(image);
                        } catch (Exception e) {
                            // onEndPage cannot throw checked exceptions, so a failure from
                            // addImage is wrapped in an unchecked exception.
                            throw new IllegalStateException("水印添加失败", e);
                        }
                    }
                }
            });
            document.open();
            XMLWorkerHelper.getInstance().parseXHtml(writer, document,
                    new ByteArrayInputStream(html.toString().getBytes(StandardCharsets.UTF_8)), null, StandardCharsets.UTF_8,
                    new XMLWorkerFontProvider(XMLWorkerFontProvider.DONTLOOKFORFONTS) {
                        @Override
                        public Font getFont(String fontname, String encoding, boolean embedded, float size, int style, BaseColor color) {
                            return new Font(baseFont, size > 0 ? size : 9, style, color);
                        }
                    });
            // Closing the document ends the last page, which fires onEndPage for it, and finalises
            // the PDF before the stream is closed.
            document.close();
        }
    }
}
