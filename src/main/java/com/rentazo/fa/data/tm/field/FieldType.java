package com.rentazo.fa.data.tm.field;

/**
 * The sets of fields the field list loads from the server, announced on the system bus so the
 * trade manager makes their columns: the sector and customer fields (DEFAULT), the customer
 * fields alone, the user's custom fields, and the analytics fields.
 */
public enum FieldType {
    DEFAULT,
    CUSTOMER,
    CUSTOM,
    ANALYTIC
}
