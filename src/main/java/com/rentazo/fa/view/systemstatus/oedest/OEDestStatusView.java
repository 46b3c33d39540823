/*
 * Shows OE destinations in a table whose model tracks which destinations are available or
 * unavailable and flashes those whose status changed recently. Server messages with ID 8 may
 * arrive on any thread, so they are posted to the event thread with invokeLater before they add a
 * destination to the model; OE messages with ID 7 clear the model and those with ID 65 reload it.
 * A Swing timer calls the model once per second with an alternating index of 0 and 1, and
 * performVisibilityMaintenance stops the timer on hide and restarts it on show. The constructor
 * builds components first, then loads settings, which needs the model and table, and registers
 * listeners last.
 */
package com.rentazo.fa.view.systemstatus.oedest;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.StatusScrollPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumnModel;

public class OEDestStatusView extends View implements NPrintable
{
   protected static final String PRINT_TITLE = OEDestStatusFrame.TITLE;
   /**
    * With two icon indices, one full flash cycle takes two ticks, or 2 seconds.
    */
   protected final static int REDRAW_SLEEP_TIME = (1000);  // flash period, 1 sec.
   protected NTable table;
   protected OEDestStatusViewTableModel model;
   protected StatusScrollPane scrollpane;
   protected Timer flashTimer;
   /**
    * One renderer instance is shared by every column.
    */
   protected OEDestStatusCellRenderer cellRenderer = new OEDestStatusCellRenderer();


   public OEDestStatusView()
   {

      addComponents();
      // Must follow addComponents, because it uses the model and reapplies renderers to the
      // table's columns.
      loadGlobalSettings();
      flashTimer = new Timer(REDRAW_SLEEP_TIME, new DestinationFlasher());
      flashTimer.start();
      // Registered last, so no event can reach the model before the model, table and timer exist.
      setupListeners();
   }

   protected void addComponents()
   {
      setLayout(new BorderLayout());

      JPanel mainPanel = new JPanel(new BorderLayout());

      model = new OEDestStatusViewTableModel();
      table = new NTable(model);

      scrollpane = new StatusScrollPane(table);

      table.setBackground(null);
      table.setAutoCreateColumnsFromModel(true);
      table.setCellSelectionEnabled(false);

      setupCellRenderers();

      mainPanel.add(scrollpane, BorderLayout.CENTER);
      add(mainPanel, BorderLayout.CENTER);
      table.setShowGrid(false);
      table.setIntercellSpacing(new Dimension(0, 0));
      table.setName("systemStatus.oeDestinationStatusTab.destinationStatusTable");
      table.setFont(LAFSettings.getDialogFont());

      // The row height tracks the dialog font, for example a 12-point font gives rows 14 pixels
      // high.
      table.setRowHeight(LAFSettings.getDialogFont().getSize() + 2);

   }

   protected void setupListeners()
   {
      EventRegistry.addListener("ServerMessage", new DestinationUpDownListener(this));
      table.getColumnModel().addColumnModelListener(new ColumnChangeListener());
      EventRegistry.addListener("OEMessageReceivedEvent", new OELogOnOffListener(this));
   }


   public OEDestStatusViewTableModel getTableModel()
   {
      return model;
   }


   /**
    * Prints the destination table in landscape orientation.
    *
    * @param showPreview
    */
   @Override
   public void print(boolean showPreview)
   {
      PDFPrint.instance().printTable(table, PRINT_TITLE, PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
   }

   public void loadGlobalSettings()
   {
      model.loadGlobalSettings();
      // The loaded grouping names the columns, so the table takes them again.
      model.fireTableStructureChanged();
      // With auto-created columns, the structure change rebuilds the columns without the shared
      // renderer. The column listener is not yet registered during construction, so the renderers
      // are set again here.
      setupCellRenderers();
   }

   public void saveGlobalSettings()
   {
      model.saveGlobalSettings();
   }

   public void distributeSettings(OEDestStatusOptionsSettings settings)
   {
      model.distributeSettings(settings);
   }


   /**
    * Prevents unnecessary updates/work if the contents aren't visible. Subclasses may override and add additional functionality. This is usually called after the view becomes hidden/shown but before
    * it is {@link #setVisible(boolean) setVisible}.
    *
    * @param aFlag - true if the view will be made visible, false otherwise.
    */
   public void performVisibilityMaintenance(boolean aFlag)
   {
      // Acts only when the requested state differs, so repeated calls with the same flag neither
      // restart the timer nor repaint again.
      if (aFlag != isVisible())
      {
         // Show or hide it
         super.setVisible(aFlag);
         if (isVisible())
         {
            // redraw
            model.fireTableDataChanged();
            // restart the timer
            flashTimer.start();
         }
         else
         {
            // stop the timer
            flashTimer.stop();
         }
      }
   }

   public void toggleGroupByMode()
   {
      // Cycles between two modes, so 0 becomes 1 and 1 becomes 0, because incrementing 1 gives 2,
      // which wraps to 0.
      int mode = model.getGroupByMode();
      if (++mode > 1)
      {
         mode = 0;
      }
      model.setGroupByMode(mode);
   }

   class DestinationUpDownListener extends EREventListener
   {
      public DestinationUpDownListener(Object target)
      {
         super(target);
      }

      @Override
      public void doEvent(EventObject event)
      {
         if (event instanceof ServerMessageEvent)
         {
            // Narrows the event to the ServerMessageEvent overload; other event types are ignored.
            doEvent((ServerMessageEvent) event);
         }
      }

      public void doEvent(ServerMessageEvent event)
      {
         // message 8: destination status; modifier 1: available, 3: unavailable
         if (event.getMessageID() == 8)
         {
            // Messages with other resource types, and modifiers other than 1 or 3, leave the model
            // untouched.
            if (event.getAffectedResource() instanceof OEFieldDestination)
            {
               final OEFieldDestination dest = (OEFieldDestination) event.getAffectedResource();
               if (event.getMessageModifier() == 1)
               {
                  // The model is changed only on the event thread; the timestamp is taken when the
                  // runnable runs, not when the message arrived.
                  SwingUtilities.invokeLater(new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        model.addAvailableDestination(dest, System.currentTimeMillis());
                     }
                  });
               }
               else if (event.getMessageModifier() == 3)
               {
                  // This branch mirrors the available case, again stamping the time at run time on
                  // the event thread.
                  SwingUtilities.invokeLater(new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        model.addUnavailableDestination(dest, System.currentTimeMillis());
                     }
                  });
               }
            }
         }
      }
   }

   class OELogOnOffListener extends EREventListener
   {
      public OELogOnOffListener(Object target)
      {
         super(target);
      }

      @Override
      public void doEvent(EventObject event)
      {
         sendToEventDispatchThread(event);
      }

      @Override
      public void doOnEventDispatchThread(EventObject event)
      {
         if (event instanceof OEMessageReceivedEvent)
         {
            doEvent((OEMessageReceivedEvent) event);
         }
      }

      public void doEvent(OEMessageReceivedEvent event)
      {
         OEMessage message = event.getMessage();
         int type = message.getID();
         // Only IDs 7 and 65 change the model; every other OE message is ignored.
         switch (type)
         {
            case 7:
               model.clear();
               break;
            case 65:
               model.loadDestinations();
               break;
            default:
               break;
         }
      }

   }

   protected void setupCellRenderers()
   {
      TableColumnModel columnModel = table.getColumnModel();
      // Covers only the columns present now; columns added later get the renderer through
      // ColumnChangeListener.
      for (int i = 0; i < columnModel.getColumnCount(); i++)
      {
         columnModel.getColumn(i).setCellRenderer(cellRenderer);
      }
   }

   class ColumnChangeListener implements TableColumnModelListener
   {
      @Override
      public void columnAdded(TableColumnModelEvent e)
      {
         // Only additions need handling, because removed or moved columns keep the renderer they
         // already have.
         setupCellRenderers();
      }

      @Override
      public void columnRemoved(TableColumnModelEvent e)
      {
      }

      @Override
      public void columnMoved(TableColumnModelEvent e)
      {
      }

      @Override
      public void columnMarginChanged(ChangeEvent e)
      {
      }

      @Override
      public void columnSelectionChanged(ListSelectionEvent e)
      {
      }
   }

   class DestinationFlasher implements ActionListener
   {
      /**
       * Icon indices run from 0 to MAX_ICONS - 1.
       */
      private final static int MAX_ICONS = 2;
      private int cycleIconNum = 0;

      @Override
      public void actionPerformed(ActionEvent e)
      {
         // Successive ticks pass 0, 1, 0, 1 and so on to the model.
         model.flashRecentStatusChanges(cycleIconNum);
         cycleIconNum++;
         if (cycleIconNum >= MAX_ICONS)
         {
            cycleIconNum = 0;
         }
      }
   }
}
