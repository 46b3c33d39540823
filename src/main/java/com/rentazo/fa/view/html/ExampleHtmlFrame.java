/*
 * Concrete HTML frame that gives its base class fixed title, layout ID and cache subdirectory
 * strings and supplies an ExampleHtmlView as content. Its constructor triggers the base
 * initialize, which calls initView, so the view is created and stored during construction and
 * getExampleHtmlView returns that same instance afterward.
 */
package com.rentazo.fa.view.html;

public class ExampleHtmlFrame extends HtmlBaseFrame {

    public static final String TITLE = "Example HTML Window";
    public static final String LAYOUT_ID = "ExampleHtmlF";
    public static final String DATA_CACHE_SUBDIR = "ExampleHtml";

    private ExampleHtmlView exampleHtmlView;

    public ExampleHtmlFrame() {
        // initialize must be called by the child class
        super.initialize();
    }

    /** {@inheritDoc} */
    @Override
    public String getTitle() {
        return TITLE;
    }

    /** {@inheritDoc} */
    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /** {@inheritDoc} */
    @Override
    public String getDataCacheSubdir() {
        return DATA_CACHE_SUBDIR;
    }

    /** {@inheritDoc} */
    @Override
    protected HtmlBaseView initView() {
        exampleHtmlView = new ExampleHtmlView(this);
        return exampleHtmlView;
    }

    public ExampleHtmlView getExampleHtmlView() {
        return exampleHtmlView;
    }
}
