/*
 * Stacks a search form above a headline list and registers the list as a listener for the
 * headlines the search delivers. Search state, such as the symbol, the start time, the headline
 * limit and key handling, is passed straight to the search part, while layout loading and saving
 * concern only the list. Cleanup stops the search, detaches the list and then cleans up the list.
 */
package com.rentazo.fa.view.news;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.news.NewsListData;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.util.GregorianCalendar;

import javax.swing.JComponent;

/**
 * The search tab of the news view: the search fields on top and, below, the list of headlines the
 * search finds, which the search view keeps up to date.
 */
public class NewsListSearchView extends JComponent {

    protected final NewsSearchView searchView;
    private final NewsListView listView;

    public NewsListSearchView(NewsView newsView) {
        searchView = new NewsSearchView(newsView);
        listView = new NewsListView(newsView);
        // Registered before either part is shown, so that results from the first search already
        // reach the list.
        searchView.addNewNewsListener(listView);
        setLayout(new BorderLayout());
        add(searchView, BorderLayout.NORTH);
        add(listView, BorderLayout.CENTER);
    }

    public NewsListView getListView() {
        return listView;
    }

    public void cleanup() {
        // The search is cleaned up before the list is detached from it, and the list is cleaned up
        // last, once nothing more can be delivered to it.
        searchView.cleanup();
        searchView.removeNewsListner(listView);
        listView.cleanup();
    }

    /**
     * This and the methods below, up to layout handling, each call the search part with the same
     * arguments.
     */
    public void doSearch() {
        searchView.doSearch();
    }

    public void setSymbol(String symbol, boolean findSymbol) {
        searchView.setSymbol(symbol, findSymbol);
    }

    public String getSymbol() {
        return searchView.getSymbol();
    }

    public void setSymbolText(String symbolText) {
        searchView.setSymbolText(symbolText);
    }

    public String[] parseSymbolTextField() {
        return searchView.parseSymbolTextField();
    }

    public boolean symbolFieldhasFocus() {
        return searchView.symbolFieldhasFocus();
    }

    public void doKeyEvent(KeyEvent e) {
        searchView.doKeyEvent(e);
    }

    public NewsListData getNewsListData() {
        return searchView.getNewsListData();
    }

    public GregorianCalendar getStartTimeCalendar() {
        return searchView.getStartTimeCalendar();
    }

    public void setStartTimeCalendar(GregorianCalendar startTimeCalendar) {
        searchView.setStartTimeCalendar(startTimeCalendar);
    }

    public int getMaxNumberHeadlines() {
        return searchView.getMaxNumberHeadlines();
    }

    public void setMaxNumberHeadlines(int maxNumberHeadlines) {
        searchView.setMaxNumberHeadlines(maxNumberHeadlines);
    }

    public void loadLayout(String name, SettingsData layout) {
        // Only the list's layout is stored; the search fields' values are not written to the
        // layout.
        listView.loadLayout(name, layout);
    }

    public void saveLayout(String name, SettingsData layout) {
        listView.saveLayout(name, layout);
    }
}
