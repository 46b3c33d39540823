/*
 * A list showing, in sorted order, the names of fields that can be placed on a custom ticket. It
 * acts as both a drag source and a drop target for those names. setAssetType rebuilds the table of
 * name-to-component fields for "Stocks" or "Options" and refills the list model. Dragging a
 * selected name out exports it as a plain string. Dropping a string back asks the builder whether
 * that field may be removed; if so, the name returns to this list and the builder removes the
 * field from the ticket.
 */
package com.rentazo.fa.view.unused.customTicket;

import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.action.SingleOrderActionPanel;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.oe.INCAIncrementMinFillEditor;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomTicketStandardFieldList extends JList implements DropTargetListener, DragSourceListener,
	DragGestureListener {

   /**
    * Consulted on every string drop to decide whether a field may leave the ticket, and told to
    * remove it when it may.
    */
   ICustomTicketBuilder builder;
   /**
    * Names currently offered in the list. Replaced on each setAssetType call and kept sorted and
    * free of duplicates by addAvailableField.
    */
   private DefaultListModel model;
   /**
    * Returned as both minimum and preferred size, so layouts keep the list at 100 by 300 pixels.
    */
   Dimension minDimension = new Dimension(100, 300);
   /**
    * Maps every name defined for the current asset type to its field and component. Entries stay
    * here when a name leaves the list model, so getAvailableField still finds a field that is on
    * the ticket.
    */
   Hashtable<String, CustomTicketField> fields;
   Logger log = LoggerFactory.getLogger(CustomTicketStandardFieldList.class);

   public CustomTicketStandardFieldList(ICustomTicketBuilder builder) {
      this.builder = builder;
      setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
      // Creates model and fields for the first time; both are null until this runs.
      setAssetType("Stocks");
      // Registers this list with itself as listener, so drops arrive in drop().
      new DropTarget(this, this);
      DragSource dragSource = DragSource.getDefaultDragSource();
      // Calls dragGestureRecognized when the user starts dragging inside the list.
      dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
   }

   @Override
   public Dimension getMinimumSize() {
      return minDimension;
   }

   @Override
   public Dimension getPreferredSize() {
      return minDimension;
   }

   /**
    * Any value other than "Stocks" or "Options" leaves the list empty, and null throws from
    * equals. The Hashtable yields keys in no set order, but addAvailableField inserts each one in
    * sorted position. Because each insert also selects its row, the row left selected depends on
    * that key order.
    */
   public void setAssetType(String assetType) {
      model = new DefaultListModel();
      setModel(model);
      fields = new Hashtable<String, CustomTicketField>();
      if (assetType.equals("Stocks")) {
	 getStocksFields();
      } else if (assetType.equals("Options")) {
	 getOptionsFields();
      }
      Enumeration<String> keys = fields.keys();
      for (String s : Collections.list(keys)) {
	 addAvailableField(s);
      }
   }

   /**
    * Scans for the first name that sorts after fieldName using case-sensitive String.compareTo.
    * Example: with [Ask, Bid, Size], adding "Last" passes Ask and Bid, breaks at Size (index 2),
    * and gives [Ask, Bid, Last, Size]. If every name sorts lower, idx ends at the model size and
    * the name is appended. A duplicate returns without changing the selection.
    */
   public void addAvailableField(String fieldName) {
      int idx;
      for (idx = 0; idx < model.getSize(); idx++) {
	 int compareTo = ((String) model.get(idx)).compareTo(fieldName);
	 if (compareTo < 0) {
	    continue;
	 } else if (compareTo == 0) {
	    return; // already in list skip it
	 } else {
	    break;
	 }
      }
      model.add(idx, fieldName);
      // The inserted name becomes the selection, so it is ready to be dragged.
      setSelectedIndex(idx);
   }

   public void removeAvailableField(String fieldName) {
      log.debug("removing field from list of available fields: " + fieldName);
      // Removes the first matching entry and does nothing if the name is absent; the fields table
      // keeps the entry.
      model.removeElement(fieldName);
   }
   
   public CustomTicketField getAvailableField(String fieldName) {
      log.debug("getting field from list of available fields: " + fieldName);
      // Returns null for a name not defined for the current asset type.
      return fields.get(fieldName);
   }

   /**
    * Drag-source callbacks do nothing here; a name dragged out stays listed until
    * removeAvailableField is called.
    */
   public void dragDropEnd(DragSourceDropEvent dragSourceDropEvent) {
   }

   public void dragEnter(DragSourceDragEvent dragSourceDragEvent) {
   }

   public void dragExit(DragSourceEvent dragSourceEvent) {
   }

   public void dragOver(DragSourceDragEvent dragSourceDragEvent) {
   }

   public void dropActionChanged(DragSourceDragEvent dragSourceDragEvent) {
   }

   public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
      // Any drag is accepted on entry; the data flavor is checked only in drop.
      dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
   }

   public void dragExit(DropTargetEvent dropTargetEvent) {
   }

   public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
   }

   public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
   }

   /**
    * Synchronized on this list. The drop is reported complete before the builder is consulted, so
    * the source sees success even when the dialog refuses removal.
    */
   public synchronized void drop(DropTargetDropEvent dropTargetDropEvent) {
      try {
	 Transferable tr = dropTargetDropEvent.getTransferable();
	 if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
	    dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
	    String fieldName = (String) tr.getTransferData(DataFlavor.stringFlavor);
	    dropTargetDropEvent.getDropTargetContext().dropComplete(true);
	    if(builder.isFieldRemovable(fieldName)) {
	       // Re-adding first is harmless when the name is already listed, because
	       // addAvailableField skips duplicates.
	       addAvailableField(fieldName);
	       builder.removeTicketField(fieldName);
	    } else {
	       JOptionPane.showMessageDialog(this, "Field cannot be removed");
	    }
	 } else {
	    // Transfers with no string flavor are rejected.
	    System.err.println("Rejected");
	    dropTargetDropEvent.rejectDrop();
	 }
      } catch (IOException io) {
	 io.printStackTrace();
	 dropTargetDropEvent.rejectDrop();
      } catch (UnsupportedFlavorException ufe) {
	 ufe.printStackTrace();
	 dropTargetDropEvent.rejectDrop();
      }
   }

   /**
    * With no selection the toolkit beeps and no drag starts. Otherwise the selected name is
    * carried as a StringSelection, with this list as the drag source listener.
    */
   public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
      if (getSelectedIndex() == -1) {
	 System.out.println("dragGestureRecognized: Nothing selected - beep");
	 getToolkit().beep();
      } else {
	 StringSelection transferable = new StringSelection((String) getSelectedValue());
	 System.out.println("dragGestureRecognized, selected: " + (String) getSelectedValue());
	 dragGestureEvent.startDrag(DragSource.DefaultCopyDrop, transferable, this);
      }
   }

   private void createField(String name, JComponent comp) {
      // A later call with the same name replaces the earlier entry.
      fields.put(name, new CustomTicketField(name, comp));
   }

   /**
    * Each stock-ticket name is paired with a freshly built component. The side options from
    * SingleOrderActionPanel each become a button named after the option, and an option equal to an
    * earlier name replaces that entry.
    */
   private void getStocksFields() {
      createField("Symbol", new OESymbolTextField(6));
      createField("Size", new SizeIncrementEditor(6));
      createField("Limit Price", new PriceIncrementEditor());
      createField("Order Type", new JComboBox());
      createField("Ref ID", new JComboBox());
      createField("Account", new JComboBox());
      createField("Side", new JComboBox());
      createField("Stop Price", new JComboBox());
      createField("Destination", new JComboBox());
      createField("Broker Strategy", new JComboBox());
      createField("Expire", new JComboBox());
      createField("Instruction", new JComboBox());
      createField("Pegging", new JComboBox());
      createField("Peg Offset", new JComboBox());
      createField("Min. Fill", new INCAIncrementMinFillEditor());
      createField("Last", new NColoredTextButton("Last"));
      createField("Bid", new NColoredTextButton("Bid"));
      createField("Ask", new NColoredTextButton("Ask"));
      createField("Submit", new NColoredTextButton("Submit"));
      createField("Broker Strategy Info", new ExtraInfoFieldsPanel());
      String[] sideOptions = SingleOrderActionPanel.getSideOptions();
      for (String sideOption : sideOptions) {
	 createField(sideOption, new NColoredTextButton(sideOption));
      }
   }

   /**
    * Fourteen option-ticket names, each paired with a freshly built component.
    */
   private void getOptionsFields() {
      createField("Sell", new OESymbolTextField(6));
      createField("Exp. Month", new SizeIncrementEditor(6));
      createField("Underlier", new PriceIncrementEditor());
      createField("Strike", new JComboBox());
      createField("Call/Put", new JComboBox());
      createField("Buy", new JComboBox());
      createField("Position", new JComboBox());
      createField("Destination", new JComboBox());
      createField("Ex Dest", new JComboBox());
      createField("Expire", new JComboBox());
      createField("Size", new JComboBox());
      createField("Order Type", new JComboBox());
      createField("Limit Price", new JComboBox());
      createField("Underlier Pos", new JComboBox());
   }

}
