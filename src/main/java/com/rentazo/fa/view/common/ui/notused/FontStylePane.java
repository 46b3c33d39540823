/*
 * Font picker panel that lets the user choose a family, a size and a style, and returns the
 * matching Font. The constructor seeds the family, size and style fields from the font passed in.
 * It then builds the family list, preselects the current values in both lists and the radio
 * buttons, and lays everything out. getSelectedFont reads the widgets back into the same three
 * fields and builds a new Font from them, so fields keep their earlier value whenever a widget has
 * no selection.
 */
package com.rentazo.fa.view.common.ui.notused;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class FontStylePane extends View {

    /**
     * Static fields initialise top to bottom, so this bundle must be declared before the label
     * constants that read from it.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String FONT_LABEL = theStringBundle.getString("FD_Font_Label");
    protected static final String SIZE_LABEL = theStringBundle.getString("FD_Size_Label");
    protected static final String TITLE = theStringBundle.getString("FD_Title");
    protected static final String PLAIN_STRING = theStringBundle.getString("FD_PlainStr");
    protected static final String BOLD_STRING = theStringBundle.getString("FD_BoldStr");
    protected static final String ITALIC_STRING = theStringBundle.getString("FD_ItalicStr");
    protected static final String STYLE_TITLE = theStringBundle.getString("FD_Title");
    protected static Font plainFont = FontList.getDefaultFont();
    protected String fontName;
    protected int fontSize;
    protected int fontStyle;
    /**
     * Only a starting value; setupFonts replaces it with the font names found on the local
     * graphics environment before the list is built.
     */
    protected String[] fontNames = {"SansSerif", "Courier", "SansSerif", "Times"};
    /**
     * sizeNames and sizes are parallel: the entry at index i of one matches index i of the other,
     * and getSelectedFont relies on this to turn a list index into a point size.
     */
    protected String[] sizeNames = {"8", "9", "10", "11", "12", "13", "14", "18", "36"};
    protected int[] sizes = {8, 9, 10, 11, 12, 13, 14, 18, 36};
    protected JList fontList;
    /**
     * Built at field initialisation, so it already exists when setupFonts preselects the current
     * size.
     */
    protected JList fontSizeList = new JList(sizeNames);
    protected Font selectedFont;

    public FontStylePane(Font currentFont) {
        this.selectedFont = currentFont;
        // setupFonts must run first because it creates fontList, which setupPanels wraps in a
        // scroll pane.
        setupFonts();
        setupPanels();
    }

    //Create list of font choices. Show the chosen font by default.
    protected void setupFonts() {

        fontName = selectedFont.getName();
        fontSize = selectedFont.getSize();
        fontStyle = selectedFont.getStyle();

        try {
            // On the fallback path the list holds one entry per installed font face rather than
            // per family, so a family can appear several times.
            fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        } catch (NullPointerException npe) {
            // fall back to the names of all installed fonts
            Font[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
            fontNames = new String[allFonts.length];
            for (int i = 0; i < allFonts.length; i++) {
                fontNames[i] = allFonts[i].getName();
            }
        }

        fontList = new JList(fontNames);
        fontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Passing true also scrolls the list to the match; if no entry equals the current name,
        // nothing is selected.
        fontList.setSelectedValue(fontName, true);
        String fontSizeString = Integer.toString(fontSize);
        // Sizes are matched as text, e.g. a 12 point font selects "12", but a 16 point font
        // matches nothing and leaves the list unselected.
        fontSizeList.setSelectedValue(fontSizeString, true);

        // A combined style such as bold plus italic equals none of these cases, so every radio
        // button stays unselected.
        switch (fontStyle) {
            case Font.PLAIN:
                plainRB.setSelected(true);
                break;
            case Font.BOLD:
                boldRB.setSelected(true);
                break;
            case Font.ITALIC:
                italicRB.setSelected(true);
                break;
        }

    }

    //Lay out the font list, the size list and the style buttons.
    protected void setupPanels() {
        setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();
        // One row and two columns with 20 pixel gaps: families on the left; sizes above styles on
        // the right.
        mainPanel.setLayout(new GridLayout(1, 2, 20, 20));

        JScrollPane fontSP = new JScrollPane(fontList);

        JPanel fontPanel = new JPanel();
        fontPanel.setLayout(new BorderLayout());
        TitledBorder fontBorder = new TitledBorder(new EtchedBorder(), FONT_LABEL, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, plainFont);
        fontPanel.add(fontSP, BorderLayout.CENTER);
        fontPanel.setBorder(fontBorder);

        JScrollPane sizeSP = new JScrollPane(fontSizeList);
        fontSizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JPanel fontSizePanel = new JPanel();
        fontSizePanel.setLayout(new BorderLayout());
        TitledBorder sizeBorder = new TitledBorder(new EtchedBorder(), SIZE_LABEL, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, plainFont);
        fontSizePanel.add(sizeSP, BorderLayout.CENTER);
        fontSizePanel.setBorder(sizeBorder);

        JPanel stylePanel = setupStylePanel();

        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.add(fontSizePanel, BorderLayout.CENTER);
        eastPanel.add(stylePanel, BorderLayout.SOUTH);

        mainPanel.add(fontPanel);
        mainPanel.add(eastPanel);
        mainPanel.setFont(plainFont);

        add(mainPanel, BorderLayout.CENTER);
        TitledBorder mainBorder = new TitledBorder(new EtchedBorder(), TITLE, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, plainFont);
        setBorder(mainBorder);
    }

    /**
     * Instance field initialisers run before the constructor body, so these buttons exist when
     * setupFonts selects one, even though they are declared below it.
     */
    protected JRadioButton plainRB = new JRadioButton(PLAIN_STRING);
    protected JRadioButton boldRB = new JRadioButton(BOLD_STRING);
    protected JRadioButton italicRB = new JRadioButton(ITALIC_STRING);

    public JPanel setupStylePanel() {

        JPanel stylePanel = new JPanel(new GridLayout(3, 1));
        TitledBorder styleBorder = new TitledBorder(new EtchedBorder(), STYLE_TITLE, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, plainFont);
        stylePanel.setBorder(styleBorder);
        stylePanel.add(plainRB);
        stylePanel.add(boldRB);
        stylePanel.add(italicRB);

        // Grouping makes the three buttons mutually exclusive, so at most one is selected at a
        // time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(plainRB);
        buttonGroup.add(boldRB);
        buttonGroup.add(italicRB);

        return stylePanel;
    }

    /**
     * Example: with "Serif" selected, size index 7 and Bold chosen, this returns Serif bold 18,
     * since sizes[7] is 18. With no size selected, the size read from the original font is kept.
     */
    public Font getSelectedFont() {

        if (fontList.getSelectedIndex() != -1) {
            fontName = (String) fontList.getSelectedValue();
        }

        if (fontSizeList.getSelectedIndex() != -1) {
            int fontSizeIndex = fontSizeList.getSelectedIndex();
            fontSize = sizes[fontSizeIndex];
        }

        // If no button is selected, fontStyle keeps the style read in setupFonts, including a
        // combined style.
        if (plainRB.isSelected()) {
            fontStyle = Font.PLAIN;
        }
        if (boldRB.isSelected()) {
            fontStyle = Font.BOLD;
        }
        if (italicRB.isSelected()) {
            fontStyle = Font.ITALIC;
        }

        selectedFont = new Font(fontName, fontStyle, fontSize);
        return selectedFont;
    }

    public static void main(String[] args) {

        try {
            // Any failure to load this look and feel is ignored and the default one stays in use.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
         } catch(Exception e){}

        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.setSize(400, 500);
        frame.setVisible(true);
        FontStylePane fsp = new FontStylePane(FontList.getDefaultFont());

        frame.getContentPane().add(fsp, BorderLayout.CENTER);
    }
}
