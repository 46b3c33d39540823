/*
 * Describes one column of the news table: a layout ID, a display name, a numeric field id and the
 * class reported for the column's values. A header is built either from explicit values or from a
 * FieldID, and its fields are final, so it never changes after construction. equals and hashCode
 * both use all four fields, so two headers built separately from the same values are equal. It
 * also maps a display name to the name of a news data property.
 */
package com.rentazo.fa.view.newsFX;

import java.util.Objects;

import com.google.common.base.Preconditions;
import com.rentazo.fa.data.FieldID;

public class NewsFieldHeader {

    private final String layoutID;
    private final String headerName;
    private final Integer fid;
    private final Class<?> columnClass;

    /**
     * All three arguments are null-checked, and the column class is always derived from the id
     * rather than passed in.
     */
    public NewsFieldHeader(String layoutID, String headerName, Integer fid) {

        Preconditions.checkNotNull(layoutID, "parameter 'layoutID' may not be null");
        Preconditions.checkNotNull(headerName, "parameter 'headerName' may not be null");
        Preconditions.checkNotNull(fid, "parameter 'fid' may not be null");

        this.layoutID = layoutID;
        this.headerName = headerName;
        this.fid = fid;
        columnClass = convertIdToClass(fid);
    }

    /**
     * Copies the title, numeric id and string id from the FieldID; the layoutID takes the string
     * id, not the title.
     */
    public NewsFieldHeader(FieldID fieldID) {
        Preconditions.checkNotNull(fieldID, "parameter 'fieldID' may not be null");

        headerName = fieldID.getTitle();
        fid = fieldID.getID();
        layoutID = fieldID.getStringID();
        columnClass = convertIdToClass(fid);
    }

    public Integer getFid() {
        return fid;
    }

    public String getHeaderName() {
        return headerName;
    }

    public String getLayoutID() {
        return layoutID;
    }

    /**
     * The switch has only a default branch, so every id yields String.class; for example fid 10
     * gives String.class.
     */
    private static Class<?> convertIdToClass(int fieldId) {
        switch (fieldId) {
            default:
                return String.class;
        }
    }

    public Class<?> getColumnClass() {
        return columnClass;
    }

    @Override
    public String toString() {
        return headerName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof NewsFieldHeader)) {
            return false;
        }
        NewsFieldHeader other = (NewsFieldHeader) obj;
        boolean isEqual;

        // compare the objects members
        isEqual = fid == null ? other.fid == null : fid.equals(other.fid);
        // Each field is compared only while all earlier ones matched; the null branches cover
        // values that arrive unchecked through the FieldID constructor.
        if (isEqual) {
            isEqual = layoutID == null ? other.layoutID == null : layoutID.equals(other.layoutID);
        }
        if (isEqual) {
            isEqual = headerName == null ? other.headerName == null : headerName.equals(other.headerName);
        }
        if (isEqual) {
            isEqual = columnClass == null ? other.columnClass == null : columnClass.equals(other.columnClass);
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping the two consistent.
        return Objects.hash(fid, layoutID, headerName, columnClass);
    }

    // Maps a column header name to the name of the matching news data property.
    public String getNewsDataVarName(String headerName) {
        // The parameter shadows the field, so the result depends only on the argument and not on
        // this header's own name.
        String newsDataVar;

        // A null argument throws NullPointerException in the string switch; for example "Headline"
        // gives "headline".
        switch (headerName) {
            case "Time":
                newsDataVar = "storyDateString";
                break;
            case "Source":
                newsDataVar = "source";
                break;
            case "Headline":
                newsDataVar = "headline";
                break;
            case "Symbols":
                newsDataVar = "storySymbols";
                break;
            case "Categories":
                newsDataVar = "storyCategories";
                break;
            case "Exchange":
                newsDataVar = "exchangeId";
                break;
            // Unknown names return the text "Invalid Header Name" rather than null, so callers
            // must check for it.
            default:
                newsDataVar = "Invalid Header Name";
        }
        return newsDataVar;
    }
}
