/*
 * Draws a page number in the footer of each PDF page as iText writes it. onOpenDocument must run
 * first, because it creates the 100 by 100 template and the Courier font, stored in helv, that
 * onEndPage uses. At each page end, the number is drawn in 8-point type at the content's right
 * edge, 20 units below the bottom margin. The template is then placed near the left margin.
 */
package com.rentazo.fa.printing;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;

public class PageNumberEvent extends PdfPageEventHelper {
    // we will put the final number of pages in a template
    private PdfTemplate total;

    private BaseFont helv;

    public void onOpenDocument(PdfWriter writer, Document document) {
        total = writer.getDirectContent().createTemplate(100, 100);
        total.setBoundingBox(new Rectangle(-20, -20, 100, 100));


        try {

            // On a font error the trace is printed and helv stays null, so every later onEndPage
            // fails when it uses helv.
            helv = BaseFont.createFont("Courier", BaseFont.CP1252, false);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void onEndPage(PdfWriter writer, Document document) {
        PdfContentByte cb = writer.getDirectContent();
        // saveState and restoreState bracket the drawing so font and text settings do not leak
        // into the page's other content.
        cb.saveState();
        String text = Integer.toString(writer.getPageNumber());
        // document.bottom() is the bottom margin line, so the number sits 20 units below where
        // body text ends.
        float textBase = document.bottom() - 20;
        float textSize = helv.getWidthPoint(text, 8);
        float adjust = document.left();

        cb.beginText();
        cb.setFontAndSize(helv, 8);
        cb.setTextMatrix(document.right(), textBase);
        cb.showText(text);
        cb.endText();
        // The template's x is the left margin plus the number's width: page 12 in 8-point Courier
        // is 2 × 600/1000 × 8 = 9.6 units wide, so the template lands at left + 9.6.
        cb.addTemplate(total, adjust + textSize, textBase);
        cb.restoreState();
        textSize = helv.getWidthPoint(text, 8);
    }
}
