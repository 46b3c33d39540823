/*
 * Converts cache table rows into SettingsCacheHeader objects and converts those headers to and
 * from the API Header type. A row becomes a header by matching each column name to a setter. The
 * list and array forms reuse that per-row step. The Header conversions copy fields one by one and
 * share no state, so the methods can be called in any order.
 */
package com.rentazo.settingsdata.cache;

import com.rentazo.cache.table.manager.ColumnData;
import com.rentazo.cache.table.manager.RowData;
import com.rentazo.neovestworld.api.Header;

import java.util.ArrayList;
import java.util.List;

public class SettingsCacheUtil {

    /**
     * Unknown column names are ignored, and absent columns leave their field at its default, so a
     * row holding only SETTING_NAME still yields a header. The numeric columns are parsed with
     * valueOf, which throws NumberFormatException on null or non-numeric text, such as a
     * SETTING_TYPE of "x".
     */
    private static SettingsCacheHeader getHeader(RowData row) {
        SettingsCacheHeader retval = new SettingsCacheHeader();
        for (ColumnData column : row.getRow()) {
            switch (column.getColumnName()) {
                case "AUTH_SERVER":
                    retval.setAuthServer(column.getColumnData());
                    break;
                case "DOMAIN_NAME":
                    retval.setDomainName(column.getColumnData());
                    break;
                case "USER_NAME":
                    retval.setUserName(column.getColumnData());
                    break;
                case "SETTING_NAME":
                    retval.setPropertyName(column.getColumnData());
                    break;
                case "SETTING_TYPE":
                    int intValue = Integer.valueOf(column.getColumnData());
                    retval.setSettingType(intValue);
                    break;
                case "MODIFY_LONG":
                    retval.setUpdateLong(Long.valueOf(column.getColumnData()));
                    break;
                case "VERSION":
                    retval.setVersion(Long.valueOf(column.getColumnData()));
                    break;
                case "STATUS":
                    retval.setStatus(column.getColumnData());
                    break;
                default:
                    break;
            }
        }
        return retval;
    }

    // Returns the header built from the last row, or null when there are no rows.
    public static SettingsCacheHeader getHeader(List<RowData> rc) {
        SettingsCacheHeader retval = new SettingsCacheHeader();
        if (rc.isEmpty()) {
            return null;
        } else {
            // Every row is parsed, but each result overwrites the previous one, so for rows A, B
            // and C only C's header is returned.
            for (RowData rows : rc) {
                retval = getHeader(rows);
            }
        }
        return retval;
    }

    /**
     * Keeps row order, so the header at index i comes from row i; an empty list gives an empty
     * array.
     */
    public static SettingsCacheHeader[] getHeaderArray(List<RowData> rc) {

        List<SettingsCacheHeader> headers = new ArrayList<>();
        for (RowData rows : rc) {
            SettingsCacheHeader head = getHeader(rows);
            headers.add(head);
        }

        SettingsCacheHeader[] retval = new SettingsCacheHeader[headers.size()];
        retval = headers.toArray(retval);
        return retval;
    }

    /**
     * The counter i keeps each output Header at the same index as its input. Status is not copied.
     */
    public static Header[] getHeaderArray(SettingsCacheHeader[] hdr) {

        Header[] head = new Header[hdr.length];
        int i = 0;

        for (SettingsCacheHeader cacheHdr : hdr) {
            Header tempHdr = new Header(cacheHdr.getAuthServer(), cacheHdr.getDomainName(), cacheHdr.getUserName(),
                    cacheHdr.getSettingType(), cacheHdr.getPropertyName());
            tempHdr.setVersion(cacheHdr.getVersion());
            tempHdr.setUpdateLong(cacheHdr.getUpdateLong());
            head[i] = tempHdr;
            ++i;
        }

        return head;
    }

    /**
     * Copies the same fields as the array conversion above and likewise leaves status out.
     */
    public static Header getHeader(SettingsCacheHeader hdr) {

        Header head = new Header(hdr.getAuthServer(), hdr.getDomainName(), hdr.getUserName(), hdr.getSettingType(),
                hdr.getPropertyName());
        head.setVersion(hdr.getVersion());
        head.setUpdateLong(hdr.getUpdateLong());
        return head;
    }

    /**
     * The result takes its auth server from the caller's argument rather than from hdr, while the
     * other values come from hdr.
     */
    public static SettingsCacheHeader mapCacheHeader(Header hdr, String authServer) {
        return new SettingsCacheHeader(authServer, hdr.getDomainName(), hdr.getUserName(), hdr.getSettingType(),
                hdr.getPropertyName(), hdr.getUpdateLong(), hdr.getVersion());
    }

}
