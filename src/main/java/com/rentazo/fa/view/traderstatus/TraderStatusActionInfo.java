/*
 * Carries the inputs for a trader-status action: user and domain, the selected target ids and
 * their summaries, whether history is being viewed, and three endpoint descriptions for adding,
 * deleting and listing status notes. Each endpoint holds an id, name, URL, a service flag and a
 * CryptStore from which its token is read on demand. Tokens start empty when an endpoint is set,
 * populateTokens fills them from the stores, and clearTokens wipes them along with the store
 * references. dispose nulls the endpoint holders, so no setter or token method may be called after
 * it.
 */
package com.rentazo.fa.view.traderstatus;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentazo.fa.data.crypt.CryptStore;

import java.util.ArrayList;
import java.util.List;

public class TraderStatusActionInfo {

    private String userName;
    private String domain;
    /**
     * setTargetIds replaces this list by reference, so after that call getTargetIds returns the
     * caller's own list.
     */
    private List<Long> targetIds = new ArrayList<>();
    private List<String> targetSummaries = new ArrayList<>();

    private boolean isViewHistory;

    /**
     * The three endpoint holders are created up front, so the set...Info methods fill them without
     * null checks.
     */
    private TPPInfo addTraderStatusNote = new TPPInfo();
    private TPPInfo deleteTraderStatusNote = new TPPInfo();
    private TPPInfo traderStatusNoteHistory = new TPPInfo();

    public void dispose() {
        userName = null;
        domain = null;
        // clear empties whichever list is held, which after setTargetIds is the caller's list.
        targetIds.clear();

        if (addTraderStatusNote != null) {
            addTraderStatusNote.dispose();
            addTraderStatusNote = null;
        }
        if (deleteTraderStatusNote != null) {
            deleteTraderStatusNote.dispose();
            deleteTraderStatusNote = null;
        }

        if (traderStatusNoteHistory != null) {
            traderStatusNoteHistory.dispose();
            traderStatusNoteHistory = null;
        }
    }

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final String getDomain() {
        return domain;
    }

    public final void setDomain(String domain) {
        this.domain = domain;
    }
    public final boolean isViewHistory() {
        return isViewHistory;
    }

    public final void setViewHistory(boolean isArchivedNoteMode) {
        this.isViewHistory = isArchivedNoteMode;
    }

    public final List<Long> getTargetIds() {
        return targetIds;
    }

    public final void setTargetIds(List<Long> targetIds) {
        this.targetIds = targetIds;
    }

    public List<String> getTargetSummaries() {
        return targetSummaries;
    }

    public void setTargetSummaries(List<String> summaries) {
        this.targetSummaries = summaries;

    }

    public final void setAddTraderNoteInfo(String id, String name, String url, boolean isRentazoService, CryptStore tokenCS) {
        this.addTraderStatusNote.setInfo(id, name, url, isRentazoService, tokenCS);
    }

    public final void setDeleteTraderNoteInfo(String id, String name, String url, boolean isRentazoService, CryptStore tokenCS) {
        this.deleteTraderStatusNote.setInfo(id, name, url, isRentazoService, tokenCS);
    }

    public final void setTraderNotesHistoryInfo(String id, String name, String url, boolean isRentazoService, CryptStore tokenCS) {
        this.traderStatusNoteHistory.setInfo(id, name, url, isRentazoService, tokenCS);
    }

        /**
         * Also drops each store reference, so a later populateTokens yields empty tokens until the
         * info is set again.
         */
        final void clearTokens() {
        this.addTraderStatusNote.clearToken();
        this.deleteTraderStatusNote.clearToken();
        this.traderStatusNoteHistory.clearToken();
    }

    /**
     * Copies each store's string into its token; an endpoint with no store, or an empty one, gets
     * an empty token.
     */
    final void populateTokens() {
        this.addTraderStatusNote.populateToken();
        this.deleteTraderStatusNote.populateToken();
        this.traderStatusNoteHistory.populateToken();
    }

    public static final class TPPInfo {
        private String id;
        private String name;
        private String url;
        private boolean isRentazoService;
        @JsonIgnore
        private CryptStore cryptStore;
        private String token;

        final void setInfo(String id, String name, String url, boolean isRentazoService, CryptStore tokenCS) {
            this.id = id;
            this.name = name;
            this.url = url;
            this.isRentazoService = isRentazoService;
            this.cryptStore = tokenCS;
            // The token is reset to empty, so no token from an earlier endpoint setting survives;
            // populateToken fills it later.
            this.token = "";
        }

        final void dispose() {
            id = null;
            name = null;
            url = null;
            cryptStore = null;
            token = null;
        }

        final void clearToken() {
            cryptStore = null;
            token = null;
        }

        final void populateToken() {
            if (cryptStore != null && !cryptStore.isNullOrEmpty()) {
                token = cryptStore.getString();
            } else {
                token = "";
            }
        }
    }
}
