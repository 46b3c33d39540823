/*
 * Contract for a component that supplies a notification fields table, accepts the chosen fields
 * and takes a font.
 */
package com.rentazo.fa.view.oe.target.notify;

import java.awt.Font;
import java.util.List;

import javax.swing.JTable;

public interface TargetNotifyTableProvider
{
    void updateSelectedFields(List<NotifyFieldsItem> selectedFields);
    JTable getTable();
    void setFont(Font font);
}
