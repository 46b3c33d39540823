/*
 * Holds one section of quote window rows: a title, a totals string, the row indices of the section
 * and its parts, and the ordered symbol list. As a ranking provider it hands out its symbol list
 * and takes back the ranked list, refilling its contents in the new order.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.ranking.Rankable;

import java.util.ArrayList;
import java.util.List;

public class QWSymbolSection implements Rankable.RankableSymbolProvider {
    private String sectionTitle = null;
    private String totalsString = null;
    /**
     * Final, so a caller holding the list from getSymbolData sees later replacements, which clear
     * and refill it in place.
     */
    private final List<SymbolData> symbolData = new ArrayList<>();
    /**
     * The row fields start at -1, meaning not yet assigned.
     */
    private int titleRow = -1;
    private int totalsRow = -1;
    private int firstRow = -1;
    private int lastRow = -1;
    private int firstSymbolRow = -1;
    private int skipEditingRow = -1;
    private int qwTableIndex = -1;

    @Override
    public List<SymbolData> getSymbolDataForRanking() {
        return getSymbolData();
    }

    @Override
    public void rankingComplete(List<SymbolData> symbolDatas) {
        setSymbolData(symbolDatas);
    }

    public int getQwTableIndex() {
        return qwTableIndex;
    }

    public void setQwTableIndex(int qwTableIndex) {
        this.qwTableIndex = qwTableIndex;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String title) {
        sectionTitle = title;
    }

    public int getTitleRow() {
        return titleRow;
    }

    public void setTitleRow(int titleRow) {
        this.titleRow = titleRow;
    }

    public String getTotalsString() {
        return totalsString;
    }

    public void setTotalsString(String totalsString) {
        this.totalsString = totalsString;
    }

    public int getTotalsRow() {
        return totalsRow;
    }

    public void setTotalsRow(int totalsRow) {
        this.totalsRow = totalsRow;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public void setFirstRow(int firstRow) {
        this.firstRow = firstRow;
    }

    public int getLastRow() {
        return lastRow;
    }

    public void setLastRow(int lastRow) {
        this.lastRow = lastRow;
    }

    public int getFirstSymbolRow() {
        return firstSymbolRow;
    }

    public int getSkipEditingRow() {
        return skipEditingRow;
    }

    public void setSkipEditingRow(int editingRow) {
        this.skipEditingRow = editingRow;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter the section.
     */
    public List<SymbolData> getSymbolData() {
        return symbolData;
    }

    public SymbolData[] getSymbolDataArray() {
        return symbolData.toArray(new SymbolData[symbolData.size()]);
    }

    /**
     * A null argument just empties the section; firstSymbolRow is left as it was.
     */
    public void setSymbolData(List<SymbolData> symbolData) {
        this.symbolData.clear();
        if (symbolData != null) {
            this.symbolData.addAll(symbolData);
        }
    }

    /**
     * The row is recorded only for the first symbol appended to an empty list; appending at rows 4
     * and then 5 leaves firstSymbolRow at 4.
     */
    public void append(SymbolData sd, int row) {
        if (symbolData.size() == 0) {
            firstSymbolRow = row;
        }
        symbolData.add(sd);
    }
}
