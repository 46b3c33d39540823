/*
 * Holds the symbol lookup's search and sort codes, each copied from the matching ServerConstants
 * value, and the texts the lookup shows. The texts are read once from the SymbolLookupBundle
 * resource handler when the interface is first initialized. Every search code has one label below,
 * in the same order.
 */
package com.rentazo.fa.data.symbollookup;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

/**
 * The symbol lookup's search and sort codes, as the symbol lookup server takes them (see
 * {@link ServerConstants}), and the texts the lookup shows for them.
 */
public interface SLConstants {

    /**
     * The bundle is found at the location given by IdeaLinkResourceLocationIdentifier; the text
     * fields below are static and final, so a later change of bundle or language leaves them as
     * they were read.
     */
    ResourceHandler SL_RESOURCES = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.SymbolLookupBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /** what a lookup searches */
    int SEARCH_BY_ALL = ServerConstants.SL_SEARCH_BY_ALL;
    int SEARCH_BY_DESCRIPTION = ServerConstants.SL_SEARCH_BY_DESCRIPTION;
    int SEARCH_BY_ISSUER = ServerConstants.SL_SEARCH_BY_ISSUER;
    int SEARCH_BY_TICKER = ServerConstants.SL_SEARCH_BY_TICKER;
    int SEARCH_BY_BLOOMBERG = ServerConstants.SL_SEARCH_BY_BLOOMBERG;
    int SEARCH_BY_RIC = ServerConstants.SL_SEARCH_BY_RIC;
    int SEARCH_BY_SEDOL = ServerConstants.SL_SEARCH_BY_SEDOL;
    int SEARCH_BY_ISIN = ServerConstants.SL_SEARCH_BY_ISIN;
    int SEARCH_BY_CUSIP = ServerConstants.SL_SEARCH_BY_CUSIP;
    /**
     * Shown by GL_STR, whose text comes from the key SLF_GLA.
     */
    int SEARCH_BY_GL = ServerConstants.SL_SEARCH_BY_GL;
    /** the FIGI is Bloomberg's global id */
    int SEARCH_BY_FIGI = ServerConstants.SL_SEARCH_BY_BGID;

    /** how the results are sorted */
    int SL_ORDER_BY_ISSUER = ServerConstants.SL_ORDER_BY_ISSUER;
    /**
     * Unlike the search codes, the sort codes carry an SL_ prefix.
     */
    int SL_ORDER_BY_SORT_ORDER = ServerConstants.SL_ORDER_BY_SORT_ORDER;
    int SL_ORDER_BY_TYPE = ServerConstants.SL_ORDER_BY_TYPE;
    /**
     * Takes the server's sort by expiration date.
     */
    int SL_ORDER_BY_EXPIRES = ServerConstants.SL_ORDER_BY_EXPIRATION_DATE;
    int SL_ORDER_BY_TICKER = ServerConstants.SL_ORDER_BY_TICKER;

    /**
     * Labels of the search codes, in the order of the codes above: ALL_STR names SEARCH_BY_ALL and
     * FIGI_STR names SEARCH_BY_FIGI.
     */
    String ALL_STR = SL_RESOURCES.getString("SLF_All");
    String DESC_STR = SL_RESOURCES.getString("SLF_Description");
    String ISSUER_STR = SL_RESOURCES.getString("SLF_Issuer");
    String TICKER_STR = SL_RESOURCES.getString("SLF_Ticker");
    String BLOOMBERG_STR = SL_RESOURCES.getString("SLF_Bloomberg");
    String RIC_STR = SL_RESOURCES.getString("SLF_RIC");
    String SEDOL_STR = SL_RESOURCES.getString("SLF_SEDOL");
    String ISIN_STR = SL_RESOURCES.getString("SLF_ISIN");
    String CUSIP_STR = SL_RESOURCES.getString("SLF_CUSIP");
    String GL_STR = SL_RESOURCES.getString("SLF_GLA");
    String FIGI_STR = SL_RESOURCES.getString("SLF_FIGI");

    /**
     * Texts of how a search term matches; this interface gives them no codes.
     */
    String BEGINS_WITH_STR = SL_RESOURCES.getString("SLF_BeginsWith");
    String CONTAINS_STR = SL_RESOURCES.getString("SLF_Contains");
    String ENDS_WITH_STR = SL_RESOURCES.getString("SLF_EndsWith");

    /**
     * Texts the lookup shows for a yes or no value.
     */
    String YES_STR = SL_RESOURCES.getString("SLF_Yes");
    String NO_STR = SL_RESOURCES.getString("SLF_No");
}
