/*
 * A user header panel with a bold grid row on top, showing the three values for user, server type
 * and data used, and a bold opaque label below. updateInfoLabel fills both from a list and paints
 * the background red for a PROD server. It also records whether the user has 2017.x data, which
 * getEnable2017RadioButtons then reports.
 */
package com.rentazo.fa.view.settingsdata;

import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.settingsdata.api.LogFile2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class SSUserInfoPanel2 extends JPanel
{
    public final static Color PROD_INDICATOR_RED = new Color(0xC83232);

    private final NLabel infoLabel = new NLabel("No User Selected");
    private final SSUserGridRow gridRow;
    private boolean enable2017RBs = false;

    public SSUserInfoPanel2(String[] hdrNameA) {
        super(new BorderLayout());
        infoLabel.setFontBold();
        infoLabel.setOpaque((true));
        gridRow = new SSUserGridRow(true);
        // Shows the header names until the first update; any update then overwrites this same row,
        // and the placeholder path blanks it rather than restoring the headers.
        gridRow.setGridValues(hdrNameA);
        add(gridRow, BorderLayout.NORTH);
        add(infoLabel, BorderLayout.SOUTH);
    }

    public String getText() {
        return infoLabel.getText();
    }

    public void setText(String text) {
        infoLabel.setText(text);
    }

    private void setGridValues(String[] textA) {
        gridRow.setGridValues(textA);
    }

    // shows user, server type, data used and last login; remembers whether the user has 2017 data
    public void updateInfoLabel(List<String> labelTextList) {
        LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
        // Falls back to black when no look-and-feel theme is set.
        Color dfltBG = (theme == null) ? Color.BLACK : theme.getPanelBgColor();
        LogFile2.println("labelTextList=" + labelTextList);
        String user = labelTextList.get(0);
        if (user.equals("No User Selected") || user.equals(" ")) {
            setText(user);
            setGridValues(null);
            setBackground2(dfltBG);
        } else {
            String serverType = labelTextList.get(1);
            String dataUsed = labelTextList.get(2);
            String[] textA = new String[3];
            textA[0] = user;
            textA[1] = serverType;
            textA[2] = dataUsed;
            setGridValues(textA);
            // Set only on the non-placeholder path, so placeholders leave the previous value in
            // place.
            enable2017RBs = dataUsed.contains("2017.x Data");
            String lastLogin = "Last Login: " + labelTextList.get(3);
            setText(lastLogin);
            // Only the exact server type "PROD" turns the panel and label red.
            Color bg = serverType.equals("PROD") ? PROD_INDICATOR_RED : dfltBG;
            setBackground2(bg);
        }
    }

    private void setBackground2(Color bg) {
        setBackground(bg);
        infoLabel.setBackground(bg);
    }

    public boolean getEnable2017RadioButtons() {
        return enable2017RBs;
    }

    /**
     * Routes through the placeholder path of updateInfoLabel, so only the first list entry is
     * needed.
     */
    public void showNoUserText() {
        ArrayList<String> list = new ArrayList<>();
        list.add("No User Selected");
        updateInfoLabel(list);
        setGridValues(null);
    }

    public void showEmptyUserText() {
        ArrayList<String> list = new ArrayList<>();
        list.add(" ");
        updateInfoLabel(list);
        setGridValues(null);
    }
}
