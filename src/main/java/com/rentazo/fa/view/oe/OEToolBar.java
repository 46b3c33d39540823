/*
 * Builds the order-entry toolbar: resource tools on the left and, on the right, a reference-id
 * combo, an optional clearing-broker panel, an optional account combo with an optional CMTA combo,
 * and an optional push-pin toggle, laid out in a JGoodies FormLayout whose columns are appended as
 * each piece is added. Each constructor adds tools for its view type, registers for
 * account-selection events and then calls initGUI, which also registers the toolbar for
 * reference-id updates. Account lists come from server messages through handleMessage and
 * updateAccounts, and account picks come from search updates through handleUpdate and
 * setAccountNumber. The account combo's item listener then refreshes clearing brokers and CMTA
 * choices. lastAccountNumber remembers the wanted account even when it cannot be shown yet, and
 * changeOrderMode locks the account and several tools while an existing order is edited.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.RefIDUpdateListener;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.toolbar.ToolbarSpecBuilder;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.common.ui.headless.ToggleUtilityButton;
import com.rentazo.fa.view.depthtrade.DepthTicketFrame;
import com.rentazo.fa.view.depthtrade.DepthTicketView;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.fx.FxTicket;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyView;
import com.rentazo.fa.view.oe.pairs.PairsManagerView;
import com.rentazo.fa.view.toolbar.selection.ToolBarViewButtonFactory;
import com.rentazo.fa.view.toolbar.selection.ViewPropertyModel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The toolbar is its own handler for view updates, received order-entry messages and reference-id
 * list changes. It passes itself twice to the OEViewUpdateListener that the constructors register
 * for SELECT_ACCOUNT events.
 */
public class OEToolBar extends ToolBar implements OEViewUpdateHandler, OEMessageReceivedHandler<OEMessageReceivedEvent>, OEMenuConstants, RefIDUpdateListener {
  /**
   * Supplies the "OEToolBar" resource tools added by the View-based constructor and the PushPin
   * toggle built in initGUI.
   */
  protected static final ResourceHandler toolBarBundle = ResourceManager.getResourceHandler(OEToolBarBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  /**
   * Supplies the ShowHint button that the View-based constructor inserts before the LockWindow
   * tool.
   */
  protected static final ResourceHandler hintBundle = ResourceManager.getResourceHandler(BasicViewToolBarBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  /**
   * Key under which populateCMTA reads the preferred CMTA from viewPropertyModel, and which it
   * clears when that value is no longer offered for the account.
   */
  public static final String BUTTON_MODEL_CMTA = "ToolBar.Ticket.CMTA";
  /**
   * Also used by resetAccountComboBoxLayout to restore the label text after the wrapper panel has
   * been emptied.
   */
  public static final String ACCOUNT_STRING = stringBundle.getString("OETB_Acount");
  protected static final String CMTA_STRING = stringBundle.getString("OETB_CMTA");
  //constants
  private final OEViewUpdateListener updateListener = new OEViewUpdateListener(this, this);
  //account info
  private final LAFFocusLabel jlAccount = new LAFFocusLabel(ACCOUNT_STRING);
  /**
   * Stays null when the account display is turned off. Methods that read it without a null check
   * (updateAccounts, getSelectedAccountMessage, setAccountEnabled) need the account display on.
   */
  private AccountComboBox jcbAccount;
  private JPanel accountWrapperPanel;
  /**
   * Kept so that dispose can detach exactly this listener from jcbAccount.
   */
  private ItemListener accountItemListener = null;
  private final JPanel cmtaPanel = new JPanel();
  private final JLabel jlCMTA = new JLabel(CMTA_STRING);
  /**
   * Created only when both the account and the CMTA are shown. Every CMTA accessor checks it for
   * null.
   */
  private JComboBox jcbCMTA;
  //clearing broker panels
  private ClearingBrokerPanel clearingBrokerPanel;
  /**
   * Read by initGUI to set the clearing-broker panel's first visibility, and updated later through
   * setHideClrBroker.
   */
  private boolean hideClrBroker;
  //reference id panel
  private final JPanel refIDPanel = new JPanel();
  private final LAFFocusLabel jlRefID = new LAFFocusLabel("Ref. ID:");
  /**
   * Created by initGUI in every constructor path, so methods that run after construction can use
   * it.
   */
  private RefIDComboBox jcbRefID;
  /**
   * Null unless addControlPanel actually added the expert toggle. The expert-mode accessors need
   * it to exist.
   */
  protected AbstractButton newExpertButton;
  /**
   * Null unless a push-pin was asked for and the parent frame is an OEParentFrame.
   * isPushPinAvailable reports exactly this.
   */
  protected NeboToggleButton jtbToolBarPushPin;
  /**
   * Right-hand container passed to addRight. It holds the ref-id, clearing-broker, account, CMTA
   * and push-pin pieces in one FormLayout row.
   */
  private final JPanel buttonsOnFarRight = new JPanel();
  //scrolling selected account
  private int lastAccountNumber = -1;
  private LinkButton linkButton;
  private MainFrame parentFrame;
  private View parentView;
  /**
   * A value of 1 gives the expert toggle vertical expand and collapse icons. Any other value gives
   * horizontal ones.
   */
  private int expertDirection = 0;
  /**
   * While true, setAccountNumber ignores every call that is not marked as a change-order account,
   * and the blank-out feature no longer holds back selections.
   */
  private boolean changeOrderMode = false;
  /**
   * May be null, and populateCMTA then falls straight to the account's default CMTA.
   */
  private ViewPropertyModel viewPropertyModel;

  /**
   * Never called inside the class. It leaves every non-final field at its default value.
   */
  private OEToolBar() {
  }

  /**
   * Builds from a spec. The subclass hook runs before the resource tools are added, and every
   * optional piece follows a flag in the spec rather than the view's type.
   */
  public OEToolBar(ToolbarSpecBuilder.OEToolbarSpec builder) {
    super(builder.view);
    parentView = builder.view;
    parentFrame = builder.view.getMainFrame();
    expertDirection = 0;

    // Runs before addResourceTools, so whatever a subclass adds here precedes the resource tools
    // in the toolbar.
    addLeftNonResourceComponents();

    // add any tools in resource
    super.addResourceTools(builder.resourceHandler, builder.toolbarName, true);

    // add linkbutton
    if (builder.enableLinking) {
      LinkButton linkButton = new LinkButton(parentView);
      linkButton.setName("link.oetoolbar");
      add(linkButton, true);
      this.linkButton = linkButton;
    }

    EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);
    // Must run after parentFrame is set, because initGUI creates and places the push-pin only when
    // parentFrame is an OEParentFrame.
    initGUI(builder.enableAccount, builder.enableExpertMode, builder.enableCMTA, builder.enablePushpin);
    // Applied after initGUI, because initGUI fills refIDPanel and leaves it visible.
    refIDPanel.setVisible(builder.enableRefID);

    updateFont();
  }
  
  protected void addLeftNonResourceComponents() {
    // for subclass implementation    
  }
  
  /**
   * Same sequence as the first spec constructor, except that it has no subclass hook and it hands
   * the button factory and property model to the superclass. The viewPropertyModel field stays
   * null until setMyViewPropertyModel is called.
   */
  public OEToolBar(ToolbarSpecBuilder.OEToolbarSpec builder, ToolBarViewButtonFactory buttonFactory, ViewPropertyModel viewPropertyModel) {
    super(builder.view, buttonFactory, viewPropertyModel);
    parentView = builder.view;
    parentFrame = builder.view.getMainFrame();
    expertDirection = 0;

    // add any tools in resource
    super.addResourceTools(builder.resourceHandler, builder.toolbarName, true);

    // add linkbutton
    if (builder.enableLinking) {
      LinkButton linkButton = new LinkButton(parentView);
      linkButton.setName("link.oetoolbar");
      add(linkButton, true);
      this.linkButton = linkButton;
    }

    EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);
    initGUI(builder.enableAccount, builder.enableExpertMode, builder.enableCMTA, builder.enablePushpin);
    refIDPanel.setVisible(builder.enableRefID);

    updateFont();
  }

  /**
   * Defaults to horizontal expert icons, with the account and expert toggle shown and no push-pin.
   */
  public OEToolBar(View parentView) {
    this(parentView, 0);
  }

  public OEToolBar(View parentView, int expertOrientation, boolean showAccount, boolean showExpertModeButton) {
    this(parentView, expertOrientation, showAccount, showExpertModeButton, false);
  }

  /**
   * Builds from the view's type. Which tools stay, whether symbol lookup is hidden, the hint
   * button and whether the CMTA is shown all depend on instanceof checks against parentView.
   */
  public OEToolBar(View parentView, int expertOrientation, boolean showAccount, boolean showExpertModeButton, boolean showPushPin) {
    super(parentView);
    this.parentView = parentView;
    this.expertDirection = expertOrientation;
    super.setFloatable(false);

    // Only views that take part in linking get a link button. Without one, handleUpdate ignores
    // account searches and getLinked falls back to the superclass.
    if (parentView instanceof LinkedComponent) {
      final LinkButton linkButton = new LinkButton(parentView);
      linkButton.setName("link.oetoolbar");
      add(linkButton, true);
      setLinkButton(linkButton);
    }

    // Symbol lookup is hidden for pairs manager and option strategy views, and for any OEView in
    // montage mode. The flag becomes the third argument of addResourceTools.
    boolean hideSymbolLookup = (parentView instanceof PairsManagerView) || (parentView instanceof OptionStrategyView);
    if (parentView instanceof OEView) {
      hideSymbolLookup = (((OEView) parentView).isOEMontage()) ? true : hideSymbolLookup;
    }

    // add any tools in resource
    super.addResourceTools(toolBarBundle, "OEToolBar", hideSymbolLookup);

    UserData.getMasterUser().isFeatureEnabled(110);

    // Options, futures and FX tickets lose the Pretrade and analytics-login tools. The checks
    // below also drop the REST example tool from options tickets only, LME lookup from every view
    // except futures tickets, and the example-import tool from views without an import template.
    if ((parentView instanceof OptionsTicket) || (parentView instanceof FuturesTicket) || (parentView instanceof FxTicket)) {
      super.removeTool("Pretrade");
      super.removeTool("J.P. Morgan Analytics Login");
    }

    if (parentView instanceof OptionsTicket) {
      super.removeTool("CreateRESTAPIExample");
    }

    if (!(parentView instanceof FuturesTicket)) {
      super.removeTool("LMELookup");
    }

    if (!(parentView instanceof HasExampleImportTemplate)) {
      super.removeTool("CreateExampleImport");
    }

    // add the hint button in front of the lock button
    if (parentView instanceof OEViewBasic) {
      AbstractButton hintButton = super.createToolbarButton(hintBundle, "ShowHint");
      hintButton.setFocusPainted(false);

      Component lockButton = super.getToolBarComponent("LockWindow");
      if (lockButton != null) {
        insertButton(hintButton, lockButton, true);
      }

    }

    // Set before initGUI, so the push-pin check there sees the frame. A null main frame leaves
    // parentFrame null and no push-pin is created.
    final MainFrame mainFrame = parentView.getMainFrame();
    if (mainFrame != null) {
      setParentFrame(mainFrame);
    }

    EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);

    // The CMTA combo is shown only for options tickets and option strategy views, because
    // isOptionTicket is passed to initGUI as showCMTA.
    final boolean isOptionTicket = (parentView instanceof OptionsTicket) || parentView instanceof OptionStrategyView;
    hideClrBroker = isOptionTicket && hideClrBroker;
    initGUI(showAccount, showExpertModeButton, isOptionTicket, showPushPin);
    updateFont();
  }

  public OEToolBar(View parentView, int expertOrientation) {
    this(parentView, expertOrientation, true, true);
  }

  /**
   * Inserts a button before a given toolbar component. It looks up the target's position in
   * allComponents and uses that same index in mainPanel, which relies on both lists being kept in
   * the same order. If the target is not found, the index stays 0 and the button goes first.
   * Example: with the target at index 3, the new button takes index 3 and the target moves to 4.
   * numShowingComponents is increased to count the new component.
   */
  protected void insertButton(AbstractButton buttonToInsert, Component insertBeforeComponent, boolean allowHide) {
    // find index
    int insertLocation = 0;
    int x = 0;
    for (HideableComponent comp : allComponents) {
      if (comp.getComponent() == insertBeforeComponent) {
        insertLocation = x++;
        break;
      }
    }

    // add button
    mainPanel.add(buttonToInsert, insertLocation);
    allComponents.add(insertLocation, new HideableComponent(buttonToInsert, allowHide));
    numShowingComponents++;
  }

  /**
   * Detaches the ref-id, SELECT_ACCOUNT and account item listeners but leaves the components in
   * place. disposePlus goes further.
   */
  @Override
  public void dispose() {
    OERefIDsData.removeRefIDUpdateListener(this);
    EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, this);

    if (accountItemListener != null) {
      jcbAccount.removeItemListener(accountItemListener);
      accountItemListener = null;
    }
  }

  /**
   * Also removes every child and drops the view and frame references. Methods that use parentView
   * or parentFrame afterwards see null.
   */
  public void disposePlus() {
    dispose();
    removeAll();
    parentView = null;
    parentFrame = null;
  }

  public void removeUpdateListener() {
    EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, this);
  }

  public void removeListeners() {
    EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, this);
  }

  protected void setParentFrame(MainFrame parent) {
    parentFrame = parent;
  }

  public MainFrame getParentFrame() {
    return parentFrame;
  }

  @Override
  public void setLinkButton(LinkButton button) {
    linkButton = button;
  }

  @Override
  public LinkButton getLinkButton() {
    return linkButton;
  }

  /**
   * Returns the parent view as an OEToolBarHandler, or null when the parent does not implement it.
   */
  public OEToolBarHandler getToolBarView() {
    OEToolBarHandler view = null;
    final View parentView = getParentView();
    if (parentView instanceof OEToolBarHandler) {
      view = (OEToolBarHandler) parentView;
    }
    return view;
  }

  public void setMyViewPropertyModel(ViewPropertyModel viewPropertyModel) {
    this.viewPropertyModel = viewPropertyModel;
  }

  /**
   * gets ViewPropertyModel for this OEToolBar instance
   */
  public ViewPropertyModel getMyViewPropertyModel() {
    return viewPropertyModel;
  }

  /**
   * Factory hook so that subclasses can supply their own account combo. initGUI calls it once,
   * before the item listener is attached.
   */
  protected AccountComboBox createAccountComboBox() {
    return new AccountComboBox(false);
  }

  /**
   * Builds the right-hand panel. The layout starts with a growing gap column and the ref-id column
   * (x = 2), and each optional piece appends a gap column and a content column. Example with
   * clearing broker, account and CMTA: broker at 4, account at 6, CMTA at 8, a 2dlu spacer at 9
   * and the push-pin at 10. With only the account shown: account at 4, spacer at 5, push-pin at 6.
   */
  private void initGUI(boolean showAccount, boolean showExpertModeButton, boolean showCMTA, boolean showPushPin) {
    // add controls for account
    // account panel
    if (showAccount) {
      if (showCMTA) {
        jcbCMTA = new JComboBox();
      }

      jcbAccount = createAccountComboBox();

      jcbAccount.setName("field.account.list");

      // Records the combo's account in lastAccountNumber only when a real account is selected, so
      // a blank entry keeps the last one. Clearing brokers refresh on both the deselect and the
      // select event, while CMTA choices reload only on the select event.
      accountItemListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
          int anum = getSelectedAccountNumber();
          if (anum != -1) {
            lastAccountNumber = anum;
          }
          updateClearingBrokers();
          if (event.getStateChange() == ItemEvent.SELECTED) {
            if (showCMTA) {
              populateCMTA(getSelectedAccountMessage());
            }
          }
        }
      };
      jcbAccount.addItemListener(accountItemListener);
      // Editable, so the combo can hold typed text, and getSelectedAccountMessage then returns
      // null. The action command lets getComponent find the combo by MENU_ITEM_SET_ACCOUNT.
      jcbAccount.setEditable(true);
      jcbAccount.setActionCommand(OEMenuConstants.MENU_ITEM_SET_ACCOUNT);
    }
    // Same frame test as in the placement step below, so the push-pin is created exactly when it
    // is placed.
    if (showPushPin) {
      if (parentFrame instanceof OEParentFrame) {
        jtbToolBarPushPin = UIResourceFactory.createNeboToggleButton(toolBarBundle, "PushPin");
      }
    }

    // Expert Mode Toggle Button
    if (showExpertModeButton) {
      switch (expertDirection) {
        default:
          break;
      }
    }

    jcbRefID = new RefIDComboBox();

    boolean newLayout = true;
    // The first column grows and takes the spare width, which pushes all right-hand pieces against
    // the right edge.
    final FormLayout layout = new FormLayout("3dlu:grow, default", // columns
        "center:default:grow"); // rows

    buttonsOnFarRight.setOpaque(false);
    buttonsOnFarRight.setLayout(layout);

    refIDPanel.setOpaque(false);

    // Label, a 1dlu gap, then the combo filling a width of at least 60px and at most 72dlu.
    refIDPanel.setLayout(new FormLayout("default, 1dlu, fill:[60px,default,72dlu]", "center:default:grow"));

    // add size info for wrapping labels
    jlRefID.setMinimumSize(new Dimension(0, 16));
    jcbRefID.setMinimumSize(new Dimension(60, 16));

    refIDPanel.add(jlRefID, "1,1");
    refIDPanel.add(jcbRefID, "3,1");
    buttonsOnFarRight.add(refIDPanel, "2,1");

    // Tracks the last used column index so that each appended piece is placed in its own new
    // column.
    int x = 2; // starting with jcbRefID

    // With the feature off, clearingBrokerPanel stays null, and every clearing-broker method below
    // returns early or returns null.
    if (FeatureData.useClearingBroker()) {
      // Clearing Broker
      layout.appendColumn(ColumnSpec.decode("3dlu"));
      layout.appendColumn(ColumnSpec.decode("default"));
      x = x + 2;
      clearingBrokerPanel = new ClearingBrokerPanel();
      clearingBrokerPanel.setVisible(!hideClrBroker);
      buttonsOnFarRight.add(clearingBrokerPanel, (String.valueOf(x) + ",1"));
    }

    if (showAccount) {
      // add size info for wrapping labels
      jlAccount.setMinimumSize(new Dimension(0, 16));
      jcbAccount.setMinimumSize(new Dimension(60, 16));

      // nest the label/field together in its own wrapping panel
      accountWrapperPanel = new JPanel(new FormLayout("default, 1dlu, fill:[default,140px]", "fill:default:grow"));

      accountWrapperPanel.add(jlAccount, "1,1");
      accountWrapperPanel.add(jcbAccount, "3,1");
      accountWrapperPanel.setOpaque(false);

      // finish formlayout to add in one item, to keep formatting consistent
      layout.appendColumn(ColumnSpec.decode("3dlu"));
      layout.appendColumn(ColumnSpec.decode("default"));
      x = x + 2;

      buttonsOnFarRight.add(accountWrapperPanel, (String.valueOf(x) + ",1"));

      if (showCMTA) {
        cmtaPanel.setOpaque(false);
        cmtaPanel.setLayout(new FormLayout("default, 1dlu, fill:[60px,default,120px]", "center:default:grow"));

        // add size info for wrapping labels
        jlCMTA.setMinimumSize(new Dimension(0, 16));
        jcbCMTA.setMinimumSize(new Dimension(60, 16));

        cmtaPanel.add(jlCMTA, "1,1");
        cmtaPanel.add(jcbCMTA, "3,1");

        // This gap column grows like the first one, so spare width also opens up in front of the
        // CMTA piece.
        layout.appendColumn(ColumnSpec.decode("3dlu:grow"));
        layout.appendColumn(ColumnSpec.decode("default"));
        x = x + 2;

        buttonsOnFarRight.add(cmtaPanel, (String.valueOf(x) + ",1"));
      }
    }

    // A fixed 2dlu spacer is always appended, whether or not a push-pin follows.
    layout.appendColumn(ColumnSpec.decode("2dlu"));
    x++;

    if (showPushPin) {
      if (parentFrame instanceof OEParentFrame) {
        layout.appendColumn(ColumnSpec.decode("default"));
        x++;
        buttonsOnFarRight.add(jtbToolBarPushPin, (String.valueOf(x) + ",1"));
      }
    }

    // The control panel is added first and the right-hand panel after it.
    addControlPanel(true, showExpertModeButton);
    addRight(buttonsOnFarRight);

    // Paired with the removal in dispose. Without that call the ref-id data keeps a reference to
    // this toolbar.
    OERefIDsData.addRefIDUpdateListener(this);

    // Every label gets the toolbar foreground color even when its panel is not used.
    jlAccount.setForeground(LAFSettings.getToolBarFgColor());
    jlCMTA.setForeground(LAFSettings.getToolBarFgColor());
    jlRefID.setForeground(LAFSettings.getToolBarFgColor());

    if (clearingBrokerPanel != null) {
      final JLabel clBrkLabel = clearingBrokerPanel.getClearingBrokerLabel();
      clBrkLabel.setForeground(LAFSettings.getToolBarFgColor());
    }
  }

  /**
   * Removes the expert toggle for options tickets, futures tickets and pairs manager views before
   * the superclass builds its part. The toggle shows an expand icon and, when selected, a collapse
   * icon, vertical for expertDirection 1 and horizontal otherwise. adjustOverflowButton runs in
   * both cases so the overflow state matches the new controls.
   */
  @Override
  public void addControlPanel(boolean includeToolToggleButton, boolean includeExpertButton) {
    includeExpertButton = includeExpertButton && !(parentView instanceof OptionsTicket) && !(parentView instanceof FuturesTicket) && !(parentView instanceof PairsManagerView);
    super.addControlPanel(includeToolToggleButton, includeExpertButton);
    if (includeExpertButton) {
      final String folder = "SVG/";
      final Icon image;
      final Icon image2;
      final int buttonHeight = LAFSettings.getToolBarIconHeight();
      switch (expertDirection) {
        case 1:
          image = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/v-expand.svg", buttonHeight);
          image2 = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/v-collapse.svg", buttonHeight);
          break;
        default:
          image = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/h-expand.svg", buttonHeight);
          image2 = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/h-collapse.svg", buttonHeight);
          break;
      }
      newExpertButton = new NeboToggleButton(image);
      newExpertButton.setSelectedIcon(image2);
      newExpertButton.setToolTipText("Hide/Show Additional Fields");
      newExpertButton.setActionCommand(MENU_ITEM_EXPERT);
      controlPanel.add(newExpertButton, "y 0, id exptButn");
    }
    adjustOverflowButton();
  }

  /**
   * Updates cmta for the selected account
   */
  protected void populateCMTA(OEMessageAccount selectedAccount) {
    if (jcbCMTA == null) {
      return;
    }
    final Object prevSelection = jcbCMTA.getSelectedItem();
    jcbCMTA.removeAllItems();
    if (selectedAccount != null) {
      List<String> sorted = new ArrayList<String>();
      final Iterator<OEField> iterator = selectedAccount.findFieldsIterator(14130);
      while (iterator.hasNext()) {
        OEField cmtaStr = iterator.next();
        sorted.add(cmtaStr.getDataAsString());
      }
      // Lists with zero or one entry need no sort.
      if (sorted.size() > 1) {
        Collections.sort(sorted);
      }
      for (Object item : sorted) {
        jcbCMTA.addItem(item);
      }
      OEField defaultField = selectedAccount.findField(14132);
      final Object modelCMTA = viewPropertyModel != null ? viewPropertyModel.getPropertyValue(BUTTON_MODEL_CMTA) : null;
      if (modelCMTA != null) {
        if (sorted.contains(modelCMTA.toString())) {
          jcbCMTA.setSelectedItem(modelCMTA.toString());
        }
        else {
          if (defaultField instanceof OEFieldString) {
            jcbCMTA.setSelectedItem(((OEFieldString) defaultField).getString());
          }
          // Reached only when modelCMTA is non-null, which already means viewPropertyModel is
          // non-null.
          viewPropertyModel.setPropertyValue(BUTTON_MODEL_CMTA, null);
        }
      }
      else if (defaultField instanceof OEFieldString) {
        jcbCMTA.setSelectedItem(((OEFieldString) defaultField).getString());
      }
    }
    // jcbCMTA is never made editable here, so JComboBox keeps its current selection when the
    // earlier value is absent from the new list.
    if (prevSelection != null) {
      jcbCMTA.setSelectedItem(prevSelection);
    }
  }

  /**
   * Returns null when the feature is off, even if a panel exists.
   */
  public ClearingBrokerPanel getClearingBrokersPanel() {
    if (FeatureData.useClearingBroker()) {
      return clearingBrokerPanel;
    }
    return null;
  }

  /**
   * Refreshes the broker list from the view's current state. A depth ticket is replaced by its
   * inner OEView, and the exchange code is 0 when there is no symbol. With a destination, the list
   * is refreshed first and the destination's default broker is applied after it, so the default
   * can be found in the new list. Without a destination, the refresh runs with defaultRequired set
   * to true. Other view types are left unchanged.
   */
  public void updateClearingBrokers() {
    if (FeatureData.useClearingBroker()) {
      View parentView = getParentView();
      if (parentView instanceof DepthTicketView) {
        parentView = ((DepthTicketView) parentView).getTicketOEView();
      }
      if (parentView instanceof OEView) {
        OEView oeView = (OEView) parentView;
        SymbolData sd = oeView.getSymbolData();
        int exchangeCode = 0;
        if (sd != null) {
          exchangeCode = sd.getExchangeInt();
        }
        Object destinationItem = oeView.getSelectedDestination();
        boolean defaultRequired = false;
        if ((destinationItem != null) && destinationItem instanceof OEFieldDestination) {
          String destination = ((OEFieldDestination) destinationItem).getDestination();
          defaultRequired = ClearingBrokerPanel.defaultBrokerRequiredByDestination(destination);
          final boolean hasDefaultClrBkr = ClearingBrokerPanel.hasDefaultClearingBroker(destination);
          updateClearingBrokers(getSelectedAccountMessage(), defaultRequired, exchangeCode);
          if (defaultRequired || hasDefaultClrBkr) {
            setDefaultClearBroker(destination);
          }
        }
        else {
          updateClearingBrokers(getSelectedAccountMessage(), true, exchangeCode);
        }
      }
      else if (parentView instanceof OptionStrategyView) {
        OptionStrategyView ostView = (OptionStrategyView) parentView;

        SymbolData sd = ostView.getSymbolData();
        int exchangeCode = 0;
        if (sd != null) {
          exchangeCode = sd.getExchangeInt();
        }
        Object destinationItem = ostView.getSelectedDest();
        boolean defaultRequired = false;
        // For option strategies, a destination whose text is "None" counts as no destination, and
        // the refresh then runs with defaultRequired set to true.
        if (destinationItem != null && destinationItem instanceof OEFieldDestination && !"None".equalsIgnoreCase(destinationItem.toString())) {
          String destination = ((OEFieldDestination) destinationItem).getDestination();
          defaultRequired = ClearingBrokerPanel.defaultBrokerRequiredByDestination(destination);
          final boolean hasDefaultClrBkr = ClearingBrokerPanel.hasDefaultClearingBroker(destination);
          updateClearingBrokers(getSelectedAccountMessage(), defaultRequired, exchangeCode);
          if (defaultRequired || hasDefaultClrBkr) {
            setDefaultClearBroker(destination);
          }
        }
        else {
          updateClearingBrokers(getSelectedAccountMessage(), true, exchangeCode);
        }
      }
    }
  }

  /**
   * Variant used when the account, the default rule or the destination changes, with the
   * destination flag passed down. Unlike the no-argument form, it handles a DepthTicketView
   * directly: the symbol comes from the depth view and the destination from its inner OEView. The
   * default broker is applied only when the destination is known and either a default is required
   * or one exists.
   */
  public void updateClearingBrokers(OEMessageAccount account, boolean defaultRequired, boolean isDestinationChange) {
    if (FeatureData.useClearingBroker()) {
      final View parentView = getParentView();
      if (parentView instanceof OEView) {
        OEView oeView = (OEView) parentView;
        SymbolData sd = oeView.getSymbolData();
        int exchangeCode = 0;
        if (sd != null) {
          exchangeCode = sd.getExchangeInt();
        }
        updateClearingBrokers(account, defaultRequired, exchangeCode, isDestinationChange);
        final Object destinationItem = oeView.getDestinationCB().getSelectedItem();
        if (destinationItem instanceof OEFieldDestination) {
          String destination = ((OEFieldDestination) destinationItem).getDestination();
          final boolean hasDefaultClrBkr = ClearingBrokerPanel.hasDefaultClearingBroker(destination);
          if (defaultRequired || hasDefaultClrBkr) {
            setDefaultClearBroker(destination);
          }
        }
      }
      else if (parentView instanceof DepthTicketView) {
        DepthTicketView dtView = (DepthTicketView) parentView;
        SymbolData sd = dtView.getSymbolData();
        int exchangeCode = 0;
        if (sd != null) {
          exchangeCode = sd.getExchangeInt();
        }

        updateClearingBrokers(account, defaultRequired, exchangeCode, isDestinationChange);

        final OEView ov = dtView.getTicketOEView();
        if (ov != null) {
          final Object destinationItem = ov.getDestinationCB().getSelectedItem();
          if (destinationItem instanceof OEFieldDestination) {
            final String destination = ((OEFieldDestination) destinationItem).getDestination();
            final boolean hasDefaultClrBkr = ClearingBrokerPanel.hasDefaultClearingBroker(destination);

            if (defaultRequired || hasDefaultClrBkr) {
              setDefaultClearBroker(destination);
            }
          }
        }
      }
      else if (parentView instanceof OptionStrategyView) {
        OptionStrategyView ostView = (OptionStrategyView) parentView;
        SymbolData sd = ostView.getSymbolData();
        int exchangeCode = 0;
        if (sd != null) {
          exchangeCode = sd.getExchangeInt();
        }
        updateClearingBrokers(account, defaultRequired, exchangeCode, isDestinationChange);
        if (ostView != null) {
          final Object destinationItem = ostView.getSelectedDest();
          if ((destinationItem != null) && (destinationItem instanceof OEFieldDestination)) {
            final String destination = ((OEFieldDestination) destinationItem).getDestination();
            final boolean hasDefaultClrBkr = ClearingBrokerPanel.hasDefaultClearingBroker(destination);
            
            if (defaultRequired || hasDefaultClrBkr) { 
                setDefaultClearBroker(destination);
            }
          }
        }
      }
    }
  }

  /**
   * Does nothing when the feature is off or no panel was built.
   */
  public void setDefaultClearBroker(String destination) {
    if (FeatureData.useClearingBroker() && (clearingBrokerPanel != null)) {
      clearingBrokerPanel.setDefaultClearBroker(destination);
    }
  }

  public void updateClearingBrokers(OEMessageAccount account, boolean defaultRequired, int exchangeCode) {
    if (FeatureData.useClearingBroker() && (clearingBrokerPanel != null)) {
      clearingBrokerPanel.updateClearingBrokers(account, defaultRequired, exchangeCode);
    }
  }

  /**
   * A destination change goes through the panel's destination-cycle refresh with false as the last
   * argument. Other changes use the plain refresh.
   */
  public void updateClearingBrokers(OEMessageAccount account, boolean defaultRequired, int exchangeCode, boolean isDestinationChange) {
    if (FeatureData.useClearingBroker() && (clearingBrokerPanel != null)) {
      if (isDestinationChange) {
        clearingBrokerPanel.updateClearingBrokers_DestinationCycle(account, defaultRequired, exchangeCode, false);
      }
      else {
        clearingBrokerPanel.updateClearingBrokers(account, defaultRequired, exchangeCode);
      }
    }
  }

  /**
   * Null when no panel exists. It does not check the feature flag, unlike getClearingBrokersPanel.
   */
  public String getSelectedClearingBroker() {
    if (clearingBrokerPanel != null) {
      return clearingBrokerPanel.getSelectedClearingBroker();
    }
    return null;
  }

  /**
   * A null broker is ignored rather than clearing the selection.
   */
  public void setSelectedClearingBroker(String broker) {
    if ((clearingBrokerPanel != null) && (broker != null)) {
      clearingBrokerPanel.setSelectedClearingBroker(broker);
    }
  }

  /**
   * Reloads the account list through InvokeLater, with the combo's action listeners held off. The
   * earlier ignore flag is restored afterwards rather than set to false. The wanted account is
   * read before setData because the item listener can change lastAccountNumber while the list is
   * replaced. With blank-out on and no order change, the blank entry is selected; otherwise the
   * remembered account is selected again. Requires jcbAccount to exist.
   */
  public void updateAccounts() {
    new InvokeLater() {
      @Override
      public void run() {
        final boolean prev = jcbAccount.setIgnoreActionListeners(true);
        final int prevAccountNum = lastAccountNumber;
        final List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
        // 47 is passed to StringOut as its first argument, and the line reports how many accounts
        // were received.
        StringOut.println(47, "Number of OE Accounts received = " + accountList.size());
        jcbAccount.setData(accountList, false);
        // The blank entry is added after the data, so selectBlankAccount has something to select.
        jcbAccount.insertBlankAccount();
        if (isBlankOutAccount() && (!isChangeOrderMode())) {
          jcbAccount.selectBlankAccount();
        }
        else if (prevAccountNum != -1) {
          setAccountNumber(prevAccountNum);
        }
        final OEMessageAccount acct = getSelectedAccountMessage();
        if (acct != null) {
          populateCMTA(acct);
        }
        jcbAccount.setIgnoreActionListeners(prev);
      }
    }.invoke();
  }

  /**
   * Refreshes accounts only when the message type is a long field with value 145 or 14336. Any
   * other type is ignored.
   */
  private void dataChanged(OEMessage message) {
    final OEField success = message.getType();
    if (success instanceof OEFieldLong) {
      final int changeMade = ((OEFieldLong) success).getInteger();
      switch (changeMade) {
        case 145:
        case 14336:
          updateAccounts();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Applies an account from a search-result update with id 61716, unless blank-out is on. Nothing
   * happens without a link button. Inside an OCFrame, the OCView's link value replaces the
   * button's.
   */
  @Override
  public void handleUpdate(UpdateReceivedEvent event) {
    final Object obj = event.getUpdate();
    if (obj instanceof OEMessage) {
      final OEMessage message = (OEMessage) obj;
      if (message.getID() == 61716 && !isBlankOutAccount()) {
        int link = 1;
        final OEFieldLong linkField = (OEFieldLong) message.findField(65377);
        if (linkField != null) {
          link = linkField.getInteger();
        }

        if (linkButton != null) {
          int linkedValue = linkButton.getLinkedValue();
          if (parentFrame instanceof OCFrame) {
            linkedValue = ((OCFrame) parentFrame).getOCView().getLinked();
          }

          // Only set account if the search came from this toolbar or its view
          // OR when the toolbar / button has a link group set.
          if ((parentView != null) && (parentView.isShowing()) && cameFromSearch(event.getSource()) || linkedValue != 0) {
            // Counts the field-60 entries, the same field findAccountNumber reads as the account
            // number. Singleton ticket frames apply the result only when it holds at most one such
            // entry; other frames apply it always.
            final int accountCount = message.findFieldsList(60).size();
            final boolean isSingletonTicketFrame = ((parentFrame instanceof OEParentFrame) || (parentFrame instanceof OEMMParentFrame) || (parentFrame instanceof OCFrame) || (parentFrame instanceof DepthTicketFrame));
            if (!(isSingletonTicketFrame) || (accountCount <= 1)) {
              setAccount(message);
            }
          }
        }
      }
    }
  }

  // Determines if the account search originated from this view or toolbar.
  protected boolean cameFromSearch(Object source) {
    boolean fromSearch = false;
    if (source instanceof OEAccountSearch) {
      final Object owner = ((OEAccountSearch) source).getOwner();
      fromSearch = ((owner == this) || (owner == parentView));
    }
    return fromSearch;
  }

  /**
   * Message ids 7 and 65 trigger a full account reload. Id 72 goes to dataChanged, which then
   * checks the message type. All other ids are ignored.
   */
  @Override
  public void handleMessage(OEMessageReceivedEvent event) {
    final OEMessage message = event.getMessage();
    switch (message.getID()) {
      case 7:
      case 65:
        updateAccounts();
        break;
      case 72:
        dataChanged(message);
        break;
      default:
        break;
    }
  }

  /**
   * Reads the numeric field 60 first. If it is missing or of another type, reads the name field 24
   * and looks it up by display name, then by plain name. Example: no field 60 and field 24 "ABC"
   * matching an account's display name gives that account's number. Any exception, or no match,
   * leaves -1.
   */
  public static int findAccountNumber(OEMessage message) {
    // search for account number
    int accountNumber = -1;
    OEField field = message.findField(60);
    if (field instanceof OEFieldLong) {
      accountNumber = ((OEFieldLong) field).getInteger();
    }
    else {
      // otherwise, look for account name
      field = message.findField(24);
      // only proceed if not blank or null
      if (field instanceof OEFieldString) {
        final String accountName = ((OEFieldString) field).getString();
        try {
          OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountName);
          if (account == null) {
            // fall back to lookup by account name
            account = OEServerConnection.getAccountCollection().getAccountByName(accountName);
          }
          if (account != null) {
            accountNumber = account.getAccountNumber();
          }
        }
        catch (Exception e) {
          // do nothing
        }
      }
    }
    return accountNumber;
  }

  /**
   * Marked as a change-order account and skips the blank-out check, so it takes effect even while
   * changeOrderMode is set. A message without a resolvable account changes nothing.
   */
  public void setChangeOrderAccount(OEMessage message) {
    final int accountNumber = findAccountNumber(message);

    // if we found a valid account, select it as the change order account
    if (accountNumber != -1) {
      setAccountNumber(accountNumber, true, false);
    }
  }

  public void setChangeOrderAccount(int accountNumber) {
    setAccountNumber(accountNumber, true, false);
  }

  /**
   * Selection coming from a search still follows the blank-out feature, which may only record the
   * number.
   */
  private void setAccount(OEMessage message) {
    final int accountNumber = findAccountNumber(message);

    // if we found a valid account, decide selection - if this is a blankout account
    if (accountNumber != -1) {
      setAccountNumber(accountNumber, false, true);
    }
  }

  /**
   * Reads feature 109 of the master user each time, so a change to the feature takes effect
   * without rebuilding the toolbar.
   */
  public boolean isBlankOutAccount() {
    return UserData.getMasterUser().isFeatureEnabled(109);
  }

  public void setAccountNumber(int accountNumber) {
    setAccountNumber(accountNumber, false, true);
  }

  public void setAccountNumber(int accountNumber, boolean checkBlankoutFeature) {
    setAccountNumber(accountNumber, false, checkBlankoutFeature);
  }

  /**
   * With the blank-out check requested, blank-out on and no order change, the number is only
   * remembered. In change-order mode, only calls marked as change-order accounts go through. A
   * number missing from the list, while the combo shows nothing, is still remembered for the next
   * updateAccounts. Example: selecting 1234 before accounts arrive stores 1234, and the next
   * reload selects it.
   */
  public void setAccountNumber(int accountNumber, boolean isChangeOrderAccount, boolean checkBlankoutFeature) {
    if (checkBlankoutFeature && isBlankOutAccount() && (!changeOrderMode)) {
      lastAccountNumber = accountNumber;
      return;
    }
    if (((!changeOrderMode) || isChangeOrderAccount) && (jcbAccount != null)) {
      if (jcbAccount.setSelectedAccount(accountNumber)) {
        lastAccountNumber = accountNumber;
      }
      else if ((jcbAccount.getSelectedIndex() == -1) && (accountNumber != -1)) {
        // if not found in account list, keep it as last account
        // so it will be selected on the next account list update
        lastAccountNumber = accountNumber;
      }
    }
  }

  /**
   * Null for the blank entry or for typed text, because the editable combo then holds a
   * non-account item. Requires jcbAccount to exist.
   */
  public OEMessageAccount getSelectedAccountMessage() {
    OEMessageAccount account = null;
    final Object obj = jcbAccount.getSelectedItem();
    if (obj instanceof OEMessageAccount) {
      account = (OEMessageAccount) obj;
    }
    return account;
  }

  /**
   * Returns -1 unless the combo exists, is on screen and holds an account. A hidden toolbar
   * therefore reports -1 and does not update lastAccountNumber from the item listener.
   */
  public int getSelectedAccountNumber() {
    int accountNumber = -1;
    if ((jcbAccount != null) && jcbAccount.isShowing()) {
      final Object obj = jcbAccount.getSelectedItem();
      if (obj instanceof OEMessageAccount) {
        try {
          accountNumber = ((OEMessageAccount) obj).getAccountNumber();
        }
        catch (Exception e) {
          // do nothing
        }
      }
    }
    return accountNumber;
  }

  /**
   * Also sets the font of the ref-id label and combo. A null font from the superclass leaves them
   * unchanged.
   */
  @Override
  public Font updateFont(Font newFont) {
    Font font = super.updateFont(newFont);
    if (font != null) {
      jlRefID.setFont(font);
      jcbRefID.setFont(font);
    }
    return font;
  }

  /**
   * Finds the component by action command, then attaches the listener. Nothing happens when no
   * component has that command.
   */
  public void addActionListener(String command, ActionListener listener) {
    addActionListener(getComponent(command), listener);
  }

  public void removeActionListener(String command, ActionListener listener) {
    removeActionListener(getComponent(command), listener);
  }

  /**
   * Only combos and buttons are handled. A button inside a ToggleUtilityButton gets the listener
   * on that wrapper instead, and removeActionListener follows the same rule so the two calls stay
   * paired.
   */
  private void addActionListener(Component comp, ActionListener al) {
    if (comp instanceof JComboBox) {
      ((JComboBox) comp).addActionListener(al);
    }
    else if (comp instanceof AbstractButton) {
      // add listener to the toggle utility button wrapping this button
      if ((((AbstractButton) comp).getParent() instanceof ToggleUtilityButton)) {
        Object parent = ((AbstractButton) comp).getParent();
        ((ToggleUtilityButton) parent).addActionListener(al);
      }
      else {
        ((AbstractButton) comp).addActionListener(al);
      }
    }
  }

  private void removeActionListener(Component comp, ActionListener al) {
    if (comp instanceof JComboBox) {
      ((JComboBox) comp).removeActionListener(al);
    }
    else if (comp instanceof AbstractButton) {
      if ((((AbstractButton) comp).getParent() instanceof ToggleUtilityButton)) {
        Object parent = ((AbstractButton) comp).getParent();
        ((ToggleUtilityButton) parent).removeActionListener(al);
      }
      else {
        ((AbstractButton) comp).removeActionListener(al);
      }
    }
  }
  
  public void addItemListener(String actionCommand, ItemListener l) {
    addItemListener(getComponent(actionCommand), l);
  }

  public void removeItemListener(String actionCommand, ItemListener l) {
    removeItemListener(getComponent(actionCommand), l);
  }

  /**
   * Unlike action listeners, item listeners always go on the component itself, even inside a
   * ToggleUtilityButton.
   */
  private void addItemListener(Component comp, ItemListener l) {
    if (comp instanceof JComboBox) {
      ((JComboBox) comp).addItemListener(l);
    }
    else if (comp instanceof AbstractButton) {
      ((AbstractButton) comp).addItemListener(l);
    }
  } 
  
  private void removeItemListener(Component component, ItemListener listener) {
    if(component instanceof JComboBox) {
      ((JComboBox) component).removeItemListener(listener);
    } 
    else if(component instanceof AbstractButton) {
      ((AbstractButton) component).removeItemListener(listener);
    }
  }
  
  // find the button or combo, by looping through
  private Component getComponent(Component comp, String actionText) {
    Component retComp = null;
    if (comp instanceof AbstractButton) {
      final String actionCommand = ((AbstractButton) comp).getActionCommand();
      if (actionCommand.equals(actionText)) {
        retComp = comp;
      }
    }
    else if (comp instanceof JComboBox) {
      final String actionCommand = ((JComboBox) comp).getActionCommand();
      if (actionCommand.equals(actionText)) {
        retComp = comp;
      }
    }
    else if (comp instanceof Container) {
      final Component[] components = ((Container) comp).getComponents();
      for (Component childComponent : components) {
        Component tmpComp = getComponent(childComponent, actionText);
        if (tmpComp != null) {
          retComp = tmpComp;
          break;
        }
      }
    }
    return (retComp);
  }

  /**
   * Tries the superclass lookup first, then searches the whole toolbar tree, which finds
   * right-hand controls such as the account combo.
   */
  @Override
  public Component getComponent(String actionCommandText) {
    Component comp = super.getComponent(actionCommandText);
    if (comp == null) {
      comp = getComponent(this, actionCommandText);
    }

    return (comp);
  }

  //update clearing broker visibility
  public void setHideClrBroker(boolean hideClrBroker) {
    this.hideClrBroker = hideClrBroker;
    if (clearingBrokerPanel != null) {
      clearingBrokerPanel.setVisible(!hideClrBroker);
    }
  }

  public void setVisibleRefID(boolean displayRefID) {
    refIDPanel.setVisible(displayRefID);
  }

  public boolean isVisibleRefID() {
    return refIDPanel.isVisible();
  }

  public void setVisibleCMTA(boolean displayCMTA) {
    if (cmtaPanel != null) {
      cmtaPanel.setVisible(displayCMTA);
    }
  }

  public boolean isVisibleCMTA() {
    if (cmtaPanel != null) {
      return cmtaPanel.isVisible();
    }
    return false;
  }

  /**
   * Null when the combo is not on screen, even if an item is selected. Items are added as strings,
   * so the cast holds for them.
   */
  public String getRefID() {
    String returnRefID = null;
    if ((jcbRefID != null) && (jcbRefID.isShowing())) {
      returnRefID = ((String) jcbRefID.getSelectedItem());
    }
    return returnRefID;
  }

  public void setRefIDEditable(final boolean editable) {
    if (jcbRefID != null) {
      jcbRefID.setEditable(editable);
    }
  }

  public void setRefIDEnabled(final boolean enable){
    if( jcbRefID != null) {
      jcbRefID.setEnabled(enable);
    }
  }

  /**
   * Does nothing while the combo is disabled, which is why refIDsUpdated enables it around this
   * call. Matching ignores case and the first match wins. Example: items "abc","XYZ" and refID
   * "xyz" select index 1. With no match, the text is set directly. A null refID selects the empty
   * string.
   */
  public void setRefID(final String refID) {
    if( jcbRefID.isEnabled()) {
      if (refID != null) {
        boolean itemSelected = false;
        for (int index = 0; index < jcbRefID.getItemCount(); index++) {
          final Object item = jcbRefID.getItemAt(index);
          if ((item instanceof String) && refID.equalsIgnoreCase((String) item)) {
            jcbRefID.setSelectedIndex(index);
            itemSelected = true;
            break;
          }
        }
        if (! itemSelected) {
          jcbRefID.setSelectedItem(refID);
        }
      }else {
        jcbRefID.setSelectedItem("");
      }
    }
  }

  /**
   * Rebuilds the ref-id list. The current choice is read before removeAllItems clears it. An
   * enabled combo moves to the settings default for the OEView's symbol (null symbol for other
   * views). A disabled combo gets its earlier choice back, with null turned into the empty string,
   * and stays disabled.
   */
  @Override
  public void refIDsUpdated() {
    if (jcbRefID != null) {
      String selection = getRefID();
      jcbRefID.removeAllItems();
      String[] refIds = OERefIDsData.getRefIDsIncludingOnesFromFile();
      for (String refId : refIds) {
        jcbRefID.addItem(refId);
      }

      SymbolData symbolData = null;
      View parentView = getParentView();
      if (parentView instanceof OEView) {
        OEView oeView = (OEView)parentView;
        symbolData = oeView.getSymbolData();
      }
      jcbRefID.updateDefaultRefIDList(symbolData);

      String defaultRefIDString = OESettingsData.getRefID(symbolData);

      if(jcbRefID.isEnabled()){
        setRefID(defaultRefIDString);
      } else {
        if (selection == null) {
          selection = "";
        }
        jcbRefID.setEnabled(true);
        setRefID(selection);
        jcbRefID.setEnabled(false);
      }
    }
  }

  /**
   * Puts back the label/combo pairs if their panels were emptied, then redoes the layout and the
   * overflow button so the restored pieces are measured.
   */
  public void resetCustomComponents() {
    resetAccountComboBoxLayout();
    resetRefidLayout();
    revalidate();
    adjustOverflowButton();
  }

  /**
   * if the account wrapper panel has been emptied, add the account label and combo back into their layout
   */
  private void resetAccountComboBoxLayout() {
    // ACCOUNT WRAPPER PANEL
    if ((accountWrapperPanel != null) && (accountWrapperPanel.getComponentCount() == 0)) {
      //reset jlAccount
      jlAccount.setText(ACCOUNT_STRING);
      jlAccount.setForeground(LAFSettings.getToolBarFgColor());

      // refill wrapperpanel
      accountWrapperPanel.removeAll();
      accountWrapperPanel.add(jlAccount, "1,1");
      accountWrapperPanel.add(jcbAccount, "3,1");
      accountWrapperPanel.invalidate();
    }
  }

  /**
   * Same restore for the ref-id pair, using the same cell positions as initGUI.
   */
  private void resetRefidLayout() {
    // REFID PANEL
    if ((refIDPanel != null) && (refIDPanel.getComponentCount() == 0)) {
      // reset jlRefID
      jlRefID.setText("Ref. ID:");
      jlRefID.setForeground(LAFSettings.getToolBarFgColor());

      //refill panel
      refIDPanel.removeAll();
      refIDPanel.add(jlRefID, "1,1");
      refIDPanel.add(jcbRefID, "3,1");
      refIDPanel.invalidate();
    }
  }

  public JLabel getAccountLabel() {
    return jlAccount;
  }

  public AccountComboBox getAccountComboBox() {
    return jcbAccount;
  }

  /**
   * Null when there is no CMTA combo or nothing is selected.
   */
  public String getCMTA() {
    String rValue = null;
    if (jcbCMTA != null) {
      rValue = ((String) jcbCMTA.getSelectedItem());
    }
    return rValue;
  }

  public void setCMTA(String cmta) {
    if (jcbCMTA != null) {
      jcbCMTA.setSelectedItem(cmta);
    }
  }

  public void setCMTAEnabled(boolean b) {
    if (jcbCMTA != null) {
      jcbCMTA.setEnabled(b);
    }
  }

  /**
   * Requires the expert toggle, which exists only when addControlPanel added it. The three methods
   * below have the same requirement.
   */
  public void addExpertModeListener(ActionListener expertModeListener) {
    newExpertButton.addActionListener(expertModeListener);
  }

  public void removeExpertModeListener(ActionListener expertModeListener) {
    newExpertButton.removeActionListener(expertModeListener);
  }

  public boolean isExpertMode() {
    return newExpertButton.isSelected();
  }

  public void setExpertMode(boolean isSelected) {
    newExpertButton.setSelected(isSelected);
  }

  public NeboToggleButton getPushPinToggleButton() {
    return jtbToolBarPushPin;
  }

  /**
   * Returns true when no push-pin exists, and the pin's state otherwise.
   */
  public boolean isPushPinSelected() {
    boolean pushPinSelected = true;
    if (jtbToolBarPushPin != null) {
      pushPinSelected = jtbToolBarPushPin.isSelected();
    }
    return pushPinSelected;
  }

  public boolean isPushPinAvailable() {
    boolean pushPinAvailable = false;
    if (jtbToolBarPushPin != null) {
      pushPinAvailable = true;
    }
    return pushPinAvailable;
  }

  public JLabel getRefIDLabel() {
    return jlRefID;
  }

  public RefIDComboBox getRefIDComboBox() {
    return jcbRefID;
  }

  public void setAccountEnabled(boolean isEnabled) {
    jcbAccount.setEnabled(isEnabled);
  }

  public boolean isChangeOrderMode() {
    return changeOrderMode;
  }

  /**
   * The flag is set first, so the setChangeOrderAccount call below passes setAccountNumber's
   * change-order test. Entering disables the Plugins, Pretrade and analytics-login tools and the
   * account combo, selects the order's account, and sets the order's 826 value as the clearing
   * broker and locks it. Leaving enables those tools, the account combo, the ref-id combo and the
   * broker again. The order message must be non-null when entering.
   */
  public void setChangeOrderMode(boolean changeOrderMode, OEMessage orderMessage) {
    this.changeOrderMode = changeOrderMode;
    Component comp;
    if (changeOrderMode) {
      comp = getToolBarComponent("Plugins");
      if (comp != null) {
        comp.setEnabled(false);
      }
      comp = getToolBarComponent("Pretrade");
      if (comp != null) {
        comp.setEnabled(false);
      }
      comp = getToolBarComponent("J.P. Morgan Analytics Login");
      if (comp != null) {
        comp.setEnabled(false);
      }
      setAccountEnabled(false);
      setChangeOrderAccount(orderMessage);

      final OrderEntryDefaults defaults = OESettingsData.getDefaults(true);

      defaults.getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);

      if (FeatureData.useClearingBroker() && (clearingBrokerPanel != null)) {
        // select the order's clearing broker and lock it
        clearingBrokerPanel.setSelectedClearingBroker(orderMessage.getString(826));
        clearingBrokerPanel.setClearingBrokerEnabled(false);
        // The refresh runs after the broker is locked, so the list is rebuilt for the order's
        // account.
        updateClearingBrokers();
      }
    }
    else {
      comp = getToolBarComponent("Plugins");
      if (comp != null) {
        comp.setEnabled(true);
      }
      comp = getToolBarComponent("Pretrade");
      if (comp != null) {
        comp.setEnabled(true);
      }
      comp = getToolBarComponent("J.P. Morgan Analytics Login");
      if (comp != null) {
        comp.setEnabled(true);
      }
      setAccountEnabled(true);

      setRefIDEnabled(true);

      if (FeatureData.useClearingBroker() && (clearingBrokerPanel != null)) {
        clearingBrokerPanel.setClearingBrokerEnabled(true);
        updateClearingBrokers();
      }
    }
  }

  /**
   * Needs a link button. It is hidden and unlinked, the listed tools are removed, and any
   * separators left side by side by the removals are merged.
   */
  public void setIsActionTicket() {
    getLinkButton().setVisible(false);
    getLinkButton().setLinked(0);
    removeItem(getNamedButton("Preferences"));
    removeItem(getNamedButton("Pretrade"));
    removeItem(getNamedButton("J.P. Morgan Analytics Login"));
    removeItem(getNamedButton("Market Impact"));
    removeItem(getNamedButton("CustomDefaults"));
    removeItem(getNamedButton("MakeDefault"));
    removeItem(getNamedButton("RemoveDefault"));
    removeItem(getNamedButton("CreateExampleImport"));
    removeItem(getNamedButton("SymbolLookup"));
    removeItem(getNamedButton("LMELookup"));
    removeItem(getNamedButton("CreateRESTAPIExample"));
    removeMenuConsecutiveSeparators();
  }

  @Override
  public Dimension getPreferredSize() {
    return getPreferredSizeMinimum(5);
  }

  /**
   * The minimum width is the smaller of the superclass minimum and the one-item preferred width,
   * capped at 300. Example: 420 and 350 give 350, which is then capped to 300.
   */
  @Override
  public Dimension getMinimumSize() {
    Dimension min = super.getMinimumSize();
    Dimension prefMin = getPreferredSizeMinimum(1);
    if (prefMin.width < min.width) {
      min.width = prefMin.width;
    }
    if (min.width > 300) {
      min.width = 300;
    }
    return min;
  }

  /**
   * Inside an OCFrame with a view, the OCView's link value replaces the button's. Without a link
   * button, the superclass value is used.
   */
  @Override
  public int getLinked() {
    // when inside an OCFrame, the OCView's link value is used
    // toolbar link button can be null
    if(linkButton != null) {
      int linkedValue = linkButton.getLinkedValue();
      if (parentFrame instanceof OCFrame) {
        OCView ocview = ((OCFrame) parentFrame).getOCView();
        if (ocview != null) {
          linkedValue = ocview.getLinked();
        }
      }
      return linkedValue;
    }
    else {
      return super.getLinked();
    }
  }
}
