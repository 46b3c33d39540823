/*
 * Shows a live preview of a ticker track: a FieldCarrier draws the chosen field layout for one
 * symbol, and this component sizes and paints itself from that carrier. At construction it picks a
 * random symbol from the master user's portfolio (falling back to "INTC") and submits a refresh.
 * Each later field change from the drag-and-drop table submits another refresh. Refreshes run one
 * at a time on a private single-thread executor: each one subscribes the fields, waits briefly for
 * values, redraws on the event thread and unsubscribes. cleanup stops that executor.
 */
package com.rentazo.fa.view.scrollticker.settings;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.scrollticker.data.TrackModel;
import com.rentazo.fa.view.scrollticker.datacarriers.DataCarrier;
import com.rentazo.fa.view.scrollticker.datacarriers.DataCarrierListener;
import com.rentazo.fa.view.scrollticker.datacarriers.FieldCarrier;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

public final class PreviewTrack extends JComponent implements DataCarrierListener, FieldDNDListener
{
  private static final long serialVersionUID = -2695845223711931211L;
  private static final AtomicLong instanceCounter = new AtomicLong(0);
  /**
   * Kept when the portfolio is empty or the randomly picked entry is null.
   */
  private String subscribedSymbol = "INTC";
  private final FieldCarrier displayCar;
  private final List<ILFieldID> fieldList;
  private final Random generator = new Random();
  private final List<List<Object>> formattedFieldData;
  private final long instanceId = instanceCounter.incrementAndGet();

  /**
   * Because this executor has a single thread, each refresh finishes before the next one starts.
   * Each PreviewTrack instance gets its own executor and its own worker thread.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory()
  {
    private final AtomicLong threadCounter = new AtomicLong(0);

    public Thread newThread(Runnable runnable)
    {
      // Thread names combine the class name, this instance's number and a per-executor counter,
      // for example "PreviewTrack-3-1".
      return new Thread(runnable, PreviewTrack.this.getClass().getSimpleName() + "-" + instanceId + "-" + threadCounter.incrementAndGet());
    }
  });

  public PreviewTrack(List<List<Object>> fieldData, ColorScheme scheme, Font trackFont)
  {
    formattedFieldData = fieldData;

    // hook up with a known random symbol
    PortfolioData portfolio = UserData.getMasterUser().getPortfolio();
    int portfolioSize = portfolio.size();
    if (portfolioSize > 0)
    {
      int symbolIndex = generator.nextInt(portfolioSize);
      SymbolData symbolData = portfolio.elementAt(symbolIndex);
      if (symbolData != null)
      {
        subscribedSymbol = symbolData.getSubscribedSymbolString();
      }
    }
    // Whatever symbol was chosen is passed through the portfolio's subscribe-string conversion
    // before use.
    subscribedSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(subscribedSymbol);
    fieldList = TrackModel.getFieldListFromMatrix(formattedFieldData);
    GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    // The carrier starts at position 0,0 and takes its graphics configuration from the default
    // screen device, not from this component.
    displayCar = new FieldCarrier(gc, subscribedSymbol, formattedFieldData, trackFont, scheme, 0, 0);
    setVisible(true);
    executor.submit(new UpdateFieldsDisplayTask(fieldList));
  }

  /**
   * Every element is cast to FieldID, so a list holding any other ILFieldID type throws
   * ClassCastException.
   */
  protected static Collection<FieldID> getFieldIDCollection(List<ILFieldID> inFields)
  {
    Collection<FieldID> outFields = new Vector<FieldID>();
    for (ILFieldID ilFieldID : inFields)
    {
      outFields.add((FieldID)ilFieldID);
    }
    return outFields;
  }

  public Dimension getPreferredSize()
  {
    return displayCar.getCalculatedBounds();
  }

  public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }

  /**
   * Called back when the carrier has drawn new data. The component is resized to the carrier's
   * bounds and the root pane is validated so the enclosing layout picks up the new size.
   */
  public void dataRendered(DataCarrier car)
  {
    setSize(getPreferredSize());
    getRootPane().validate();
    repaint();
  }

  public void fieldDataChanged(DefaultTableModel fieldTableModel)
  {
    // The model's data vector is cast as a matrix of rows. Only the field subscription comes from
    // it; the refresh itself redraws from formattedFieldData given to the constructor.
    List<List<Object>> newFields = (Vector) fieldTableModel.getDataVector();
    List<ILFieldID> fieldList = TrackModel.getFieldListFromMatrix(newFields);
    executor.submit(new UpdateFieldsDisplayTask(fieldList));
  }

  public void paint(Graphics g)
  {
    try
    {
      // Errors in the carrier are logged and swallowed so a bad render does not stop painting. The
      // component's default painting then runs after the carrier has drawn.
      displayCar.render((Graphics2D)g, 1.0F);
    }
    catch (java.lang.Exception e)
    {
      StringOut.println("Exception during paint: " + e);
      e.printStackTrace();
    }
    super.paint(g);
  }

  public void handleMemoryError(OutOfMemoryError e)
  {
    StringOut.println("Warning: Video memory running low!");
  }

  public Font getCarrierFont()
  {
    return null;
  }

  public ColorScheme getCarrierColorScheme()
  {
    return null;
  }

  public GraphicsConfiguration getCarrierGraphicsConfig()
  {
    return null;
  }

  public void setCurrentStatus(String status)
  {
  }

  /**
   * shutdownNow interrupts a refresh that is running; its interrupt handling still lets it reach
   * the listener removal.
   */
  void cleanup()
  {
    executor.shutdownNow();
  }

  /**
   * Counts the latch down once, after a callback in which every subscribed field reports a
   * returned value. Callbacks that carry an error code or no symbol data are ignored.
   */
  private static final class LocalSymbolChangeListener implements NSymbolChangedListener
  {
    private final CountDownLatch subscriptionLatch;
    private final List<ILFieldID> fieldIdList;

    LocalSymbolChangeListener(List<ILFieldID> fieldIdList, CountDownLatch subscriptionLatch)
    {
      this.fieldIdList = fieldIdList;
      this.subscriptionLatch = subscriptionLatch;
    }

    public int getChangeTypeMask()
    {
      return 3;
    }

    public void symbolChanged(SymbologyInfo symbol, NSymbolChangedEvent event)
    {
      if (event.getError() == 0)
      {
        SymbolData symbolData = event.getSymbolData();
        if (symbolData != null)
        {
          boolean allValuesReturned = true; // start optimistic
          // now make sure all subscribed fields actually have data
          for (ILFieldID field : fieldIdList)
          {
            FieldID fieldID = (FieldID)field;
            SymbolAttributeData attributeData = symbolData.getAttribute(fieldID.getID());
            // One field without a value is enough to wait for a later callback.
            if (!attributeData.getHasValueReturned())
            {
              allValuesReturned = false;
              break; // no need to check any more fields once one is not returned
            }
          }
          if (allValuesReturned)
          {
            // The latch starts at 1, so the first complete callback releases the waiting task;
            // later countDown calls have no effect.
            subscriptionLatch.countDown();
          }
        }
      }
    }
  }

  /**
   * A runnable task that adds a symbol changed listener for the given fields
   * to the current symbol, waits up to a second for all field values to be
   * returned, refreshes the preview display and then removes the listener.
   * Tasks are submitted to a single threaded executor, so each request is
   * completed before the next one starts.
   */
  private final class UpdateFieldsDisplayTask implements Runnable
  {
    private final NSymbolChangedListener symbolChangeListener;
    private final Collection<FieldID> fieldIdList;
    private final CountDownLatch subscriptionLatch;
    private SymbolData symbolData;

    UpdateFieldsDisplayTask(List<ILFieldID> fieldIdList)
    {
      // Each task owns a fresh latch and listener, so callbacks from one refresh cannot release
      // another.
      subscriptionLatch = new CountDownLatch(1);
      this.fieldIdList = getFieldIDCollection(fieldIdList);
      this.symbolChangeListener = new LocalSymbolChangeListener(fieldIdList, subscriptionLatch);
    }

    public void run()
    {
      // The returned symbol data is kept because the same object is needed to remove the listener
      // at the end.
      symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(subscribedSymbol), fieldIdList, symbolChangeListener);
      // Waits about one second at most. The refresh below runs whether or not all values
      // arrived.
      try
      {
        // The wait ends after one second even if not every field has a value. An interrupt ends
        // the wait early and is recorded again on the thread instead of being lost.
        subscriptionLatch.await(1L, TimeUnit.SECONDS);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
      try
      {
        // invokeAndWait runs the reload, resize and redraw on the event thread and blocks this
        // worker until they finish, so Swing state is changed only on the event thread.
        new InvokeLater()
        {
          public void run()
          {
            displayCar.reloadFieldArray(formattedFieldData);
            setSize(getPreferredSize());
            displayCar.forceRedraw();
            repaint();
          }
        }.invokeAndWait();
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
      catch (InvocationTargetException e)
      {
        e.printStackTrace();
      }
      // Runs after the catches, so the listener is removed even when the wait or the redraw was
      // interrupted or failed with an InvocationTargetException.
      UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, symbolChangeListener);
    }
  }
}
