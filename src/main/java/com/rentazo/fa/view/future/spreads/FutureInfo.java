package com.rentazo.fa.view.future.spreads;

/**
 * This class is used to associate a spread default with a future issuer.
 */
public class FutureInfo
{
    /**
     * Pairs an issuer and its exchange code with the spread defaults given to the constructor.
     * getSettings returns that object as stored.
     */
    public String issuer;
    public int exchange;
    FutureSpreadDefaults settings = null;
    
    /**
     * Constructor for the class
     * 
     * @param issuer
     * @param exchange
     * @param settings
     */
    FutureInfo(String issuer, int exchange, FutureSpreadDefaults settings)
    {
        this.issuer = issuer;
        this.exchange = exchange;
        this.settings = settings;
    }

    /**
     * 
     * @return the default settings for this future spread
     */
    public FutureSpreadDefaults getSettings()
    {
        return settings;
    }
}
