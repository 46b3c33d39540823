/*
 * Embeds a FilterView in a panel beneath a title label, for hosting inside another view instead of
 * its own window. Unlike the frame host, nothing here calls init or cleanup by itself; the owner
 * must call them, and they pass straight to the inner view. Title changes go to the label and then
 * to an optional TitleListener, and cycleWindows hands the symbol to CycleEventManager.
 */
package com.rentazo.fa.view.filter;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.ComboViewable;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.TitleListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.filter.local.Filterable;
import com.rentazo.fa.view.filter.local.LocalFilterTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class FilterParentView extends View implements FilterParent, ComboViewable, Filterable {

    public static final String LAYOUT_ID = "FilterPV";
    protected FilterView view = null;
    /**
     * Starts as a single space so the label keeps a line of height before any title is set.
     */
    protected JLabel viewTitle = new JLabel(" ");
    protected Font titleFont = FontList.getDefaultFont();
    protected MainFrame parentFrame;

    public FilterParentView(MainFrame parentFrame) {
        this.parentFrame = parentFrame;

        setLayout(new BorderLayout());
        view = new FilterView(this);

        viewTitle.setFont(titleFont);
        viewTitle.setForeground(Color.black);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(viewTitle, BorderLayout.NORTH);
        mainPanel.add(view, BorderLayout.CENTER);
        add(mainPanel, BorderLayout.CENTER);
    }

    public MainFrame getMainParentFrame() {
        return parentFrame;
    }

    public void init() {
        view.init();
    }

    public void cleanup() {
        view.cleanup();
    }

    protected String title = "";

    protected TitleListener titleListener;

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public String getTitle() {
        return viewTitle.getText();
    }

    /**
     * The label is updated before the listener is told, so newTitle can read the new text through
     * getTitle.
     */
    public void setTitle(String title) {
        viewTitle.setText(title);
        if (titleListener != null) {
            titleListener.newTitle();
        }
    }

    public void setJMenuBar(JMenuBar menubar) {//unused here
    }

    public void addHelpMenu(JMenuBar menubar) {//unused here
    }

    public void reAddComponents() {
        view.reAddComponents();
    }

    public void cycleWindows(String symbol) {
        // Unlike the frame host, which passes cycling to its view, this one triggers the cycle
        // itself, passing this panel.
        CycleEventManager.cycle(this, symbol, 1);
    }

    public void toggleToolBar() {
        view.toggleToolBar();
    }

    public boolean isToolBarVisible() {
        return view.isToolBarVisible();
    }

    public String getLayoutID() {
        return LAYOUT_ID;
    }

    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        view.saveLayout(name, layout);
    }

    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        view.loadLayout(name, layout);
        // Options loaded into the view are read back and reapplied.
        FilterViewOptions viewOptions = view.getViewOptions();
        setViewOptions(viewOptions);
    }

    public void setViewOptions(FilterViewOptions viewOptions) {
        view.setViewOptions(viewOptions);
    }

    /**
     * A 10 by 10 minimum lets a surrounding layout shrink this panel almost completely.
     */
    public Dimension getMinimumSize() {
        return new Dimension(10, 10);
    }

    public LocalFilterTable getFilterTable() {
        return view.getLocalFilterTable();
    }
}
