/*
 * Shows a fixed titled pane with a checkbox tree that narrows a news subscription: a root item
 * with two branches, one for the user's QW lists from settings collection 2 and one for
 * permissioned news exchanges. Every item is independent, and its selection listener adds it to or
 * removes it from selectedCheckboxesObservable, so that list holds what is checked in the order it
 * was checked. Each change to the list can restart a one-second timer that calls the results
 * search's subscribeActionPerformed, so a burst of clicks leads to one subscription call. The
 * getSymbolsForSubscription and getSourcesForSubscription methods turn the list into
 * space-separated strings. saveLayout and loadLayout store checked and expanded items as
 * semicolon-joined item names.
 */
package com.rentazo.fa.view.newsFX;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.news.NewsData;
import com.rentazo.fa.data.news.NewsHeadlineListener;
import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.NewsBundle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.scene.paint.Color;
import javafx.util.Duration;

/**
 * The NewsHeadlineListener callbacks are empty, so headlines never change this panel.
 */
public class NewsRefinementPanelFX extends TitledPane implements NewsHeadlineListener{

	private NewsMainFrameFX parentFrame;

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	protected static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
			NewsBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String REFINE_SEARCH = theStringBundle.getString("NEWS_Label_RefineSearch");
	private static final String SELECTED_REFINEMENTS = theStringBundle
			.getString("NEWS_Layout_SelectedRefinementsKey");
	private static final String EXPANDED_CHECKBOXES = theStringBundle.getString("NEWS_Label_ExpandedCheckboxesKey");
	private static final String SOURCE_CHECKBOX = theStringBundle.getString("NEWS_Label_SourceCheckbox");
	private static final String QW_LIST_CHECKBOX = theStringBundle.getString("NEWS_Label_QWListCheckbox");

	private TreeView<String> checkboxes;
	private CheckBoxTreeItem<String> sourceCheckbox;
	private CheckBoxTreeItem<String> qwListCheckbox;
	private CheckBoxTreeItem<String> refineNewsRoot;

	private ObservableList<TreeItem<String>> selectedCheckboxesObservable = FXCollections.observableArrayList();

	/**
	 * One key frame at 1000 ms and the default single cycle, so each playFromStart calls
	 * subscribeActionPerformed once, one second later. Stopping the timer before that cancels the
	 * pending call.
	 */
	private Timeline timer = new Timeline(new KeyFrame(Duration.millis(1000), ae -> parentFrame.getResultsSearch().subscribeActionPerformed()));
	// Set once a refinement change has scheduled a delayed subscription through the timer.
	private boolean refineSubscriptionCommand = false;

	public NewsRefinementPanelFX(NewsMainFrameFX parentFrame) {
		super();
		this.parentFrame = parentFrame;
		setId("news-titled-pane");
		// Runs on every add or remove in the selection list, including those made by loadLayout
		// and deselectRefineByQwList.
		selectedCheckboxesObservable.addListener(new ListChangeListener<Object>() {

			@Override
			public void onChanged(ListChangeListener.Change<?> change) {
				// Cancels any pending call, so only the last change in a quick series leads to a
				// subscription.
				if(timer.getStatus() == Animation.Status.RUNNING)
					timer.stop();

				// Acts only while the root is checked, or while an earlier change has already
				// scheduled a subscription.
				if(refineNewsRoot.isSelected() || refineSubscriptionCommand) {
					// The root was unchecked after a subscription was scheduled. The timer is
					// started once more at its 1000 ms key-frame position rather than at zero. The
					// flag is cleared so later changes with the root off do nothing.
					if(!refineNewsRoot.isSelected() && refineSubscriptionCommand) {
						timer.playFrom(Duration.millis(1000));
						refineSubscriptionCommand = false;
					}
					else if(refineNewsRoot.isSelected() || (parentFrame.getSymbolTextField().getText() == null || parentFrame.getSymbolTextField().getText().equals("")))  {
						// Example: checking the root and then a source makes two changes, and each
						// restarts the wait, so one call follows one second after the second
						// click.
						if(selectedCheckboxesObservable.contains(refineNewsRoot)) {
							refineSubscriptionCommand = true;
							timer.playFromStart();
						}
					}
				}
			}	
		});
		// Must run before any checkbox can change, because the list listener reads refineNewsRoot,
		// which this method creates.
		initComponents();
	}

	private void initComponents() {
		this.setText(REFINE_SEARCH);
		this.setTextFill(getColor(LAFSettings.getReadOnlyLabelColor() ));
		this.setPrefWidth(150);
		this.setMaxWidth(500);
		this.setPrefHeight(1000);
		this.setCollapsible(false);
		checkboxes = new TreeView<String>();
		checkboxes.setCellFactory(CheckBoxTreeCell.forTreeView());
		refineNewsRoot = new CheckBoxTreeItem<>("Refine News");
		refineNewsRoot.setExpanded(true);
		// With independent items, checking a parent leaves its children alone and the reverse, so
		// each item's state is only what the user set.
		refineNewsRoot.setIndependent(true);
		setSelectedPropertyListener(refineNewsRoot);
		checkboxes.setRoot(refineNewsRoot);
		sourceCheckbox = new CheckBoxTreeItem<>(SOURCE_CHECKBOX);
		sourceCheckbox.setGraphic(null);
		sourceCheckbox.setIndependent(true);

		setSelectedPropertyListener(sourceCheckbox);
		loadSources();
		qwListCheckbox = new CheckBoxTreeItem<>(QW_LIST_CHECKBOX);
		qwListCheckbox.setIndependent(true);
		// The QW branch gets its own listener instead of setSelectedPropertyListener. Checking it
		// also clears the frame's linked symbol before it joins the list.
		qwListCheckbox.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if(newValue) {
					clearLinkingSymbol();
					selectedCheckboxesObservable.add(qwListCheckbox);
				}
				else {
					selectedCheckboxesObservable.remove(qwListCheckbox);
				}
			}

			private void clearLinkingSymbol() {
				StringOut.println("Clearing linked symbol");
				parentFrame.clearLinkingSymbol();
			}
		});
		loadQWLists();
		// QW lists come before sources, and this order decides which item searchForTreeItem finds
		// first and how getExpandedCheckboxes orders names.
		refineNewsRoot.getChildren().addAll(qwListCheckbox, sourceCheckbox);

		checkboxes.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		this.setContent(checkboxes);
	}

	/**
	 * Drops alpha and keeps the RGB bytes. Example: getRGB 0xFF336699 gives r=51, g=102, b=153.
	 */
	private Color getColor(java.awt.Color color){
		int raw = color.getRGB();
		int r = ( raw >> 16 ) & 0xFF;
		int g = ( raw >>  8 ) & 0xFF;
		int b = ( raw       ) & 0xFF;
		return Color.rgb(r,g,b);
	}

	public void cleanup() {}

	/**
	 * Unchecking fires the branch listener, which removes it from the list and may start the
	 * timer. The branch is collapsed either way.
	 */
	void deselectRefineByQwList() {
		if(qwListCheckbox.isSelected())
			qwListCheckbox.setSelected(false);
		qwListCheckbox.setExpanded(false);
	}

	@Override
	public void newHeadline(NewsListData newsListData, NewsData newsStory) {}

	@Override
	public void clearAllHeadlines(NewsListData newsListData) {}

	private void loadSources() {
		ArrayList<Integer> newsExchangeGroup = ExchangeCode.getNewsGroup();

		// Grab list of all permissioned news sources
		HashMap loginResponseSettings = UserData.getMasterUser().getCurrentServerConnection().getLoginResponseSettings();
		// The entry stored under key 14 of the login response is read as a List of exchange codes.
		List exchangeList = (List) loginResponseSettings.get(14);

		// Determine which news sources user has access to display
		ArrayList<Integer> permissionedNewsSources = new ArrayList<Integer>();
		// Keeps news-group exchanges that appear in that list, in news-group order.
		for(Integer exchange : newsExchangeGroup) {
			if(exchangeList.contains(exchange)) {
				permissionedNewsSources.add(exchange);
			}
		}

		//Add permissioned news sources to display
		for(Integer source: permissionedNewsSources) {
			String exchangeName = ExchangeCode.getExchangeNameFromExchangeInt(source);
			// Exchanges without a name get no checkbox.
			if(null!=exchangeName && !exchangeName.equals("")) {
				CheckBoxTreeItem<String> newSourceCheckbox = new CheckBoxTreeItem<>(exchangeName);
				newSourceCheckbox.setIndependent(true);
				setSelectedPropertyListener(newSourceCheckbox);
				sourceCheckbox.getChildren().add(newSourceCheckbox);
			}
		}
	}

	private void loadQWLists() {
		DataSource userData = UserData.getMasterUser();
		// Collection 2 is also read by getSymbolsForSubscription, which matches checked children
		// to it by name.
		SettingsCollection settingsCollection = userData.getSettingsCollection(2);
		String[] groupListNames = settingsCollection.getSettingNames();

		// Add QWLists to display
		for(String list: groupListNames) {
			CheckBoxTreeItem<String> newQwListCheckbox = new CheckBoxTreeItem<>(list);
			newQwListCheckbox.setIndependent(true);
			setSelectedPropertyListener(newQwListCheckbox);
			qwListCheckbox.getChildren().add(newQwListCheckbox);
		}
	}

	/**
	 * Every tree item except the QW branch uses this listener, so the list mirrors their checked
	 * state.
	 */
	private void setSelectedPropertyListener(final CheckBoxTreeItem<String> checkboxToAddListener) {
		checkboxToAddListener.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if(newValue) {
					selectedCheckboxesObservable.add(checkboxToAddListener);
				}
				else {
					selectedCheckboxesObservable.remove(checkboxToAddListener);
				}
			}

		});
	}

	/**
	 * Example: checking the root and then a source named A gives "Refine News;A;", always with a
	 * trailing separator.
	 */
	private String getSelectedRefinements() {
		final StringBuffer selectedRefinementsList = new StringBuffer("");
		selectedCheckboxesObservable.forEach(selectedCheckbox -> {
			selectedRefinementsList.append(selectedCheckbox.valueProperty().get()).append(";");
		});
		return selectedRefinementsList.toString();
	}

	/**
	 * Records only the root and its direct children. Lists and sources under them are never stored
	 * as expanded.
	 */
	private String getExpandedCheckboxes() {
		final StringBuffer expandedCheckboxesList = new StringBuffer("");
		if(refineNewsRoot.isExpanded())
			expandedCheckboxesList.append(refineNewsRoot.valueProperty().get()).append(";");
		refineNewsRoot.getChildren().forEach(child -> {
			if(child.isExpanded())
				expandedCheckboxesList.append(child.valueProperty().get()).append(";");
		});
		return expandedCheckboxesList.toString();
	}

	/**
	 * Both keys are prefixed with name, so several layouts can share one SettingsData.
	 */
	public void saveLayout(String name, SettingsData layout) {
		layout.put(name + SELECTED_REFINEMENTS, getSelectedRefinements());
		layout.put(name + EXPANDED_CHECKBOXES, getExpandedCheckboxes());
	}

	/**
	 * Checking items fires their listeners, so loading a layout that includes the root can
	 * schedule a subscription.
	 */
	public void loadLayout(String name, SettingsData layout) {
		String selectedRefinementsString = layout.get(name + SELECTED_REFINEMENTS);
		if(selectedRefinementsString != null) {
			StringTokenizer selectedRefinementTokens = new StringTokenizer(selectedRefinementsString, ";");
			while(selectedRefinementTokens.hasMoreTokens()) {
				String refinementToSelect = selectedRefinementTokens.nextToken();
				// Names that no longer match an item, such as a deleted list, are skipped.
				Optional<CheckBoxTreeItem<String>> foundItem = searchForTreeItem(checkboxes.getRoot() , refinementToSelect);
				if(foundItem.isPresent()) {
					foundItem.get().setSelected(true);
				}	
			}
		}

		// Collapses all three first, so afterwards only the saved items are expanded. If nothing
		// was saved, all three stay collapsed.
		refineNewsRoot.setExpanded(false);
		sourceCheckbox.setExpanded(false);
		qwListCheckbox.setExpanded(false);
		String expandedCheckboxesString = layout.get(name + EXPANDED_CHECKBOXES);
		if(expandedCheckboxesString != null) {
			StringTokenizer expandedCheckboxesTokens = new StringTokenizer(expandedCheckboxesString, ";");
			while(expandedCheckboxesTokens.hasMoreTokens()) {
				String checkboxToExpand = expandedCheckboxesTokens.nextToken();
				Optional<CheckBoxTreeItem<String>> foundItemToExpand = searchForTreeItem(checkboxes.getRoot() , checkboxToExpand);
				if(foundItemToExpand.isPresent()) {
					foundItemToExpand.get().setExpanded(true);
				}	
			}
		}

	}

	/**
	 * Depth-first pre-order search that returns the first item whose value equals name. A QW list
	 * that shares a name with a source is found before the source. The cast holds because every
	 * item built here is a CheckBoxTreeItem.
	 */
	private Optional<CheckBoxTreeItem<String>> searchForTreeItem(TreeItem<String> item, String name) {
		if(item.getValue().equals(name)) {
			return Optional.of((CheckBoxTreeItem<String>)item);
		}
		else {
			Optional<CheckBoxTreeItem<String>> result = null;
			for (TreeItem<String> child : item.getChildren()) {
				result = searchForTreeItem(child, name);
				if (result.isPresent())
					return result;
			}
			return Optional.empty();
		}
	}

	/**
	 * With the root and the QW list branch both checked, returns space-separated display strings
	 * from the checked lists. Entries containing "::" are skipped, as is any entry whose raw text
	 * was already added. Otherwise returns the linked symbol text, or null when it is
	 * empty.
	 */
	public String getSymbolsForSubscription() {
		if(refineNewsRoot.isSelected() && qwListCheckbox.isSelected()) {
			final StringBuffer symbolsInQWRefinements = new StringBuffer("");
			final Set<String> addedSymbolEntries = new HashSet<String>();
			DataSource userData = UserData.getMasterUser();
			SettingsCollection settingsCollection = userData.getSettingsCollection(2);
			selectedCheckboxesObservable.forEach(selectedCheckbox -> {
				// The root is tested first because its getParent() is null. Only direct children
				// of the QW branch whose name exists in collection 2 are used.
				if(!selectedCheckbox.equals(refineNewsRoot) && selectedCheckbox.getParent().equals(qwListCheckbox) && settingsCollection.contains(selectedCheckbox.getValue())) {
					SettingsData qwList = settingsCollection.get(selectedCheckbox.getValue());
					qwList.getProperties();
					GroupList groupList = (GroupList)settingsCollection.get(selectedCheckbox.getValue());
					Vector<String> symbolEntries = null;
					if(null != groupList) {
						symbolEntries = groupList.getSymbolList();
					}
					symbolEntries.forEach(symbolEntry -> {
						// The HashSet drops repeats across lists. Example: list A holds X and Y,
						// list B holds Y, so X and Y are each added once, with a trailing space.
						if(!symbolEntry.contains("::") && addedSymbolEntries.add(symbolEntry)) {
							symbolsInQWRefinements.append(new SymbologyInfo(symbolEntry).getDisplayString()).append(" ");
						}
					});
				}
			});
			StringOut.println("Grabbed qwList from settingsData. All symbols: " + symbolsInQWRefinements.toString());
			return symbolsInQWRefinements.toString();
		}
		else {
			String linkedSymbol = parentFrame.getSymbolTextField().getText();
			StringOut.println("Grabbed linked symbol for subscription:" + linkedSymbol);
			// An empty linked symbol means no symbol to subscribe.
			if(linkedSymbol.equals(""))
				return null;
			return linkedSymbol;
		}
	}

	/**
	 * With the source branch checked, returns the names of checked sources, space-separated, in
	 * the order they were checked. This is an empty string if none are checked. Returns null when
	 * the branch is unchecked.
	 */
	public String getSourcesForSubscription() {
		if(sourceCheckbox.isSelected()) {
			final StringBuffer selectedSources = new StringBuffer("");
			selectedCheckboxesObservable.forEach(selectedCheckbox -> {
				// Root first, because its getParent() is null.
				if(!selectedCheckbox.equals(refineNewsRoot) && selectedCheckbox.getParent().equals(sourceCheckbox)) {
					selectedSources.append(selectedCheckbox.valueProperty().get()).append(" ");
				}
			});

			return selectedSources.toString();
		}
		else {
			return null;	
		}
	}

	public boolean isRootSelected() {
		return refineNewsRoot.isSelected();
	}
}
