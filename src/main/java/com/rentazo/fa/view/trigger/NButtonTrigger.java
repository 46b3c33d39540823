/*
 * Turns clicks on a colored text button into trigger events posted to the event registry under
 * each of the button's trigger keys. On each click, actionPerformed works out a click style from
 * the plugins behind the keys and caches it. Depending on that style, it posts at once, drops
 * clicks that come too soon after the last posted one, or gathers a burst of clicks on a shared
 * timer and posts once with the count. The private triggerEvent builds a FinishTriggeredEvent from
 * the source button, the parent frame and the helper plugins, and hands it to the public
 * triggerEvent for posting. Changing keys or helpers clears the cached click style.
 */
package com.rentazo.fa.view.trigger;

import com.google.common.collect.Sets;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.ChangeTicketAction;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.data.trigger.Trigger;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.action.CBActionButton;
import com.rentazo.fa.view.action.NActionButton;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.tm.TradeManagerMainFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

/**
 * A NButton that can talk to plugins It can be used
 * inside an ActionButtonListPanel
 */
public class NButtonTrigger extends NColoredTextButton implements Trigger, ActionListener
{
  //--------------------------------------------------------------------------------------------------
  //  Static Attributes
  //--------------------------------------------------------------------------------------------------
    protected static ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                               IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected final static String ACTION_NOT_FOUND_ERROR = theStringBundle.getString("ABLP_ActionNotFoundError");

    /**
     * Keys are only appended, never replaced, so a key given both to the constructor and to
     * setTriggerKey appears twice in the list.
     */
    private java.util.List<String> triggerKeyList = new ArrayList<String>();

    /**
     * Helper plugins by key; a shallow copy goes into each posted trigger, so later add or remove
     * calls do not change an event already sent.
     */
    protected HashMap<Object, NeoPlugin> helperPlugins = new HashMap<Object, NeoPlugin>(3);

    /**
     * Millisecond timestamp, from ActionEvent.getWhen, of the last click that was posted in the
     * MULTI_CLICK and NO_DOUBLE_CLICK styles; it starts at zero, so a first click with a real
     * timestamp passes the threshold check.
     */
    protected volatile long lastTriggerEventClick = 0;
    /**
     * Milliseconds after a posted click during which further clicks are dropped in the
     * NO_DOUBLE_CLICK style.
     */
    public static long DOUBLE_CLICK_THRESHOLD = 2000;
    /**
     * Quiet time in milliseconds that must follow the last click of a burst before the
     * BUFFERED_CLICK style posts once.
     */
    public static long BUFFERED_CLICK_DELAY = 500;

    public static enum ClickStyle { NO_DOUBLE_CLICK, MULTI_CLICK, BUFFERED_CLICK }

    /**
     * Cached result of loadClickStyle; it is valid only while clickStyleLoaded is true.
     */
    private ClickStyle clickStyle = ClickStyle.NO_DOUBLE_CLICK;
    private boolean clickStyleLoaded = false;

  // buffered click variables
    private AtomicInteger clickCountdown = new AtomicInteger();
    /**
     * Clicks gathered in the current burst; savedEvent below holds the latest of them, and both
     * are guarded by this object's lock and cleared by the last timer task.
     */
    private int clickCount = 0;
    /**
     * One Timer thread is shared by all buttons; its tasks run off the Swing thread, so the final
     * post is moved back with invokeLater.
     */
    private static final Timer clickTimer = new Timer();
    private ActionEvent savedEvent = null;

    static {
        // Reads the skipThreshold system property; when it is true the threshold becomes zero, so
        // any click later than the last posted one is posted.
        Boolean skipThreshold = Boolean.getBoolean("skipThreshold");
        if(skipThreshold != null && skipThreshold){
          DOUBLE_CLICK_THRESHOLD = 0;
        }
    }

  // ////////////////////////////////////////////////////////////////////////
  // Constructors
  // ////////////////////////////////////////////////////////////////////////
  //--------------------------------------------------------------------------
  //  Desc: Constructor
  //
  //    - Creates a button with the text
  //    - Creates an Event Listener so the actionPerformed(ActionEvent()) method can be invoked
  //    - Sets the triggerKey for this action button so that, it can post an event with the
  //      Desired triggerKey.  This is how we bind an event fired with a desired plugin, by
  //      passing this triggerKey into the .postEvent() method of event registery
  //
  //
  //--------------------------------------------------------------------------
  public NButtonTrigger(String text, String triggerKey)
  {
    super(text);

    addActionListener(this);
    initTriggerKey(triggerKey);
    setUseMargins(false);
  }


  // ////////////////////////////////////////////////////////////////////////
  // Member Methods
  // ////////////////////////////////////////////////////////////////////////
  public void triggerEvent( Object source, Object trigger )
  {
    TriggerReceivedEvent event = new TriggerReceivedEvent( source, trigger );
    List<String> triggerKeyList = getTriggerKeyList();
    if( triggerKeyList == null ) return;

    // With a CBActionButton as source, the keys go into a HashSet so each distinct key is posted
    // once, in no fixed order; other sources post the list as it is, keeping order and duplicates.
    if( source instanceof CBActionButton )
    {
      Set<String> triggerKeys = Sets.newHashSet(triggerKeyList);
      for (String triggerKey : triggerKeys)
      {
        StringOut.println( "posting Finish event for:" + triggerKey + " button: '" + getText() + "'");
        EventRegistry.postEvent( triggerKey, event );
      }
    }
    else
    {
      for (String triggerKey : triggerKeyList)
      {
        StringOut.println( "posting Finish event for:" + triggerKey + " button: '" + getText() + "'");
        EventRegistry.postEvent( triggerKey, event );
      }
    }
  }

  //--------------------------------------------------------------------------------------------------
  //  Name:    initTriggerKey
  //  Desc:    Associates the triggerKey from the passed in parameter to this action button object
  //--------------------------------------------------------------------------------------------------
  public void initTriggerKey( String triggerKey )
  {
    triggerKeyList.add( triggerKey );
    // Clears the cached click style so the next click recomputes it with the new key included.
    clickStyleLoaded = false;
  }

  public void dispose()
  {
  }

  /**
   * Uses the same lazy load as actionPerformed; the event is needed only to find the parent view
   * that decides on BUFFERED_CLICK.
   */
  public ClickStyle getClickStyle(ActionEvent event) {
    if (!clickStyleLoaded) {
      loadClickStyle(event);
    }

    return clickStyle;
  }

public List<String> getTriggerKeyList()
  {
    return triggerKeyList;
  }

  // ////////////////////////////////////////////////////////////////////////
  // Overridden Methods
  // ////////////////////////////////////////////////////////////////////////

  protected void fireButtonActionPerformed( ActionEvent e )
  {
    actionPerformed( e );							// fire the method that actually performs the above action
  }

  //--------------------------------------------------------------------------------------------------
  //  Name:    actionPerformed
  //  Desc:    When a button on button panel is clicked, send out an event
  //--------------------------------------------------------------------------------------------------
  public void actionPerformed( ActionEvent event )
  {
    if (!clickStyleLoaded) {
      loadClickStyle(event);
    }

    switch (clickStyle) {
    case MULTI_CLICK:
      // MULTI_CLICK posts every click at once with no click count; the time is still recorded.
      lastTriggerEventClick = event.getWhen();
      triggerEvent(event, false, 0);
      break;
    case BUFFERED_CLICK:
      synchronized (this) {
        // Each click adds one to the countdown and schedules its own task, and each task takes one
        // off, so only the task of the last click reaches zero and posts. For clicks at 0, 100 and
        // 200 ms the countdown reaches 3; the tasks at 500, 600 and 700 ms take it to 2, 1 and 0,
        // and the 700 ms task posts a count of 3.
        int countdown = clickCountdown.incrementAndGet();
        if (countdown > 0) {
          clickCount++;
          savedEvent = event;
          clickTimer.schedule(new ClickTimerTask(), BUFFERED_CLICK_DELAY);
        }
      }
      break;
    case NO_DOUBLE_CLICK:
    default:
      // Posts only when the click is more than the threshold after the last posted click; dropped
      // clicks do not move the time. With 2000 ms and a post at 10000, a click at 11500 is dropped
      // because 9500 is not above 10000, and a click at 12500 is posted.
      if (event.getWhen() - DOUBLE_CLICK_THRESHOLD > lastTriggerEventClick) {
        lastTriggerEventClick = event.getWhen();
        triggerEvent(event, false, 0);
      }
       break;
    }
  }

  private void triggerEvent(ActionEvent event, boolean includeClickCount, int clickCount) {
    FinishTriggeredEvent finishTrigger = new FinishTriggeredEvent();
    ActionButtonListPanel parentListPanel = NActionButton.getActionButtonPanel(this).getParentPanel();
    // Nothing is posted while the parent list panel is in edit or preview mode.
    if (parentListPanel != null && (parentListPanel.isEditMode() || parentListPanel.isPreviewMode())) return;

    // The frame comes from the event source, falling back to the parent list panel when the source
    // is not a component or has no frame.
    ILFrame parent = getParentILFrame(event.getSource());
    if (parent == null) {
      parent = getParentILFrame(parentListPanel);
    }
    finishTrigger.put(65334, parent);

    // Set the cycle target angents to the active action button
    if (parent instanceof TradeManagerMainFrame && event.getSource() instanceof CBActionButton) {
      // Settings of the clicked CBActionButton are copied only when it sits in a
      // TradeManagerMainFrame. A selected target entry also adds its order message wrapped as an
      // NTarget, and adds the field read with key 60 only when that field is present.
      CBActionButton button = (CBActionButton) event.getSource();
      finishTrigger.put(65466, event.getSource());
      finishTrigger.put(65467, button.getSizeEnabled());
      finishTrigger.put(65468, button.getPriceEnabled());
      finishTrigger.put(65469, button.getRouteEnabled());
      finishTrigger.put(65083, button.isExecuteEnabled());
      finishTrigger.put(61762, button.getOriginalPct());
      finishTrigger.put(61763, button.getTrueUpPct());
      finishTrigger.put(61764, button.getLeavesPct());
      TargetCalculatorProvider target = button.getSelectedTargetEntry();
      if (target != null) {
        OEFieldLong accountField = target.getOEFieldLong(60);
        if (accountField != null)
          finishTrigger.put(60, accountField);
        NTarget cycledTarget = new NTarget(target.getOrderMessage());
        finishTrigger.put(65530, cycledTarget);
        finishTrigger.put(65097, Boolean.TRUE);
      }
    }
    if (event.getSource() instanceof NActionButton) {
            boolean confirmRequired = ((NActionButton) event.getSource()).isConfirmRequired();
            finishTrigger.put(65462, confirmRequired);

            boolean levelingEnabled = ((NActionButton) event.getSource()).isLevelingEnabled();
            finishTrigger.put(65059, levelingEnabled);
    }

    if (includeClickCount) {
      // Only the buffered path passes true here, so only buffered posts carry a click count.
      finishTrigger.put(65130, clickCount);
    }

    if (helperPlugins.size() > 0)
    {
      finishTrigger.put(65342, helperPlugins.clone());
    }
    triggerEvent( this, finishTrigger );
  }

  private ILFrame getParentILFrame(Object source) {
    ILFrame parent = null;
    if (source instanceof Component) {
      parent = View.getParentILFrame(source);
    }
    return parent;
  }

  private View getParentView(Object source) {
    View parent = null;
    // Walks up the component parents until a View is found; it returns null when the chain ends or
    // the source is not a Component.
    while (parent == null && source instanceof Component) {
      if (source instanceof View) {
        parent = (View) source;
      } else {
        source = ((Component)source).getParent();
      }
    }
    return parent;
  }

  public void setTriggerKey( String triggerKey )
  {
    // Appends rather than replaces, through initTriggerKey.
    initTriggerKey( triggerKey );
  }

  public void addHelperPlugin( Object helperKey, NeoPlugin helper )
  {
    // A null helper removes the entry for its key, so passing null takes a helper off.
    if ( helper != null )
    {
      helperPlugins.put( helperKey, helper );
    }
    else
    {
      helperPlugins.remove( helperKey );
    }
    clickStyleLoaded = false;
  }

  private void loadClickStyle(ActionEvent event)
  {
    boolean foundChangeAction = false;
    boolean allOrderOrChangeActions = false;
    boolean allChangeActions = false;
    NeoPluginNamedList pluginList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
    java.util.List<String> triggerKeyList = getTriggerKeyList();
    // The parent view decides BUFFERED_CLICK; it is looked up from the event source first, then
    // from the button's parent panel.
    View viewParent = getParentView(event.getSource());
    if (viewParent == null) {
      viewParent = getParentView(NActionButton.getActionButtonPanel(this).getParentPanel());
    }


    // Any key whose plugin is neither an order nor a change ticket action ends the scan with both
    // flags false. allChangeActions stays true only when every key is a change action: an order
    // action clears it, and a later change action cannot set it again because foundChangeAction or
    // allOrderOrChangeActions is already true. An empty key list leaves both flags false.
    for (String triggerKey : triggerKeyList) {
      NeoPluginDescription neoPluginDescription = pluginList.findPluginFromID(triggerKey);
      NeoPlugin plugin = neoPluginDescription.getPlugin();
      if (plugin instanceof OrderTicketAction || plugin instanceof ChangeTicketAction) {
        if (plugin instanceof ChangeTicketAction) {
          if (!foundChangeAction && !allOrderOrChangeActions) {
            allChangeActions = true;
            foundChangeAction = true;
          }
        } else {
          allChangeActions = false;
        }
        allOrderOrChangeActions = true;
      } else {
        allOrderOrChangeActions = false;
        allChangeActions = false;
        break;
      }
    }

    // Example: keys for two change actions inside an MMParentView give BUFFERED_CLICK; one order
    // and one change action give MULTI_CLICK; anything else gives NO_DOUBLE_CLICK.
    if (allChangeActions && viewParent instanceof MMParentView) {
      clickStyle = ClickStyle.BUFFERED_CLICK;
    } else if (allOrderOrChangeActions) {
      clickStyle = ClickStyle.MULTI_CLICK;
    } else {
      clickStyle = ClickStyle.NO_DOUBLE_CLICK;
    }

    clickStyleLoaded = true;
  }

  private class ClickTimerTask extends TimerTask {
    @Override
    public void run() {
      synchronized (NButtonTrigger.this) {
        // Runs on the timer thread under the button's lock, the same lock actionPerformed takes,
        // so no click can fall between the countdown check and the reset.
        int countdown = clickCountdown.decrementAndGet();
        if (countdown <= 0) {
          // The burst is copied to locals and the fields are cleared before the hand-off, so
          // clicks that arrive before the Swing thread runs start a new burst.
          final int edtClickCount = clickCount;
          final ActionEvent edtSavedEvent = savedEvent;
          clickCountdown.set(0);
          clickCount = 0;
          savedEvent = null;

          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              triggerEvent(edtSavedEvent, true, edtClickCount);
            }
          });
        }
      }
    }
  }
}
