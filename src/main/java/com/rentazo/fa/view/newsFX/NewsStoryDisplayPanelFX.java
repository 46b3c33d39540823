package com.rentazo.fa.view.newsFX;

import com.rentazo.fa.data.news.NewsBodyDisplayListener;
import com.rentazo.fa.data.news.NewsBodyReceivedListener;
import com.rentazo.fa.data.news.NewsData;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;

/**
 * The panel that displays the news story. Each story is selected from the headlines table.
 *
 * @see NewsMainFrameFX
 */
public class NewsStoryDisplayPanelFX extends TabPane implements NewsBodyDisplayListener {

    private NewsMainFrameFX parentFrame;
    private Tab initialTab;
    private TextArea initialTabContent;
    private NewsStoryViewNewsBodyReceivedListener newsBodyListener = new NewsStoryViewNewsBodyReceivedListener();
    private Map<NewsData, Tab> pendingStoryTabs = new HashMap<NewsData, Tab>();

    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String RETRIEVING_STORY_STR = theStringBundle.getString("NEWS_Label_StoryPanelRetrieving");
    private static final String STORY_PANEL_EMTPY_STR = theStringBundle.getString("NEWS_Label_EmtpyStoryPanel");

    /**
     * @param parent the parent frame
     */
    public NewsStoryDisplayPanelFX(NewsMainFrameFX parent) {
        super();
        parentFrame = parent;
        initComponents(); //News story box
        setId("news-tab-pane"); //for fx css styling
        initialTab.setId("tab-news-story");
        initialTabContent.setId("news-story-text");
        setSide(Side.BOTTOM);
    }

    private void initComponents() {

        // A blank tab title until a story is shown.
        initialTab = new Tab("\t \t");
        initialTabContent = new TextArea();
        initialTabContent.setText(STORY_PANEL_EMTPY_STR);
        initialTabContent.setWrapText(true);
        initialTabContent.setEditable(false);
        initialTabContent.setId("news-story-text");
        initialTab.setContent(initialTabContent);
        getTabs().add(initialTab);

        //Change listener for when a tab is removed - if no tab remains, create a new initial tab to replace it
        getTabs().addListener((ListChangeListener<Tab>) change -> {
            if (getTabs().isEmpty()) {
                initialTab = new Tab("\t \t");
                initialTabContent = new TextArea();
                initialTabContent.setText(STORY_PANEL_EMTPY_STR);
                initialTabContent.setWrapText(true);
                initialTabContent.setEditable(false);
                initialTabContent.setId("news-story-text");
                initialTab.setContent(initialTabContent);
                initialTab.setClosable(false);
                getTabs().add(initialTab);
            }
        });

        //Change listener for when the tab is selected - set the selection and the content
        getSelectionModel().selectedItemProperty().addListener(
                (ov, oldTab, newTab) -> {
                    if (getSelectionModel().getSelectedItem() != null) {
                        initialTab = getSelectionModel().getSelectedItem();
                        initialTabContent = (TextArea) initialTab.getContent();
                    }
                });
    }

    /**
     * Shows the story of a headline selected in NewsResultsTableFX. If the news data has a story then just put the story's text in the tab. If not fire off a call to get the story.
     */
    @Override
    public void showStoryFX(NewsData newsData, boolean ctrlDown) {

        // A tab becomes closable once it shows a story.
        initialTab.setClosable(true);

        // Without Ctrl, the selected tab's content is replaced.
        if (ctrlDown) {
            //Opens the story in a new tab in addition to the existing tabs
            
            initialTab = new Tab();
            initialTabContent = new TextArea();
            initialTabContent.setWrapText(true);
            initialTabContent.setEditable(false);
            initialTabContent.setId("news-story-text");
            initialTab.setContent(initialTabContent);
            getTabs().add(initialTab);
            getSelectionModel().select(initialTab);
        }

        //Set title of the tab from the headline, truncated

        String tabTitle = "";
        // Line breaks would break a one-line tab title.
        String newsHeadline = newsData.getHeadline().replaceAll("\\n", " ");
        int headlineLength = newsHeadline.length();

        // A 20-character headline gives a title of its first 15 characters plus "...", 18
        // characters in all.
        if (headlineLength < 16) { //headlines shorter than 16 characters are shown whole, longer ones are cut to the first 15
            tabTitle = newsHeadline.substring(0, headlineLength);
        } else {
            tabTitle = newsHeadline.substring(0, 15) + "...";
        }
        initialTab.setText(tabTitle);

        //Now get the story - if the body is null, request news from backend and show it

        String storyBody = newsData.getStoryBody();
        // The callback re-enters showStoryFX with ctrlDown false, so the story lands in the
        // tab that requested it.
        if (storyBody == null) {

            //the listener is called back when the news body has been received

            pendingStoryTabs.put(newsData, initialTab);
            newsData.requestNewsBody(newsBodyListener);

            initialTabContent.setText(RETRIEVING_STORY_STR + ":	" + newsData.getHeadline());

            initialTab.setContent(initialTabContent);

        }
        else {
            initialTabContent.setText(newsData.getStoryBody());
            initialTab.setContent(initialTabContent);
        }
    }

    public void cleanup() {
    }

    @Override
    public void showStory(NewsData newsData) {
    }

    /**
     * Print out the news body of the selected tab via PDFPrint
     */
    public void print(boolean flag) {
        // Prints the selected tab's text one line per entry.
        PDFPrint.instance().printNews(getNewsBodyVector(), flag);
    }

    public List<String> getNewsBodyVector() {
        List<String> newsBodyVector = new Vector<String>();
        String tabText = "";
        StringTokenizer strTok;

        // A tab whose content is not a TextArea yields an empty list.
        Node tabContent = getSelectionModel().getSelectedItem().getContent();
        if (tabContent instanceof TextArea) {
            tabText = ((TextArea) tabContent).getText();
        }
        // StringTokenizer drops empty lines, so "a\n\nb" becomes ["a", "b"].
        strTok = new StringTokenizer(tabText, "\n");

        while (strTok.hasMoreTokens()) {
            String token = strTok.nextToken();
            newsBodyVector.add(token);
        }

        return newsBodyVector;
    }

    // Listener for when requested news body data has been received
    class NewsStoryViewNewsBodyReceivedListener implements NewsBodyReceivedListener {

        public NewsStoryViewNewsBodyReceivedListener() {
            super();
        }

        @Override
        public void newsBodyReceived(NewsData newsData) {

            // remove this listener
            newsData.removeNewsBodyReceivedListener(this);

            // The body can arrive on another thread, and UI changes must run on the FX application
            // thread.
            Platform.runLater(new Runnable() {
                @Override
                public void run() { //show the story on the FX application thread
                    Tab targetTab = pendingStoryTabs.remove(newsData);
                    if (targetTab == null || targetTab == initialTab) {
                        showStoryFX(newsData, false);
                    } else {
                        Tab selectedTab = initialTab;
                        TextArea selectedContent = initialTabContent;
                        initialTab = targetTab;
                        initialTabContent = (TextArea) targetTab.getContent();
                        showStoryFX(newsData, false);
                        initialTab = selectedTab;
                        initialTabContent = selectedContent;
                    }
                }
            });

        }
    }
}
