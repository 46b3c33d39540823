package com.rentazo.common.filter;

/**
 * Where a symbol ranks in one filter: the filter, the symbol's position in it and how many
 * symbols the filter holds.
 */
public class FilterRanking {

    private final int filterID;
    private final Rank rank;

    public FilterRanking(int filterID, int position, int numSymbols) {
        this.filterID = filterID;
        this.rank = new Rank(position, numSymbols);
    }

    public int getFilterID() {
        return filterID;
    }

    public Rank getRank() {
        return rank;
    }

    public static class Rank {
        private final int position;
        private final int numSymbols;

        public Rank(int position, int numSymbols) {
            this.position = position;
            this.numSymbols = numSymbols;
        }

        public int getPosition() {
            return position;
        }

        public int getNumSymbols() {
            return numSymbols;
        }
    }
}
