/*
 * Builds a read-only, non-focusable, transparent HTML pane whose body text uses a given font,
 * falling back to configured defaults. A static helper turns a colour into an HTML hex string.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class HTMLMessagePane extends JEditorPane {
  public HTMLMessagePane() {
    this(null, null);
  }

  public HTMLMessagePane(Font defaultFont) {
    this(defaultFont, null);
  }

  public HTMLMessagePane(String text) {
    this(null, text);
  }

  /**
   * The HTML kit and document must be in place before initStyles, which adds its rule to the kit's
   * style sheet, and before setText, so that the text is parsed as HTML.
   */
  public HTMLMessagePane(Font defaultFont, String text) {
    super();
    setOpaque(false);
    setBackground(new Color(0, 0, 0, 0));
    setEditable(false);
    setFocusable(false);
    HTMLEditorKit kit = new HTMLEditorKit();
    setEditorKit(kit);
    Document doc = kit.createDefaultDocument();
    setDocument(doc);
    initStyles(defaultFont);
    setText(text);
  }

  /**
   * The font is the argument if given, else LAFSettings.getConfirmFont(), else
   * FontList.getDefaultFont().
   */
  private void initStyles(Font defaultFont) {
    if (defaultFont == null)
      defaultFont = LAFSettings.getConfirmFont();
    if (defaultFont == null)
      defaultFont = FontList.getDefaultFont();

    int htmlFontSize = defaultFont.getSize();
    if (LookAndFeelUtil.isLookAndFeelNimbus()) {
      htmlFontSize = Math.round(NSwingUtils.getJavaFontSize(htmlFontSize));
    } else if (LookAndFeelUtil.isMac()) {
      // On Mac the converted size is cut to 80% and truncated, so 15 becomes 12.
      htmlFontSize = Math.round(NSwingUtils.getSystemFontSize(htmlFontSize));
      //on Mac scale the HTML font size down
      htmlFontSize = (int) (htmlFontSize * 0.8);
    } else {
      htmlFontSize = Math.round(NSwingUtils.getSystemFontSize(htmlFontSize));
    }
    // Bold is removed but italic is kept, so a bold italic font becomes plain italic.
    if (defaultFont.isBold())
      defaultFont = defaultFont.deriveFont(defaultFont.isItalic() ? Font.ITALIC : Font.PLAIN);

    setFont(defaultFont);

    //Styles as defined by CSS
    HTMLEditorKit kit = (HTMLEditorKit) getEditorKit();
    // The CSS size is the converted htmlFontSize in px, which can differ from the Font's own point
    // size.
    String fontStyle = "font-family: '" + defaultFont.getFamily() + "', san-serif, arial; font-size: " + htmlFontSize + "px; " + (defaultFont.isItalic() ? "font-style:italic; " : "font-style:normal; ");
    StyleSheet styleSheet = kit.getStyleSheet();
    //base size for relative HTML font sizes
    styleSheet.setBaseFontSize(4);
    styleSheet.addRule("body { " + fontStyle + " }");

  }

  /**
   * Each channel becomes two lowercase hex digits and alpha is dropped: Color(10, 200, 255) gives
   * #0ac8ff, with 10 padded to 0a.
   */
  public static String getHTMLHexStringFromColor(Color color) {
    StringBuilder retval = new StringBuilder("#");

    if (color.getRed() < 16) {
      retval.append('0');
    }
    retval.append(Integer.toHexString(color.getRed()));

    if (color.getGreen() < 16) {
      retval.append('0');
    }
    retval.append(Integer.toHexString(color.getGreen()));

    if (color.getBlue() < 16) {
      retval.append('0');
    }
    retval.append(Integer.toHexString(color.getBlue()));

    return retval.toString();

  }
}
