/*
 * Cell editor for the expiration term (field 31) of order actions shown in RebalanceTable or
 * PortfolioInitialTable rows. When editing starts, it finds the row's SingleOrderAction and
 * selects that row's stored term without writing anything back. After that, the combo's action
 * listener stores the chosen index in field 31 and handles the GTD end date. DateUpdatedListener
 * stores or removes the end date bytes in field 111. Both listeners write through
 * node.setAttributes and do nothing while node is null. The combo is disabled when user feature 97
 * is off.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.RawAttribute;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.consolidator.auxiliary.PortfolioInitialTable;
import com.rentazo.fa.view.oe.consolidator.auxiliary.SingleOrderActionValue;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.RebalanceTable;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers.ExpireComboBoxRenderer;

import java.awt.Component;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

  public class ExpireComboBoxEditor  extends DefaultCellEditor
    {
        /**
         * The order action of the row being edited, set in getTableCellEditorComponent. It is null
         * for other tables and value types.
         */
        private SingleOrderAction  node = null;
        /**
         * True while getTableCellEditorComponent selects the row's own term, so starting an edit
         * leaves field 31 as stored.
         */
        private boolean selectingRowTerm = false;
        private final OETermComboBox editor;

        public ExpireComboBoxEditor(OETermComboBox inCombo)  {
            super(inCombo);

            editor = inCombo;
            // Uses the renderer's expire list, so a combo index means the same term in the editor
            // and the renderer. Index 0 is selected until a row is edited.
            editor.setModel( new DefaultComboBoxModel<>(ExpireComboBoxRenderer.getExpireList()));
            editor.setSelectedIndex(0);

             // When feature 97 is off, the user cannot change the term.
             if (!isTargetExpireGtcGtdEnabled())
             {
                 editor.setEnabled(false);
             }


            editor.addDateUpdatedListener (new DateUpdatedListener());
            editor.addActionListener(
                    e -> {
                        // Events from any other source are ignored.
                        Object obj = e.getSource();
                        OETermComboBox termCombo = null;
                        if (!(obj instanceof OETermComboBox))
                        {
                            return;
                        }
                        termCombo = (OETermComboBox) obj;
                        if (node == null)
                        {
                            return;
                        }
                        termCombo.setUpdatedByAction(false);
                        PluginAttributes attributes = node.getAttributes();
                        int index = editor.getSelectedIndex();
                        // 31 is the expiration field
                        if (!selectingRowTerm)
                        {
                            // The combo index itself becomes the stored term. For example,
                            // choosing index 2 stores 2 in field 31.
                            IntegerAttribute termAttr = new IntegerAttribute(31, index);
                            attributes.put(Integer.valueOf(31), termAttr);
                        }

                        final OETermComboBox termComboBox = (OETermComboBox) obj;
                        // A GTD choice sets the combo's GTD flag again; any other choice clears
                        // the combo's end date.
                        if (termComboBox.isGTD())
                        {
                            termComboBox.setGTD(true);
                        } else
                        {
                            termComboBox.setGTDEndDate(null);   // clear out
                        }
                        // Runs on every selection, including the one made while selectingRowTerm
                        // is true.
                        node.setAttributes(attributes);
                    }
            );

        }

        @Override
        public Component getTableCellEditorComponent(JTable table,    Object value,boolean isSelected,int row,int column)
        {
           // Only order action values set node and the selection. Any other value clears node and
           // just gets the editor with the table font.
           node = null;
           if( (value instanceof SingleOrderActionValue))
           {
               if (table instanceof RebalanceTable)
               {
                   node =  ((RebalanceTable) table).getRowData(row);
               }else if (table instanceof PortfolioInitialTable)
               {
                   node =  ((PortfolioInitialTable) table).getRowData(row);
               }
               // node is set before the selection below because JComboBox fires its action
               // listener on setSelectedIndex. selectingRowTerm keeps that listener from writing
               // field 31, so starting an edit stores nothing.
               if (node != null)
               {
                   PluginAttributes attributes = node.getAttributes();
                   int index = 0;
                   // Field 31 may hold a plain Integer or an IntegerAttribute. If it is missing or
                   // of any other type, the row starts at index 0.
                   Object nodeObj = attributes.get(Integer.valueOf(31));
                   if (nodeObj instanceof Integer)
                   {
                       index = ((Integer) nodeObj).intValue();
                   } else
                   {
                       if (nodeObj instanceof IntegerAttribute)
                       {
                           index = ((IntegerAttribute) (nodeObj)).getInteger();
                       }
                   }
                   // As in the renderers, term 5 is the GTD entry and a term with no entry shows no
                   // selection.
                   if (index == 5)
                   {
                       // Example: a stored 5 selects index 2. A stored 9 in a list of fewer than
                       // ten items selects -1, so no item is shown as selected.
                       index = 2;
                   } else if (index < 0 || index >= editor.getItemCount())
                   {
                       index = -1;
                   }
                    selectingRowTerm = true;
                    // index 2 carries a GTD end date in field 111
                    if (index == 2)
					{
						// The end date is loaded only when field 111 holds raw bytes; otherwise
						// the combo keeps whatever end date it already had.
						Object endTime =  attributes.get(Integer.valueOf(111));
						if (endTime instanceof RawAttribute)
						{
							byte[] byteA = ((RawAttribute)endTime).getBytes();
							Date date = OEFieldDateTime.getDateFromBytes(byteA);
							OEFieldDateTime dt = new OEFieldDateTime (date);
							editor.setGTDEndDate(dt);
						}
					}	editor.setSelectedIndex(index);
                    // Reset so that later selections by the user write field 31 again.
                    selectingRowTerm = false;
               }
           }
            // The table font is applied for every value type, not just for order action cells.
            editor.setFont(table.getFont());

            return editor;
        }

        @Override
        public Object getCellEditorValue()
        {
            // Returns the combo's selected item. The stored order data is updated by the
            // listeners, not through this value.
            return super.getCellEditorValue();
        }


        /**
         * A null event removes field 111. An OEFieldDateTime source stores its bytes as a raw
         * attribute under 111. Any other source adds nothing, but the attributes are still written
         * back.
         */
        private class DateUpdatedListener implements ChangeListener {

            @Override
            public void stateChanged(ChangeEvent e) {

                if (node == null)
                {
                    return;
                }
                PluginAttributes attributes = node.getAttributes();


                if (e == null) {
                    attributes.remove(Integer.valueOf(111));

                } else if (e.getSource() instanceof OEFieldDateTime) {
                    byte[] byteA = ((OEFieldDateTime) e.getSource()).getData();

                    RawAttribute attr = new RawAttribute(111, byteA);
                    attributes.put(Integer.valueOf(111), attr);
                }

                node.setAttributes(attributes);
            }
        }


    /**
     * Reads feature 97 of the master user. The constructor calls this, so every new editor
     * instance checks it.
     */
    public static boolean isTargetExpireGtcGtdEnabled()
    {
        boolean retval = UserData.getMasterUser().isFeatureEnabled(97);
        return retval;
    }


}
