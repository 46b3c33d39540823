/*
 * Panel for choosing a font family and size, with a preview of sample text in the current choice.
 * The constructor builds the family list from the fonts installed on the machine, making sure the
 * given font's name or family is in it. It then lays out the font list, the size list and the
 * preview. Any selection change in either list rebuilds the chosen font in plain style and applies
 * it to the preview. getSelectedFont reads both lists, falling back to the stored name and size
 * when a list has no selection.
 */
package com.rentazo.fa.view.common.ui.notused;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontPane extends View implements ListSelectionListener {

    protected static ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String FONT_LABEL = theStringBundle.getString("FD_Font_Label");
    protected static final String SIZE_LABEL = theStringBundle.getString("FD_Size_Label");
    protected static final String TITLE = theStringBundle.getString("FD_Title");

    private static final String SAMPLE_TEXT = "Sample Text\n1234567890";
    protected static Font plainFont = FontList.getDefaultFont();

    protected String fontName;
    protected int fontSize;

    protected String[] fontNames = {"SansSerif", "Monospaced", "Serif"};
    /**
     * sizeNames and sizes are parallel: entry i of the size list stands for sizes[i].
     */
    protected String[] sizeNames = {"8", "9", "10", "11", "12", "13", "14", "18", "36"};
    protected int[] sizes = {8, 9, 10, 11, 12, 13, 14, 18, 36};
    protected JList fontList;
    protected JList fontSizeList = new JList(sizeNames);
    protected Font selectedFont;
    private JTextArea fontPreviewArea = new JTextArea(SAMPLE_TEXT);
    private JScrollPane fontPreviewScrollPane = new JScrollPane(fontPreviewArea,
            JScrollPane.VERTICAL_SCROLLBAR_NEVER,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    public FontPane(Font currentFont) {
        selectedFont = currentFont;
        setupFonts();
        setupPanels();
    }

    protected void setupFonts() {
        fontName = selectedFont.getName();
        fontSize = selectedFont.getSize();

        try {
            fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
            // binarySearch answers correctly only on a sorted array. If the font's name is absent,
            // its family is tried. A family also absent is added and the list re-sorted so it can
            // be selected. A family present replaces the selected font with one of that family in
            // the same style and size.
            if (Arrays.binarySearch(fontNames, fontName) < 0) {
                String fontFamilyName = selectedFont.getFamily();
                if (Arrays.binarySearch(fontNames, fontFamilyName) < 0) {
                    Vector<String> t = new Vector<String>(Arrays.asList(fontNames));
                    t.add(fontFamilyName);
                    fontNames = new String[t.size()];
                    Collections.sort(t);
                    t.toArray(fontNames);
                    fontName = fontFamilyName;

                } else {
                    selectedFont = new Font(fontFamilyName, selectedFont.getStyle(), selectedFont.getSize());
                    fontName = fontFamilyName;
                }
            }

        } catch (NullPointerException e) {
            // If reading family names throws NullPointerException, the list falls back to the
            // names of all installed fonts, and fontName stays the font's own name.
            Font[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
            fontNames = new String[allFonts.length];
            for (int i = 0; i < allFonts.length; i++) {
                fontNames[i] = allFonts[i].getName();
            }
        }

        if (OSUtil.isWindows()) {
            weedOutUndisplayableFonts();
        }

        // Listeners are added after the initial selection, so setting it up does not trigger a
        // preview update.
        fontList = new JList(fontNames);
        fontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fontList.setSelectedValue(fontName, true);
        fontList.addListSelectionListener(this);

        // The size list holds strings, so the size is turned into text to match. A size not
        // listed, such as 16, leaves the list without a selection.
        String fontSizeString = Integer.toString(fontSize);
        fontSizeList.setSelectedValue(fontSizeString, true);
        fontSizeList.addListSelectionListener(this);
    }

    /**
     * Keeps names whose plain 12-point font does not fail at the first character of the sample.
     * canDisplayUpTo returns -1 when all characters show (kept), 0 when the first cannot
     * (dropped), and 5 when the sixth cannot (kept). Fonts that throw are dropped.
     */
    private void weedOutUndisplayableFonts() {
        List<String> fonts = new Vector<String>();
        for (int i = 0; i < (fontNames.length); i++) {
            Font font = new Font(fontNames[i], Font.PLAIN, 12);
            try {
                if (font.canDisplayUpTo(SAMPLE_TEXT) == 0) {
                    continue;
                } else {
                    fonts.add(fontNames[i]);
                }
            } catch (Throwable e) {
                continue;
            }
        }
        fontNames = new String[fonts.size()];
        fonts.toArray(fontNames);
    }

    protected void setupPanels() {
        setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayout(1, 2, 10, 10));
        JScrollPane fontSP = new JScrollPane(fontList);
        fontSP.getVerticalScrollBar().setValue(1);
        JPanel fontPanel = new JPanel();
        fontPanel.setLayout(new BorderLayout());
        JLabel fontLabel = new JLabel(FONT_LABEL);
        fontPanel.add(fontLabel, BorderLayout.NORTH);
        fontPanel.add(fontSP, BorderLayout.CENTER);
        // Scrolls so the selected font sits about five rows below the top: index 20 with 16-pixel
        // cells scrolls to (20 - 5) * 16 = 240. Indexes of 5 or less scroll by their own value.
        int selectedIndex = fontList.getSelectedIndex();
        if (selectedIndex > 5) {
            selectedIndex -= 5;
        }
        // The cast requires the list to use a DefaultListCellRenderer.
        int cellHeight = ((DefaultListCellRenderer) fontList.getCellRenderer()).getPreferredSize().height;
        fontSP.getVerticalScrollBar().setValue(selectedIndex * cellHeight);

        JPanel fontPreviewPanel = new JPanel(new BorderLayout());
        fontPreviewArea.setFont(selectedFont);
        fontPreviewArea.setEditable(false);
        fontPreviewPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
        fontPreviewPanel.add(fontPreviewScrollPane, BorderLayout.CENTER);

        JScrollPane sizeSP = new JScrollPane(fontSizeList);
        fontSizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JPanel fontSizePanel = new JPanel();
        fontSizePanel.setLayout(new BorderLayout());
        JLabel fontSizeLabel = new JLabel(SIZE_LABEL);
        fontSizePanel.add(fontSizeLabel, BorderLayout.NORTH);
        fontSizePanel.add(sizeSP, BorderLayout.CENTER);
        fontSizePanel.add(fontPreviewPanel, BorderLayout.SOUTH);

        mainPanel.add(fontPanel);
        mainPanel.add(fontSizePanel);
        mainPanel.setFont(plainFont);
        fontLabel.setFont(plainFont);
        fontSizeLabel.setFont(plainFont);

        add(mainPanel, BorderLayout.CENTER);

        TitledBorder mainBorder = new TitledBorder(new EtchedBorder(), TITLE, TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.TOP, plainFont);
        mainPanel.setBorder(BorderFactory.createCompoundBorder(mainBorder,
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));

        invalidate();
    }

    /**
     * Example: selecting "18" at index 7 gives sizes[7] = 18. The result is always plain style,
     * whatever style the starting font had.
     */
    public Font getSelectedFont() {
        if (fontList.getSelectedIndex() != -1) {
            fontName = (String) fontList.getSelectedValue();
        }
        if (fontSizeList.getSelectedIndex() != -1) {
            int fontSizeIndex = fontSizeList.getSelectedIndex();
            fontSize = sizes[fontSizeIndex];
        }
        selectedFont = new Font(fontName, Font.PLAIN, fontSize);
        return selectedFont;
    }

    /**
     * Runs for changes in both lists; the scroll pane is resized to the text area's current size
     * after the font changes.
     */
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        fontPreviewArea.setFont(getSelectedFont());
        fontPreviewScrollPane.setSize(fontPreviewArea.getSize());
    }


}
