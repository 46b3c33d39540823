/*
 * Two presentation styles for the news view, each with a numeric id and a display name. Lookup by
 * either value falls back to a default supplied by the caller.
 */
package com.rentazo.fa.view.news.html;

public enum NewsHtmlViewStyle
{
    TABS(0, "Separate Tabs"),
    SPLIT_WINDOW(1, "Split Window");

    final int styleId;
    final String displayName;

    NewsHtmlViewStyle(int styleId, String displayName)
    {
        this.styleId = styleId;
        this.displayName = displayName;
    }

    public int getStyleId()
    {
        return styleId;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public static NewsHtmlViewStyle getDefaultStyle() {
        return TABS;
    }

    /**
     * Case-insensitive match, so find("split window", TABS) returns SPLIT_WINDOW; a null or
     * unknown name matches nothing and returns the default.
     */
    public static NewsHtmlViewStyle find(String displayName, NewsHtmlViewStyle defaultIfNotFound)
    {
        final NewsHtmlViewStyle[] values = NewsHtmlViewStyle.values();
        for (int x = 0; x < values.length; x++) {
            if (values[x].getDisplayName().equalsIgnoreCase(displayName))
                return values[x];
        }

        return defaultIfNotFound;
    }

    /**
     * Exact id match; for example find(5, TABS) matches no style and returns TABS.
     */
    public static NewsHtmlViewStyle find(int styleId, NewsHtmlViewStyle defaultIfNotFound)
    {
        final NewsHtmlViewStyle[] values = NewsHtmlViewStyle.values();
        for (int x = 0; x < values.length; x++) {
            if (values[x].getStyleId() == styleId)
                return values[x];
        }

        return defaultIfNotFound;
    }
}
