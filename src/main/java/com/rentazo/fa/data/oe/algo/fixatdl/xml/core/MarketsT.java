/*
 * Holds a FIXatdl market restriction list and answers which MIC codes are included or excluded.
 * The two sets are built from the list on first request, upper-cased, and kept until a setter or
 * clone clears them, so changes made to the list any other way are not reflected. Each setter
 * replaces the whole list with entries of a single kind. clone copies each MarketT and resets the
 * caches of the copy.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Markets_t", propOrder = { "markets" }, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class MarketsT implements Cloneable {

    @JsonProperty("marketList")
    @XmlElement(name = "Market", required = true, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
    protected List<MarketT> markets;

    // Cache for getMarketsIncluded, where null means not built yet; it is kept out of XML and
    // JSON.
    @JsonIgnore
    @XmlTransient
    private HashSet<String> included = null; // contains upper case mic names

    @JsonIgnore
    @XmlTransient
    private HashSet<String> excluded = null; // contains upper case mic names

    /**
     * returns true if the list of markets is restricted otherwise false is returned if all markets are allowed (and there is no restricted list)
     * 
     * @return
     */
    public boolean isMarketsRestricted() {
        // An empty list counts as unrestricted, the same as no list.
        return markets != null && markets.size() > 0;
    }

    // For example, entries aaaa include, BBBB include and CCCC exclude give {AAAA, BBBB} here and
    // {CCCC} from getMarketsExcluded. Every entry needs a MIC code, since the code is upper-cased.
    public Set<String> getMarketsIncluded() {
        if (included == null) {
            included = new HashSet<String>();
            if (markets != null) {
                for (MarketT market : markets) {
                    if (market.isIncluded()) {
                        included.add(market.getMICCode().toUpperCase());
                    }
                }
            }
        }
        return included;
    }

    public Set<String> getMarketsExcluded() {
        if (excluded == null) {
            excluded = new HashSet<String>();
            if (markets != null) {
                for (MarketT market : markets) {
                    if (market.isExcluded()) {
                        excluded.add(market.getMICCode().toUpperCase());
                    }
                }
            }
        }
        return excluded;
    }

    // Resets both caches and drops every existing entry, excluded ones too. A null or empty set
    // leaves an empty list, so isMarketsRestricted becomes false.
    public void setMarketsIncluded(Set<String> set) {
        included = null;
        excluded = null;
        markets = new ArrayList<MarketT>();
        if (set != null && set.size() > 0) {
            for (String mic : set) {
                MarketT market = new MarketT();
                market.setValues(mic, true);
                markets.add(market);
            }
        }
    }

    public void setMarketsExcluded(Set<String> set) {
        included = null;
        excluded = null;
        markets = new ArrayList<MarketT>();
        if (set != null && set.size() > 0) {
            for (String mic : set) {
                MarketT market = new MarketT();
                market.setValues(mic, false);
                markets.add(market);
            }
        }
    }

    // super.clone copies the list and cache references, so the copy gets fresh MarketT copies and
    // null caches and shares no state with the original. An empty source list becomes null, which
    // also reads as unrestricted.
    private void setMarketsClone(List<MarketT> items) {
        this.markets = null;
        if (items != null && items.size() > 0) {
            this.markets = new ArrayList<MarketT>();
            for (MarketT item : items) {
                MarketT copy = (MarketT) item.clone();
                this.markets.add(copy);
            }
        }
        this.included = null;
        this.excluded = null;
    }

    @Override
    public Object clone() {
        MarketsT copy = null;
        try {
            copy = (MarketsT) super.clone();
            copy.setMarketsClone(markets);
        } catch (CloneNotSupportedException e) {
            // should never occur
            e.printStackTrace();
        }
        return copy;
    }
}
