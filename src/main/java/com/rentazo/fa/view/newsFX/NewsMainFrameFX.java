/*
 * Builds a news window with a Swing toolbar (symbol-linking field, keyword field, search and clear
 * buttons, progress bar) above a JavaFX scene embedded through a JFXPanel. The constructor builds
 * the Swing parts and queues initFX on the JavaFX thread, which creates the refinement, results
 * and story panels inside nested split panes. Those panel fields stay null until that queued task
 * has run. JavaFX work is sent to the FX thread with Platform.runLater, and several Swing updates
 * are queued with SwingUtilities.invokeLater. Layouts store divider fractions and the linked
 * symbol under keys prefixed by the layout name, then delegate to the panels and the view.
 */
package com.rentazo.fa.view.newsFX;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.news.NewsData;
import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.NewsBundle;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Orientation;
import javafx.scene.Scene;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class NewsMainFrameFX extends MainFrame implements SymbolTextFieldChangedListener, WindowListener , NeboParent {
	/**
	 * Declared before the static string constants because static fields initialise in textual
	 * order, and each constant below reads from this handler.
	 */
	private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final String NEWS_TITLE = theStringBundle.getString("News_Frame_Title");
	private static final String SEARCH_STRING = theStringBundle.getString("NSV_Search_Str");
	private static final String CLEAR_STRING = theStringBundle.getString("NSV_Clear_Str");
	private static final String LAYOUT_ID = theStringBundle.getString("News_Layout_Id");
	private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(NewsBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final String SYMBOL_LINKING_STR = theStringBundle.getString("NEWS_Label_SymbolLinking");

	private static final String KEYWORDS_STR = theStringBundle.getString("NEWS_Label_Keywords");

	/**
	 * These three values are key suffixes; saveLayout and loadLayout append them to the layout
	 * name, so each named layout keeps its own entries.
	 */
	private static final String NEWS_LINKED_SYMBOL = theStringBundle.getString("NEWS_Layout_LinkedSymbolKey");
	private static final String HORIZONTAL_DIVIDER_LOCATION = theStringBundle.getString("NEWS_Layout_HorizontalDividerKey");
	private static final String VERTICAL_DIVIDER_LOCATION = theStringBundle.getString("NEWS_Layout_VerticalDividerKey");

	private BorderPane borderPane;
	private SplitPane horizontalSplitPane;
	private SplitPane verticalSplitPane;
	private NewsRefinementPanelFX refinementCriteriaPanel;
	private NewsResultsPanelFX newsListPanel;
	private NewsStoryDisplayPanelFX storyDisplayPanel;

	private Scene scene;

	private ShelfButton searchButton;
	private ShelfButton clearButton;
	private SymbolTextField symbolTextField;
	private JTextField searchTermTextField;

	/**
	 * Besides sizing the panel, these defaults give loadLayout's fallback divider fractions: 200 /
	 * 800 = 0.25 horizontally and 250 / 650 ≈ 0.385 vertically.
	 */
	private int defaultFrameWidth = 800;
	private int defaultFrameHeight = 650;
	private int defaultHorizontalDividerPosition = 200;
	private int defaultVerticalDividerPosition = 250;

	private NewsViewFX newsView;

	/**
	 * A plain JPanel, not a window; it holds only the JFXPanel, in a single FormLayout cell.
	 */
	private JPanel frame;

	/**
	 * Hidden at first; shown and hidden by the progress-indicator methods.
	 */
	JProgressBar progressSubscribing = new JProgressBar();

	NewsFieldHeader[] defaultColumnList;

	public NewsMainFrameFX() {
		// The view container must be set before anything below calls getViewContainer.
		setViewContainer(new ViewContainer());
		newsView = new NewsViewFX(this);
		newsView.setMainFrame(this);
		getViewContainer().setView(newsView);
		getViewContainer().setLayout(new BorderLayout());

		CellConstraints cell = new CellConstraints();
		// One column and one row, both fill and grow, so the JFXPanel takes the whole panel.
		FormLayout formLayout = new FormLayout("fill:default:grow", "fill:default:grow");
		frame  = new JPanel(formLayout);

		// Final so that the resize listener and the queued initFX task can both capture it.
		final JFXPanel fxPanel = new JFXPanel();


		frame.add(fxPanel, cell.xy(1, 1));
		frame.setSize(defaultFrameWidth, defaultFrameHeight);
		frame.setVisible(true);

		ToolBar swingToolbar = new ToolBar(newsView);
		swingToolbar.addResourceTools(resourceHandler, "newsToolBar");

		Font swingToolbarFont = LAFSettings.getToolbarFont();

		JLabel symbolLinkingLabel = new JLabel(SYMBOL_LINKING_STR);
		symbolLinkingLabel.setFont(swingToolbarFont);

		JLabel searchByLabel = new JLabel(KEYWORDS_STR);
		searchByLabel.setFont(swingToolbarFont);

		searchTermTextField = new JTextField("", 15);
		searchTermTextField.setToolTipText("Search Headline, Story, and Category.");
		searchTermTextField.setFont(swingToolbarFont);
		// The focus request is queued on the Swing event thread rather than made during
		// construction.
		SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                searchTermTextField.requestFocus();
            }
        });

		searchButton = new ShelfButton(SEARCH_STRING);
		searchButton.setFont(swingToolbarFont);

		clearButton = new ShelfButton(CLEAR_STRING);
		clearButton.setFont(swingToolbarFont);

		symbolTextField = new SymbolTextField();
		symbolTextField.setFont(swingToolbarFont);
		// Height matches the toolbar icon height so the field lines up with the toolbar buttons.
		symbolTextField.setSize(symbolTextField.getWidth(), LAFSettings.getToolBarIconHeight());
		symbolTextField.addSymbolTextFieldChangedListener(this);
		symbolTextField.setSelectAllOnFocusGained(true);
		symbolTextField.setFireOnLostFocus(true);
		symbolTextField.setToolBar(swingToolbar);

		LinkButton linkButton = new LinkButton(this);
		linkButton.setFont(swingToolbarFont);
		linkButton.getLinkOptionCB().setFont(swingToolbarFont);
		symbolTextField.setLinkButton(linkButton);

		// Doubles the bar's current height.
		progressSubscribing.setSize(new Dimension(progressSubscribing.getWidth(), progressSubscribing.getHeight() * 2));
		progressSubscribing.setString("Searching");
		progressSubscribing.setStringPainted(true);
		progressSubscribing.setValue(0);
		progressSubscribing.setIndeterminate(false);
		progressSubscribing.setVisible(false);
		progressSubscribing.setFont(swingToolbarFont);

		swingToolbar.addSeparator();

		swingToolbar.add(symbolLinkingLabel);
		swingToolbar.add(symbolTextField);
		swingToolbar.add(linkButton, true);

		swingToolbar.addSeparator();
		swingToolbar.addSeparator();
		swingToolbar.addSeparator();

		swingToolbar.add(searchByLabel);
		swingToolbar.add(searchTermTextField);

		swingToolbar.addSeparator();

		swingToolbar.add(searchButton.getComponent());

		swingToolbar.addSeparator();

		swingToolbar.add(clearButton.getComponent());

		swingToolbar.addSeparator();

		swingToolbar.add(progressSubscribing);

		symbolLinkingLabel.setName("news.linking.label");
		symbolTextField.setName("news.linking.field.symbol");
		linkButton.setName("news.button.linking");
		searchTermTextField.setName("news.search.text.field");
		searchButton.setName("news.button.search");
		clearButton.setName("news.button.clear");

		getViewContainer().add(swingToolbar, BorderLayout.NORTH);
		getViewContainer().add(frame, BorderLayout.CENTER);
		
		// Keeps the embedded scene sized to the container minus the toolbar. Example: a container
		// of 800 × 650 with a 30-pixel toolbar gives the JFXPanel 800 × 620.
		getViewContainer().addComponentListener(new ComponentAdapter() {
		    public void componentResized(ComponentEvent evt) {
		    	frame.setSize(getViewContainer().getWidth(), getViewContainer().getHeight());
				fxPanel.setSize(getViewContainer().getWidth(), getViewContainer().getHeight() - swingToolbar.getHeight());
		    }
		});

		setTitle(NEWS_TITLE);
		addWindowListener(this);

		// Closing the window therefore calls dispose, which is overridden below to clean up the
		// JavaFX panels first.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		
		// JavaFX nodes have to be built on the FX thread, so initFX is queued there. Until it
		// runs, the panel fields are null, and methods that reach them depend on it.
		Platform.runLater(new Runnable() {
			public void run() {
				initFX(fxPanel);
			}
		});		
	}

	/**
	 * Builds the scene tree. The horizontal split has the refinement panel on the left and the
	 * results on the right, with its divider at 10%. The vertical split has that pair on top and
	 * the story panel below, with its divider at 40%. The scene is attached to the given JFXPanel
	 * and must be built on the FX thread.
	 */
	public void initFX(JFXPanel fxPanel) {
		borderPane = new BorderPane();

		verticalSplitPane = new SplitPane();
		verticalSplitPane.setOrientation(Orientation.VERTICAL);

		horizontalSplitPane = new SplitPane();
		horizontalSplitPane.setOrientation(Orientation.HORIZONTAL);
		horizontalSplitPane.setId("news-horizontal-split-pane");

		verticalSplitPane.setId("news-vertical-split-pane");

		refinementCriteriaPanel = new NewsRefinementPanelFX(this);
		storyDisplayPanel = new NewsStoryDisplayPanelFX(this);
		storyDisplayPanel.setMinHeight(100);

		newsListPanel = new NewsResultsPanelFX(this);
		// Registers the story panel as a listener of the results panel so that the story panel can
		// show a story body.
		newsListPanel.addNewsBodyDisplayListener(storyDisplayPanel);

		horizontalSplitPane.getItems().add(refinementCriteriaPanel);
		horizontalSplitPane.getItems().add(newsListPanel);
		horizontalSplitPane.setDividerPositions(new double[] { 0.1 });

		verticalSplitPane.getItems().add(horizontalSplitPane);
		verticalSplitPane.getItems().add(storyDisplayPanel);
		verticalSplitPane.setDividerPositions(new double[] { 0.4});


		borderPane.setCenter(verticalSplitPane);


		scene = new Scene(borderPane, 800, 600);
		scene.getRoot().autosize();
		fxPanel.setScene(scene);

	}

	/**
	 * Expects initFX to have run, since all three panels are created there; dispose calls it on
	 * the FX thread.
	 */
	public void cleanup() {
		refinementCriteriaPanel.cleanup();
		storyDisplayPanel.cleanup();
		newsListPanel.cleanup();
	}
	public NewsViewFX getParentView() {
		return newsView;
	}

	/**
	 * Hides the window at once, then runs panel cleanup on the FX thread, and only after that
	 * queues the real Swing dispose back on the event thread. The panels are therefore cleaned
	 * before the frame is released.
	 */
	public void dispose() {
		Platform.runLater(new Runnable() {
			public void run() {
				cleanup();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						superDispose();
					}				
				});				
			}
		});
		
		setVisible(false);		
	}

	/**
	 * Needed because, inside the anonymous Runnable in dispose, super would refer to the
	 * Runnable's superclass; this helper reaches MainFrame.dispose.
	 */
	private void superDispose() {
		super.dispose();
	}
	/**
	 * Null or empty symbols are ignored. Otherwise, on the FX thread, the refinement list
	 * selection is cleared before the results search is resubscribed.
	 */
	public void symbolChanged(String newSubscribeSymbol) {
		if (newSubscribeSymbol != null && !newSubscribeSymbol.equals("")) {
			StringOut.println("symbolChanged");
			Platform.runLater(new Runnable() {
			    public void run() {
					refinementCriteriaPanel.deselectRefineByQwList();
					getResultsSearch().subscribeActionPerformed();
			    }
			  });
			
		}

	}

	/**
	 * Only logs; a target change has no effect on the window.
	 */
	public void targetChanged(NTarget newTarget) {
		StringOut.println("targetChanged");

	}
	
	/**
	 * Returns the first divider as a fraction of the pane's width. Each split pane has two items,
	 * so each has one divider.
	 */
	public double getHorizontalDividerPosition() {
		return horizontalSplitPane.getDividerPositions()[0];
	}
	
	public double getVerticalDividerPosition() {
		return verticalSplitPane.getDividerPositions()[0];
	}

	/**
	 * Divider fractions are read straight from the FX split panes on the calling thread. Example:
	 * with name "A", the horizontal fraction is stored under "A" plus the horizontal-divider
	 * suffix.
	 */
	public void saveLayout(final String name, SettingsData layout) {
		super.saveLayout(name, layout);
		final double horizontalPosition = getHorizontalDividerPosition();
		final double verticalPosition = getVerticalDividerPosition();
		layout.putDouble(name + HORIZONTAL_DIVIDER_LOCATION, horizontalPosition);
		layout.putDouble(name + VERTICAL_DIVIDER_LOCATION, verticalPosition);
		layout.put(name + NEWS_LINKED_SYMBOL, symbolTextField.getText());
		newsListPanel.saveLayout(name, layout);
		refinementCriteriaPanel.saveLayout(name, layout);
		newsView.saveLayout(name, layout);
	}

	/**
	 * The linked symbol is restored at once, with true as the second argument. The rest runs on
	 * the FX thread, where missing divider keys fall back to 0.25 and about 0.385. The inner
	 * runLater is queued behind the current task, so the panel and view loadLayout calls below
	 * finish before the dividers are moved.
	 */
	public void loadLayout(final String name, final SettingsData layout) {
		super.loadLayout(name, layout);
		final String linkedSymbol = layout.get(name + NEWS_LINKED_SYMBOL);
		symbolTextField.setText(linkedSymbol, true);
		Platform.runLater(new Runnable() {
		    public void run() {
				final double layoutHorizontalDividerPosition = layout.getDouble(name + HORIZONTAL_DIVIDER_LOCATION, (double) defaultHorizontalDividerPosition / defaultFrameWidth);
				final double layoutVerticalDividerPosition = layout.getDouble(name + VERTICAL_DIVIDER_LOCATION, (double) defaultVerticalDividerPosition / defaultFrameHeight);
				
				Platform.runLater(new Runnable() {
					public void run() {
				    
				    	horizontalSplitPane.setDividerPositions(new double[] { layoutHorizontalDividerPosition});
				        verticalSplitPane.setDividerPositions(new double[] { layoutVerticalDividerPosition});
				    }
				});
		    	
		    	newsListPanel.loadLayout(name, layout);
				refinementCriteriaPanel.loadLayout(name, layout);
				newsView.loadLayout(name, layout);
		    }
		  });		
	}

	protected void initDefaults() {
		newsView.initDefaults();
	}

	public String getLayoutID() {
		return LAYOUT_ID;
	}

	/**
	 * Makes one header per field ID returned by FieldIDList.getOriginalOrderList(10), keeping that
	 * order, and returns a fresh array on each call.
	 */
	public NewsFieldHeader[] getDefaultColumnList() {
		ArrayList<NewsFieldHeader> fieldList = new ArrayList<NewsFieldHeader>();
		FieldID fieldIDs[] = FieldIDList.getOriginalOrderList(10);
		for (int index = 0; index < fieldIDs.length; index++) {
			NewsFieldHeader fieldHeader = new NewsFieldHeader(fieldIDs[index]);
			fieldList.add(fieldHeader);
		}
		return fieldList.toArray(new NewsFieldHeader[fieldList.size()]);
	}



	public NewsFieldHeader[] getSelectedColumnList() {
		return newsListPanel.getSelectedColumnList();
	}

	public GregorianCalendar getStartTimeCalendar() {
		return newsListPanel.getStartTimeCalendar();
	}

	public void setSelectedColumnList(NewsFieldHeader[] selectedColumns) {
		newsListPanel.setSelectedColumnList(selectedColumns);
	}

	/**
	 * The cycled target is cleared immediately, while the text is cleared later on the Swing event
	 * thread.
	 */
	public void clearLinkingSymbol() {
		symbolTextField.clearCycledTarget();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				symbolTextField.setText(null);
			}
		});
	}

	public void showStoryFX(NewsData newsData, boolean ctrlDown) {
		storyDisplayPanel.showStoryFX(newsData, ctrlDown);	
	}
	
	public NewsViewFX getNewsView() {
		return newsView;
	}

	public NewsRefinementPanelFX getRefinementPanel() {
		return refinementCriteriaPanel;
	}

	public NewsResultsSearchFX getResultsSearch() {
		return newsListPanel.getResultsSearch();
	}

	public NewsResultsTableFX getResultsTable() {
		return newsListPanel.getResultsTable();
	}

	public ShelfButton getSearchButton() {
		return searchButton;
	}

	public ShelfButton getClearButton() {
		return clearButton;
	}

	public SymbolTextField getSymbolTextField() {
		return symbolTextField;
	}

	public JTextField getSearchTermTextField() {
		return searchTermTextField;
	}

	public NewsListData getNewsListData() {
		return newsListPanel.getNewsListData();
	}
	
	/**
	 * Queued on the Swing event thread, so callers on other threads, such as the FX thread, can
	 * call it.
	 */
	public void addProgressIndicatorToToolbar() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressSubscribing.setVisible(true);	
			}
		});
	}

	public void removeProgressIndicatorFromToolbar() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressSubscribing.setVisible(false);
			}
		});
	}

	public void setMaxNumberHeadlines(int maxNumHeadlines) {
		getResultsSearch().setMaxNumberHeadlines(maxNumHeadlines);	
	}
	
	/**
	 * Writes a stylesheet from the view's current preferences, then applies the file it wrote.
	 */
	public void createCssForWindowPreferences() {
		NewsPreferencesCssWriter newsCssWriter = new NewsPreferencesCssWriter(newsView);
		newsCssWriter.writeToCssFile();
		addCssForWindowPreferences(newsCssWriter.getCssFilePath());
	}
	
	public void addCssForWindowPreferences(String filePathToResource) {
        if (filePathToResource != null){
            Platform.runLater(() -> scene.getStylesheets().setAll("file:///" + filePathToResource.replace("\\", "/")));
        } else {
            StringOut.println("File path to news css file not found, so it will not be applied to the News window.");
        }		
	}
	
	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Announces the closing to the event registry under "ClosedWindow", passing this frame both as
	 * the event source and as the closed window.
	 */
	public void windowClosing(WindowEvent e) {
		 ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
		 EventRegistry.postEvent("ClosedWindow", cWindowEvent);
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * The preference stylesheet is generated and applied when the window first opens.
	 */
	public void windowOpened(WindowEvent e) {
		createCssForWindowPreferences();
	}

	public void setStatus(int status) {
	}

	public NewsStoryDisplayPanelFX getStoryPane() {
		return storyDisplayPanel;
	}

	/**
	 * Passes false as the second argument, whereas loadLayout passes true when restoring the
	 * symbol.
	 */
	public void changeSymbol(String symbol) {
		SymbolTextField symbolTF = getSymbolTextField();
		symbolTF.setText(symbol, false);
	}	
}
