package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.ILFieldID;

/**
 * A market maker column pair, as one field the user picks: its combined id stands for a bid column
 * and its matching ask column. The combined id is (ask - 1000) * 2, which equals (bid + 1000) * 2.
 */
public class MMFieldID extends ILFieldID {

    private final int id;
    private final String title;

    public MMFieldID(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getID() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public int getBidID() {
        return id / 2 - 1000;
    }

    public int getAskID() {
        return id / 2 + 1000;
    }

    /**
     * Fields sort by title, ignoring case.
     */
    @Override
    public int compareTo(Object o) {
        String other = o instanceof ILFieldID ? ((ILFieldID) o).getTitle() : String.valueOf(o);
        return String.valueOf(title).compareToIgnoreCase(String.valueOf(other));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MMFieldID && ((MMFieldID) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return title;
    }
}
