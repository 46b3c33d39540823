package com.rentazo.fa.view.newsFX;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.news.NewNewsListener;
import com.rentazo.fa.data.news.NewsData;
import com.rentazo.fa.data.news.NewsHeadlineListener;
import com.rentazo.fa.data.news.NewsListCollectionData;
import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.NCalendar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javafx.application.Platform;
import javafx.scene.layout.Pane;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Subscribes to news for the symbols and sources chosen in the parent frame
 * and passes the resulting stories on to the registered news listeners.
 */
public class NewsResultsSearchFX extends Pane {
	private NewsMainFrameFX parentFrame;
    
	private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final String SEARCH_FOR_NEWS_STRING = theStringBundle.getString("NSV_SearchingForNews");
    private static final String EMPTY_STRING = "";
    
    private NewsListData newsListData = new NewsListData();
    
    private List<NewsData> emptyNews = null;
    private NewHeadlineListener newHeadlineListener =  new NewHeadlineListener();
    private List<NewNewsListener> newsListeners =  new Vector<NewNewsListener>();

    private int maxNumberHeadlines = 1000;
    
    private GregorianCalendar startTimeCalendar = new NCalendar();
    
    private ShelfButton searchButton;
    private ShelfButton clearButton;
    private SymbolTextField symbolTextField;
    private JTextField  searchTermTextField;
    private Timer timer;


	/**
	 * Constructs a <code>NewsResultsSearchFX</code>.
	 */
	public NewsResultsSearchFX(NewsMainFrameFX parentFrame) {
		this.parentFrame = parentFrame;
		searchButton = parentFrame.getSearchButton();
		clearButton = parentFrame.getClearButton();
		symbolTextField = parentFrame.getSymbolTextField();
		searchTermTextField = parentFrame.getSearchTermTextField();
		
		// One-shot timer that refreshes the news table one second after the
		// last key released in the keywords entry field.
		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				forceNewKeywordsOnTableResults();
			}
		};
		timer = new Timer(1000, taskPerformer);
		timer.setRepeats(false);
		
		// Start time is midnight of the day the panel is built. This class sets it only here, and
		// every subscription shares this one calendar object.
		startTimeCalendar.set(Calendar.HOUR_OF_DAY, 0);
		startTimeCalendar.set(Calendar.MINUTE, 0);
		startTimeCalendar.set(Calendar.SECOND, 0);
		startTimeCalendar.set(Calendar.MILLISECOND, 0);

		init();
	}

	private void init() {
		// Add listener to keyword text search string 
		searchTermTextField.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				// Stopping first makes the one-second delay count from the latest key release, so
				// a burst of typing gives one refresh.
				if (timer.isRunning()) {
					// If the timer is still ticking down from the last key
					// press, and another key is typed, then reset the timer
					// before we call start() again to begin the next cycle.
					timer.stop();
				}
				if (e.getKeyChar() != '\n') {
					// and now start the timer so that we delay
					// before doing the search based on all new keywords.
					timer.start();
				} else {
					// Except for user pressing [Enter], then do an immediate
					// update, with no delay.
					forceNewKeywordsOnTableResults();
				}
			}
		});

		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				forceNewKeywordsOnTableResults();
			}
		});
		
		// Add listener to toolbar button to clear the search fields
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						searchTermTextField.setText("");
						symbolTextField.clearCycledTarget();
						// Resubscribe with the cleared fields, then re-send the current stories.
						subscribeActionPerformed();
						forceNewKeywordsOnTableResults();
					}
				});
			}
		});
		
		symbolTextField.getTextField().addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// A backspace that leaves the symbol field empty resubscribes, so the symbol
				// filter is dropped.
				if (e.getKeyChar() == '\b') {
					if (symbolTextField.getText().equals("")
							|| symbolTextField.getText().equals(null)) {
						subscribeActionPerformed();
					}
				}
				// Enter or Tab in the symbol field drops any pending keyword refresh and
				// resubscribes at once.
				if (e.getKeyChar() == '\n' || e.getKeyChar() == '\t') {
					if (timer.isRunning()) {
						timer.stop();
					}
					subscribeActionPerformed();
				}
			}

		});
		
		// Makes the first subscription as soon as the listeners are wired.
		subscribeActionPerformed();
	}
	
	/**
	 * Shows the progress indicator and pushes the current news stories to
	 * all registered news listeners on the FX thread.
	 */ 
	protected void forceNewKeywordsOnTableResults() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				parentFrame.addProgressIndicatorToToolbar();
				for (NewNewsListener newNewsListener : newsListeners) {
					newNewsListener.newsChangedFX(newsListData.getNewsDatas());
				}
			}
		});
	}

	/**
	 * Get the underlying data object that has the model data for news stories
	 * for this panel.
	 * 
	 * @return the news stories
	 */
	public NewsListData getNewsListData() {
		return newsListData;
	}

	public void setStatus(String status) {
		for (NewNewsListener newNewsListener : newsListeners) {
			// emptyNews is never assigned in this class, so listeners receive null as the story
			// list. Unlike forceNewKeywordsOnTableResults, this runs on the caller's thread.
			newNewsListener.newsChangedFX(emptyNews);
			newNewsListener.setStatus(status);
		}
	}

	/**
	 * Parse a space-separated string of symbols into an array of size = number of symbols and assign each
	 * symbol string to an element in the array
	 * @param inSourceString
	 * @return the symbols, or null if inSourceString is null
	 */
	protected String[] parseString(String inSourceString) {
		if (inSourceString != null) {
			String delimiter = " ";
			// Runs of spaces collapse, so "A  B" gives {"A", "B"}. An empty or all-space string
			// gives an empty array, not null. Only spaces split; tabs stay inside a token.
			StringTokenizer st = new StringTokenizer(inSourceString, delimiter);
			int numSymbols = st.countTokens();
			String[] stringArray = new String[numSymbols];
			for (int i = 0; st.hasMoreTokens() && i < numSymbols; i++) {
				stringArray[i] = st.nextToken();
			}
			return stringArray;
		}
		return null;
	}	

    public void addNewNewsListener(NewNewsListener newNewsListener) {
    	newsListeners.add(newNewsListener);
	}

    public void removeNewsListner(NewNewsListener newNewsListener) {
    	newsListeners.remove(newNewsListener);
	}

	
	public void cleanup() {
		if (newsListData != null) {
			NewsListCollectionData newsListCollectionData = (NewsListCollectionData) UserData.getMasterUser().getSubscriber("NewsListCollectionData");       	
	        // Unsubscribes only the current list. Earlier lists were unsubscribed when they were
	        // replaced.
	        newsListCollectionData.unSubscribeNews(newsListData, newHeadlineListener);
		}
	}
	
	public GregorianCalendar getStartTimeCalendar() {
		return startTimeCalendar;
	}

	protected int getMaxNumberHeadlines() {
		return maxNumberHeadlines;
	}

	protected void setMaxNumberHeadlines(int maxNumberHeadlines) {
		this.maxNumberHeadlines = maxNumberHeadlines;
		// A new limit takes effect at once through a full resubscribe.
		subscribeActionPerformed();
	}
	
	
	public void subscribeActionPerformed() {
		String[] symbolsToSubscribe = null;
		String[] sourcesToSubscribe = null;
		String symbolsToSubscribeText = parentFrame.getRefinementPanel().getSymbolsForSubscription();
		if (symbolsToSubscribeText != null) {
			symbolsToSubscribe = parseString(symbolsToSubscribeText);
		}
		// Sources are sent only while the root is selected. Otherwise the subscription gets null
		// sources.
		if (parentFrame.getRefinementPanel().isRootSelected()) {
			String sourcesToSubscribeText = parentFrame.getRefinementPanel().getSourcesForSubscription();
			if (sourcesToSubscribeText != null) {
				sourcesToSubscribe = parseString(sourcesToSubscribeText);
			}
		}
		// The field is replaced by a new object rather than changed in place, so any caller still
		// holding the object from getNewsListData keeps the old, cleared list.
		NewsListData oldNewsListData = newsListData;
		
		newsListData = new NewsListData();
		newsListData.setSymbolStrings(symbolsToSubscribe);
		newsListData.setSourceStrings(sourcesToSubscribe);
		newsListData.setStartTimeCalendar(startTimeCalendar);
		newsListData.setMaxNumberHeadlines(maxNumberHeadlines);
		NewsListCollectionData newsListCollectionData = (NewsListCollectionData) UserData.getMasterUser().getSubscriber("NewsListCollectionData");
		if (oldNewsListData != null) {
			// The news type carries over from the previous subscription. The old list is
			// unsubscribed before its stories are cleared.
			newsListData.setNewsType(oldNewsListData.getNewsType());
			newsListCollectionData.unSubscribeNews(oldNewsListData, newHeadlineListener);
			oldNewsListData.clearAllStories();
		}

		// The status is pushed before subscribing, so the searching message shows before any
		// headline from the new subscription arrives.
		setStatus(SEARCH_FOR_NEWS_STRING);
		newsListCollectionData.subscribeNews(newsListData, newHeadlineListener);
	}

	class NewHeadlineListener implements NewsHeadlineListener {
        /**
         * Creates a new <code>NewHeadlineListener</code>.
         *
         */
        public NewHeadlineListener() {
            super();
        }

        /**
		 * This creates a runnable object that will make the GUI call on the
		 * FX Thread
		 */
		public void doOnFXThread() {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					doNews();
				}
			});
		}

		/**
		 * Reads the outer newsListData field, not the parameter of the callback, so listeners
		 * always get the stories of the current subscription, whichever list fired the event.
		 */
		public void doNews() {
	        for (NewNewsListener newNewsListener : newsListeners) {
	        	newNewsListener.newsChangedFX(newsListData.getNewsDatas());
			}
		}

		/**
		 * Each single headline causes the whole current story list to be pushed to every listener.
		 * The newsStory argument is not used.
		 */
		public void newHeadline(NewsListData newsListData, NewsData newsStory) {
			doOnFXThread();
		}

		public void clearAllHeadlines(NewsListData newsListData) {
			doOnFXThread();
		}
    }
}
