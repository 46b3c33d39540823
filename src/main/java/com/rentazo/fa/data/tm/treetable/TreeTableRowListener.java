package com.rentazo.fa.data.tm.treetable;

import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.query.QueryId;

import java.util.Collection;

/**
 * Receives the rows of one trade manager view, after its filters, and the state of its queries.
 * Implementations are typed actors, so each call arrives as a message.
 */
public interface TreeTableRowListener {

    /** Rows new to the view. */
    void addRows(Collection<TreeTableRow> rows);

    /** New values of rows the view holds. */
    void updateRows(Collection<TreeTableRow> rows);

    /** Rows the view no longer holds. */
    void removeRows(Collection<RowKey> removeRowKeys);

    /** The view holds no rows any more. */
    void clearRows();

    /** Fields the trade manager has loaded or renamed. */
    void updateFields(TMFields.UpdatedTMFields fields);

    void setQueryStart(TreeTableRowOracle.QueryStart queryStart);

    void setQueryComplete(TreeTableRowOracle.QueryComplete queryComplete);

    /** The ids of the position query of the view. */
    void setPositionQueryId(QueryId queryId);

    /** Targets the server checked before they are sent. */
    void validateMessage(TreeTableRowOracle.ValidateMessages validateMessage);

    TMView getViewType();

    /**
     * @return the name of the portfolio the view shows, empty for all
     */
    String getPortfolioName();
}
