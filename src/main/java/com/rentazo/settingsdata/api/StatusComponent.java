package com.rentazo.settingsdata.api;

/**
 * Where the settings data layer reports what it is doing: a status line (see
 * com.rentazo.fa.view.StatusComponentPanel). The Later variants may be called from any thread.
 */
public interface StatusComponent {

    void setStatus(String msg);

    void setStatusLater(String msg);

    /**
     * @param error whether the text reports an error
     */
    void setStatus(String text, boolean error);

    void setStatusLater(String text, boolean error);

    void clearStatus();

    void clearStatusLater();
}
