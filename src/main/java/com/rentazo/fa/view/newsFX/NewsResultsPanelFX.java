/*
 * Stacks the news search controls above the results table, with the table taking the spare height.
 * The table is registered as a news listener of the search, so it receives what the search
 * delivers. Most methods forward to one of the two children, and layout saving and column
 * selection go only to the table.
 */
package com.rentazo.fa.view.newsFX;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.news.NewsBodyDisplayListener;
import com.rentazo.fa.data.news.NewsListData;

import java.util.GregorianCalendar;
import java.util.Vector;

import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class NewsResultsPanelFX extends VBox {

	private NewsMainFrameFX parentFrame;

	private NewsResultsTableFX tableView;

	private NewsResultsSearchFX resultsSearch;

	private Vector<NewsBodyDisplayListener> newsBodyDisplayListeners = new Vector();    

	public NewsResultsPanelFX(NewsMainFrameFX parentFrame) {
		super();
		this.parentFrame = parentFrame;
		init();
	}

	private void init() {
		resultsSearch = new NewsResultsSearchFX(parentFrame);
		tableView = new NewsResultsTableFX(parentFrame);
		// Paired with removeNewsListner in cleanup, which detaches the table before both children
		// are cleaned up.
		resultsSearch.addNewNewsListener(tableView);
		getChildren().add(resultsSearch);
		getChildren().add(tableView);
		// The search row keeps its natural height while the table grows into the rest of the box.
		setVgrow(tableView, Priority.ALWAYS);
	}

	public NewsResultsTableFX getListView() {
		return tableView;
	}

	public void cleanup() {
		resultsSearch.removeNewsListner(tableView);
		resultsSearch.cleanup();
		tableView.cleanup();
	}

	public GregorianCalendar getStartTimeCalendar() {
		return resultsSearch.getStartTimeCalendar();
	}

	protected int getMaxNumberHeadlines() {
		return resultsSearch.getMaxNumberHeadlines();
	}

	public void addNewsBodyDisplayListener(NewsBodyDisplayListener newsBodyDisplayListener) {
        newsBodyDisplayListeners.addElement(newsBodyDisplayListener);
    }

	/**
	 * Only the table's layout is stored here, so the search settings are not part of a saved
	 * layout.
	 */
	public void saveLayout(String name, SettingsData layout) {
		tableView.saveLayout(name, layout);
	}

	public void loadLayout(String name, SettingsData layout) {
		tableView.loadLaout(name, layout);
	}

	public NewsFieldHeader[] getSelectedColumnList() {
        return tableView.getSelectedColumnList();
    }

	public void setSelectedColumnList(NewsFieldHeader[] selectedColumns) {
		tableView.setSelectedColumnList(selectedColumns);
    }

	public NewsListData getNewsListData() {
        return resultsSearch.getNewsListData();
    }
	
	public NewsResultsSearchFX getResultsSearch() {
		return resultsSearch;
	}
	
	public NewsResultsTableFX getResultsTable() {
		return tableView;
	}
}
