/*
 * Holds the settings for one symbol subscription, set once through the nested Builder and only
 * read afterwards. When no key is given, one is allocated from the shared symbol service at
 * construction. The on-behalf-of pair is kept only when both values are non-empty; otherwise both
 * are null.
 */
package com.rentazo.api.symbol;

import com.google.common.base.Strings;
import com.rentazo.api.SDKServiceFactory;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.Collection;

public class SymbolSubscriptionCriteria {

    /**
     * Used by Builder when fieldTimeout is never called.
     */
    protected static final int defaultFieldSubscribeTimeout = 3000;

    private final SymbologyInfo symbologyInfo;
    private final Collection<SymbolFieldDefRecord> fields;
    private final SymbolSubcriptionKey subscriptionKey;
    private final int updateInterval;
    private final int fieldTimeout;

    private final String onBehalfOfUsername;
    private final String onBehalfOfDomain;

    /**
     * The plain form: both on-behalf-of values are always null.
     */
    SymbolSubscriptionCriteria(SymbologyInfo symbologyInfo, Collection<SymbolFieldDefRecord> fields, int updateInterval,
            SymbolSubcriptionKey subscriptionKey, int fieldTimeout) {
        this.symbologyInfo = symbologyInfo;
        this.fields = fields;
        this.updateInterval = updateInterval;
        this.subscriptionKey = createSubscriptionKey(subscriptionKey);
        this.fieldTimeout = fieldTimeout;
        // normal case
        this.onBehalfOfUsername = null;
        this.onBehalfOfDomain = null;
    }

    /**
     * Empty strings are turned into null, so an empty name counts as not given.
     */
    SymbolSubscriptionCriteria(SymbologyInfo symbologyInfo, Collection<SymbolFieldDefRecord> fields, int updateInterval,
            SymbolSubcriptionKey subscriptionKey, int fieldTimeout, String onBehalfOfUsername, String onBehalfOfDomain) {
        // to support passing of the onBehalfOfUsername
        this.symbologyInfo = symbologyInfo;
        this.fields = fields;
        this.updateInterval = updateInterval;
        this.subscriptionKey = createSubscriptionKey(subscriptionKey);
        this.fieldTimeout = fieldTimeout;
        this.onBehalfOfUsername = Strings.emptyToNull(onBehalfOfUsername);
        this.onBehalfOfDomain = Strings.emptyToNull(onBehalfOfDomain);
    }

    public String getOnBehalfOfUsername() {
        return onBehalfOfUsername;
    }

    public String getOnBehalfOfDomain() {
        return onBehalfOfDomain;
    }

    /**
     * Needs SDKServiceFactory to be available whenever the caller supplied no key.
     */
    private SymbolSubcriptionKey createSubscriptionKey(SymbolSubcriptionKey subscriptionKey) {
        if (subscriptionKey == null) {
            subscriptionKey = SDKServiceFactory.getInstance().getSymbolService().allocateSubscriptionKey();
        }
        return subscriptionKey;
    }

    public SymbologyInfo getSymbologyInfo() {
        return symbologyInfo;
    }

    public Collection<SymbolFieldDefRecord> getFields() {
        return fields;
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    public SymbolSubcriptionKey getSubscriptionKey() {
        return subscriptionKey;
    }

    public int getFieldTimeout() {
        return fieldTimeout;
    }

    /**
     * Defaults: updateInterval 0 (direct delivery), a field timeout of 3000, and null fields and
     * key.
     */
    public static class Builder {
        SymbologyInfo symbologyInfo;
        Collection<SymbolFieldDefRecord> fields;
        int updateInterval;
        SymbolSubcriptionKey subscriptionKey;
        int fieldTimeout = defaultFieldSubscribeTimeout;

        String onBehalfOfUsername;
        String onBehalfOfDomain;

        public Builder(SymbologyInfo symbologyInfo) {
            this.symbologyInfo = symbologyInfo;
        }

        public Builder fields(Collection<SymbolFieldDefRecord> fields) {
            this.fields = fields;
            return this;
        }

        public Builder updateInterval(int updateInterval) {
            this.updateInterval = updateInterval;
            return this;
        }

        public Builder subscriptionKey(SymbolSubcriptionKey subscriptionKey) {
            this.subscriptionKey = subscriptionKey;
            return this;
        }

        public Builder fieldTimeout(int fieldTimeout) {
            this.fieldTimeout = fieldTimeout;
            return this;
        }

        /**
         * An empty string becomes null here, so build treats it as missing.
         */
        public Builder onBehalfOfUser(String onBehalfOfUsername, String onBehalfOfDomain) {
            this.onBehalfOfUsername = Strings.emptyToNull(onBehalfOfUsername);
            this.onBehalfOfDomain = Strings.emptyToNull(onBehalfOfDomain);
            return this;
        }

        /**
         * Picks the seven-argument constructor only when both values survived emptyToNull. For
         * example, username "x" with domain "" leaves the domain null, so both are dropped.
         */
        public SymbolSubscriptionCriteria build() {
            // this check is added to determine right constructor
            // 1. onBehalfOfUser is NOT called and hence valid SymbolSubscriptionCriteria should be returned
            // 2. onBehalfOfUser is called and SymbolSubscriptionCriteria with onBehalfOfUsername/onBehalfOfDomain should be
            // returned
            if (onBehalfOfUsername != null && onBehalfOfDomain != null) {
                return new SymbolSubscriptionCriteria(symbologyInfo, fields, updateInterval, subscriptionKey, fieldTimeout,
                        onBehalfOfUsername, onBehalfOfDomain);
            }
            return new SymbolSubscriptionCriteria(symbologyInfo, fields, updateInterval, subscriptionKey, fieldTimeout);
        }
    }
}
