package com.rentazo.fa.data;

/**
 * A table whose columns the user can give formatting hints (decimals, alignment...).
 */
public interface FormattingHintable
{
    /**
     * The column the formatting menu was opened on.
     */
    int getFormattingColumn();

    FieldFormattingHints getFormattingHints(int inColumn);

    void setFormattingHints(int inColumn, FieldFormattingHints inHints);
}
