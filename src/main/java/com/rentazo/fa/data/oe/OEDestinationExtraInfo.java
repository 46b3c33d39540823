package com.rentazo.fa.data.oe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The extra order fields (custom FIX tags) a destination, or a destination with one of its
 * ex-destinations (strategies), asks for, with the flags that say when they are shown.
 */
public class OEDestinationExtraInfo implements Cloneable {

    private String destination;
    private String exDestination;
    private long bitFlags;
    /** true for a placeholder that stands for a destination without extra fields */
    private boolean empty;
    private List<OEDestinationExtraInfoEntry> entryList = new ArrayList<>();

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getExDestination() {
        return exDestination;
    }

    public void setExDestination(String exDestination) {
        this.exDestination = exDestination;
    }

    public long getBitFlags() {
        return bitFlags;
    }

    public void setBitFlags(long bitFlags) {
        this.bitFlags = bitFlags;
    }

    /** @return true for a placeholder, or when there are no extra fields */
    public boolean isEmpty() {
        return empty || entryList.isEmpty();
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    /** @return the extra fields; changes to the list change this info */
    public List<OEDestinationExtraInfoEntry> getEntryList() {
        return entryList;
    }

    public Iterator<OEDestinationExtraInfoEntry> entries() {
        return entryList.iterator();
    }

    public void addEntry(OEDestinationExtraInfoEntry entry) {
        entryList.add(entry);
    }

    /** adds the extra fields of another info, when there is one */
    public void addEntries(OEDestinationExtraInfo other) {
        if (other != null) {
            entryList.addAll(other.entryList);
        }
    }

    /** orders the extra fields by their ordinals */
    public void sortEntryListByOrdinal() {
        entryList.sort(Comparator.comparingInt(OEDestinationExtraInfoEntry::getOrdinal));
    }

    /** numbers the extra fields 0, 1, 2... in their current order */
    public void refreshOrdinals() {
        for (int i = 0; i < entryList.size(); i++) {
            entryList.get(i).setOrdinal(i);
        }
    }

    /** @return a copy holding copies of the extra fields */
    @Override
    public OEDestinationExtraInfo clone() {
        try {
            final OEDestinationExtraInfo copy = (OEDestinationExtraInfo) super.clone();
            copy.entryList = new ArrayList<>(entryList.size());
            for (OEDestinationExtraInfoEntry entry : entryList) {
                copy.entryList.add((OEDestinationExtraInfoEntry) entry.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
