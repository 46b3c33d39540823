package com.rentazo.fa.view.html.integrated;

import com.teamdev.jxbrowser.js.JsAccessible;

/**
 * Used as a communication vehicle between the html and windows popup action
 */
@JsAccessible()
public class PopupFeaturesCapture {
    /**
     * Volatile so that a value stored by capture is visible to the thread that later reads it. An
     * empty string means nothing has been captured.
     */
    private volatile String features = "";

    @JsAccessible
    public void capture(String f) {
        features = f;
    }

    public String getFeatures() {
        return features;
    }

    public void clearFeatures() {
        features = "";
    }

}
