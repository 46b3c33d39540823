/*
 * Hosts a floating window, hidden at first, that shows a prompt above a table of basket errors.
 * The frame owns one NBasketErrorReportView and forwards prompt, data, sort and clear calls to it,
 * shifting problem indices by one on the way. Closing the window posts a ClosedWindow event.
 * dispose cleans up the view before the frame itself is disposed.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.GridSnapExempt;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.util.ScaleUtil;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

public class NBasketErrorReportFrame extends MainFrame implements NeboParent, WindowListener, GridSnapExempt
{
   private static final String TITLE = NBasketFrame.theStringBundle.getString("BERF_Title");

   private NBasketErrorReportView view;

   private int defaultFrameWidth = ScaleUtil.deriveSize(700);
   private int defaultFrameHeight = ScaleUtil.deriveSize(400);

   private static Set<DockingState> dockingLayoutState =
                                                         EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING, DockingState.HIDDEN_INITIALLY);

   public NBasketErrorReportFrame(String prompt)
   {
      super(dockingLayoutState);

      // The container and view must exist before setPrompt below, because that call forwards to
      // the view.
      setViewContainer(new ViewContainer());

      view = new NBasketErrorReportView();
      getViewContainer().setView(view);

      setTitle(TITLE);
      setSize(defaultFrameWidth, defaultFrameHeight);

      addWindowListener(this);

      this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

      setPrompt(prompt);

   }

   @Override
   public void dispose()
   {
      // View cleanup runs before the frame's own disposal.
      view.cleanup();

      super.dispose();
   }

   public void windowClosing(WindowEvent e)
   {
      ClosedWindowEvent cWindowEvent = new ClosedWindowEvent(this, this);
      // Other parts of the program learn of the close through the shared event registry, under the
      // ClosedWindow name.
      EventRegistry.postEvent("ClosedWindow", cWindowEvent);
   }

   public void windowActivated(WindowEvent e)
   {

   }

   public void windowClosed(WindowEvent e)
   {

   }

   public void windowDeactivated(WindowEvent e)
   {

   }

   public void windowIconified(WindowEvent e)
   {

   }

   public void windowDeiconified(WindowEvent e)
   {

   }

   public void windowOpened(WindowEvent e)
   {

   }

   @Override
   public void setStatus(int status)
   {
   }

   /**
    * Each element must be an Object[] with an Integer index at 0 and a String description at 1;
    * anything else fails a cast. The rows are sorted once, after the whole batch is added.
    */
   public void addData(List<Object> problems)
   {
      for (int i = 0; i < problems.size(); i++)
      {
         Object data[] = (Object[]) problems.get(i);

         addData(((Integer) data[0]).intValue(), (String) data[1]);
      }

      view.sortData();
   }

   public void sortData()
   {
      view.sortData();
   }

   public void addData(int problemIndex, String problemDescription)
   {
      // Converts the caller's zero-based index to a displayed row number. Index 0 shows as 1,
      // while -1 becomes 0, which the table renders as a blank cell.
      view.addData(problemIndex + 1, problemDescription);
   }

   public void setPrompt(String promptString)
   {
      view.setPrompt(promptString);
   }

   public void clearData()
   {
      view.clearData();
   }
}
