package com.rentazo.fa.data.news;

/**
 * Shows the body of the story the user picks.
 */
public interface NewsBodyDisplayListener {

    void showStory(NewsData newsData);

    /**
     * Shows the story in the JavaFX news window; with ctrl down it opens in a tab of its own. The
     * Swing views show it as {@link #showStory} does.
     */
    default void showStoryFX(NewsData newsData, boolean ctrlDown) {
        showStory(newsData);
    }
}
