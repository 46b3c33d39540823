package com.rentazo.fa.plugin.targetManager;
import com.jgoodies.forms.layout.CellConstraints;
import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.PortfolioComboBox;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.LimitedLengthDocument;
import com.rentazo.fa.view.common.ui.NFormDataChangeManager;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.oe.OATSOrderTimeCapturePanel;
import com.rentazo.fa.view.oe.SchonfeldPortfolioRefIdComboBox;
import com.rentazo.fa.view.oe.TradeRationaleComboBox;
import com.rentazo.fa.view.oe.UrgencyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.Document;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketFocusTraversalPolicy;
import com.rentazo.util.ScaleUtil;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import javax.swing.ButtonGroup;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import java.util.EventObject;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.view.oe.consolidator.actions.CreateTargetDialog;
import com.rentazo.fa.view.oe.consolidator.actions.TargetTradeType;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JOptionPane;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OatsOrderTimeCapture;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OEActionUtil;
import java.util.List;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.view.IncrementEditorRoundingAlert;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.google.common.base.Strings;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.oe.SchonfeldPortfolioRefIdData;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NGradientPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Pattern;
import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.border.LineBorder;
import javax.swing.text.PlainDocument;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.view.ExcludeAutoFont;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFTheme;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.util.Map;
import javax.swing.JCheckBox;
import javax.swing.plaf.FontUIResource;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import java.util.HashMap;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.tm.misc.TargetNotes;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.CustomTicketSettingsEvent;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import java.awt.Container;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Implements QuantityCalculatorListener so that calculatorButton, which is constructed with this
 * panel, can return its computed quantity through fireQuantityUpdated.
 */
public class TargetDetailPanel extends JPanel implements QuantityCalculatorListener {


    private static final boolean USE_CUSTOM_TICKETS = true;
    /**
     * Instance copy of the layout switch; layoutComponents and setSymbolData read this field, not
     * the constant, to choose between the user's custom ticket layout and the fixed legacy grid.
     */
    private boolean useCustomTickets = USE_CUSTOM_TICKETS;

   /**
    * Builds every child component, wires the document, key and item listeners, then names the
    * controls and lays them out; it runs once from the constructor. Feature-gated controls
    * (urgency, rationale, reason code, user strategy, portfolio ref, manager, fund, external
    * notes, custom fields) are created only when their OECustomTargetTicketDefs check passes and
    * stay null otherwise, which is why later code tests each of them for null before use.
    * createNewTargetPref and the two borders must already be set when this runs.
    */
   private void addComponents()
   {
      applyToLabel.setForeground(LAFSettings.getToolBarFgColor());

      selectedTargetRadio = new RadioGradientPanel("Selected Target ");
      noTargetRadio = new RadioGradientPanel("No Target ");
      newTargetRadio = new RadioGradientPanel("New Target ");
      newTargetRadio.setSelectedColor(NEW_TARGET_COLOR);
      noTargetRadio.setSelectedColor(NO_TARGET_COLOR);

      // The ButtonGroup makes the three radios mutually exclusive, so selecting one anywhere else
      // (setRecord, handlApplyToAction, setDefaultCreateTargetState) deselects the others without
      // extra code.
      ButtonGroup group = new ButtonGroup();
      group.add(newTargetRadio.getRadioButton());
      group.add(selectedTargetRadio.getRadioButton());
      group.add(noTargetRadio.getRadioButton());

      // The starting choice comes from the auto-create preference read in the constructor, which
      // is already forced to false for users who cannot create targets; newTargetRadio's inner
      // button also refuses selection when feature 78 is enabled.
      newTargetRadio.setSelected(createNewTargetPref);
      noTargetRadio.setSelected(!createNewTargetPref);

      // In a ticket, an action or the wizard, ExpandButton.setExpanded ignores this false and
      // stays expanded, because those flags are set before addComponents runs.
      expandButton.setExpanded(false);

      //create the top row, new target, target panel, no target
      NLabel targetInfo = new NLabel("Target Information");
      targetInfo.setFontBold();

      Insets buttonInsets = new Insets(2, 4, 2, 4);
      NSwingUtils.setMargin(editTargetButton, buttonInsets);
      editTargetButton.setOpaque(false);
      editTargetButton.setFocusable(false);

      // The Default Account button is created only when the fund field is allowed and the panel is
      // not under a ConfirmOrderPanel; when it is not created the field stays null and every later
      // use checks for null.
      if (isSupportsRefreshAccountButton())
      {
         refreshAccountButton = new JButton("Default Account");
         NSwingUtils.setMargin(refreshAccountButton, buttonInsets);
         refreshAccountButton.setOpaque(false);
         refreshAccountButton.setFocusable(false);
      }

      // Toolbar grid: columns 2, 4, 6, 8, 10, 12 and 14 hold the title, the three radios, Edit
      // Target, Default Account and the expand button, and the growing column 9 pushes the buttons
      // to the right edge. New Target and Edit Target are added only for users allowed to create
      // or modify targets.
      applyToPanel = new LAFToolbarPanel(
            new FormLayout("3dlu, default, 8dlu, default, 3dlu, default, 3dlu, default, 4dlu:grow, default, 4dlu, default, 4dlu, default, 3dlu", "1px, default, 1px"));
      applyToPanel.add(targetInfo, cell.xy(2, 2));
      applyToPanel.add(selectedTargetRadio, cell.xy(4, 2));
      if (canCreateTarget())
      {
         applyToPanel.add(newTargetRadio, cell.xy(6, 2));
      }
      applyToPanel.add(noTargetRadio, cell.xy(8, 2));
      if (canModifyTarget())
      {
         applyToPanel.add(editTargetButton, cell.xy(10, 2));
      }
      if (refreshAccountButton != null)
      {
         applyToPanel.add(refreshAccountButton, cell.xy(12, 2));
      }
      applyToPanel.add(expandButton, cell.xy(14, 2));

      sizeTextField.setColumns(6);

      // QuantityDocument handles the comma and k shortcuts; when one asks for an autotab it only
      // sets transferFocusOnRelease, and this key listener moves the focus on key release, so the
      // keystroke completes inside the size field before focus leaves it.
      QuantityDocument quantityDocument = new QuantityDocument(sizeTextField);
      sizeTextField.addKeyListener(new KeyListener()
      {
         public void keyTyped(KeyEvent e)
         {
         }

         public void keyReleased(KeyEvent e)
         {
            if (transferFocusOnRelease)
            {
               sizeTextField.transferFocus();
               transferFocusOnRelease = false;
            }
         }

         public void keyPressed(KeyEvent e)
         {
         }
      });
      sizeTextField.setDocument(quantityDocument);
      // Any user edit of the size text turns off order-size tracking, so checkOrderTrackingState
      // stops overwriting the size with the order size. Programmatic writes raise
      // ignoreTrackingChange first, which makes clearTrackingOrderSize do nothing.
      quantityDocument.addDocumentListener(new DocumentListener()
      {
         public void changedUpdate(DocumentEvent e)
         {
         }

         public void insertUpdate(DocumentEvent e)
         {
            clearTrackingOrderSize();
         }

         public void removeUpdate(DocumentEvent e)
         {
            clearTrackingOrderSize();
         }
      });
      priceTextField.setColumns(8);

      PriceDocument priceDocument = new PriceDocument();
      priceTextField.setDocument(priceDocument);

      // Same rule for the price: a user edit stops the price from following the order price, while
      // setRecord, clearForm, checkOrderTrackingState and applyTargetTicketActions suppress it
      // through ignoreTrackingChange.
      priceDocument.addDocumentListener(new DocumentListener()
      {
         public void changedUpdate(DocumentEvent e)
         {
         }

         public void insertUpdate(DocumentEvent e)
         {
            clearTrackingOrderPrice();
         }

         public void removeUpdate(DocumentEvent e)
         {
            clearTrackingOrderPrice();
         }
      });

      // The portfolio combo takes its preferred and minimum height from the hedge text field, so
      // the two controls line up in the same row; the width is still the combo's own.
      this.portfolioCB = new PortfolioComboBox()
      {
         public Dimension getPreferredSize()
         {
            return getPreferredSizePrivate();
         }

         private Dimension getPreferredSizePrivate()
         {
            Dimension pref = super.getPreferredSize();
            Dimension dim = hedgeTextField.getPreferredSize();
            pref.height = dim.height;

            return pref;
         }

         public Dimension getMinimumSize()
         {
            Dimension pref = getPreferredSizePrivate();
            Dimension min = super.getMinimumSize();
            min.height = pref.height;

            return min;
         }
      };

      // The prototype value sizes the combo from a sample string instead of measuring every
      // portfolio item.
      portfolioCB.setPrototypeDisplayValue("mmmmmmmmmmmm");

      portfolioCB.setColumns(12);
      hedgeTextField.setColumns(12);
      // The hedge field gets a LimitedLengthDocument of 127, the same value used below for the
      // notes, reason code, user strategy, manager and fund fields; the five custom fields use 31.
      hedgeTextField.setDocument(new LimitedLengthDocument(127));

      optionPositionCB.addItem(TargetRecord.OptionPositionEnum.OPEN);
      optionPositionCB.addItem(TargetRecord.OptionPositionEnum.CLOSE);

      // At construction the option-position combo shows only for an option target that is not new;
      // for a new option target the read-only '(see order)' text takes its place in the same grid
      // cell. updateState reapplies this rule whenever the symbol or the radio choice changes.
      boolean isNew = newTargetRadio.isSelected();
      optionPositionLabel.setVisible(isOption);
      optionPositionCB.setVisible(isOption && !isNew);
      optionPosSeeTicket.setVisible(isOption && isNew);
      optionPosSeeTicket.setHorizontalAlignment(SwingConstants.CENTER);
      optionPosSeeTicket.setEditable(false);
      optionPosSeeTicket.setColumns(6);
      optionPosSeeTicket.setBackground(new Color(220, 220, 240));
      optionPosSeeTicket.setForeground(new Color(0, 32, 128));

      // The reference ID is never typed here: checkOrderRefIdState copies the order's user
      // reference ID into it while a new target is being created.
      referenceIdField.setEditable(false);
      referenceIdField.setColumns(8);
      referenceIdField.setBackground(new Color(220, 220, 240));
      referenceIdField.setForeground(new Color(0, 32, 128));

      if (OECustomTargetTicketDefs.isAllowTargetUrgency())
      {
         urgencyCB = new UrgencyComboBox();
         // When the urgency changes and the active ticket layout contains the urgency field, both
         // notes lists are rebuilt, because getNotesList puts the chosen urgency's special
         // instructions at the top of each list.
         urgencyCB.addActionListener(e ->
                                     {
                                        if (isLayoutFieldUsed("field.target.urgency"))
                                        {
                                           populateInternalNotesList(getTargetUrgencyDisplayValue());
                                           populateExternalNotesList(getTargetUrgencyDisplayValue());
                                        }
                                     });
      }

      if (OECustomTargetTicketDefs.isAllowTradeRationale())
      {
         tradeRationaleCB = new TradeRationaleComboBox();
      }

      if (OECustomTargetTicketDefs.isAllowReasonCode())
      {
         reasonCodeTextField = new JTextField(8);
         LimitedLengthDocument doc = new LimitedLengthDocument(127);
         reasonCodeTextField.setDocument(doc);
      }

      if (OECustomTargetTicketDefs.isAllowUserStrategy())
      {
         userStrategyTextField = new JTextField(8);
         LimitedLengthDocument doc = new LimitedLengthDocument(127);
         userStrategyTextField.setDocument(doc);
      }

      if (OECustomTargetTicketDefs.isAllowSchonfeldManager())
      {
         managerTextField = new JTextField(8);
         LimitedLengthDocument doc = new LimitedLengthDocument(127);
         managerTextField.setDocument(doc);
      }

      if (OECustomTargetTicketDefs.isAllowSchonfeldFund())
      {
         fundTextField = new FundTextField();
      }

      if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef())
      {
         portfolioRefCB = new SchonfeldPortfolioRefIdComboBox();
         // Picking a portfolio ref refills fund and manager from that portfolio's defaults;
         // setDefaultFundAndManager does nothing unless New Target or No Target is selected, so a
         // loaded target's saved values are left alone.
         portfolioRefCB.addItemListener(new ItemListener()
         {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
               if (e.getStateChange() == ItemEvent.SELECTED)
               {
                  setDefaultFundAndManager();
               }
            }
         });

         // Fills fund and manager once for the combo's initial selection; the fund and manager
         // fields are created earlier in this method, so they already exist here when their
         // features are on.
         setDefaultFundAndManager();
      }

      //internal notes
      internalNotesCB = new NotesComboBox();
      internalNotesTextField = new JTextField();
      LimitedLengthDocument internalNoteDoc = new LimitedLengthDocument(127);
      internalNotesTextField.setDocument(internalNoteDoc);
      internalNotesTextField.setColumns(20);
      // The combo column is bounded between 60dlu and 120dlu around its preferred width, and the
      // free-text field grows into the remaining width.
      internalNotesPanel = new JPanel(new FormLayout("[60dlu,default,120dlu], fill:default:grow", "fill:default"));
      internalNotesPanel.add(internalNotesCB, cell.xy(1, 1));
      internalNotesPanel.add(internalNotesTextField, cell.xy(2, 1));
      // Must run after both internal-notes controls exist, because populateInternalNotesList saves
      // and restores their contents around the model swap.
      populateInternalNotesList(getTargetUrgencyDisplayValue());

      //initialize to a usable minimum size
      initMinWidth(sizeTextField, 40);
      initMinWidth(priceTextField, 40);
      initMinWidth(portfolioCB, 60);
      initMinWidth(hedgeTextField, 40);
      initMinWidth(optionPositionCB, 40);
      if (urgencyCB != null)
      {
         initMinWidth(urgencyCB, 40);
      }
      if (tradeRationaleCB != null)
      {
         initMinWidth(tradeRationaleCB, 40);
      }
      if (reasonCodeTextField != null)
      {
         initMinWidth(reasonCodeTextField, 40);
      }
      if (userStrategyTextField != null)
      {
         initMinWidth(userStrategyTextField, 40);
      }
      if (portfolioRefCB != null)
      {
         initMinWidth(portfolioRefCB, 60);
      }
      if (managerTextField != null)
      {
         initMinWidth(managerTextField, 40);
      }
      if (fundTextField != null)
      {
         initMinWidth(fundTextField, 40);
      }

      // initSizeFieldPanels creates sizeFieldsManager and fills sizeLabelsPanel and
      // sizeFieldsPanel; it has to run before layoutComponents, which places those holders and
      // adds the overfill row only when the manager exists.
      initSizeFieldPanels();

      // The order-time capture panel exists only when master-user feature 46 is enabled; while it
      // is null, layout, validation, getRecord and setRecord all skip their capture steps.
      if (UserData.getMasterUser().isFeatureEnabled(46))
      {
         oatsPanel = new OATSOrderTimeCapturePanel(0);
         oatsMainPanel = new JPanel(new FormLayout("fill:default:grow", "default, 2dlu"));
         oatsMainPanel.add(oatsPanel, cell.xy(1, 1));
      }

      //external notes
      if (OECustomTargetTicketDefs.isAllowExternalNotesFeature())
      {
         externalNotesCB = new NotesComboBox();
         externalNotesTextField = new JTextField();
         LimitedLengthDocument externalNoteDoc = new LimitedLengthDocument(127);
         externalNotesTextField.setDocument(externalNoteDoc);
         externalNotesTextField.setColumns(20);
         externalNotesPanel = new JPanel(new FormLayout("[60dlu,default,120dlu], fill:default:grow", "fill:default"));
         externalNotesPanel.add(externalNotesCB, cell.xy(1, 1));
         externalNotesPanel.add(externalNotesTextField, cell.xy(2, 1));
         populateExternalNotesList(getTargetUrgencyDisplayValue());
      }

      if (OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature())
      {
         customTargetField1Label = new JLabel("Custom1");
         customTargetField2Label = new JLabel("Custom2");
         customTargetField3Label = new JLabel("Custom3");
         customTargetField4Label = new JLabel("Custom4");
         customTargetField5Label = new JLabel("Custom5");
         customTargetField1TF = new JTextField(8);
         customTargetField2TF = new JTextField(8);
         customTargetField3TF = new JTextField(8);
         customTargetField4TF = new JTextField(8);
         customTargetField5TF = new JTextField(8);
         customTargetField1TF.setDocument(new LimitedLengthDocument(31));
         customTargetField2TF.setDocument(new LimitedLengthDocument(31));
         customTargetField3TF.setDocument(new LimitedLengthDocument(31));
         customTargetField4TF.setDocument(new LimitedLengthDocument(31));
         customTargetField5TF.setDocument(new LimitedLengthDocument(31));
         //initialize to a usable minimum size
         initMinWidth(customTargetField1TF, 50);
         initMinWidth(customTargetField2TF, 50);
         initMinWidth(customTargetField3TF, 50);
         initMinWidth(customTargetField4TF, 50);
         initMinWidth(customTargetField5TF, 50);
      }
      // Runs after every optional control has been built, so each one that was created also
      // receives its name.
      addComponentNames();

      // Layout comes last because it places components created above, including the size holders
      // and the order-time capture panel.
      layoutComponents();
   }

   /**
    * Assembles the panel tree: mainTicketPanel holds the field grid, formPanel stacks it with the
    * optional capture row and the overfill row, mainPanel puts the radio toolbar above formPanel,
    * and a drop-shadow wrapper fills this panel. formPanel is what updateState hides when
    * collapsed, so the toolbar stays visible either way. Later relayouts rebuild only
    * mainTicketPanel through layoutCustomTicket.
    */
   private void layoutComponents()
   {
      // With useCustomTickets false the fixed legacy grid is built; otherwise the fields follow
      // the user's custom ticket definition.
      if (!useCustomTickets) //legacy
      {
         layoutLegacyComponents(mainTicketPanel);
      }
      else
      {
         layoutCustomTicket(mainTicketPanel);
      }

      //the main panel takes the first row; further rows are appended below it
      FormLayout formLayout = new FormLayout("fill:default:grow", "default");                           //setup new layout manager on this panel

      //set the layout on the target panel
      formPanel.setLayout(formLayout);


      //add the main panel (labels and fields)
      formPanel.add(mainTicketPanel, cell.xy(1, 1));


      //create a new row for the oats panel
      if(oatsMainPanel!=null)
      {
      // appendRow adds a row at the bottom and getRowCount then returns its index, so each
      // optional block lands below the rows added before it.
      formLayout.appendRow(RowSpec.decode("default"));                       //add another row
      int row = formLayout.getRowCount();
      formPanel.add(oatsMainPanel, cell.xy(1, row));


      }

      //add the adjust size panel into the new row
      if(sizeFieldsManager!=null)
      {
         // The overfill panel is indented 2dlu and aligned left and centered vertically; the extra
         // 2dlu row appended after it leaves a gap beneath.
         JPanel indentPanel = new JPanel(new FormLayout("2dlu, fill:default:grow", "default"));
         indentPanel.add(sizeFieldsManager.adjustTargetSizePanel, cell.xy(2, 1));

         formLayout.appendRow(RowSpec.decode("default"));                       //add another row
         int row = formLayout.getRowCount();
         formPanel.add(indentPanel, cell.xy(1, row, "L,C"));
         formLayout.appendRow(RowSpec.decode("2dlu"));
      }
      //our main panel that all will be added to
      JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "default, fill:default:grow"));
      mainPanel.add(applyToPanel, cell.xy(1, 1));
      mainPanel.add(formPanel, cell.xy(1, 2));

      //alter the focus traversal policy such that the radio buttons come first, then the form panel
      ArrayList<Component> forceFocusComps = new java.util.ArrayList<Component>();  //default order of components for focus traversal
      forceFocusComps.add(selectedTargetRadio.getRadioButton());
      forceFocusComps.add(newTargetRadio.getRadioButton());
      forceFocusComps.add(noTargetRadio.getRadioButton());
      forceFocusComps.add(formPanel);

      mainPanel.setFocusTraversalPolicyProvider(true);                                                //true, will use our policy
      FocusTraversalPolicy policy = new OECustomTicketFocusTraversalPolicy(forceFocusComps);      //create the policy
      mainPanel.setFocusTraversalPolicy(policy);

      //borders go only on the main panel and the form panel
      mainPanel.setBorder(MAIN_BORDER);
      formPanel.setBorder(TOP_BORDER);
      //finally, we wrap the mainPanel in a drop shadow panel
      Color lineBorderColor = getPanelLineBorderColorOuter();
      int shadowWidth = ScaleUtil.deriveSize(2);
      JPanel dropShadowPanel = NSwingUtils.createDropShadowPanel(mainPanel, shadowWidth, 0.2f, shadowWidth, true, true, true, true, lineBorderColor, true);
      dropShadowPanel.setOpaque(false);   //need to permit background to show through or for rounded corners, square corner is seen

      //put all this in the top level panel
      setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
      add(dropShadowPanel, cell.xy(1, 1));

      // Runs after the tree is complete because it recolors every JPanel found under formPanel.
      updatePanelColor();
   }
    
    /**
     * Loaded once per class; actionBundle supplies the localized fixed-price label and the error
     * texts used by applyTargetTicketActions and handleApplyUpdatePriceAction.
     */
    protected static ResourceHandler resources = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static ResourceBundle actionBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
	/**
	 * handleApplyUpdatePriceAction compares the incoming price type to this label
	 * case-insensitively; a fixed type skips the operator math and tick snapping.
	 */
	private static final String FIXED_STR = actionBundle.getString("Generic_Fixed");

    private static final String EDIT_TARGET = "Edit Target";
	
    private static final String SIZE_STRING = "Target Size";
    private static final String PRICE_STRING = "Target Price";
    private static final String QUANTITY_CALCULATOR_STRING = "Quantity Calculator";
    private static final String NOTES_STRING = "Internal Notes (Max 127 chars)";
    private static final String EXTERNAL_NOTES_STRING = "External Notes (Max 127 chars)";
    private static final String REF_ID_STRING = "Reference ID";
    private static final String HEDGE_STRING = "Hedge";
    private static final String PORTFOLIO_STRING = "Portfolio";
    private static final String URGENCY_STRING = "Urgency";
    private static final String TRADE_RATIONALE_STRING = "Rationale";
    private static final String REASON_CODE_STRING = "Reason Code";
    private static final String USER_STRATEGY_STRING = "User Strategy";
    private static final String PORTFOLIO_REFID_STRING = "Portfolio RefID";
    private static final String MANAGER_STRING = "Manager";
    private static final String FUND_STRING = "Fund";
    private static final String OPTION_POS_STRING = "Option Position";
    private static final String TARGET_UPDATE_SENT = "The target changes have been submitted.";
    private static final String APPLY_TO = "Apply order against:";
	private static final String APPLY_TO_SELECTED_TARGET = "Selected Target";
	private static final String APPLY_TO_NEW_TARGET = "New Target";
	private static final String APPLY_TO_NO_TARGET = "No Target";

    private static final String ERROR = "Error";
    private static final String ERROR_INVALID_SIZE_ORDER = "The target size cannot be set smaller than the order size.";
    private static final String ERROR_LEAVES_ORDER_SIZE = "The target size entered will result in a target leaves\n   quantity that is too small for the order.";
    private static final String ERROR_MISSING_SYMBOL = "Symbol is required.";
    private static final String ERROR_MISSING_ACCOUNT = "Account is required.";

	/*********************************************************************************************************
	 * STATIC EXTERNAL SERVICES
	 **********************************************************************************************************/
	private static final String CREATION_TIME_ERROR_STRING = resources.getString("TMSRM_CreationTimeError");

    private static final String CUSTOM_TARGET_FIELD1_STRING = "Custom1";
    private static final String CUSTOM_TARGET_FIELD2_STRING = "Custom2";
    private static final String CUSTOM_TARGET_FIELD3_STRING = "Custom3";
    private static final String CUSTOM_TARGET_FIELD4_STRING = "Custom4";
    private static final String CUSTOM_TARGET_FIELD5_STRING = "Custom5";

   /**
    * These become the bottom gradient color of their radio panels when selected; the Selected
    * Target panel instead takes the target's status color in updateState.
    */
   private static final Color NEW_TARGET_COLOR = new Color(145,166,223);
    private static final Color NO_TARGET_COLOR = new Color(140,140,140);
   /**
    * Created in the constructor from the current look-and-feel colors, before addComponents,
    * because layoutComponents applies them to mainPanel and formPanel.
    */
   private Border MAIN_BORDER = null;
    private Border TOP_BORDER = null;
	
    private static final String NOTES_SEPERATOR = ":";
    private static final String SPACE = " ";
    private static final String EMPTY = "";
    private static final String BULLET = "* ";
    private static final String LINE_END = "  \n";
   /**
    * One shared CellConstraints object; JGoodies FormLayout keeps its own copy of the constraints
    * when a component is added, so cell.xy can be reused for every add.
    */
   private CellConstraints cell = new CellConstraints();
// ------------------------------ FIELDS ------------------------------

    private TargetPluginPanel parentTargetPluginPanel = null;
	/**
	 * Asks the parent plugin panel to reload the default account for the current fund by sending
	 * an AutoPluginActionEvent with code 21 and the fund text, empty rather than null when none is
	 * entered. It runs later on the event thread from the Default Account button and returns at
	 * once unless the button's enabling rules still hold at that moment.
	 */
	private void refreshAccountAction()
	{
		if ( !isEnableRefreshAccountButton() )
		{
			return; // jic
		}

		StringOut.println( "TargetDetailsPanel - refreshAccountAction()" );

		String fund = Strings.nullToEmpty( getFund() );
		AutoPluginActionEvent event = new AutoPluginActionEvent( this, 21, fund, TargetPluginPanel.class.getName() );
		parentTargetPluginPanel.notifyPluginEvent( event );
	}


	/**
	 * Reports whether this panel is inside a ConfirmOrderPanel, first by walking the Swing
	 * ancestors and then by checking the parent plugin panel's registered parent, which also
	 * answers when the panel has not been added to that container's hierarchy.
	 */
	private boolean isOrderActionConfirmParent()
	{
		// check for different parents ..
		for ( Container parent = getParent(); parent != null; parent = parent.getParent() )
		{
			if ( parent instanceof ConfirmOrderPanel )
			{
				return true;
			}
		}

		if ( parentTargetPluginPanel != null )
		{
			PluginParentPanelInterface parentPI = parentTargetPluginPanel.getPluginParentPanel();
			if ( parentPI != null && parentPI instanceof ConfirmOrderPanel )
			{
				return true;
			}
		}

		return false;
	}

	private boolean isSupportsRefreshAccountButton()
	{
		// UI Button is visible: depends only on the Custom ticket and NOT on the status of the other UI fields
		if ( OECustomTargetTicketDefs.isAllowSchonfeldFund() && !isOrderActionConfirmParent() )  // refresh button should be hidden if parent panel is confirm oe order action
		{
			return true;
		}
		return false;
	}

	/**
	 * Checked both when the button is pressed and in updateEnabledState; unlike
	 * isSupportsRefreshAccountButton it also needs isCreateNewTarget, which in turn needs
	 * panelEnabled from the last updateState.
	 */
	private boolean isEnableRefreshAccountButton()
	{
		// enabled only for a new target outside of the confirm order panel

		if ( !OECustomTargetTicketDefs.isAllowSchonfeldFund() )
		{
			return false;
		}

		if ( !isCreateNewTarget() )
		{
			StringOut.println( "TargetDetailsPanel - allow refresh account = false -> not New Target" );
			return false;
		}

		if ( isOrderActionConfirmParent() )
		{
			return false;
		}

		return true;
	}
	private NLabel applyToLabel = new NLabel(APPLY_TO);

	/*********************************************************************************************************
	 * UI ELEMENTS
	 **********************************************************************************************************/
	// radio buttons
	private RadioGradientPanel newTargetRadio = null;
    private RadioGradientPanel selectedTargetRadio = null;
    private RadioGradientPanel noTargetRadio = null;
    private JButton editTargetButton = new JButton(EDIT_TARGET);

	// expansion component and dependencies
	private ExpandButton expandButton = new ExpandButton();
	// refresh button
	private JButton refreshAccountButton = null;

  // Target size label and entry fields
  private TargetSizeFieldsManager sizeFieldsManager = null;
   /**
    * Returns null for users who can neither create nor modify targets, matching
    * initSizeFieldPanels, which creates the manager only for the others; otherwise it refreshes
    * the manager against the current target before handing it out.
    */
   public TargetSizeFieldsManager getTargetSizeFieldsManager() {
      if (!canCreateOrModifyTarget() || (sizeFieldsManager == null)) {
         return null;
      }
      else {
         // make sure the state of the details panel matches the state of the target fields manager
         sizeFieldsManager.updateState();
         return sizeFieldsManager;
      }
   }
   
   
   /**
    * Process-wide layout definitions shared by every panel: one map for stock and futures tickets
    * and one for options, filled once by initLayoutFieldDefMaps. The feature checks are evaluated
    * only at that first fill, so a field whose feature is switched on afterwards has no definition
    * here and addLayoutComponent falls back to its key.
    */
   private static boolean layoutFieldDefMapInitialized = false;
   private static Map<String, OECustomTicketLayoutField> layoutFieldDefMapStockFutures = new HashMap<String, OECustomTicketLayoutField>();
   private static Map<String, OECustomTicketLayoutField> layoutFieldDefMapOptions = new HashMap<String, OECustomTicketLayoutField>();
   /**
    * Points at whichever map initLayoutFieldDefMaps is filling, so addLayoutFieldDef needs no map
    * parameter; it is null outside that method, so addLayoutFieldDef works only while it runs.
    */
   private static Map<String, OECustomTicketLayoutField> tmpLayoutFieldDefMap = null; // temporary map object to put the current FieldDefs in thru the initLayoutFieldDefMap mthods
   

   /**
    * Reloads the globally preferred target ticket for the current security type and rebuilds
    * mainTicketPanel from it. The rebuilt components are then given mainTicketPanel's font through
    * View.changeFontStatic and recolored, since the layout creates new wrapper panels that carry
    * neither.
    */
   public void refreshTicketStyle() {
      this.customTicket = OECustomTargetTicketDefs.getGlobalPrefCustomTicket(OECustomTicket.TicketType.TARGET_PLUGIN_TICKET, getSecurityType(true));
      layoutCustomTicket(this.mainTicketPanel);

      Font font = this.mainTicketPanel.getFont();
      if (font != null) {
         View.changeFontStatic(this.mainTicketPanel, font);
      }
      updatePanelColor();
   }
   

   /**
    * Reloads the items of the rationale, urgency and portfolio-ref combos after global preferences
    * change, then restores a selection that fits the radio choice: the default for New Target,
    * none for No Target and the previous value for Selected Target. The previous value is read
    * before resetItems so it survives the item reload.
    */
   public void globalPrefsChanged() {

      if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
         String prev = getTradeRationale();
         if (this.tradeRationaleCB != null) {
            this.tradeRationaleCB.resetItems();
         }

         this.tradeRationaleCB.setSelectedIndex(-1);
         if (newTargetRadio.isSelected()) {
            this.tradeRationaleCB.resetDefaultSelection();
         } else if (noTargetRadio.isSelected()) {
            this.tradeRationaleCB.setSelectedIndex(-1);
         }
         else if (selectedTargetRadio.isSelected()) {
            this.setTradeRationale(prev);
         }
      }

      if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
         String prev = getTargetUrgencyWireValue();
         if (this.urgencyCB != null) {
            this.urgencyCB.resetItems();
         }

         this.urgencyCB.setSelectedIndex(-1);
         if (newTargetRadio.isSelected()) {
            this.urgencyCB.resetDefaultSelection();
         }
         else if (noTargetRadio.isSelected()) {
            this.urgencyCB.setSelectedIndex(-1);
         }
         else if (selectedTargetRadio.isSelected()) {
            this.setTargetUrgencyWireValue(prev);
         }
      }

      if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
         String prev = getPortfolioRefId();
         if (this.portfolioRefCB != null) {
            this.portfolioRefCB.resetItems();
            this.portfolioRefCB.setSelectedIndex(-1);

            if (newTargetRadio.isSelected()) {
               this.portfolioRefCB.resetDefaultSelection();
               // A new target also takes fund and manager from the freshly chosen default
               // portfolio ref.
               this.setDefaultFundAndManager();
            }
            else if (noTargetRadio.isSelected()) {
               this.portfolioRefCB.setSelectedIndex(-1);
            }
            else if (selectedTargetRadio.isSelected()) {
               this.setPortfolioRefId(prev);
            }
         }
      }
   }


   /**
    * Rebuilds only when the security type really differs, because a rebuild replaces the whole
    * field grid. A change of placement reruns the apply-to handling, which decides the expand
    * button and the capture panel's visibility from isPlacedInTicketOrAction.
    */
   public void refreshTicketStyleIfNotSame(OECustomTicket.SecurityType inTicketSecurityType, boolean isInTicketOrAction) {
      if (!inTicketSecurityType.equals(ticketSecurityType)) {
         ticketSecurityType = inTicketSecurityType;
         refreshTicketStyle();
      }
      if (isInTicketOrAction != isPlacedInTicketOrAction) {
         isPlacedInTicketOrAction = isInTicketOrAction;
         handlApplyToAction();
      }
   }

   
   ///////////////////////////////////////////////////////////////////////////////////////////////////////
   /// Layout custom ticket ///
   
   private void layoutCustomTicket(JPanel mainTicketPanel) {
      // Loads a ticket on first use (the wizard supplies one up front), then makes sure the static
      // definitions and this panel's component map exist before laying out; the map is built once,
      // so every relayout arranges the same component objects.
      if (this.customTicket == null) {
         OECustomTicket.SecurityType securityType = getSecurityType(true);
         this.customTicket = OECustomTargetTicketDefs.getGlobalPrefCustomTicket(OECustomTicket.TicketType.TARGET_PLUGIN_TICKET, securityType);
      }
      
      // now lay out the components for the ticket
      // initialize the static layoutFieldDef objects
      initLayoutFieldDefMaps();
      // initialize the layout component map object w/ the standard components
      initLayoutComponentMap();
      // finally, apply the settings in the ticket.layout to layout the components visually on the given panel
      layoutCustomTicket(mainTicketPanel, this.layoutComponentMap);      
   }
   


   /**
    * An explicit ticketSecurityType set by refreshTicketStyleIfNotSame wins; otherwise any option
    * symbol maps to TARGET_OPTIONS and any other symbol to TARGET_STOCK. With no symbol the result
    * is TARGET_STOCK when defaultIfNotFound is true and null otherwise, which lets setSymbolData
    * tell 'no type yet' from stock.
    */
   private OECustomTicket.SecurityType getSecurityType(boolean defaultIfNotFound) {
      if (this.ticketSecurityType != null) {
         return this.ticketSecurityType;
      } 
      
      OECustomTicket.SecurityType securityType = null;
      if (this.symbolData != null) {
         if (this.symbolData.isAnyOption()) {
            securityType = OECustomTicket.SecurityType.TARGET_OPTIONS;
         } 
         else {
            securityType = OECustomTicket.SecurityType.TARGET_STOCK;
         }
      }
      if (securityType == null) {
         if (defaultIfNotFound) {
            securityType = OECustomTicket.SecurityType.TARGET_STOCK;
         }
      }
      
      return securityType;
   }
   
   
   /**
    * Returns a new map on each call, filled from the shared definitions, so callers can add or
    * remove entries without changing the static maps; the field objects inside are still the
    * shared ones. OPTIONS and TARGET_OPTIONS select the options set and every other type the stock
    * and futures set.
    */
   public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap(OECustomTicket.SecurityType securityType) {
      initLayoutFieldDefMaps();
      
      Map<String, OECustomTicketLayoutField> map = new HashMap<String, OECustomTicketLayoutField>();
      
      if ((securityType == OECustomTicket.SecurityType.OPTIONS) || (securityType == OECustomTicket.SecurityType.TARGET_OPTIONS)) {
         map.putAll(layoutFieldDefMapOptions);
      }
      else {
         map.putAll(layoutFieldDefMapStockFutures);
      }
      
      return map;
   }
   

   /**
    * Guards initLayoutComponentMap so the key-to-component bindings are created once per panel.
    */
   private boolean layoutComponentMapInitialized = false;

	// used when custom ticket defined to access the field controls
	private Map<String, OECustomTicketLayoutField> layoutComponentMap = new HashMap<String, OECustomTicketLayoutField>();


	/**
	 * Clears mainTicketPanel and rebuilds it from the custom ticket: the ticket relabels the
	 * components, lays out the field grid and an optional button bar, then sets the focus order
	 * and the per-field properties. Both generated panels get a minimum of 100 by 20, scaled by
	 * ScaleUtil.
	 */
	private void layoutCustomTicket( JPanel mainTicketPanel, Map<String, OECustomTicketLayoutField> layoutComponentMap )
	{
		mainTicketPanel.removeAll();

		Map<String, OECustomTicketLayoutField> comps = layoutComponentMap;

		customTicket.applyCustomLabels( comps );
		JPanel fieldsPanel = customTicket.layoutTicket( comps );
		JPanel buttonsBar = customTicket.layoutButtonBar( comps );

		fieldsPanel.setMinimumSize( new Dimension( ScaleUtil.deriveSize( 100 ), ScaleUtil.deriveSize( 20 ) ) );
		if ( buttonsBar != null )
		{
			buttonsBar.setMinimumSize( new Dimension( ScaleUtil.deriveSize( 100 ), ScaleUtil.deriveSize( 20 ) ) );
		}

		CellConstraints cell = new CellConstraints();
		JPanel panelWithInsets = new JPanel( new FormLayout( "3dlu, fill:default:grow, 3dlu", "1dlu, pref, 2dlu" ) ); // so that gap between "outer" border and "inner" border is small
		panelWithInsets.add( fieldsPanel, cell.xy( 2, 2 ) );

		JPanel ticketPanel = null;
		if ( buttonsBar != null )
		{
			// With a button bar the fields and the bar stack in rows 1 and 3 around a zero-height
			// spacer row; without one a single row holds the fields.
			ticketPanel = new JPanel( new FormLayout( "fill:default:grow", "pref, 0dlu, pref" ) );
			ticketPanel.add( panelWithInsets, cell.xy( 1, 1 ) );
			ticketPanel.add( buttonsBar, cell.xy( 1, 3 ) );
		}
		else
		{
			ticketPanel = new JPanel( new FormLayout( "fill:default:grow", "pref" ) );
			ticketPanel.add( panelWithInsets, cell.xy( 1, 1 ) );
		}

		// after build, set focus order
		customTicket.setFocusPolicy( ticketPanel, comps );

		// finally apply layout settings (important: do **after** focus-traversal above)
		customTicket.applyFieldPropertySettings( comps );

		// place the ticket on the main detail panel
		mainTicketPanel.setLayout( new FormLayout( "fill:default:grow", "pref" ) );
		mainTicketPanel.add( ticketPanel, cell.xy( 1, 1 ) );
	}

	/**
	 * Returns the focus component registered under key, or null when the key is null or has no
	 * entry in the map.
	 */
	private Component getComponentForKey( Map<String, OECustomTicketLayoutField> layoutComponentMap, String key )
	{
		Component comp = null;
		if ( key != null )
		{
			OECustomTicketLayoutField field = layoutComponentMap.get( key );
			if ( field != null )
			{
				comp = field.getFocusComponent();
			}
		}
		return comp;
	}

	/**
	 * Without a custom ticket every field counts as used; with one, only the keys the ticket
	 * contains. The urgency listener uses this to skip the notes rebuild when urgency is not on
	 * the ticket.
	 */
	private boolean isLayoutFieldUsed( String layoutFieldKey )
	{
		boolean used = true;
		if ( customTicket != null )
		{
			used = customTicket.containsFieldKey( layoutFieldKey );
		}
		return used;
	}

	/**
	 * Listens for ticket-settings events raised anywhere in the application. The conditions are
	 * checked twice, once where the event arrives and again inside invokeLater, because
	 * customTicket and the wizard flag can change before the queued task runs. A rebuild happens
	 * when the selected target ticket changed or a newer version of the current ticket is
	 * available.
	 */
	private void addCustomTicketChangeListener()
	{
		// define / add listener for when any custom ticket settings changes
		customTicketSettingsListener = new EREventListener( this )
		{
			@Override
			public void doEvent( final EventObject event )
			{
				if ( !( event instanceof CustomTicketSettingsEvent ) )
				{
					return;
				}

				// on changes make sure to refresh the ticket style
				if ( customTicket != null && !isCustomTicketWizard )
				{
					SwingUtilities.invokeLater( () -> {
						if ( customTicket != null && !isCustomTicketWizard )
						{
							CustomTicketSettingsEvent ticketEvent = (CustomTicketSettingsEvent) event;

							// case 1: selected target changes 
							if ( ticketEvent.isSelectedTargetTicketChanged() )
							{
								refreshTicketStyle();
							}

							// case 2: changes for the "SAME" target ticket but are "newer"
							else if ( OECustomTicketUtil.isNewerCustomTicketAvailable( customTicket ) )
							{
								refreshTicketStyle();
							}
						}
					} );
				}
			}
		};
		EventRegistry.addListener( "CUSTOM_TICKET_SETTINGS_EVENT", customTicketSettingsListener );
	}

	/**
	 * Inner line color, weights .3 on the label foreground and .7 on the panel background, used
	 * for MAIN_BORDER and TOP_BORDER.
	 */
	private Color getPanelLineBorderColorInner()
	{
		return LAFTheme.blendColor( LAFSettings.getLabelFgColor(), LAFSettings.getPanelBgColor(), .3, .7 );
	}

	private Color getPanelLineBorderColorOuter()
	{
		return LAFTheme.blendColor( LAFSettings.getLabelFgColor(), LAFSettings.getPanelBgColor(), .65, .35 );
	}

	/**
	 * Form fill color: the panel background blended .95 with .05 white. updatePanelColor and the
	 * overfill panel both use it so their backgrounds match.
	 */
	private Color getPanelColor()
	{
		return LAFTheme.blendColor( LAFSettings.getPanelBgColor(), Color.WHITE, .95, .05 );
	}

	private void updatePanelColor()
	{
		setPanelBackgroundRecursive( formPanel, getPanelColor() );
	}

	/**
	 * Recolors every JPanel in the subtree depth-first and leaves other component types unchanged;
	 * any Container is still descended into, so panels nested inside non-panel containers are
	 * reached too.
	 */
	private void setPanelBackgroundRecursive( Component component, Color bg )
	{
		if ( component == null )
		{
			return;
		}

		// update color if JPanel (i.e. no-one else)
		if ( component instanceof JPanel )
		{
			component.setBackground( bg );
		}

		// if contains children
		if ( component instanceof Container )
		{
			Component[] components = ( (Container) component ).getComponents();

			// iterate over all children components calling this method again
			for ( int i = 0; i < components.length; i++ )
			{
				setPanelBackgroundRecursive( components[i], bg );
			}
		}
	}
   
   /**
    * Binds each layout key to this panel's own field and label components. The keys must match
    * those in initLayoutFieldDefMapStockFutures and initLayoutFieldDefMapOptions, because
    * addLayoutComponent copies the display name, hot-key flag and default label text from the
    * definition with the same key.
    */
   private void initLayoutComponentMap() {
      if (this.layoutComponentMapInitialized == true) {
         // only init the components map once
         return;
      }

      // init the "placeholder" static objects representing all the fields/components used to layout the panel
      initLayoutFieldDefMaps();

      // now, connect each placeholder component w/ it's displayed JTextField, JTextArea, etc, to correctly layout the fields
      OECustomTicketLayoutField layoutField;

      // add all the standard components for the ticket layout
      layoutField = addLayoutComponent("field.size", this.sizeFieldsPanel, this.sizeLabelsPanel);
      // Custom Properties
      layoutField.setCustomProperty("ColumnSpec", "default");

      layoutField = addLayoutComponent("field.target.price", this.priceTextField, this.priceLabel);
      layoutField = addLayoutComponent("field.target.hedge", this.hedgeTextField, this.hedgeLabel);
      layoutField = addLayoutComponent("field.target.portfolio", this.portfolioCB, this.portfolioLabel);
      layoutField = addLayoutComponent("field.refid", this.referenceIdField, this.referenceIdLabel);
      layoutField = addLayoutComponent("field.internal.notes", this.internalNotesPanel, this.internalNotesLabel);
      // Custom Properties
      layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");

      if (OECustomTargetTicketDefs.isAllowExternalNotesFeature()) {
         layoutField = addLayoutComponent("field.external.notes", this.externalNotesPanel, this.externalNotesLabel);
         // Custom Properties
         layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");
      }

      if (OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
         layoutField = addLayoutComponent("field.target.custom1", this.customTargetField1TF, this.customTargetField1Label);
         layoutField = addLayoutComponent("field.target.custom2", this.customTargetField2TF, this.customTargetField2Label);
         layoutField = addLayoutComponent("field.target.custom3", this.customTargetField3TF, this.customTargetField3Label);
         layoutField = addLayoutComponent("field.target.custom4", this.customTargetField4TF, this.customTargetField4Label);
         layoutField = addLayoutComponent("field.target.custom5", this.customTargetField5TF, this.customTargetField5Label);
      }

      if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
         addLayoutComponent("field.target.urgency", this.urgencyCB, this.urgencyLabel);
      }
      if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
         addLayoutComponent("field.target.tradeRationale", this.tradeRationaleCB, this.tradeRationaleLabel);
      }
      if (OECustomTargetTicketDefs.isAllowReasonCode()) {
         addLayoutComponent("field.target.reasonCode", this.reasonCodeTextField, this.reasonCodeLabel);
      }
      if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
         addLayoutComponent("field.target.userStrategy", this.userStrategyTextField, this.userStrategyLabel);
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
         addLayoutComponent("field.target.schonfeld.portfolio", this.portfolioRefCB, this.portfolioRefLabel);
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
         addLayoutComponent("field.target.schonfeld.manager", this.managerTextField, this.managerLabel);
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
         addLayoutComponent("field.target.schonfeld.fund", this.fundTextField, this.fundLabel);
      }
      this.layoutComponentMapInitialized = true;
   }

   
   /**
    * Builds this panel's layout field from the static definition with the same key, looked up in
    * the stock and futures map first and then in the options map. With no definition the key
    * itself becomes the display name and the hot-key and default-label settings keep their
    * defaults. Adding a key again replaces the earlier entry.
    */
   private OECustomTicketLayoutField addLayoutComponent(String key, Component fieldComponent, Component labelComponent) {
      String displayName = null;

      OECustomTicketLayoutField fieldDef = layoutFieldDefMapStockFutures.get(key);
      if (fieldDef == null) {
         fieldDef = layoutFieldDefMapOptions.get(key);
      }
      if (fieldDef != null) {
         displayName = fieldDef.getDisplayName();
      }
      if (displayName == null) {
         displayName = key;
      }
      OECustomTicketLayoutField ticketField = new OECustomTicketLayoutField(key, displayName, fieldComponent, labelComponent);

      if (fieldDef != null) {
         // copy the properties from the static layout object def to the new, instance layout object
         ticketField.setAllowHotKey(fieldDef.isAllowHotKey());
         ticketField.setDefaultLabelText(fieldDef.getDefaultLabelText());
      }
      
      // add this component to the map
      this.layoutComponentMap.put(key, ticketField);
      
      return ticketField;
   }
   
   
   /**
    * Fills both static maps on the first call only. Each init method writes through
    * tmpLayoutFieldDefMap, so the pointer is moved to the target map before each call and cleared
    * afterwards.
    */
   private static void initLayoutFieldDefMaps() {
      if (layoutFieldDefMapInitialized == true) {
         return;
      }
      
      // initialize the map objects with the layout field definitions,
      // pointing the temp map at each target map in turn

      tmpLayoutFieldDefMap = layoutFieldDefMapStockFutures;
      initLayoutFieldDefMapStockFutures();
      
      tmpLayoutFieldDefMap = layoutFieldDefMapOptions;
      initLayoutFieldDefMapOptions();
      
      tmpLayoutFieldDefMap = null;
      
      layoutFieldDefMapInitialized = true;
   }

   
   /**
    * Stock and futures definitions; the options list below carries the same entries, so both
    * ticket types currently offer the same fields.
    */
   private static void initLayoutFieldDefMapStockFutures() {
      addLayoutFieldDef("field.size", "Target Size", false, "Target Size");
      addLayoutFieldDef("field.target.price", "Target Price", false, "Target Price");
      addLayoutFieldDef("field.target.hedge", "Hedge", false, "Hedge");
      addLayoutFieldDef("field.target.portfolio", "Portfolio", false, "Portfolio");
      addLayoutFieldDef("field.refid", "Reference ID", false, "Reference ID");
      addLayoutFieldDef("field.internal.notes", "Internal Notes (Max 127 chars)", false, "Internal Notes (Max 127 chars)");
      if (OECustomTargetTicketDefs.isAllowExternalNotesFeature()) {
         addLayoutFieldDef("field.external.notes", "External Notes (Max 127 chars)", false, "External Notes (Max 127 chars)");
      }
      if (OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
         // custom/other/misc fields below this point
         addLayoutFieldDef("field.target.custom1", "Custom1", false, "Custom1");
         addLayoutFieldDef("field.target.custom2", "Custom2", false, "Custom2");
         addLayoutFieldDef("field.target.custom3", "Custom3", false, "Custom3");
         addLayoutFieldDef("field.target.custom4", "Custom4", false, "Custom4");
         addLayoutFieldDef("field.target.custom5", "Custom5", false, "Custom5");
      }
      if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
         addLayoutFieldDef("field.target.urgency", "Urgency", false, "Urgency");
      }
      if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
         addLayoutFieldDef("field.target.tradeRationale", "Rationale", false, "Rationale");
      }
      if (OECustomTargetTicketDefs.isAllowReasonCode()) {
         addLayoutFieldDef("field.target.reasonCode", "Reason Code", false, "Reason Code");
      }
      if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
         addLayoutFieldDef("field.target.userStrategy", "User Strategy", false, "User Strategy");
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
         addLayoutFieldDef("field.target.schonfeld.portfolio", "Portfolio RefID", false, "Portfolio RefID");
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
         addLayoutFieldDef("field.target.schonfeld.manager", "Manager", false, "Manager");
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
         addLayoutFieldDef("field.target.schonfeld.fund", "Fund", false, "Fund");
      }
   }
   
   
   /**
    * Options definitions, read by getLayoutFieldDefMap for OPTIONS and TARGET_OPTIONS tickets.
    */
   private static void initLayoutFieldDefMapOptions() {
      addLayoutFieldDef("field.size", "Target Size", false, "Target Size");
      addLayoutFieldDef("field.target.price", "Target Price", false, "Target Price");
      addLayoutFieldDef("field.target.hedge", "Hedge", false, "Hedge");
      addLayoutFieldDef("field.target.portfolio", "Portfolio", false, "Portfolio");
      addLayoutFieldDef("field.refid", "Reference ID", false, "Reference ID");
      addLayoutFieldDef("field.internal.notes", "Internal Notes (Max 127 chars)", false, "Internal Notes (Max 127 chars)");
      if (OECustomTargetTicketDefs.isAllowExternalNotesFeature()) {
         addLayoutFieldDef("field.external.notes", "External Notes (Max 127 chars)", false, "External Notes (Max 127 chars)");
      }
      if (OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
         // custom/other/misc fields below this point
         addLayoutFieldDef("field.target.custom1", "Custom1", false, "Custom1");
         addLayoutFieldDef("field.target.custom2", "Custom2", false, "Custom2");
         addLayoutFieldDef("field.target.custom3", "Custom3", false, "Custom3");
         addLayoutFieldDef("field.target.custom4", "Custom4", false, "Custom4");
         addLayoutFieldDef("field.target.custom5", "Custom5", false, "Custom5");
      }
      if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
         addLayoutFieldDef("field.target.urgency", "Urgency", false, "Urgency");
      }
      if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
         addLayoutFieldDef("field.target.tradeRationale", "Rationale", false, "Rationale");
      }
      if (OECustomTargetTicketDefs.isAllowReasonCode()) {
         addLayoutFieldDef("field.target.reasonCode", "Reason Code", false, "Reason Code");
      }
      if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
         addLayoutFieldDef("field.target.userStrategy", "User Strategy", false, "User Strategy");
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
         addLayoutFieldDef("field.target.schonfeld.portfolio", "Portfolio RefID", false, "Portfolio RefID");
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
         addLayoutFieldDef("field.target.schonfeld.manager", "Manager", false, "Manager");
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
         addLayoutFieldDef("field.target.schonfeld.fund", "Fund", false, "Fund");
      }
   }


   // creates a new layout field object def with the given value and adds it to the current temp map object
   private static OECustomTicketLayoutField addLayoutFieldDef(String key, String displayName, boolean allowHotKey, String defaultLabelText) {
      // Definitions carry no components (null field and label); the real components are attached
      // per panel by addLayoutComponent.
      OECustomTicketLayoutField fieldDef = new OECustomTicketLayoutField(key, displayName, null, null);
      fieldDef.setAllowHotKey(allowHotKey);
      fieldDef.setDefaultLabelText(defaultLabelText);
      tmpLayoutFieldDefMap.put(key, fieldDef);

      return fieldDef;
   }
	
    /**
     * Fixed holders for the size label and size control, filled by initSizeFieldPanels; both
     * layouts place these holders, while TargetSizeFieldsManager switches what is shown inside
     * them.
     */
    private JPanel sizeLabelsPanel = new JPanel();
    private JPanel sizeFieldsPanel = new JPanel();

	// static labels
	private JLabel sizeLabel = new JLabel(SIZE_STRING);
    private JLabel priceLabel = new JLabel(PRICE_STRING);
    private JLabel portfolioLabel = new JLabel(PORTFOLIO_STRING);
    private JLabel hedgeLabel = new JLabel(HEDGE_STRING);
    private JLabel urgencyLabel = new JLabel(URGENCY_STRING);
    private JLabel tradeRationaleLabel = new JLabel(TRADE_RATIONALE_STRING);
    private JLabel reasonCodeLabel = new JLabel(REASON_CODE_STRING);
    private JLabel userStrategyLabel = new JLabel(USER_STRATEGY_STRING);
    private JLabel portfolioRefLabel = new JLabel(PORTFOLIO_REFID_STRING);
    private JLabel managerLabel = new JLabel(MANAGER_STRING);
    private JLabel fundLabel = new JLabel(FUND_STRING);
    private JLabel optionPositionLabel = new JLabel(OPTION_POS_STRING);
    private JLabel referenceIdLabel = new JLabel(REF_ID_STRING);

    /**
     * Integer-only size input that reformats its value with the configured grouping; see
     * TargetSizeField.
     */
    private TargetSizeField sizeTextField = new TargetSizeField();

    /**
     * Receives this panel for both constructor arguments; the computed quantity comes back through
     * fireQuantityUpdated.
     */
    private JButton calculatorButton = new QuantityCalculatorButton(this, this);

    private JTextField priceTextField = new JTextField();

     // Fundamental fields
    private PortfolioComboBox portfolioCB; //using the existing Portfolio combo box class
    private JTextField hedgeTextField = new JTextField();
    private JComboBox optionPositionCB = new JComboBox();
    /**
     * Read-only text shown in place of optionPositionCB for new option targets; both sit in the
     * same grid cell and updateState keeps only one visible.
     */
    private JTextField optionPosSeeTicket  = new JTextField("(see order)");
    private UrgencyComboBox urgencyCB = null;
    private TradeRationaleComboBox tradeRationaleCB = null;
    private SchonfeldPortfolioRefIdComboBox portfolioRefCB = null;
    private JTextField reasonCodeTextField = null;
    private JTextField userStrategyTextField = null;
    private JTextField managerTextField = null;
    private FundTextField fundTextField = null;
    private JTextField referenceIdField = new JTextField();
   
   // Internal notes
   private JPanel internalNotesPanel;
    private JLabel internalNotesLabel = new JLabel(NOTES_STRING);
    private NotesComboBox internalNotesCB;
    private JTextField internalNotesTextField;
   
   // External notes
   private JPanel externalNotesPanel;
    private JLabel externalNotesLabel = new JLabel(EXTERNAL_NOTES_STRING);
    private NotesComboBox externalNotesCB;
    private JTextField externalNotesTextField;
   
   // Custom Target fields
   private JLabel customTargetField1Label = null;
    private JLabel customTargetField2Label = null;
    private JLabel customTargetField3Label = null;
    private JLabel customTargetField4Label = null;
    private JLabel customTargetField5Label = null;

    // Custom Fields
    private JTextField customTargetField1TF = null;
    private JTextField customTargetField2TF = null;
    private JTextField customTargetField3TF = null;
    private JTextField customTargetField4TF = null;
    private JTextField customTargetField5TF = null;

	// controller and dependencies
	private LAFToolbarPanel applyToPanel = null;

   //oats oatsMainPanel
   private OATSOrderTimeCapturePanel oatsPanel = null;
    private JPanel oatsMainPanel = null;

    /**
     * mainTicketPanel holds the field grid and is cleared and refilled on every custom-ticket
     * relayout; formPanel wraps it with the extra rows and is the part hidden when the form is
     * collapsed.
     */
    private final JPanel mainTicketPanel = new JPanel();
    private final JPanel formPanel = new JPanel();
	/*********************************************************************************************************
	 * TARGET FIELD INFORMATION
	 **********************************************************************************************************/
	private OECustomTicket customTicket = null;

	// custom ticket wizard: so we don't try to refresh anything on events 
	private boolean isCustomTicketWizard = false;       //This boolean is to control custom ticket config operations


    /**
     * Set by refreshTicketStyleIfNotSame; once non-null it overrides the symbol-derived type in
     * getSecurityType, so setSymbolData then never relays out for a symbol change.
     */
    private OECustomTicket.SecurityType ticketSecurityType = null;

    private EREventListener customTicketSettingsListener; // refresh when this event occurs

	// state flags
	private int availableTargetCount = 0;
    /**
     * lastTargetRecord survives deselection so that choosing Selected Target again can ask the
     * parent to reselect it; targetRecord is the record currently shown, null when none.
     */
    private TargetRecord lastTargetRecord = null;
    private TargetRecord targetRecord = null;   // null = no current target
    private String orderUserRefId = null;
    /**
     * orderSize and orderPrice stay null until the order first pushes them; tracking and
     * validation skip their order checks while they are null.
     */
    private Long orderSize = null;
    private Double orderPrice = null;
	// used to set on NEW targets only
	private int side = 0;
    private SymbolData symbolData = null;

// -------------------------- OTHER METHODS --------------------------
    private void handleApplyUpdateSizeAction(OrderAttributes orderAttributes, int updateSizeMode, List<String> returnErrors)
    {
        // Computes a new target size from the update-size mode and the action's attributes, then
        // writes it to the size field; problems are appended to returnErrors as HTML fragments
        // ending in <br>. Mode 3 adds or subtracts a quantity, 4 steps by lots, 2 sets by
        // notional, 5 steps by notional and any other mode sets the quantity directly. The current
        // size is read, and the result written, inside InvokeLater runnables run through
        // invokeAndWait, so the Swing field is touched only there.
        final SymbolData symbolData = this.symbolData;
        int sizeFinal;
        boolean wasRounded = false;
        Integer newTargetSize = null;
        Integer currentTargetSize = null;
        Long currentOrderSize = orderSize;

        try
        {
            // If the read fails the exception is logged and currentTargetSize stays null, which
            // sends every mode except the direct set to its error branch.
            InvokeLater invoker = new InvokeLater()
            {
                public void run()
                {
                    Integer qty = getTargetSizeNullIfEmpty();
                    setObject(qty);
                }
            };
            invoker.invokeAndWait();
            currentTargetSize = (Integer) invoker.getObject();
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }

        // Get order attributes
        Integer quantity = getIntegerValue(orderAttributes, 64776);
        // Each getter returns null when the attribute is absent or of another type, so each mode
        // below must null-check what it uses; a missing operator is treated as 0, the increment.
        Integer operator = getIntegerValue(orderAttributes, 64777);
        String notionalCurrency = getStringValue(orderAttributes, 64782);
        String notionalPriceType = getStringValue(orderAttributes, 64783);
        Double notionalAmount = getDoubleValue(orderAttributes, 64781);
        Integer numberLotsAdj = getIntegerValue(orderAttributes, 64779);

        // 0 means increment, anything else decrement
        if (operator == null)
        {
            operator = 0;
        }

        // Handle the different cases
        if (updateSizeMode == 3)
        {
            // Example: current 500, quantity 200 and operator 1 give 300; a result below zero is
            // clamped to 0.
            if (currentTargetSize != null && quantity != null)
            {
                int qty = 0;
                if (operator == 0)
                {
                    qty = currentTargetSize + quantity;
                }
                else
                {
                    qty = currentTargetSize - quantity;
                }
                if (qty < 0)
                {
                    qty = 0;
                }
                newTargetSize = qty;
            }
            else
            {
                returnErrors.add("Unable to Update Target Size by Static Increment/Decrement<br>");
            }
        }
        else if (updateSizeMode == 4)
        {
            // The step is the lot count times the symbol's round-lot attribute, or times the
            // configured oe.default.size (100 as the fallback) when the symbol has no round lot or
            // it is 0. roundLotValue is set only in the round-lot case, which enables the
            // alignment branch below.
            if (currentTargetSize != null && numberLotsAdj != null)
            {
                int qty = -1;
                int changeValue = 0;
                long roundLotValue = Long.MIN_VALUE;

                if (symbolData != null)
                {
                    // get roundlot quantity
                    SymbolAttributeData roundLotSizeSAD = symbolData.getAttribute(2352);
                    // symbol does not have round lot quantity,
                    // get default quantity
                    if (roundLotSizeSAD == null || ((Long) roundLotSizeSAD.getValue()).longValue() == 0)
                    {
                        // The default size is looked up for this symbol's subscribed string, so
                        // symbol-specific defaults override the general one.
                        double adjustValue = CustomDefaultsUtil.getDoubleProperty(symbolData,
                                OESettingsData.getDefaults(), symbolData
                                        .getSubscribedSymbolString(), "oe.default.size", 100);
                        changeValue = (int) (numberLotsAdj * adjustValue);
                    }
                    else
                    {
                        roundLotValue = ((Long) roundLotSizeSAD.getValue()).longValue();
                        double adjustValue = roundLotValue;
                        changeValue = (int) (numberLotsAdj * adjustValue);
                    }
                }

                // When the current size is off the round-lot grid the result is snapped: round lot
                // 100, current 250 and 2 lots give a step of 200, so an increment yields 250 + 200
                // - 50 = 400 and a decrement yields 250 - 50 = 200. wasRounded then makes the UI
                // runnable show the rounding popup.
                if (roundLotValue != Long.MIN_VALUE
                        && currentTargetSize % roundLotValue != 0)
                {
                    wasRounded = true;
                    if (operator == 0)
                    {
                        qty = (int) (currentTargetSize + ((changeValue)
                                - (currentTargetSize % roundLotValue)));
                    }
                    else
                    {
                        qty = (int) (currentTargetSize - (currentTargetSize % roundLotValue));
                    }
                }
                else
                {
                    // Sizes already on the grid, or stepped by the default size, simply add or
                    // subtract the step: 300 plus 2 lots of 100 is 500.
                    if (operator == 0)
                    {
                        qty = currentTargetSize + changeValue;
                    }
                    else
                    {
                        qty = currentTargetSize - changeValue;
                    }
                }
        
                if (qty < 0)
                {
                    qty = 0;
                }
                newTargetSize = qty;
            }
            else
            {
                returnErrors.add("Unable to Update Target Size by Lot Increment/Decrement<br>");
            }
        }
        else if (updateSizeMode == 2)
        {
            // Sets the size to a notional amount divided by the price. The symbol type is screened
            // first by getNotionalCalcError; the amount is converted into the symbol's currency
            // when the two differ, and a conversion failure is logged and the unconverted amount
            // used.
            StringBuilder message = new StringBuilder();

            if (currentTargetSize != null && notionalAmount != null && symbolData != null)
            {
                if (getNotionalCalcError(symbolData, message, false))
                {
                    returnErrors.add(message.toString());
                }
                else
                {
                    // USD and the last-price type are used when the action leaves currency or
                    // price type unset.
                    String currencyStr = "USD";
                    if (notionalCurrency != null)
                    {
                        currencyStr = notionalCurrency;
                    }
                    String priceTypeStr = FieldIDBundle.LAST_STRING;
                    if (notionalPriceType != null)
                    {
                        priceTypeStr = notionalPriceType;
                    }

                    Currency currency = Currencies.getCurrencyByID(currencyStr);
                    Currency symbolCurrency = null;
                    SymbolAttributeData sad = symbolData.getAttribute(258);
                    if (sad != null)
                    {
                        String sadSymbol = sad.getFormattedString();
                        if (sadSymbol != null)
                        {
                            symbolCurrency = Currencies.getCurrencyByName(sadSymbol);
                        }
                    }

                    double notionalPrice = notionalAmount;
                    if (symbolCurrency == null)
                    {
                        returnErrors.add("Unable to Update Target Size for Notional Value: Unable to get symbol currency.<br>");
                        return;
                    }

                    // A compareTo result of 0 means the same currency, so no conversion is done.
                    if (symbolCurrency.compareTo(currency) != 0)
                    {
                        try
                        {
                            notionalPrice =
                                    Currencies.convertCurrency(notionalAmount, symbolData.getSubscribedSymbolString(), currency.getName(),
                                            symbolCurrency.getName());
                        }
                        catch (CurrencySubscriptionException e)
                        {
                            StringOut.printException(e);
                        }
                    }

                    double symbolPrice = OEActionUtil.getPriceFromType(symbolData, priceTypeStr, 0);
                    int qty = 0;

                    // A zero price would make the division below meaningless, so it is reported
                    // and the method returns without changing the size.
                    if (symbolPrice == 0)
                    {
                        returnErrors
                                .add("Unable to Update Target Size for Notional Value: Price is 0.0. You can only use Notional with positive prices.<br>");
                        return;
                    }

                    // Example: 10,000 at a price of 50 gives 200 shares before rounding.
                    double dblQty = notionalPrice / symbolPrice;

                    // Futures divide the quantity again by tick value over tick increment: a tick
                    // value of 12.5 and an increment of 0.25 give a ratio of 50, so 200 becomes 4
                    // contracts. A non-positive tick value or increment is reported and the method
                    // returns.
                    if (symbolData.isFuture())
                    {
                        double tickRatio = 1;
                        double tickValue = OEUtil.getTickValue(symbolData);
                        double tickIncrement = symbolData.getTickIncrement(symbolPrice);

                        if ((tickValue > 0) && (tickIncrement > 0))
                        {
                            tickRatio = tickValue / tickIncrement;
                            dblQty = dblQty / tickRatio;
                        }
                        else
                        {
                            returnErrors
                                    .add("Unable to Update Target Size for Notional Value: Tick Value or Tick Increment is 0.0. " +
                                            "You can only use Notional with positive values.<br>");
                            return;
                        }
                    }

                    // The long cast truncates toward zero before getNotionalRoundedValue applies
                    // the symbol's rounding rules.
                    qty = (int) OEActionUtil.getNotionalRoundedValue(symbolData, (long) dblQty);
                    newTargetSize = qty;
                }
            }
            else
            {
                returnErrors.add("Unable to Update Target Size for Notional Value<br>");
            }
        }
        else if (updateSizeMode == 5)
        {
            // Steps the size by a notional amount: the current size is turned into a notional
            // value, the amount added or subtracted, and the total divided back by the price.
            // Example: 100 shares at 50 is 5,000, plus 2,000 gives 7,000, and 7,000 / 50 = 140
            // before rounding.
            StringBuilder message = new StringBuilder();

            if (currentTargetSize != null && notionalAmount != null && symbolData != null)
            {
                if (getNotionalCalcError(symbolData, message, true))
                {
                    returnErrors.add(message.toString());
                }
                else
                {
                    final int incDecOperator = operator;
                    String currencyStr = "USD";
                    if (notionalCurrency != null)
                    {
                        currencyStr = notionalCurrency;
                    }
                    String priceTypeStr = FieldIDBundle.LAST_STRING;
                    if (notionalPriceType != null)
                    {
                        priceTypeStr = notionalPriceType;
                    }

                    double symbolPrice = OEActionUtil.getPriceFromType(symbolData, priceTypeStr, 0);

                    Currency currency = Currencies.getCurrencyByID(currencyStr);
                    Currency symbolCurrency = null;
                    SymbolAttributeData sad = symbolData.getAttribute(258);
                    if (sad != null)
                    {
                        String sadSymbol = sad.getFormattedString();
                        if (sadSymbol != null)
                        {
                            symbolCurrency = Currencies.getCurrencyByName(sadSymbol);
                        }
                    }

                    double notionalPrice = notionalAmount;
                    if (symbolCurrency == null)
                    {
                        returnErrors.add("Unable to Update Target Size for Notional Increment/Decrement: Unable to get symbol currency.<br>");
                        return;
                    }

                    if (symbolCurrency.compareTo(currency) != 0)
                    {
                        try
                        {
                            notionalPrice =
                                    Currencies.convertCurrency(notionalAmount, symbolData.getSubscribedSymbolString(), currency.getName(),
                                            symbolCurrency.getName());
                        }
                        catch (CurrencySubscriptionException e)
                        {
                            StringOut.printException(e);
                        }
                    }

                    long shareCt = currentTargetSize;
                    long newSize = 0;

                    double currentNotional;
                    double newNotional = 0;

                    if (symbolPrice == 0)
                    {
                        returnErrors
                                .add("Unable to Update Target Size for Notional Increment/Decrement: Price is 0.0. You can only use Notional with positive prices.<br>");
                        return;
                    }

                    currentNotional = shareCt != 0 ? (shareCt * symbolPrice) : symbolPrice;

                    // For futures both the current notional and the price are scaled by the tick
                    // ratio, so the final division yields contracts: with ratio 50, price 100 and
                    // 3 contracts the notional is 15,000, adding 5,000 gives 20,000, and 20,000 /
                    // 5,000 = 4.
                    if (symbolData.isFuture())
                    {
                        double tickRatio = 1;
                        double tickValue = OEUtil.getTickValue(symbolData);
                        double tickIncrement = symbolData.getTickIncrement(symbolPrice);

                        if ((tickValue > 0) && (tickIncrement > 0))
                        {
                            tickRatio = tickValue / tickIncrement;
                            currentNotional = (shareCt * tickRatio) * symbolPrice;
                            symbolPrice = symbolPrice * tickRatio;
                        }
                        else
                        {
                            returnErrors
                                    .add("Unable to Update Target Size for Notional Increment/Decrement: Tick Value or Tick Increment is 0.0. " +
                                            "You can only use Notional with positive values.<br>");
                            return;
                        }
                    }

                    if (incDecOperator == 0)
                    {
                        newNotional = currentNotional + notionalPrice;
                    }
                    else
                    {
                        newNotional = currentNotional - notionalPrice;
                    }

                    double dblNewSize = newNotional / symbolPrice;
                    newSize = OEActionUtil.getNotionalRoundedValue(symbolData, (long) dblNewSize);

                    // A decrement larger than the current notional would give a negative size, so
                    // it is clamped to 0.
                    if (newSize < 0)
                    {
                        newSize = 0;
                    }
                    newTargetSize = (int) newSize;
                }
            }
            else
            {
                returnErrors.add("Unable to Update Target Size for Notional Increment/Decrement<br>");
            }
        }
        else
        {
            // Any other mode sets the size directly to the action's quantity, which may be null; a
            // null skips the UI update below.
            newTargetSize = quantity;
        }

        // Check to ensure that the target quantity is not less than the order quantity
        if (newTargetSize != null)
        {
            // An order size above the new target size is reported in returnErrors.
            if (currentOrderSize != null)
            {
                int currentSize = currentOrderSize.intValue();
                if (newTargetSize < currentSize)
                {
                    returnErrors.add("Unable to Update Target Size to a value smaller than the Order Size<br>");
                }
            }

            // Make the change on the UI
            sizeFinal = newTargetSize;
            // Copied into finals for the anonymous runnable, which writes the size and then, for a
            // lot-aligned result, shows the rounding popup anchored on the size field.
            final boolean wasRoundedFinal = wasRounded;
            try
            {
                (new InvokeLater()
                {
                    @Override
                    public void run()
                    {
                        setTargetSizeField(sizeFinal);

                        // Display the rounded alert, if necessary
                        if (wasRoundedFinal)
                        {
                            IncrementEditorRoundingAlert roundedAlert = new IncrementEditorRoundingAlert(sizeTextField,
                                    "Size Rounded to next Round Lot Quantity");
                            roundedAlert.showRoundedAlertPopup();
                        }
                    }
                }).invokeAndWait();
            }
            catch (Exception e)
            {
                StringOut.printException(e);
            }
        }
    }

    /**
     * Writes a prefix naming the calculation into msgString, then appends a reason and returns
     * true for spreads or multi-leg symbols, options, cash items and indices, tested in that
     * order. For any other symbol it returns false and the caller does not use the prefix.
     */
    private boolean getNotionalCalcError(SymbolData symbolData, StringBuilder msgString, boolean isIncDecCalculation)
    {
        // Check if the order ticket can handle calculations for this symbol type
        boolean hasError = false;
        if (isIncDecCalculation)
        {
            msgString.append("Unable to Update Target Size for Notional Increment/Decrement: ");
        }
        else
        {
            msgString.append("Unable to Update Target Size for Notional Value: ");
        }
        if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData))
        {
            msgString.append("Spreads or multileg symbols are not supported in the calculator");
            hasError = true;
        }
        else if (symbolData.isAnyOption())
        {
            msgString.append("Options are not supported in the calculator");
            hasError = true;
        }
        else if (symbolData.isCashItem())
        {
            msgString.append("Cash symbols are not supported in the calculator");
            hasError = true;
        }
        else if (symbolData.isIndex())
        {
            msgString.append("Indices are not supported in the calculator");
            hasError = true;
        }
        return hasError;
    }
    /**
     * These three readers return null both when the field ID is absent and when its attribute has
     * another type, so callers cannot tell the two cases apart.
     */
    private String getStringValue(OrderAttributes orderAttributes, int fieldID)
    {
        String strValue = null;
        Attribute attr = (Attribute) orderAttributes.get(fieldID);
        if (attr instanceof StringAttribute)
        {
            strValue = ((StringAttribute) attr).getString();
        }
        return strValue;
    }
    private Integer getIntegerValue(OrderAttributes orderAttributes, int fieldID)
    {
        Integer value = null;
        Attribute attr = (Attribute) orderAttributes.get(fieldID);
        if (attr instanceof IntegerAttribute)
        {
            value = ((IntegerAttribute) attr).getInteger();
        }
        return value;
    }
    private Double getDoubleValue(OrderAttributes orderAttributes, int fieldID)
    {
        Double value = null;
        Attribute attr = (Attribute) orderAttributes.get(fieldID);
        if (attr instanceof DoubleAttribute)
        {
            value = ((DoubleAttribute) attr).getDouble();
        }
        return value;
    }
    /**
     * Queued with invokeLater so it runs after the caller's visibility changes; it invalidates
     * formPanel, revalidates this panel and, when there is a parent plugin panel, calls its pack.
     */
    private void doRePack()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                formPanel.invalidate();
                TargetDetailPanel.this.revalidate();
                if (parentTargetPluginPanel != null)
                {
                    parentTargetPluginPanel.pack();
                }
            }
        });
    }
    /**
     * Empty or unparseable text reads as 0; getTargetSizeNullIfEmpty is the variant that keeps
     * empty apart from zero.
     */
    public int getTargetSize()
    {
        return getTargetSizeField();
    }
    private void setTargetSizeField(int qty)
    {
        sizeTextField.setValue(qty);
    }
    private int getTargetSizeField()
    {
        int qty = 0;
        try
        {
            // sizeTextField is editable,
            // allow for null
            Integer value = sizeTextField.getValue();
            if (value != null)
            {
                qty = value.intValue();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return qty;
    }
    private Integer getTargetSizeNullIfEmpty()
    {
        Integer qty = null;
        try
        {
            // sizeTextField is editable,
            // allow for null
            Integer value = sizeTextField.getValue();
            if (value != null)
            {
                qty = value;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return qty;
    }
    /**
     * A price of exactly 0.0 clears the field, which is how mode 4 of the price action removes the
     * price. Other prices are formatted with the symbol's server and display price bases, or to 4
     * decimals when no symbol is set.
     */
    private void setTargetPriceField(double price)
    {
        if (price == 0.0)
        {
            priceTextField.setText("");
        }
        else
        {
            String priceStr;
            if (symbolData != null)
            {
                priceStr = NumberFormatUtil.roundDoubleToDollarDisplay(price, symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
            }
            else
            {
                priceStr = NumberFormatUtil.roundDoubleTo(price, 4);
            }
            priceTextField.setText(priceStr);
        }
    }
    /**
     * Parses the text with the symbol's price bases; empty text and parse failures both give 0, so
     * a record built from an empty field carries price 0.
     */
    private double getTargetPriceField()
    {
        double price = 0D;
        try
        {
            UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
            format.setPriceBases(getServerPriceBase(), getDisplayPriceBase());
            String priceString = priceTextField.getText().trim();
            if (Util.isNotEmpty(priceString))
            {
                Number number = format.parse(priceString);
                price = number.doubleValue();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return price;
    }
    /**
     * Same parse, but an empty field returns null; the price action relies on this to refuse
     * increments when no price is entered.
     */
    private Double getTargetPriceNullIfEmpty()
    {
        Double price = null;
        try
        {
            String priceString = priceTextField.getText().trim();
            if (Util.isNotEmpty(priceString))
            {
                UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
                format.setPriceBases(getServerPriceBase(), getDisplayPriceBase());
                Number number = format.parse(priceString);
                price = number.doubleValue();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return price;
    }
    private void setHedgeSymbolField(String hedgeSymbol)
    {
        hedgeTextField.setText(hedgeSymbol);
    }
    private String getHedgeSymbolField()
    {
        return hedgeTextField.getText().trim();
    }
    /**
     * Maps the stored wire value to the combo's display text; an unknown or empty value selects
     * the first item rather than leaving an earlier selection in place.
     */
    public void setTargetUrgencyWireValue(String wireValue)
    {
        if (urgencyCB != null)
        {
            String displayValue = UrgencyComboBox.getDisplayValue(wireValue);
            if (!Util.isEmpty(displayValue))
            {
                // if display value is not empty
                // then set the selected urgency field
                urgencyCB.setSelectedItem(displayValue);
            }
            else if (urgencyCB.getItemCount() > 0)
            {
                // else set selection to first urgency field
                urgencyCB.setSelectedIndex(0);
            }
        }
    }
    /**
     * Converts the selected display text back to its wire value; null when urgency is not enabled
     * or nothing is selected.
     */
    private String getTargetUrgencyWireValue()
    {
        if (urgencyCB != null)
        {
            String displayValue = (String) urgencyCB.getSelectedItem();
            if (!Util.isEmpty(displayValue))
            {
                return UrgencyComboBox.getWireValue(displayValue);
            }
        }
        return null;
    }
    private String getTargetUrgencyDisplayValue()
    {
        if (urgencyCB != null)
        {
            return urgencyCB.getUrgency();
        }
        return null;
    }
    /**
     * Unlike urgency, a rationale not in the current item list is added through
     * setSelectedItemAddIfMissing, so a saved value still shows.
     */
    public void setTradeRationale(String value)
    {
        if (tradeRationaleCB != null)
        {
            if (!Util.isEmpty(value))
            {
                // if value is not empty
                // then set the selected trade rationale field
                tradeRationaleCB.setSelectedItemAddIfMissing(value);
            }
            else if (tradeRationaleCB.getItemCount() > 0)
            {
                // else set selection to first trade rationale field
                tradeRationaleCB.setSelectedIndex(0);
            }
        }
    }
    private String getTradeRationale()
    {
        if (tradeRationaleCB != null)
        {
            String value = (String) tradeRationaleCB.getSelectedItem();
            if (!Util.isEmpty(value))
            {
                return value;
            }
        }
        return null;
    }
    private void setReasonCode(String value)
    {
        if (reasonCodeTextField != null)
        {
            reasonCodeTextField.setText(value);
        }
    }
    /**
     * Trimmed text, with blank text returned as null so the record stores null rather than an
     * empty string; getUserStrategy and getManager follow the same rule.
     */
    private String getReasonCode()
    {
        String value = null;
        if (reasonCodeTextField != null)
        {
            value = reasonCodeTextField.getText().trim();
            if (value.isEmpty())
            {
                value = null;
            }
        }
        return value;
    }
    private void setUserStrategy(String value)
    {
        if (userStrategyTextField != null)
        {
            userStrategyTextField.setText(value);
        }
    }
    private String getUserStrategy()
    {
        String value = null;
        if (userStrategyTextField != null)
        {
            value = userStrategyTextField.getText().trim();
            if (value.isEmpty())
            {
                value = null;
            }
        }
        return value;
    }
    /**
     * A portfolio ref not in the list is added, as with the rationale; an empty value selects the
     * first item.
     */
    public void setPortfolioRefId(String value)
    {
        if (portfolioRefCB != null)
        {
            if (!Util.isEmpty(value))
            {
                // if value is not empty
                // then set the selected portfolio ref field
                portfolioRefCB.setSelectedItemAddIfMissing(value);
            }
            else if (portfolioRefCB.getItemCount() > 0)
            {
                // else set selection to first portfolio ref field
                portfolioRefCB.setSelectedIndex(0);
            }
        }
    }
    /**
     * Set by setAccountName; used for the calculator's account lookup, for validation when no
     * record is loaded and as the account of a newly built record.
     */
    private String accountName = null;
  
  
  public String getSymbolForCalculator() {
    String symbol = null;
    if (symbolData != null) {
      symbol = symbolData.getSubscribedSymbolString();
    }
    return symbol;
  }
  
  /**
   * Falls back to 22 when no symbol is set, while getServerPriceBase falls back to -1; the price
   * parsers pass both values to UniversalNumberFormat.
   */
  public int getDisplayPriceBase() {
    int displayPriceBase = 22;
    if (symbolData != null) {
      displayPriceBase = symbolData.getDisplayPriceBase();
    }
    return displayPriceBase;
  }
  
  public int getServerPriceBase() {
    int serverPriceBase = -1;
    if (symbolData != null) {
      serverPriceBase = symbolData.getServerPriceBase();
    }
    return serverPriceBase;
  }
  
  /**
   * Looks the account up by name on every call, and returns null when no account name is set.
   */
  public OEMessageAccount getAccountForCalculator() {
    OEMessageAccount accountMsg = null;
    if (accountName != null && !accountName.isEmpty()) {
      accountMsg = OEServerConnection.getAccountCollection().getAccountByName(accountName);
    }
    return accountMsg;
  }
  
  public int getSideForCalculator() {
    return side;
  }
  
  /* (non-Javadoc)
   * @see com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener#fireQuantityUpdated(long)
   */
  @Override
  public void fireQuantityUpdated(long quantity) {
    // The calculator's value is written without raising ignoreTrackingChange, so it counts as a
    // user edit and turns off order-size tracking.
    setTargetSizeField((int) quantity);
  }
  
  /**
   * Only users who may create or modify targets get the size fields manager; otherwise both holder
   * panels stay empty and sizeFieldsManager stays null.
   */
  private void initSizeFieldPanels() {
    if (TargetDetailPanel.canCreateOrModifyTarget()) {
      sizeFieldsManager = new TargetSizeFieldsManager();
      sizeFieldsManager.initNewTargetSizeField(sizeTextField, calculatorButton);
      
      // Create a label panel and a placeholder panel to house the target size label and entry fields.
      JComponent qtyLabel = sizeFieldsManager.getTargetQtyLabel();
      JComponent qtyComp = sizeFieldsManager.getTargetQtyComp();
      sizeLabelsPanel.setLayout(new FormLayout(
          "fill:default:grow",
          "default"));
      sizeLabelsPanel.add(qtyLabel, "1,1");
      sizeFieldsPanel.setLayout(new FormLayout(
          "fill:default:grow",
          "fill:default:grow"));
      sizeFieldsPanel.add(qtyComp, "1,1");
      
    }
  }
  
  /************************************************************************
   * Target Size Fields Manager
   * A JPanel displays one of the following, based on the selected target:
   *    NoTargetButton (if no target), TargetQtyButton (if target exists), newTargetSizeField (if end-of-list-sel).
   * Its components share one FormLayout cell: targetQtyButton, noTargetButton, newTargetSizePanel.
   ***/

  public class TargetSizeFieldsManager implements ActionListener {
    /**
     * Label text switches among 'Target', 'New Target' and 'Tgt Leaves' with the view shown in the
     * size cell, as set by setTargetUpdateState.
     */
    private JLabel targetQtyLabel = new JLabel(" ");
    private TargetQtyButton targetQtyButton = null;
    private NoTargetButton noTargetButton = null;
    private JPanel newTargetSizePanel = null;
    private JComponent newTargetSizeField = null;
    private JButton newTargetSizeCalculator = null;
    private JPanel targetQtyPanel = null;
        
    // set to non-null if there is a current target
    private NTarget target;
    /**
     * Recomputed from zero on every setTargetUpdateState; set only when the parent panel reports
     * that the order does not fit the selected target.
     */
    private boolean isOverfill = false;
    private int overfillAmount = 0;

    // "Adjust Target Size" for Order Overfill
    private TargetOverfillPanel adjustTargetSizePanel = null;

    /**
     * Builds the three views and the overfill panel, stacks the views in one cell, shows the
     * default view and hooks the quantity button's clicks; every later change goes through
     * setTargetUpdateState, which rebuilds the whole display state at once.
     */
    public TargetSizeFieldsManager() {
      adjustTargetSizePanel = new TargetOverfillPanel();
      
      targetQtyButton = new TargetQtyButton();
      noTargetButton = new NoTargetButton();
      newTargetSizePanel = new JPanel(new FormLayout("fill:default:grow,default", "fill:default:grow"));

      targetQtyButton.setVisible(true);
      noTargetButton.setVisible(false);
      newTargetSizePanel.setVisible(false);
      // Because all three views share one cell, the panel reports the widest of their preferred
      // widths, so switching views does not change the column width.
      targetQtyPanel = new JPanel(new FormLayout("fill:[50dlu,default]:grow", "fill:default:grow")) {  // force min width of 50dlu
        @Override
        public Dimension getPreferredSize() {
          Dimension pref = super.getPreferredSize();
          Dimension pref1 = targetQtyButton.getPreferredSize();
          Dimension pref2 = noTargetButton.getPreferredSize();
          Dimension pref3 = newTargetSizePanel.getPreferredSize();
          
          if (pref1.width > pref.width) {
            pref.width = pref1.width;
          }
          if (pref2.width > pref.width) {
            pref.width = pref2.width;
          }
          if (pref3.width > pref.width) {
            pref.width = pref3.width;
          }
          return pref;
        }
      };
      targetQtyPanel.add(targetQtyButton, "1,1");
      targetQtyPanel.add(noTargetButton, "1,1");
      targetQtyPanel.add(newTargetSizePanel, "1,1");

      // With no target and no new-target field yet, this shows the No Target button;
      // initNewTargetSizeField later installs the field and calls updateState again.
      setSelectedTarget(null);  // force default selection
      
      targetQtyButton.addActionListener(this);

      this.setFont(LAFSettings.getDefaultFont());  // fire initial font
      adjustTargetSizePanel.setOpaque(false);
      newTargetSizePanel.setOpaque(false);
      targetQtyPanel.setOpaque(true);
      
    }  // Target Size Fields Manager constructor

    /**
     * Target size label and component.
     */
    public JComponent getTargetQtyLabel() {
      return targetQtyLabel;
    }

    public JComponent getTargetQtyComp() {
      return targetQtyPanel;
    }

    /**
     * the label & buttons fonts 
     */
    public void setFont(Font font) {
      // Skips FontUIResource fonts, which are look-and-feel defaults, so an explicitly chosen font
      // is not replaced when the theme is refreshed.
      if (font instanceof FontUIResource) { 
        return;  // don't reset font
      } 
      targetQtyLabel.setFont(font);
      targetQtyButton.setFont(font);
      noTargetButton.setFont(font);
      if (newTargetSizeField != null) {
        newTargetSizeField.setFont(font);
        newTargetSizeCalculator.setFont(font);
      }
      if (adjustTargetSizePanel != null) {
        adjustTargetSizePanel.setFont(font);
      }
    }
    
    /**
     * Initialize the New Target End of list Input field.
     * @param newTargetSizeField New Target End of list Input field
     */
    void initNewTargetSizeField(JComponent newTargetSizeField, JButton qtyCalculator) {
      // Only users who may create targets get the size field and calculator placed in the
      // new-target panel; otherwise newTargetSizeField stays null and a missing target always
      // shows No Target.
      if (canCreateTarget()) {
        this.newTargetSizeField = newTargetSizeField;
        newTargetSizeCalculator = qtyCalculator;
        newTargetSizePanel.setVisible(false);
        newTargetSizePanel.add(this.newTargetSizeField, "1,1");
        newTargetSizePanel.add(newTargetSizeCalculator, "2,1");
      }
      updateState();
    }
    
    /**
     * Return state of "Adjust Target Size" checkbox.
     */
    boolean isAdjustTargetSize() {
      // True only when the preference shows the checkbox, a target is selected, the order
      // overfills it, and the checkbox is showing and checked.
      boolean adjust = false;
      if (showAdjustTargetWithOrderCheckbox() && target != null && isOverfill) {
        adjust = adjustTargetSizePanel.isAdjustTargetSize();
      }
      return adjust;
    }
    
    /**
     * Update the controls to the current state.
     */
    void updateState() {
      // Refreshes with the same target and keeps the user's checkbox choice, whereas
      // setSelectedTarget treats the call as a target change and resets it.
      setTargetUpdateState(target, true);
    }
    
    /**
     * Set the currently selected Target (may be null) to reflect the current state.
     * @param target currently selected Target (null if none selected)
     */
    void setSelectedTarget(NTarget target) {
      setTargetUpdateState(target, false);
    }

    /**
     * The parent is revalidated because a text change such as 'Target' to 'Tgt Leaves' alters the
     * label's preferred width.
     */
    private void updateLabel(String text) {
      targetQtyLabel.setText(text);
      targetQtyLabel.invalidate();
      if (targetQtyLabel.getParent() != null) {
        targetQtyLabel.getParent().revalidate();
      }
    }
    
    /**
     * @param target may be null
     * @param isUpdateStateOnly true if this is only a state update (ie., target has not changed)
     */
    private void setTargetUpdateState(NTarget target, boolean isUpdateStateOnly) {
      // Clears the quantity button and overfill flags, then picks the view: without a target, the
      // new-target field when New Target is chosen and the field exists, else the No Target
      // button; with a target, the quantity button under 'Tgt Leaves'. With a parent panel the
      // order is checked against the target, and if it does not fit the overfill amount is fetched
      // and shown; the overfill panel is updated last from that amount.
      this.target = target;
      String label = "Target";
      
      // Setting zeros first clears any overfill painting left from an earlier target.
      targetQtyButton.setTargetValues(target, 0, 0, 0, false);
      isOverfill = false;
      overfillAmount = 0;
      
      if (target == null) {
        targetQtyButton.setText(" ");
        targetQtyButton.setVisible(false);
        if (!isNoTarget() && newTargetSizeField != null) {
          label = "New Target";
          newTargetSizePanel.setVisible(true);
          noTargetButton.setVisible(false);
        }
        else {
          label = "Target";
          noTargetButton.setVisible(true);
          if (newTargetSizeField != null) {
            newTargetSizePanel.setVisible(false);
          }
        }
      }
      else {
        int origSize = target.getTargetQuantity();
        int leaves = target.getLeavesQuantity();

        targetQtyButton.setVisible(true);
        noTargetButton.setVisible(false);
        if (newTargetSizeField != null) {
          newTargetSizePanel.setVisible(false);
        }
        
        label = "Tgt Leaves";
        
        // Check if order overfills Target based on current order qty
        if (parentTargetPluginPanel != null) {
          // When the order fits, the button shows the original size and leaves with no overfill.
          if (parentTargetPluginPanel.orderSizeMatchesListCriteria(target)) {
            targetQtyButton.setTargetValues(target, origSize, leaves, 0, false);
          }
          else {
            isOverfill = true;
            overfillAmount = (int) parentTargetPluginPanel.getTargetOverfilledAmount(target);
            boolean isAdjustTargetSize = adjustTargetSizePanel.isAdjustTargetSize();
            targetQtyButton.setTargetValues(target, origSize, leaves, overfillAmount, isAdjustTargetSize);
          }
        }
      }
      
      adjustTargetSizePanel.setTargetUpdateState(target, isUpdateStateOnly, overfillAmount);
      updateLabel(label);
    }

    // ActionListener impl
    public void actionPerformed(ActionEvent e) {
      // Clicking the quantity button toggles the adjust checkbox, but only while an overfilled
      // target is shown.
      if (e.getSource() == targetQtyButton && targetQtyButton.isVisible() &&
          target != null && isOverfill) {
        // toggle overfill checkbox
        adjustTargetSizePanel.toggleCheckBox();
      }
    }

    /************************************************
     * The "No Target" Button
     ***/
    private class NoTargetButton extends NColoredButton {
      NoTargetButton() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setFocusable(false);
        setText("No Target");
      }  // NoTargetButton constructor
    }
    
    /************************************************
     * The Target Qty Button
     ***/

    private class TargetQtyButton extends NColoredButton {
      /**
       * Shows the target's leaves as its main text and paints the original size, plus the overfill
       * amount when adjusting, in a smaller font at the right edge.
       */
      Icon overfillIconBlack = null;
      Icon overfillIconWhite = null;
      private Map<?, ?> desktopFontHints;
      private Font smallFont = null;

      // Overfill Target display (original qty and overfill amt painted on the right) 
      private long targetOriginalQty = 0;                 
      private long targetLeavesQty = 0;
      private long targetOverfillQty = 0;                 
      private boolean isAdjustTargetSize = false;
      Insets borderInsets = new Insets(0, 0, 0, 0);
      
      TargetQtyButton() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        // Desktop text-rendering hints, applied in paint so the extra strings render like system
        // text; the property is null on platforms that do not provide it.
        desktopFontHints = (Map<?, ?>) tk.getDesktopProperty("awt.font.desktophints");
        setHorizontalAlignment(SwingConstants.LEFT);
        setHorizontalTextPosition(SwingConstants.LEFT);
        setIconTextGap(ScaleUtil.deriveSize(1)); // leave a little space for the icon
        setFocusable(false);
        try {
          overfillIconBlack = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/gcleardefault.svg", ScaleUtil.deriveSize(10), Color.BLACK, true);
          overfillIconWhite = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/gcleardefault.svg", ScaleUtil.deriveSize(10), Color.WHITE, true);
        }
        catch (Exception ex) {
          overfillIconBlack = null;
          overfillIconWhite = null;
        }
      }  // TargetQtyButton constructor
      
      /**
       * @param target may be null
       */
      public void setTargetValues(NTarget target, long origQty, long leaves, long overfill, boolean isAdjustTargetSize) {
        // Colors come from the target's status. On overfill with adjusting, the text becomes
        // leaves plus overfill, so 300 leaves and 50 overfill show 350; without adjusting the
        // button switches to the too-small colors and shows the warning icon. The icon matches the
        // text: black for a dark or null foreground, white otherwise.
        targetOriginalQty = origQty;
        targetLeavesQty = leaves;
        targetOverfillQty = overfill;
        this.isAdjustTargetSize = isAdjustTargetSize;
        
        boolean isTargetOverfilled = (overfill > 0);
        Color bg = TargetPluginColorRenderer.getTargetBgColor(target);
        Color fg = TargetPluginColorRenderer.getTargetFgColor(target);
        String text = NumberFormatUtil.roundLongTo(leaves);
        Icon icon = null;

        if (isTargetOverfilled) {
          if (isAdjustTargetSize) {
            // show full size
            text = NumberFormatUtil.roundLongTo(leaves + overfill);
          }
          else {
            // show colored small target
            bg = TargetPluginColorRenderer.getTargetTooSmallBgColor(target);
            fg = TargetPluginColorRenderer.getTargetTooSmallFgColor(target);
            icon = (fg == null || getLuminosity(fg) < 127) ? overfillIconBlack : overfillIconWhite;
          }
        }
        
        super.setText(text);
        super.setIcon(icon);
        super.setBackground(bg);
        super.setForeground(fg);
      }  // setTargetValues
      
      /**
       * Return the luminocity of the color (0-255).  Use as high-brightness (127-255); low-brightness (< 127)
       */
      private int getLuminosity(Color inColor) {
        return getLuminosity(inColor.getRed(), inColor.getGreen(), inColor.getBlue());
      }
      /**
       * Weighted integer brightness, 3/8 red, 4/8 green and 1/8 blue: white gives (765 + 1020 +
       * 255) >> 3 = 255, while pure red (255, 0, 0) gives 765 >> 3 = 95 and counts as dark.
       */
      private int getLuminosity(int r, int g, int b) {
        return (3 * r + 4 * g + b) >> 3;
      }

      /**
       * set the button font
       */
      @Override
      public void setFont(Font font) {
        // The small font is 70% of the main size, truncated: a 12-point font gives 8.
        int small = (int) (font.getSize() * 0.7);
        smallFont = font.deriveFont((float) small);
        super.setFont(font);
      }

      /**
       * Paint the button, then the original target size (and, when adjusting,
       * the overfill amount below it) in the small font, right justified.
       */
      @Override
      public void paint(Graphics g) {
        // Paints the normal button first, then draws right-aligned strings inside the border
        // insets. Without adjusting the original size sits at the bottom right; with adjusting the
        // '+overfill' string takes the bottom and the original size is drawn one ascent higher.
        super.paint(g);

        // paint custom (to align quantities to right)
        if (desktopFontHints != null) {
          ((Graphics2D) g).addRenderingHints(desktopFontHints);
        }
        g.setColor(getForeground());
        if (smallFont != null) {
          g.setFont(smallFont);
        }
        FontMetrics fm = getFontMetrics(smallFont);
        getBorderInsets(borderInsets);

        int w = getWidth();
        int h = getHeight();
        String origQtyStr = NumberFormatUtil.roundLongTo(targetOriginalQty);
        if (targetOverfillQty > 0 && isAdjustTargetSize) {
          // paint order overfill amount (bottom)
          String overfillStr = "+" + NumberFormatUtil.roundLongTo(targetOverfillQty);
          int strW = fm.stringWidth(overfillStr);
          int x = w - strW - borderInsets.right;
          int y = h - borderInsets.bottom - 1;
          g.drawString(overfillStr, x, y);
        
          // paint original target size in upper right corner (above overfill)
          strW = fm.stringWidth(origQtyStr);
          x = w - strW - borderInsets.right;
          y -= fm.getAscent();
          g.drawString(origQtyStr, x, y);
        }
        else {
          // paint in lower right corner
          int strW = fm.stringWidth(origQtyStr);
          int x = w - strW - borderInsets.right;
          int y = h - borderInsets.bottom - 1;
          g.drawString(origQtyStr, x, y);
        }
      }
    }
    
    /************************************************
     * The Order Overfill Panel
     ***/
    private class TargetOverfillPanel extends JPanel implements ExcludeAutoFont {
      /**
       * Warning strip shown under the ticket when the order exceeds the selected target, with an
       * 'Adjust Target Size for Order' checkbox; its setFont forwards only fonts that are not
       * FontUIResource to the checkbox and label.
       */
      private Border normalBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
      private Border overfillBorder = BorderFactory.createLineBorder(Color.CYAN);
      private JPanel innerPanel = null;
      private JCheckBox adjustTargetCheckBox = new JCheckBox("Adjust Target Size for Order", false);
      private JLabel warningLabel = new JLabel();
      private Color warnBg = Color.ORANGE;
      private boolean disableTargetModify = false;
      
      TargetOverfillPanel() {
        initComponents();
        // Every checkbox click refreshes the enclosing manager, which redraws the quantity button
        // with or without the overfill amount.
        adjustTargetCheckBox.addActionListener(e -> updateState());
      }
      
      /**
       * set the panel & checkbox font
       */
      @Override
      public void setFont(Font font) {
        super.setFont(font);
        if (font instanceof FontUIResource) { 
          return;  // don't reset font
        } 
        adjustTargetCheckBox.setFont(font);
        warningLabel.setFont(font);
      }

      /**
       * Toggle the Adjust Target Checkbox
       */
      public void toggleCheckBox() {
        // doClick fires the action listener as a user click would, so the manager refreshes too;
        // nothing happens when the preference hides the checkbox or it is not on screen.
        if (showAdjustTargetWithOrderCheckbox() && adjustTargetCheckBox.isShowing()) {
          adjustTargetCheckBox.doClick();
        }
      }
      
      /**
       * Return state of the Adjust Target Checkbox.
       */
      public boolean isAdjustTargetSize() {
        // isShowing is checked along with isSelected, so a checked box that is hidden, for example
        // when there is no overfill or the target forbids modification, does not count.
        if (showAdjustTargetWithOrderCheckbox()) {
          return adjustTargetCheckBox.isShowing() && adjustTargetCheckBox.isSelected();
        }
        else {
          return false;
        }
      }
      
      /**
       * Create the Adjust Targt Size Panel contents
       */
      private void initComponents() {
        // An icon loading failure is ignored and the warning then shows text only.
        try {
          Icon warnIcon = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/warning001.svg", ScaleUtil.deriveSize(12));
          warningLabel.setIcon(warnIcon);
          warningLabel.setIconTextGap(ScaleUtil.deriveSize(2));
        }
        catch (Exception e) {       
        }
        NSwingUtils.setOpaque(warningLabel, true);
        adjustTargetCheckBox.setVisible(false);
        int spacing = ScaleUtil.deriveSize(10);
        NSwingUtils.setMargin(adjustTargetCheckBox, new Insets(0, 0, 0, spacing));
        innerPanel = new JPanel(new FormLayout("2dlu, default, 0dlu, default", "fill:default:grow"));
        innerPanel.add(adjustTargetCheckBox, cell.xy(2, 1));
        innerPanel.add(warningLabel, cell.xy(4, 1, "f,f"));
        setLayout(new FormLayout("left:default, 0px:grow", "fill:default:grow"));
        add(innerPanel, cell.xy(1, 1));
        
        // Starts in the reset state: hidden warning, hidden checkbox, normal border.
        setTargetUpdateState(null, false, 0);
      }
      
      @Override
      public Dimension getPreferredSize() {
        // Reserves the checkbox height plus 2 pixels even while it is hidden, so the row does not
        // change height when the overfill warning appears.
        Dimension pref = super.getPreferredSize();
        Dimension pref2 = adjustTargetCheckBox.getPreferredSize();
        if (pref.height < pref2.height + 2) {
          pref.height = pref2.height + 2;
        }
        return pref;
      }
      
      /**
       * @param target may be null
       * @param isUpdateStateOnly true if this is only a state update (ie., target has not changed)
       */
      public void setTargetUpdateState(NTarget target, boolean isUpdateStateOnly, int overfillQty) {
        // Steps in order: the target's modify-disable flag (boolean 1614 of its message) is read,
        // colors are rebuilt only on a target change, a reset clears the warning unless this is a
        // refresh of a still-overfilled target, and finally a positive overfill shows the warning
        // and, when allowed, the checkbox.
        innerPanel.setBackground(getPanelColor());
        disableTargetModify = false;
        if (target != null) {
          OEMessage targetMessage = target.getOEMessage();
          if (targetMessage != null) {
            Boolean disableModify = targetMessage.getBooleanValue(1614);
            if (disableModify != null && disableModify) {
              disableTargetModify = true;
            }
          }
        }
        if (!isUpdateStateOnly && target != null) {
          // initialize when target changes
          Color overfillColor = TargetPluginColorRenderer.getTargetTooSmallBgColor(target);
          overfillBorder = BorderFactory.createLineBorder(overfillColor);
          warnBg = LAFTheme.blendColor(LAFSettings.getPanelBgColor(), overfillColor, 0.8, 0.2);
          warningLabel.setBackground(warnBg);
        }
        // Example: a refresh with a target and overfill 50 skips the reset, so the user's checkbox
        // choice survives; a new target or a zero overfill resets it to the default.
        boolean reset = !isUpdateStateOnly || target == null || overfillQty <= 0;
        if (reset) {
          warningLabel.setVisible(false);
          warningLabel.setText(" ");
          adjustTargetCheckBox.setSelected(isAdjustTargetDefaultChecked());
          adjustTargetCheckBox.setVisible(false);
          innerPanel.setBorder(normalBorder);
          innerPanel.setBackground(getPanelColor());
        }
        if (overfillQty > 0) {
          warningLabel.setText("Order overfills Target by " + Integer.toString(overfillQty) + " ");
          warningLabel.setVisible(true);
          if (showAdjustTargetWithOrderCheckbox() && !disableTargetModify) {
            adjustTargetCheckBox.setVisible(true);
            // Only a target change reapplies the default check state; refreshes keep the user's
            // choice.
            if (!isUpdateStateOnly) {
              adjustTargetCheckBox.setSelected(isAdjustTargetDefaultChecked());
            }
          }
          innerPanel.setBorder(overfillBorder);
          innerPanel.setBackground(warnBg);
        }
      }  // setTargetUpdateState
    }
  }  // TargetSizeFieldsManager
  
  /**
   * Default check state comes from the tms.updateTargetQTYPriceOrRefID preference, true when
   * unset, and is false whenever the preference hides the checkbox.
   */
  private boolean isAdjustTargetDefaultChecked() {
    boolean checked = false;    
    if (showAdjustTargetWithOrderCheckbox()) {
      OrderEntryDefaults defaults = OESettingsData.getDefaults();
      checked = defaults.getBooleanProperty(null, "tms.updateTargetQTYPriceOrRefID", true);
    }
    return checked;
  }
  
  /**
   * @return true if Target Plugin feature is enabled
   */
  private static boolean hasTargetPlugin() {
    return TargetPlugin.isFeatureEnabled();
  }
    /**
     * Refreshed from symbolData in updateState; drives the option-position controls and whether
     * the order-time capture steps apply.
     */
    private boolean isOption = false;

    /**
     * Result of the last updateState; isCreateNewTarget reads it, so it is false until updateState
     * has seen a symbol with New Target chosen.
     */
    private boolean panelEnabled = false;
    /**
     * Radio snapshot taken at the start of each updateState; handlApplyToAction compares it with
     * the current selection to learn which choice the user left.
     */
    private boolean lastWasNewTarget = false;
    private boolean lastWasSelectedTarget = false;
    private boolean lastWasNoTarget = false;
   private boolean transferFocusOnRelease = false;  // Used to track whether or not we should autotab after the key is released
    /**
     * Re-entry guard for handlApplyToAction.
     */
    private boolean inApplyToAction = false;

    private boolean isPlacedInTicketOrAction = false;    //Flag to set if component is used in ticket.


   /**
    * The details panel requires the target plugin and master-user feature 63; canCreateTarget and
    * canModifyTarget build on it and are further turned off by features 78 and 79 respectively.
    */
   public static boolean hasTargetPluginDetailsPanel() {
      boolean isDisplayed = hasTargetPlugin() && UserData.getMasterUser().isFeatureEnabled(63);
      return isDisplayed;
   }

   
   private static boolean canCreateOrModifyTarget() {
      return canCreateTarget() || canModifyTarget();
   }

   public static boolean canCreateTarget() {
      return hasTargetPluginDetailsPanel() && !UserData.getMasterUser().isFeatureEnabled(78);
   }

   private static boolean canModifyTarget() {
      return hasTargetPluginDetailsPanel() && !UserData.getMasterUser().isFeatureEnabled(79);
   }

   /**
    * Modify rights are checked before the tms.showAdjTargetSizeInChangeOrder preference is even
    * read.
    */
   public static boolean showAdjustTargetWithOrderCheckbox() {
      if (!canModifyTarget()) {
         return false;
      }

      // check the global preferences setting (defaults to FALSE) 
      boolean showPref = false;
      OrderEntryDefaults defaults = OESettingsData.getDefaults();
      showPref = defaults.getBooleanProperty(null, "tms.showAdjTargetSizeInChangeOrder", showPref);
      return showPref;
   }
	/**
	 * While true, document edits do not clear the tracking flags; setRecord, clearForm,
	 * checkOrderTrackingState and applyTargetTicketActions raise it around their writes.
	 */
	private boolean ignoreTrackingChange = false;
    /**
     * True while a new target's size and price should follow the order's; cleared by user edits
     * and set again when New Target is chosen. Size tracking also resumes by itself once the
     * entered size is no larger than the order size.
     */
    private boolean trackingOrderSize = true;
    private boolean trackingOrderPrice = true;
    /**
     * When false, price tracking copies nothing from the order; set by setMatchOrderPricePref.
     */
    private boolean matchOrderPricePref = true;
    /**
     * Read in the constructor before addComponents, which creates the custom fields from the same
     * feature check; code guarded by this flag uses those fields without null checks.
     */
    private boolean allowCustomTargetFields = false;

   /**
    * Auto-select-New-Target preference, forced to false for users who cannot create targets.
    */
   private boolean createNewTargetPref = false;

    
    //---------- Price Field ---------------------------------------------------
    private class PriceDocument extends PlainPatternDocument
    {
        /**
         * Digits, commas and dots, then at most one dot and more digits, for example '1,234.5';
         * insertString ignores null and empty strings.
         */
        private final static String PRICE_PATTERN = "[.,\\d]*+[.]{0,1}[\\d]*+";    //enter a number. Optional decimal + any number of digits

        public PriceDocument()
        {
            super();

            setPattern(PRICE_PATTERN);
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException
        {
            super.remove(offs, len);
        }

        @Override
        public void insertString(int nOffset, String szInserted, AttributeSet attribSet) throws BadLocationException
        {
            if( szInserted == null || szInserted.length() == 0 )
            {
                return;
            }
            
            boolean isAllowed = isPatternMatch(szInserted);
            
            if (isAllowed)
            {
                super.insertString(nOffset, szInserted, attribSet);
            }
            else
            {
                super.insertString(nOffset, szInserted, attribSet);
            }
        }
    }

    //---------- Plain Document with Pattern ---------------------------------------------------
    /**
     * This is a plain document with the ability to check weather or not
     * a string inserted into this document matches an input pattern
     */
    private class PlainPatternDocument extends PlainDocument
    {
        private Pattern pattern;

        public void setPattern( String patternRegex )
        {
            pattern = Pattern.compile(patternRegex);
        }

        public Pattern getPattern()
        {
            return pattern;
        }
        
        /**
         * With no pattern set, or for null or empty text, any insert passes; otherwise matches()
         * requires the whole inserted string to fit the pattern, not just a prefix.
         */
        public boolean isPatternMatch( String text )
        {
            if( pattern == null )
            {
                return true;
            }
            
            if (text == null || text.length() == 0)
            {
                return true;
            }
            
            return pattern.matcher( text ).matches();
        }
    }
	/**
	 * 1 only when the tms.autoCreateTargetSelectedMode preference is 1, otherwise 0; setRecord
	 * auto-selects New Target only in mode 1 with the auto-create preference on.
	 */
	private int createNewTargetMode = 0;
    /**
     * Makes dispose run its cleanup at most once.
     */
    private boolean disposed = false;

    private ApplyToListener applyToListener = new ApplyToListener();

    /**
     * Tracks user changes to the registered form components; preferencesChanged mutes it while
     * rebuilding the notes lists so those rebuilds are not reported as changes.
     */
    private NFormDataChangeManager formDataChangeManager = new NFormDataChangeManager();

    /**
     * Applies the selected portfolio ref's default fund and manager, clearing each field first so
     * a portfolio without a default leaves it blank. It acts only for New Target or No Target,
     * leaving a loaded target's saved values unchanged.
     */
    public void setDefaultFundAndManager()
    {
        boolean isNewTarget = newTargetRadio.isSelected();
        boolean isNoTarget = noTargetRadio.isSelected();

        if (!isNewTarget && !isNoTarget)
        {
            return;
        }

        if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef())
        {
            String portfolio = portfolioRefCB.getValue();
            StringOut.println("PortfolioRefID selected: " + portfolio);
            if (fundTextField != null && OECustomTargetTicketDefs.isAllowSchonfeldFund())
            {
                fundTextField.setText("");
                //Get fund name from default value
                String defaultFund = SchonfeldPortfolioRefIdData.getPortfolioFund(portfolio);
                if (!Strings.isNullOrEmpty(defaultFund))
                {
                    StringOut.println("Setting default fund: " + defaultFund);
                    fundTextField.setText(defaultFund);
                }
            }
            if (managerTextField != null && OECustomTargetTicketDefs.isAllowSchonfeldManager())
            {
                managerTextField.setText("");
                //Set manager name default value
                String defaultManager = SchonfeldPortfolioRefIdData.getPortfolioManager(portfolio);
                if (!Strings.isNullOrEmpty(defaultManager))
                {
                    StringOut.println("Setting default manager: " + defaultManager);
                    managerTextField.setText(defaultManager);
                }
            }
        }
    }

    /**
     * null when the portfolio-ref feature is off, nothing is selected or the selection is blank.
     */
    private String getPortfolioRefId()
    {
        if(portfolioRefCB != null)
        {
            String value = (String) portfolioRefCB.getSelectedItem();
            if(!Util.isEmpty(value))
            {
                return value;
            }
        }
        return null;
    }

    
    //---------- Manager Field ---------------------------------------------------
    private void setManager(String value)
    {
        if(managerTextField != null)
        {
            managerTextField.setText(value);
        }
    }
    
    private String getManager()
    {
        String value = null;
        
        if(managerTextField != null)
        {
            value = managerTextField.getText();
            value = value.trim();
            
            if(value.isEmpty())
            {
                value = null;
            }
        }
        
        return value;
    }
    
    //---------- Fund Field ---------------------------------------------------
    
    private void setFund(String value)
    {
        if(fundTextField != null)
        {
            fundTextField.setFund(value);
        }
    }
    
    /**
     * Trimmed fund text, null when blank or when the fund field was not created.
     */
    public String getFund()
    {   
        String value = null;
        
        if(fundTextField != null)
        {
            value = fundTextField.getFund();
        }
            
        return value;
    }

    
    //---------- Portfolio Field ---------------------------------------------------
    private void setPortfolioField(OEFieldPortfolioId portfolio)
    {
        // A null portfolio selects the combo's empty entry rather than leaving the previous
        // selection.
        if (portfolio != null)
        {
            portfolioCB.setSelectedItem(portfolio);
        }
        else
        {
            portfolioCB.selectEmptyPortfolio();
        }
    }

    private OEFieldPortfolioId getPortfolioField()
    {
        return (OEFieldPortfolioId)portfolioCB.getEditor().getItem();
    }

    //---------- Notes ---------------------------------------------------
    private String getNotesField(JComboBox comboBox, JTextField textField)
    {
        // Joins the chosen preset and the free text as 'preset: text', so 'Urgent' and 'call desk'
        // give 'Urgent: call desk'. A preset alone gives 'Urgent: ' with a trailing space, text
        // alone gives just the text, and neither gives an empty string. setNotesField reverses
        // this by splitting at the first colon.
        StringBuilder builder = new StringBuilder();
        
        String notes = (String)comboBox.getSelectedItem();
        String notesText = textField.getText().trim();
        
        if(Util.isNotEmpty(notes))
        {
            builder.append(notes).append(":").append(" ");
            
            if(Util.isNotEmpty(notesText))
            {
                builder.append(notesText);
            }
        }
        else if(Util.isNotEmpty(notesText))
        {
            builder.append(notesText);
        }
        
        return builder.toString();
    }
    
    /**
     * Splits at the first ':' and selects the part before it as the preset; if that leaves no item
     * selected, the whole string goes into the text field, so free text containing a colon
     * survives. Example: 'Urgent: call desk' selects 'Urgent' and sets 'call desk', while 'ratio
     * 2:1' with no 'ratio 2' preset keeps 'ratio 2:1' as text. A null string only clears both
     * controls.
     */
    private void setNotesField(String notesString, JComboBox comboBox, JTextField textField)
    {
        comboBox.setSelectedIndex(-1);
        textField.setText("");
        
        if(notesString != null)
        {
            String plainNotes = notesString ;
            int seperatorIndex = notesString.indexOf(":");
            if(seperatorIndex != -1)
            {
                String presetNotes = notesString.substring(0, seperatorIndex);
                plainNotes = notesString.substring(seperatorIndex + ":".length());
                
                comboBox.setSelectedItem(presetNotes);
                
                if (comboBox.getSelectedIndex() == -1)
                {
                    plainNotes = notesString;
                }
                
                if (plainNotes != null)
                {
                    plainNotes = plainNotes.trim();
                }
            }
            textField.setText(plainNotes);
        }
    }


    //---------- Reference ID ---------------------------------------------------
    private String getReferenceIdField()
    {
    	return referenceIdField.getText().trim();	
    }
    
    /**
     * Clears first, so a null or empty ID leaves the field blank instead of showing the previous
     * one.
     */
    private void setReferenceIdField(String referenceId)
    {
        referenceIdField.setText("");
        if(Util.isNotEmpty(referenceId))
        {
            referenceIdField.setText(referenceId);
        }	
    }

    //---- Option Position ----------------------------------------------------------------------   
     

    private TargetRecord.OptionPositionEnum getOptionPositionField()
    {
        return (TargetRecord.OptionPositionEnum)optionPositionCB.getSelectedItem();
    }
    
    private void setOptionPositionField(TargetRecord.OptionPositionEnum position)
    {
        optionPositionCB.setSelectedItem(position);
    }
    
  
    //---------- Quantity Field ---------------------------------------------------
    /**
     * Custom document (listens for ",", "k", "K", "m", "M"): "k" and "m" scale the
     * current value, and any of these requests an autotab
     */
    private class QuantityDocument extends PlainPatternDocument
    {
        private final static String QUANTITY_PATTERN = "^[\\d,.]*$";
        private TargetSizeField textComp = null;

        public QuantityDocument(TargetSizeField field)
        {
            super();

            textComp = field;

            setPattern(QUANTITY_PATTERN);
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException
        {
            super.remove(offs, len);
        }

        /**
         * A lone ',' or 'k'/'K' typed while the field already holds a number rewrites the whole
         * text with the value and asks for an autotab; 'k' multiplies by 1000, so '25' then 'k'
         * gives '25000', while ',' keeps the value. With an empty field these shortcuts are
         * rejected. Input that takes no shortcut path is inserted only when it consists of digits,
         * commas and dots.
         */
        @SuppressWarnings("boxing")
        @Override
        public void insertString(int nOffset, String str, AttributeSet attribSet) throws BadLocationException
        {
            if (str == null || str.length() == 0)
            {
                return;
            }

            boolean isAllowed = isPatternMatch(str);
            boolean doAutotab = false;

            if (str.equalsIgnoreCase(",") || str.equalsIgnoreCase("m") || str.equalsIgnoreCase("k"))
            {
                try
                {
                    Integer value = textComp.getValue();
                    if (value != null)
                    {
                        long quantity = value;

                        if (str.equalsIgnoreCase("k"))
                        {
                            quantity = quantity * 1000;
                        }
                        else if (str.equalsIgnoreCase("m") && !CompanyBrand.isSAC())
                        {
                            quantity = quantity * 1000;
                        }

                        doAutotab = true;
                        str = null;

                        String quantityStr = Long.toString(quantity);
                        // str was set to null above, so the shortcut character itself is not
                        // inserted after the whole text is replaced.
                        super.replace(0, super.getLength(), quantityStr, attribSet);
                    }
                    else
                    {
                        isAllowed = false;
                    }
                }
                catch (NumberFormatException e)
                {
                }
            }

            if (doAutotab)
            {
                transferFocusOnRelease = true;
            }
            else if (isAllowed && str != null)
            {
                super.insertString(nOffset, str, attribSet);
            }
        }
    }

    /**
     * Fixed grid used when custom tickets are off: a first block of size, price, portfolio, hedge
     * and option position, then reference ID beside urgency when urgency exists (otherwise beside
     * the internal notes), then internal notes, external notes and custom fields. Each later block
     * is added as a 2dlu gap row followed by a content row.
     */
    private void layoutLegacyComponents(JPanel fieldsPanel) {
        fieldsPanel.removeAll();

        JPanel formRow1 = new JPanel(new FormLayout("2dlu, default, default, default, 2dlu, fill:default:grow, 2dlu, fill:default:grow, 2dlu, fill:default",
                "default, 1px, default"));

        formRow1.add(sizeLabelsPanel, cell.xy(2, 1));
        formRow1.add(priceLabel, cell.xy(4, 1));
        formRow1.add(portfolioLabel, cell.xy(6, 1));
        formRow1.add(hedgeLabel, cell.xy(8, 1));
        formRow1.add(optionPositionLabel, cell.xy(10, 1));

        formRow1.add(sizeFieldsPanel, cell.xy(2, 3));
        // Without the size fields manager the calculator button gets its own column next to the
        // size holder.
        if (sizeFieldsManager == null)
            formRow1.add(calculatorButton, cell.xy(3, 3));
        formRow1.add(priceTextField, cell.xy(4, 3));
        formRow1.add(portfolioCB, cell.xy(6, 3));
        formRow1.add(hedgeTextField, cell.xy(8, 3));
        formRow1.add(optionPositionCB, cell.xy(10, 3));
        // Both option-position controls share cell (10,3); updateState keeps only one of them
        // visible.
        formRow1.add(optionPosSeeTicket, cell.xy(10, 3));

        JPanel internalNotesRow = null;
        JPanel formRow2b = null;

        if (urgencyCB == null) {
            internalNotesRow = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu, default, 0dlu",
                    "default, 1px, default"));
            internalNotesRow.add(internalNotesLabel, cell.xy(2, 1));
            internalNotesRow.add(internalNotesPanel, cell.xy(2, 3));
            internalNotesRow.add(referenceIdLabel, cell.xy(4, 1));
            internalNotesRow.add(referenceIdField, cell.xy(4, 3));
        } else {
            formRow2b = new JPanel(new FormLayout("2dlu, default, 2dlu, default, 0dlu",
                    "default, 1px, default"));
            formRow2b.add(referenceIdLabel, cell.xy(2, 1));
            formRow2b.add(referenceIdField, cell.xy(2, 3));
            formRow2b.add(urgencyLabel, cell.xy(4, 1));
            formRow2b.add(urgencyCB, cell.xy(4, 3));

            internalNotesRow = new JPanel(new FormLayout("2dlu, fill:default:grow, 0dlu",
                    "default, 1px, default"));
            internalNotesRow.add(internalNotesLabel, cell.xy(2, 1));
            internalNotesRow.add(internalNotesPanel, cell.xy(2, 3));
        }

        JPanel customTargetFieldsPanel = null;
        if (allowCustomTargetFields) {
            customTargetFieldsPanel = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu, fill:default:grow, 2dlu, fill:default:grow, 2dlu, fill:default:grow, 2dlu, fill:default:grow, 0dlu",
                    "default, 1px, default"));

            customTargetFieldsPanel.add(customTargetField1Label, cell.xy(2, 1));
            customTargetFieldsPanel.add(customTargetField2Label, cell.xy(4, 1));
            customTargetFieldsPanel.add(customTargetField3Label, cell.xy(6, 1));
            customTargetFieldsPanel.add(customTargetField4Label, cell.xy(8, 1));
            customTargetFieldsPanel.add(customTargetField5Label, cell.xy(10, 1));

            customTargetFieldsPanel.add(customTargetField1TF, cell.xy(2, 3));
            customTargetFieldsPanel.add(customTargetField2TF, cell.xy(4, 3));
            customTargetFieldsPanel.add(customTargetField3TF, cell.xy(6, 3));
            customTargetFieldsPanel.add(customTargetField4TF, cell.xy(8, 3));
            customTargetFieldsPanel.add(customTargetField5TF, cell.xy(10, 3));
        }

        int row = 0;
        // The row layout starts with a 2dlu top gap and the first block in row 2; every later
        // block appends a gap and a row and takes its index from getRowCount.
        FormLayout rowLayout = new FormLayout("3dlu, fill:180dlu:grow, 3dlu",
                "2dlu, default");
        fieldsPanel.setLayout(rowLayout);
        fieldsPanel.add(formRow1, cell.xy(2, 2));
        if (formRow2b != null) {
            rowLayout.appendRow(RowSpec.decode("2dlu"));
            rowLayout.appendRow(RowSpec.decode("default"));
            row = rowLayout.getRowCount();
            fieldsPanel.add(formRow2b, cell.xy(2, row));
        }

        rowLayout.appendRow(RowSpec.decode("2dlu"));
        rowLayout.appendRow(RowSpec.decode("default"));
        row = rowLayout.getRowCount();
        fieldsPanel.add(internalNotesRow, cell.xy(2, row));

        if (externalNotesPanel != null) {
            JPanel externalNotesRow = new JPanel(new FormLayout("2dlu, fill:default:grow, 0dlu",
                    "default, 1px, default"));
            externalNotesRow.add(externalNotesLabel, cell.xy(2, 1));
            externalNotesRow.add(externalNotesPanel, cell.xy(2, 3));
            rowLayout.appendRow(RowSpec.decode("2dlu"));
            rowLayout.appendRow(RowSpec.decode("default"));
            row = rowLayout.getRowCount();
            fieldsPanel.add(externalNotesRow, cell.xy(2, row));
        }

        if (customTargetFieldsPanel != null) {
            rowLayout.appendRow(RowSpec.decode("2dlu"));
            rowLayout.appendRow(RowSpec.decode("default"));
            row = rowLayout.getRowCount();
            fieldsPanel.add(customTargetFieldsPanel, cell.xy(2, row));
        }

        rowLayout.appendRow(RowSpec.decode("2dlu"));
    }

    /**
     * Each optional control is named only if addComponents created it.
     */
    private void addComponentNames() {
        editTargetButton.setName("button.edit.target");
        if (refreshAccountButton != null)
            refreshAccountButton.setName("button.refreshAccount");
        expandButton.setName("button.expand");
        if (sizeTextField != null)
            sizeTextField.setName("textField.target.size");
        if (priceTextField != null)
            priceTextField.setName("textField.target.price");
        if (portfolioCB != null)
            portfolioCB.setName("comboBox.portfolio");
        if (hedgeTextField != null)
            hedgeTextField.setName("textField.hedge");
        if (urgencyCB != null)
            urgencyCB.setName("comboBox.urgency");
        if (tradeRationaleCB != null)
            tradeRationaleCB.setName("comboBox.tradeRationale");
        if (reasonCodeTextField != null)
            reasonCodeTextField.setName("textField.reasonCode");
        if (userStrategyTextField != null)
            userStrategyTextField.setName("textField.userStrategy");
        if (portfolioRefCB != null)
            portfolioRefCB.setName("comboBox.portfolioRefId");
        if (managerTextField != null)
            managerTextField.setName("textField.manager");
        if (fundTextField != null)
            fundTextField.setName("textField.fund");
        if (referenceIdField != null)
            referenceIdField.setName("textField.reference.id");
        if (optionPositionCB != null)
            optionPositionCB.setName("combo.option.position");
        if (internalNotesCB != null)
            internalNotesCB.setName("comboBox.internal.notes");
        if (internalNotesTextField != null)
            internalNotesTextField.setName("textField.Notes");
        if (externalNotesCB != null)
            externalNotesCB.setName("comboBox.external.notes");
        if (externalNotesTextField != null)
            externalNotesTextField.setName("textField.external.notes");
        if (customTargetField1TF != null)
            customTargetField1TF.setName("textField.custom1");
        if (customTargetField2TF != null)
            customTargetField2TF.setName("textField.custom2");
        if (customTargetField3TF != null)
            customTargetField3TF.setName("textField.custom3");
        if (customTargetField4TF != null)
            customTargetField4TF.setName("textField.custom4");
        if (customTargetField5TF != null)
            customTargetField5TF.setName("textField.custom5");
    }

    /**
     * Sets a minimum width in pixels with a fixed 16-pixel minimum height; null components are
     * skipped, so optional fields can be passed in directly.
     */
    private void initMinWidth(JComponent comp, int width) {
        if (comp != null)
            comp.setMinimumSize(new Dimension(width, 16));
    }

    /**
     * Called from the constructor, after addComponents and only outside the wizard: it registers
     * the created components with the change manager and attaches the radio, Edit Target and
     * Default Account handlers plus the ticket-settings and preference listeners.
     */
    private void initListeners() {
        addCustomTicketChangeListener();

        formDataChangeManager.addComponent(sizeTextField);
        formDataChangeManager.addComponent(priceTextField);
        formDataChangeManager.addComponent(portfolioCB);
        formDataChangeManager.addComponent(hedgeTextField);
        formDataChangeManager.addComponent(optionPositionCB);

        formDataChangeManager.addComponent(internalNotesCB);
        formDataChangeManager.addComponent(internalNotesTextField);

        formDataChangeManager.addComponent(referenceIdField);

        if (urgencyCB != null)
            formDataChangeManager.addComponent(urgencyCB);
        if (tradeRationaleCB != null)
            formDataChangeManager.addComponent(tradeRationaleCB);
        if (reasonCodeTextField != null)
            formDataChangeManager.addComponent(reasonCodeTextField);
        if (userStrategyTextField != null)
            formDataChangeManager.addComponent(userStrategyTextField);
        if (portfolioRefCB != null)
            formDataChangeManager.addComponent(portfolioRefCB);
        if (managerTextField != null)
            formDataChangeManager.addComponent(managerTextField);
        if (fundTextField != null)
            formDataChangeManager.addComponent(fundTextField);
        if (externalNotesPanel != null) {
            formDataChangeManager.addComponent(externalNotesCB);
            formDataChangeManager.addComponent(externalNotesTextField);
        }

        if (allowCustomTargetFields) {
            formDataChangeManager.addComponent(customTargetField1TF);
            formDataChangeManager.addComponent(customTargetField2TF);
            formDataChangeManager.addComponent(customTargetField3TF);
            formDataChangeManager.addComponent(customTargetField4TF);
            formDataChangeManager.addComponent(customTargetField5TF);
        }

        if (oatsPanel != null) {
            oatsPanel.initFormDataListener(formDataChangeManager);
        }

        newTargetRadio.addActionListener(applyToListener);
        selectedTargetRadio.addActionListener(applyToListener);
        noTargetRadio.addActionListener(applyToListener);
        // Both buttons defer their work with invokeLater, so the click handling finishes before
        // the dialog opens or the event is sent.
        editTargetButton.addActionListener(ev -> SwingUtilities.invokeLater(this::editTargetAction));
        if (refreshAccountButton != null) {
            refreshAccountButton.addActionListener(ev -> SwingUtilities.invokeLater(this::refreshAccountAction));
        }
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new GlobalPrefsChangedListener(this));
    }

    private TargetPluginService targetService = new TargetPluginServiceImpl(false);

	/**
	 * Opens CreateTargetDialog in modify mode for the shown target, only with a record, a symbol,
	 * Selected Target chosen and modify rights, and only when the record carries a message. The
	 * dialog disposes itself when closed, removing its own window listener first.
	 */
	private void editTargetAction()
	{
		if (targetRecord == null || symbolData == null || !selectedTargetRadio.isSelected() || !canModifyTarget())
		{ return; }

		OEMessage oeMessage = targetRecord.getTargetOEMessage();
		if (oeMessage == null)
		{ return; }

		TargetCalculatorProvider provider = new TargetCalculatorProvider(OrderMessages.getTargetIdString(oeMessage),
			oeMessage, symbolData);
		final CreateTargetDialog ctd = new CreateTargetDialog(this, TargetTradeType.NONE, provider, null,
			CreateTargetDialog.TargetDialogMode.MODIFY);
		ctd.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e)
			{
				ctd.removeWindowListener(this);
				ctd.dispose();
			}
		});
	}

	/**
	 * Runs its cleanup once. A wizard panel never ran initListeners, so nothing is detached for
	 * it; otherwise the event listeners are unregistered, the radio listeners removed, the
	 * portfolio combo cleaned up and the change manager disposed.
	 */
	public void dispose()
	{

		if (!disposed)
		{
			disposed = true;

			if (!isCustomTicketWizard)
			{
				EventRegistry.removeListener("CUSTOM_TICKET_SETTINGS_EVENT", this);
				customTicketSettingsListener = null;

				EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);

				if (applyToListener != null)
				{
					if (newTargetRadio != null)
					{
						newTargetRadio.removeActionListener(applyToListener);
					}
					if (selectedTargetRadio != null)
					{
						selectedTargetRadio.removeActionListener(applyToListener);
					}
					if (noTargetRadio != null)
					{
						noTargetRadio.removeActionListener(applyToListener);
					}
				}
				if (portfolioCB != null)
				{
					portfolioCB.cleanup();
				}

				if (formDataChangeManager != null)
				{
					formDataChangeManager.dispose();
				}
			}
		}
	}

	/*********************************************************************************************************
	 * TARGET CONTROLS
	 **********************************************************************************************************/
	/**
	 * Validates the form and saves its target through the target service.
	 */
	public boolean saveAction()
	{
		boolean status = false;

		// An invalid form shows the error dialog and returns false without saving.
		if (!isFormValid(true)) { return status; }

		TargetRecord target = getRecord();

		if (target != null)
		{
			status = targetService.saveTarget(target, symbolData);
		}

		if (status)
		{
			// After a successful save the record is reloaded into the form, which also selects
			// Selected Target.
			setRecord(target);
			JOptionPane.showMessageDialog(this, "The target changes have been submitted.");
		}

		return status;
	}

	/** Reset to target record */
	public void cancelAction()
	{
		// Reloading the current record discards unsaved edits; with no record the form is cleared
		// and No or New Target chosen by preference.
		setRecord(targetRecord);
	}

	/**
	 * ExpandButton may ignore the request: in a ticket, an action or the wizard it stays expanded,
	 * and with the alternate target workflow only a collapse is applied.
	 */
	public void setExpanded(boolean expanded)
	{
		expandButton.setExpanded(expanded);
		updateState();

	}

	/**
	 * Clears the form and selects New Target when requested and allowed, otherwise No Target.
	 * Choosing New Target restarts size and price tracking and expands the form, so the
	 * updateState below can fill size and price from the order.
	 */
	public void setDefaultCreateTargetState(boolean createNewTarget)
	{
		clearForm();
		boolean createNew = createNewTarget && TargetDetailPanel.canCreateTarget();

		newTargetRadio.setSelected(createNew);
		noTargetRadio.setSelected(!createNew);

		if (createNew)
		{
			trackingOrderPrice = true;
			trackingOrderSize = true;

			expandButton.setExpanded(true);
		}

		updateState();
	}

	/**
	 * While price tracking is on, turning the preference on copies the order price into a new
	 * target now, and turning it off blanks the price field.
	 */
	public void setMatchOrderPricePref(boolean flag)
	{
		matchOrderPricePref = flag;
		if (trackingOrderPrice)
		{
			if (matchOrderPricePref)
			{
				checkOrderTrackingState();
			}
			else
			{
				priceTextField.setText("");
			}
		}
	}

	public void setAvailableTargetCount(int count)
	{
		availableTargetCount = count;
		updateSelectedTargetRadioEnabled();
	}

	/**
	 * Re-entry guard: a call made while updateState is already running is logged and dropped
	 * instead of recursing.
	 */
	private AtomicBoolean inUpdateState = new AtomicBoolean(false);

	public void updateState()
	{
		updateState(false);
	}

	/**
	 * Recomputes the panel from its state: radio snapshot, enablement, collapse, option controls,
	 * capture-panel visibility and the selected-target color, then order tracking and the
	 * reference ID, and finally a repack when expansion, option status or capture-panel visibility
	 * changed. fromUpdateTargetAction is passed on to checkOrderTrackingState.
	 */
	public void updateState(boolean fromUpdateTargetAction)
	{

		if (!inUpdateState.compareAndSet(false, true))
		{
			StringOut.println("UPDATE STATE nested call ignored");
			return;
		}

		try
		{
			// layout/update panel based on current internal state and incoming data/changes
			boolean wasOption;
			boolean wasPanelExpanded;
			boolean wasOATSVisible;

			wasOption = isOption;
			wasPanelExpanded = formPanel.isVisible();
			wasOATSVisible = oatsMainPanel != null && oatsMainPanel.isVisible();

			lastWasSelectedTarget = selectedTargetRadio.isSelected();
			lastWasNewTarget = newTargetRadio.isSelected();
			lastWasNoTarget = noTargetRadio.isSelected();

			// determine if panel is enabled
			// set default state so that assumption only requires checking if set false
			panelEnabled = true;
			// disable panel if not ready
			if (symbolData == null)
			{
				panelEnabled = false;
			}
			// These checks disable the form without a symbol, and for Selected Target or No
			// Target, so it is editable only for a new target with a symbol.
			if ((targetRecord == null) && (!newTargetRadio.isSelected()))
			{
				panelEnabled = false;
			}

			if (UserData.getMasterUser().isFeatureEnabled(79))
			{
				if (selectedTargetRadio.isSelected())
					panelEnabled = false;
			}

			// if the selected radio button is not "create new target" then disable
			if (selectedTargetRadio.isSelected() || noTargetRadio.isSelected())
			{
				panelEnabled = false;
			}

			// set state for selectable components
			updateEnabledState(panelEnabled);

			// panel should be made hidden if expand button is not selected
			boolean expanded = expandButton.isExpanded();
			formPanel.setVisible(expanded);

			// update option state data and enable based on option status
			if (symbolData != null)
			{
				isOption = symbolData.isOption();
			}
			else
			{
				isOption = false;
			}
			optionPositionLabel.setVisible(isOption);
			// lastWasNewTarget was set from the radio at the start of this call, so it reflects
			// the current choice.
			optionPositionCB.setVisible(isOption && !lastWasNewTarget);
			optionPosSeeTicket.setVisible(isOption && lastWasNewTarget);
			if (oatsMainPanel != null)
			{
				boolean isNew = newTargetRadio.isSelected();
				// The capture panel appears only for new targets on non-option symbols outside an
				// order ticket or action.
				oatsMainPanel.setVisible(!isOption && !isPlacedInTicketOrAction && isNew);
			}

			// color the selected target section by the target's status
			if (targetRecord != null)
			{
				Color bottomColor = applyToPanel.getBackground();
				// The target's status color tints the Selected Target panel; with no color the
				// toolbar background is used.
				Color color = targetService.getTargetStatusColor(targetRecord);
				if (color != null)
				{
					bottomColor = color;
				}
				selectedTargetRadio.setSelectedColor(bottomColor);
			}

			// update usage of existing data
			checkOrderTrackingState(fromUpdateTargetAction);
			checkOrderRefIdState();

			// repack if panel expansion has changed since last update
			boolean isOATSVisible = oatsMainPanel != null && oatsMainPanel.isVisible();
			if ((wasPanelExpanded != expanded) || ((wasOption != isOption)) || (wasOATSVisible != isOATSVisible))
			{
				doRePack();
			}
		}
		finally
		{
			inUpdateState.set(false);
		}
	}

	public void setOrderUserRefId(String orderUserRefId)
	{
		this.orderUserRefId = orderUserRefId;
		checkOrderRefIdState();
	}

	public void setOrderSize(long orderSize)
	{
		this.orderSize = orderSize;
		checkOrderTrackingState();
	}

	/**
	 * Prices above 999,999,999 are stored as 0.0, as are negative prices except for spreads and
	 * multi-leg symbols; -0.25 is kept for a spread but becomes 0.0 for a stock. A stored 0.0
	 * later clears a tracked price field, since setTargetPriceField blanks on zero.
	 */
	public void setOrderPrice(double orderPrice)
	{

		if (orderPrice > 999999999)
		{
			this.orderPrice = 0.0;
		}
		else if (orderPrice < 0.0)
		{
			// negative prices are kept only for spreads and multi-leg symbols
			if (symbolData != null && SymbolDataUtil.isSpreadOrMultiLegType(symbolData))
			{
				this.orderPrice = orderPrice;
			}
			else
			{
				this.orderPrice = 0.0;
			}
		}
		else
		{
			this.orderPrice = orderPrice;
		}

		checkOrderTrackingState();
	}

	private void clearTrackingOrderSize()
	{
		if (!ignoreTrackingChange)
		{
			trackingOrderSize = false;
		}
	}

	private void clearTrackingOrderPrice()
	{
		if (!ignoreTrackingChange)
		{
			trackingOrderPrice = false;
		}
	}

	private void checkOrderTrackingState()
	{
		checkOrderTrackingState(false);
	}

	/**
	 * Copies order size and price into the form for a new, unsaved target while tracking is on.
	 * ignoreTrackingChange is raised for the duration so these writes are not taken as user edits,
	 * and its earlier value is restored so nested callers keep theirs.
	 */
	private void checkOrderTrackingState(boolean fromUpdateTargetAction)
	{
		boolean prevIgnoreTrackingChange = ignoreTrackingChange;

		ignoreTrackingChange = true;

		// only start tracking again if the target size <= order size
		int targetSize = getTargetSizeField();
		// Example: order 500 with 300 entered resumes tracking, since 300 <= 500, and the size
		// becomes 500; an empty field reads as 0 and so always resumes.
		if ((orderSize != null) && (targetSize <= orderSize))
		{
			trackingOrderSize = true;
		}

		if (targetRecord == null && newTargetRadio.isSelected())
		{
			if (trackingOrderSize && orderSize != null)
			{
				long size = orderSize;
				setTargetSizeField((int) size);
			}

			if (matchOrderPricePref && trackingOrderPrice && orderPrice != null)
			{
				setTargetPriceField(orderPrice);
			}
		}

		// restore flag
		ignoreTrackingChange = prevIgnoreTrackingChange;
	}

	/**
	 * For a new target the reference ID mirrors the order's user reference ID, and a null ID
	 * clears the field.
	 */
	private void checkOrderRefIdState()
	{
		if (isCreateNewTarget())
		{
			setReferenceIdField(orderUserRefId);
		}
	}

	/**
	 * New and No Target need only a symbol, and Selected Target has its own rule. Every form
	 * control follows the enabled flag, except the Default Account button, which also needs
	 * isEnableRefreshAccountButton, and Edit Target, which depends only on the Selected Target
	 * radio and modify rights.
	 */
	private void updateEnabledState(boolean enabled)
	{
		newTargetRadio.setEnabled(symbolData != null);
		noTargetRadio.setEnabled(symbolData != null);

		updateSelectedTargetRadioEnabled();

		// enable settings panel
		formPanel.setEnabled(enabled);

		// enable/disable subcomponents
		// labels
		sizeLabel.setEnabled(enabled);
		priceLabel.setEnabled(enabled);
		// text fields
		sizeTextField.setEnabled(enabled);
		priceTextField.setEnabled(enabled);
		// button
		calculatorButton.setEnabled(enabled);

		// formPanel controls
		portfolioLabel.setEnabled(enabled);
		hedgeLabel.setEnabled(enabled);
		optionPositionLabel.setEnabled(enabled);
		// user ref ID settings
		referenceIdLabel.setEnabled(enabled);
		// combos and text fields
		portfolioCB.setEnabled(enabled);
		hedgeTextField.setEnabled(enabled);
		optionPositionCB.setEnabled(enabled);
		optionPosSeeTicket.setEnabled(enabled);
		referenceIdField.setEnabled(enabled);

		// more form controls
		if (urgencyCB != null)
		{
			urgencyLabel.setEnabled(enabled);
			urgencyCB.setEnabled(enabled);
		}

		if (tradeRationaleCB != null)
		{
			tradeRationaleLabel.setEnabled(enabled);
			tradeRationaleCB.setEnabled(enabled);
		}

		if (reasonCodeTextField != null)
		{
			reasonCodeLabel.setEnabled(enabled);
			reasonCodeTextField.setEnabled(enabled);
		}

		if (userStrategyTextField != null)
		{
			userStrategyLabel.setEnabled(enabled);
			userStrategyTextField.setEnabled(enabled);
		}

		if (portfolioRefCB != null)
		{
			portfolioRefLabel.setEnabled(enabled);
			portfolioRefCB.setEnabled(enabled);
		}

		if (managerTextField != null)
		{
			managerLabel.setEnabled(enabled);
			managerTextField.setEnabled(enabled);
		}

		if (fundTextField != null)
		{
			fundLabel.setEnabled(enabled);
			fundTextField.setEnabled(enabled);
		}

		if (refreshAccountButton != null)
		{
			refreshAccountButton.setEnabled(enabled && isEnableRefreshAccountButton());
		}

		internalNotesLabel.setEnabled(enabled);
		internalNotesCB.setEnabled(enabled);
		internalNotesTextField.setEnabled(enabled);

		if (externalNotesPanel != null)
		{
			externalNotesLabel.setEnabled(enabled);
			externalNotesCB.setEnabled(enabled);
			externalNotesTextField.setEnabled(enabled);
		}

		if (allowCustomTargetFields)
		{
			customTargetField1Label.setEnabled(enabled);
			customTargetField2Label.setEnabled(enabled);
			customTargetField3Label.setEnabled(enabled);
			customTargetField4Label.setEnabled(enabled);
			customTargetField5Label.setEnabled(enabled);
			customTargetField1TF.setEnabled(enabled);
			customTargetField2TF.setEnabled(enabled);
			customTargetField3TF.setEnabled(enabled);
			customTargetField4TF.setEnabled(enabled);
			customTargetField5TF.setEnabled(enabled);
		}

		if (oatsPanel != null)
		{
			oatsPanel.setEnablePanel(enabled);
		}

		editTargetButton.setEnabled(selectedTargetRadio.isSelected() && selectedTargetRadio.isEnabled()
			&& TargetDetailPanel.canModifyTarget());
	}

	/**
	 * Selected Target is enabled only with a symbol, at least one available target, and a current
	 * or remembered record to show.
	 */
	private void updateSelectedTargetRadioEnabled()
	{
		selectedTargetRadio.setEnabled(symbolData != null && availableTargetCount > 0
			&& (targetRecord != null || lastTargetRecord != null));
	}

	/**
	 * Compares references, so only a different SymbolData object counts as a change. Outside the
	 * wizard, a change of security type loads the global ticket for the new type and rebuilds
	 * mainTicketPanel; if refreshTicketStyleIfNotSame has fixed the type, both reads return it and
	 * no rebuild happens. Returns whether the symbol changed, and runs updateState only when
	 * asked.
	 */
	public boolean setSymbolData(SymbolData sd, boolean doUpdateState)
	{
		boolean changed = false;
		// update backing object
		if (symbolData != sd)
		{
			OECustomTicket.SecurityType lastSecurityType = getSecurityType(false);

			symbolData = sd;
			changed = true;

			if (useCustomTickets && !isCustomTicketWizard)
			{
				OECustomTicket.SecurityType securityTypeNow = getSecurityType(true);

				if (lastSecurityType != securityTypeNow)
				{
					customTicket = OECustomTargetTicketDefs.getGlobalPrefCustomTicket(
						OECustomTicket.TicketType.TARGET_PLUGIN_TICKET, securityTypeNow);

					layoutCustomTicket(mainTicketPanel);
					updatePanelColor();
				}
			}

			if (doUpdateState)
			{
				updateState();
			}
		}
		return changed;
	}

	public void setAccountName(String accountName)
	{
		this.accountName = accountName;
	}

	public void setSide(int side)
	{
		this.side = side;
	}

	/**
	 * Depends on panelEnabled from the last updateState, so it is false until updateState has seen
	 * a symbol with New Target chosen.
	 */
	public boolean isCreateNewTarget()
	{
		return newTargetRadio.isSelected() && panelEnabled;
	}

	public boolean isNoTarget()
	{
		return noTargetRadio.isSelected();
	}

	public boolean isTargetModified()
	{
		if (isCreateNewTarget())
		{ return false; }

		return false;
	}

	/**
	 * Collects every problem before reporting: size against the order, missing symbol, missing
	 * account and an invalid capture time. The account comes from the loaded record when there is
	 * one, otherwise from setAccountName. The error dialog is shown only when verbose is true;
	 * otherwise the result is just returned.
	 */
	public boolean isFormValid(boolean verbose)
	{
		boolean isValid = true;

		// it's ok if new target is not selected and there is no target
		if (!newTargetRadio.isSelected() && targetRecord == null)
		{ return isValid; }

		StringBuilder builder = new StringBuilder();

		if (!Util.isEmpty(sizeTextField.getText()))
		{
			int qty = getTargetSizeField();
			if (targetRecord != null)
			{

				// Only a changed size is checked: a record of 1,000 with 400 leaves has executed
				// 600, so entering 800 leaves 200, which fails for an order of 300.
				if (qty != targetRecord.getQuantity())
				{ // only check for change in target size
					// if size is different than prev size
					int prevExecutedQty = targetRecord.getQuantity() - targetRecord.getCalculatedLeaves();

					int newLeaves = qty - prevExecutedQty;

					if ((orderSize != null) && (newLeaves < orderSize))
					{
						isValid = false;
						builder.append("* ").append(
							"The target size entered will result in a target leaves\n   quantity that is too small for the order.")
							.append("  \n");
					}
				}
			}
			else
			{
				// A new target needs at least the order size, so 200 fails for an order of 300.
				if ((orderSize != null) && (qty < orderSize))
				{
					isValid = false;
					builder.append("* ").append("The target size cannot be set smaller than the order size.").append(
						"  \n");
				}
			}
		}

		if (symbolData == null)
		{
			isValid = false;
			builder.append("* ").append("Symbol is required.").append("  \n");
		}

		String account = accountName;
		if (targetRecord != null)
		{
			account = targetRecord.getAccountName();
		}

		if (Util.isEmpty(account))
		{
			isValid = false;
			builder.append("* ").append("Account is required.").append("  \n");
		}

		if (!isOption && oatsPanel != null)
		{
			// the target's creation time must pass the OATS panel's time check
			boolean isTimeValid = oatsPanel.isTimeValid();

			if (!isTimeValid)
			{
				isValid = false;
				builder.append("* ").append(CREATION_TIME_ERROR_STRING).append("  \n");
			}
		}

		if (!isValid && verbose)
		{
			builder.append(" ");
			JOptionPane.showMessageDialog(this, builder.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		return isValid;
	}

    private Long originalOatsTime = null;

	/**
	 * Resets every field to empty or its default without turning off order tracking, because
	 * ignoreTrackingChange is raised and then restored. The portfolio ref reset goes through
	 * setDefaultFundAndManager so fund and manager follow the default portfolio when New or No
	 * Target is selected.
	 */
	private void clearForm() {

		// ignore this as it moves to selected record
		boolean prevIgnoreTrackingChange = ignoreTrackingChange;
		ignoreTrackingChange = true;
		try {
			sizeTextField.setValue(null);
			priceTextField.setText("");
			hedgeTextField.setText("");

			portfolioCB.selectEmptyPortfolio();
			if (urgencyCB != null) {
				urgencyCB.resetItems();
				urgencyCB.resetDefaultSelection();
			}
			if (tradeRationaleCB != null) {
				tradeRationaleCB.resetItems();
				tradeRationaleCB.resetDefaultSelection();
			}
			if (reasonCodeTextField != null) {
				reasonCodeTextField.setText("");
			}
			if (userStrategyTextField != null) {
				userStrategyTextField.setText("");
			}
			if (managerTextField != null) {
				managerTextField.setText("");
			}
			if (fundTextField != null) {
				setFund("");
			}
			if (portfolioRefCB != null) {
				portfolioRefCB.resetItems();
				portfolioRefCB.resetDefaultSelection();
				// use setter to make sure fund and manager are 
				// selected for this portfolioRef
				setDefaultFundAndManager();
			}
			// Index 0 is the blank entry that getNotesList always places first.
			if (internalNotesCB.getItemCount() > 0) {
				internalNotesCB.setSelectedIndex(0);
			}
			if (externalNotesCB != null && externalNotesCB.getItemCount() > 0) {
				externalNotesCB.setSelectedIndex(0);
			}
			internalNotesTextField.setText("");
			if (externalNotesTextField != null) {
				externalNotesTextField.setText("");
			}
			referenceIdField.setText("");
			optionPositionCB.setSelectedItem(TargetRecord.OptionPositionEnum.OPEN);

			if (allowCustomTargetFields) {
				customTargetField1TF.setText("");
				customTargetField2TF.setText("");
				customTargetField3TF.setText("");
				customTargetField4TF.setText("");
				customTargetField5TF.setText("");
			}
			clearOATSForm();
		} finally {
			ignoreTrackingChange = prevIgnoreTrackingChange;
		}

	}

	/**
	 * Drops the remembered original time so the next getRecord does not reuse it, and loads a
	 * fresh capture record flagged to use the received time, with the special instruction shown.
	 */
	public void clearOATSForm() {
		// reset the original oats time stamp
		originalOatsTime = null;
		if (oatsPanel != null) {
			// create oats information with special
			// instructions and todays time
			OatsOrderTimeCapture oats = new OatsOrderTimeCapture();
			oats.setDoOatsReceivedTime(true);
			oats.setSpecialInstruction1("NH");
			oatsPanel.setOatsInformation(oats, true);
		}

	}

	public TargetRecord getRecord() {
		return getRecord(targetRecord);
	}

	/**
	 * Copies the form into the given record, or into a new TargetRecord when target is null, and
	 * returns it; any exception yields null. The given record is changed in place, so getRecord()
	 * alters targetRecord itself. Size is written only when the size text is non-empty, so an
	 * empty field keeps an existing quantity, and side and account are set only on new records.
	 */
	public TargetRecord getRecord(TargetRecord target) {

		try {
			int prevSize = 0;
			double prevPrice = 0.0;
			boolean isNew = false;

			if (target == null) {
				// create a new object
				isNew = true;
				target = new TargetRecord();
			} else {
				// save the original size and price values
				prevSize = target.getQuantity();
				prevPrice = target.getPrice();
			}

			target.setOption(isOption);
			if (!Util.isEmpty(sizeTextField.getText())) {
				target.setQuantity(getTargetSizeField());
			}
			target.setPrice(getTargetPriceField());
			target.setPortfolio(getPortfolioField());
			target.setHedgeSymbol(getHedgeSymbolField());
			target.setOptionPosition(getOptionPositionField());
			target.setNotes(getNotesField(internalNotesCB, internalNotesTextField));
			if (urgencyCB != null) {
				target.setUrgencyWireValue(getTargetUrgencyWireValue());
			}
			if (tradeRationaleCB != null) {
				target.setTradeRationale(getTradeRationale());
			}
			if (reasonCodeTextField != null) {
				target.setReasonCode(getReasonCode());
			}
			if (userStrategyTextField != null) {
				target.setUserStrategy(getUserStrategy());
			}
			if (portfolioRefCB != null) {
				target.setPortfolioRefId(getPortfolioRefId());
			}
			if (managerTextField != null) {
				target.setManager(getManager());
			}
			if (fundTextField != null) {
				target.setFund(getFund());
			}
			if (externalNotesPanel != null) {
				target.setExternalNotes(getNotesField(externalNotesCB, externalNotesTextField));
			}
			target.setUserRefID(getReferenceIdField());
			if (allowCustomTargetFields) {
				target.setCustomTargetField1(getCustomTargetField1());
				target.setCustomTargetField2(getCustomTargetField2());
				target.setCustomTargetField3(getCustomTargetField3());
				target.setCustomTargetField4(getCustomTargetField4());
				target.setCustomTargetField5(getCustomTargetField5());
			}

			if (!isOption && oatsPanel != null) {
				// determine whether we should update the OATS time stamp
				// based on changes to size, price or OATS-ness
				boolean useOriginalOatsTime = true;
				// The original capture time is kept only for an existing record whose size and
				// price are unchanged and whose panel's isTimeNow is true; a new record or any of
				// those changes uses the time the panel supplies.
				if (isNew) {
					useOriginalOatsTime = false;
				}
				if (prevSize != target.getQuantity()) {
					useOriginalOatsTime = false;
				}
				if (prevPrice != target.getPrice()) {
					useOriginalOatsTime = false;
				}
				if (!oatsPanel.isTimeNow()) {
					useOriginalOatsTime = false;
				}

				OatsOrderTimeCapture oatsInfo = oatsPanel.getOatsInformation();
				if (oatsInfo != null) {
					if (useOriginalOatsTime && originalOatsTime != null) {
						oatsInfo.setOrderReceivedTime(originalOatsTime);
					}
					target.setOatsInformation(oatsInfo);
				}
			}

			if (isNew) {
				target.setSide(side);
				target.setAccount(accountName);
			}

		} catch (Exception e) {
			target = null;
			e.printStackTrace();
		}
		return target;
	}

	/**
	 * Shows the given record, or an empty form for null, with tracking changes ignored throughout.
	 * A record selects Selected Target; with null, an existing New or No Target choice stays, and
	 * when neither is chosen New Target is picked only with the auto-create preference in mode 1,
	 * otherwise No Target.
	 */
	public void setRecord(TargetRecord target) {
		targetRecord = target;
		ignoreTrackingChange = true;

		try {

			clearForm();

			if (target != null) {

				// Only non-null records are remembered, so Selected Target can be chosen again
				// after switching away.
				lastTargetRecord = targetRecord;

				setTargetSizeField(target.getQuantity());
				setTargetPriceField(target.getPrice());
				setPortfolioField(target.getPortfolio());
				setHedgeSymbolField(target.getHedgeSymbol());
				setOptionPositionField(target.getOptionPosition());
				setNotesField(target.getNotes(), internalNotesCB, internalNotesTextField);
				if (urgencyCB != null) {
					setTargetUrgencyWireValue(target.getUrgencyWireValue());
				}
				if (tradeRationaleCB != null) {
					setTradeRationale(target.getTradeRationale());
				}
				if (reasonCodeTextField != null) {
					setReasonCode(target.getReasonCode());
				}
				if (userStrategyTextField != null) {
					setUserStrategy(target.getUserStrategy());
				}
				if (portfolioRefCB != null) {
					setPortfolioRefId(target.getPortfolioRefId());
				}
				if (managerTextField != null) {
					setManager(target.getManager());
				}
				if (fundTextField != null) {
					setFund(target.getFund());
				}
				if (externalNotesPanel != null) {
					setNotesField(target.getExternalNotes(), externalNotesCB, externalNotesTextField);
				}
				setReferenceIdField(target.getUserRefID());
				if (allowCustomTargetFields) {
					setCustomTargetField1(target.getCustomTargetField1());
					setCustomTargetField2(target.getCustomTargetField2());
					setCustomTargetField3(target.getCustomTargetField3());
					setCustomTargetField4(target.getCustomTargetField4());
					setCustomTargetField5(target.getCustomTargetField5());
				}
				if (!isOption && oatsPanel != null && target.getOatsInformation() != null) {
					originalOatsTime = target.getOatsInformation().getOrderReceivedTime();
					// clone so that edits in the panel don't change the
					// record's OATS information directly

					OatsOrderTimeCapture clonedOatsInfo = (OatsOrderTimeCapture)target.getOatsInformation().clone();
					oatsPanel.setOatsInformation(clonedOatsInfo, true);

					// put the OATS panel into edit-target mode
					oatsPanel.setEditTargetMode(true);

				}
			} else if (!isOption && oatsPanel != null) {
				oatsPanel.setEditTargetMode(false);

			}

			if (targetRecord != null) {

				if (!selectedTargetRadio.isSelected()) {
					selectedTargetRadio.setSelected(true);
				}

			} else {
				if (!newTargetRadio.isSelected() && !noTargetRadio.isSelected()) {

					// Select 'No target' unless the user preference to
					// automatically select new target creation is turned on
					// for this mode.
					if (createNewTargetPref && createNewTargetMode == 1) {
						newTargetRadio.setSelected(true);
					} else {
						noTargetRadio.setSelected(true);
					}

				}

			}
			updateState();

		} finally {
			ignoreTrackingChange = false;
		}

	}

	/*
	 * Applies the target ticket values carried by the given action to the
	 * form.
	 */
	public void applyTargetTicketActions(NeoPlugin action, List<String> returnErrors) {

		// Only a new-target form accepts these actions; with any other choice the error is
		// reported and nothing changes. Price and size are recomputed by their modes with tracking
		// turned off, so the order no longer overwrites them. Other fields are set only when the
		// attribute is present, the control exists and, for gated fields, the feature is on. The
		// method ends with updateState(true).
		if (!isCreateNewTarget()) {
			returnErrors.add(actionBundle.getString("OTFA_UpdateTarget_NewTargetOnly"));
			return;
		}

		// Extract the customized tag values from the NeoPlugin object
		ignoreTrackingChange = true;
		// ignoreTrackingChange is raised before any write so the fills below are not taken as user
		// edits, and the finally block sets it back to false.
		OrderAttributes orderAttributes = (OrderAttributes)action.getAttributes();
		String urgencyWireValue = getStringValue(orderAttributes, 65267);
		String tradeRationale = getStringValue(orderAttributes, 65268);
		String reasonCode = getStringValue(orderAttributes, 65269);
		String userStrategy = getStringValue(orderAttributes, 65270);
		String portfolioRefId = getStringValue(orderAttributes, 64787);
		String manager = getStringValue(orderAttributes, 65271);
		String fund = getStringValue(orderAttributes, 65272);
		String custom1 = getStringValue(orderAttributes, 65273);
		String custom2 = getStringValue(orderAttributes, 65274);
		String custom3 = getStringValue(orderAttributes, 65275);
		String custom4 = getStringValue(orderAttributes, 65276);
		String custom5 = getStringValue(orderAttributes, 65277);
		String hedge = getStringValue(orderAttributes, 65278);
		String portfolio = getStringValue(orderAttributes, 65279);
		String internalNotes = getStringValue(orderAttributes, 64768);
		String externalNotes = getStringValue(orderAttributes, 64769);
		Integer updatePriceMode = getIntegerValue(orderAttributes, 64770);
		Integer updateSizeMode = getIntegerValue(orderAttributes, 64775);

		try {
			if (priceTextField != null && updatePriceMode != null) {
				trackingOrderPrice = false;
				handleApplyUpdatePriceAction(orderAttributes, updatePriceMode, returnErrors);
			}
			if (sizeTextField != null && updateSizeMode != null) {
				trackingOrderSize = false;
				handleApplyUpdateSizeAction(orderAttributes, updateSizeMode, returnErrors);
			}

			if (urgencyCB != null && urgencyWireValue != null && OECustomTargetTicketDefs.isAllowTargetUrgency()) {
				setTargetUrgencyWireValue(urgencyWireValue);
			}
			if (tradeRationaleCB != null && tradeRationale != null && OECustomTargetTicketDefs.isAllowTradeRationale()) {
				setTradeRationale(tradeRationale);
			}
			if (reasonCodeTextField != null && reasonCode != null && OECustomTargetTicketDefs.isAllowReasonCode()) {
				setReasonCode(reasonCode);
			}
			if (userStrategyTextField != null && userStrategy != null && OECustomTargetTicketDefs.isAllowUserStrategy()) {
				setUserStrategy(userStrategy);
			}
			if (portfolioRefCB != null && portfolioRefId != null
					&& OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
				setPortfolioRefId(portfolioRefId);
				setDefaultFundAndManager();
			}
			if (managerTextField != null && manager != null && OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
				setManager(manager);
			}
			if (fundTextField != null && fund != null && OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
				setFund(fund);
			}
			if (customTargetField1TF != null && custom1 != null
					&& OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
				setCustomTargetField1(custom1);
			}
			if (customTargetField2TF != null && custom2 != null
					&& OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
				setCustomTargetField2(custom2);
			}
			if (customTargetField3TF != null && custom3 != null
					&& OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
				setCustomTargetField3(custom3);
			}
			if (customTargetField4TF != null && custom4 != null
					&& OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
				setCustomTargetField4(custom4);
			}
			if (customTargetField5TF != null && custom5 != null
					&& OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
				setCustomTargetField5(custom5);
			}

			// The hedge symbol, portfolio and internal notes fields are
			// applied without a feature check.
			if (hedgeTextField != null && hedge != null) {
				setHedgeSymbolField(hedge);
			}
			if (portfolioCB != null && portfolio != null) {
				// An empty portfolio string selects the empty portfolio; any other value is
				// wrapped in a new OEFieldPortfolioId.
				if (portfolio.isEmpty()) {
					portfolioCB.selectEmptyPortfolio();
				} else {
					setPortfolioField(new OEFieldPortfolioId(portfolio));
				}
			}
			if (internalNotesTextField != null && internalNotes != null) {
				setNotesField(internalNotes, internalNotesCB, internalNotesTextField);
			}
			if (externalNotesTextField != null && externalNotes != null
					&& OECustomTargetTicketDefs.isAllowExternalNotesFeature()) {
				setNotesField(externalNotes, externalNotesCB, externalNotesTextField);
			}

			// Update the 'state' of the Target ticket, given the new values
			// that just got populated into the Target Ticket components.
			updateState(true);

		} finally {
			ignoreTrackingChange = false;
		}

	}

	/*
	 * Updates the price field on the Target Ticket with a newly calculated
	 * price value, based on parameters provided by the update action.
	 */
	private void handleApplyUpdatePriceAction(OrderAttributes orderAttributes, int updatePriceMode, List<String> returnErrors) {
		// Computes a new target price by mode: 4 clears it, 2 adds or subtracts a value, 3 adds or
		// subtracts ticks, and any other mode sets it from a price type. Double.MIN_VALUE marks
		// 'no new price' and leaves the field untouched. The current price is read, and the result
		// written, through InvokeLater.invokeAndWait.
		SymbolData symbolData = this.symbolData;
		double newPrice = Double.MIN_VALUE;
		// The last price serves only as the reference for the tick increment in modes 3 and the
		// set mode.
		double lastPrice = ((PriceAD)symbolData.getAttribute(116)).getDoubleValue();
		Double currentPrice = null;
		try {
			InvokeLater invoker = new InvokeLater() {
				@Override
				public void run() {
					Double price = getTargetPriceNullIfEmpty();
					setObject(price);
				}
			};
			invoker.invokeAndWait();
			currentPrice = (Double)invoker.getObject();
		} catch (Exception e) {
			StringOut.printException(e);
		}
		String priceType = getStringValue(orderAttributes, 64771);
		Integer operator = getIntegerValue(orderAttributes, 64772);
		Double priceValue = getDoubleValue(orderAttributes, 64773);
		Integer ticks = getIntegerValue(orderAttributes, 64774);

		if (updatePriceMode == 4) {
			// Remove the price from the Target ticket
			newPrice = 0.0;
		} else if (updatePriceMode == 2) {
			// Increment/Decrement the price on the Target Ticket by a custom
			// floating point value.
			if (currentPrice == null) {
				returnErrors.add(actionBundle.getString("OTFA_UpdateTarget_IncDecPriceError"));
			} else {
				if (priceValue != null) {
					if (operator.intValue() == 0) {
						newPrice = currentPrice + priceValue;
					} else {
						newPrice = currentPrice - priceValue;
					}
				}
			}
		} else if (updatePriceMode == 3) {
			// Increment/Decrement the price on the Target Ticket by a custom
			// number of ticks.
			if (currentPrice == null) {
				returnErrors.add(actionBundle.getString("OTFA_UpdateTarget_IncDecPriceError"));
			} else {
				// Example: current 10.00, a tick of 0.01 at the last price and 5 ticks give 10.05
				// on increment; a tick count of 0 or less makes the step 0 and leaves the price
				// unchanged.
				double tickPrice = symbolData.getTickIncrementForUISpinnersOnly(lastPrice);
				if (ticks.intValue() > 0)
					tickPrice *= ticks.intValue();
				else
					tickPrice = 0;
				if (operator.intValue() == 0) {
					newPrice = currentPrice + tickPrice;
				} else {
					newPrice = currentPrice - tickPrice;
				}
			}
		} else {
			// The "Set price to" mode requires calculating the new price
			// using the same method as is used when changing the price
			// on existing orders.
			if (priceValue != null) {
				// With an operator, non-fixed types go through
				// OrderAction.getPriceValueFromMathAttribute and are then snapped by
				// getTickIncrementPrice with the tick increment at the last price, while a fixed
				// type takes the looked-up price as is. Without an operator only the fixed type
				// sets a price.
				if (operator != null) {
					newPrice = OEActionUtil.getPriceFromType(symbolData, priceType, priceValue);
					if (!priceType.equalsIgnoreCase(FIXED_STR)) {
						double tickIncr = symbolData.getTickIncrementForUISpinnersOnly(lastPrice);
						newPrice = OrderAction.getPriceValueFromMathAttribute(operator, newPrice, priceValue,
								symbolData);
						newPrice = OrderAction.getTickIncrementPrice(newPrice, tickIncr);
					}
				} else {
					if (priceType.equalsIgnoreCase(FIXED_STR)) {
						newPrice = OEActionUtil.getPriceFromType(symbolData, priceType, priceValue);
					}
				}
			}
		}

		if (newPrice != Double.MIN_VALUE) {
			final double finalPrice = newPrice;
			try {
				InvokeLater invoker = new InvokeLater() {
					@Override
					public void run() {
						// Load the price into the Target Ticket
						setTargetPriceField(finalPrice);
					}
				};
				invoker.invokeAndWait();
			} catch (Exception e) {
				StringOut.printException(e);
			}
		}
	}

    /**
     * Wizard constructor: no parent panel, not placed in a ticket, and the given ticket; the
     * wizard flag keeps listeners and event-driven refreshes off.
     */
    public TargetDetailPanel(final OECustomTicket wizardCustomTicket) {
        this(null, false, wizardCustomTicket);
    }
    
    public TargetDetailPanel(TargetPluginPanel targetPluginPanel,
            final boolean isPlacedInTicketOrAction) {
        this(targetPluginPanel, isPlacedInTicketOrAction, null);
    }

    /**
     * The wizard flag, custom-field flag and borders are set before addComponents, which lays out
     * with them, and so is the auto-create preference, forced false without create rights, because
     * addComponents selects the radios from it. setRecord(null) then settles the initial radio and
     * runs updateState, and listeners are attached last.
     */
    private TargetDetailPanel(TargetPluginPanel targetPluginPanel,
            final boolean isPlacedInTicketOrAction, final OECustomTicket wizardCustomTicket) {
        super();

        this.parentTargetPluginPanel = targetPluginPanel;
        this.isPlacedInTicketOrAction = isPlacedInTicketOrAction;
        this.customTicket = wizardCustomTicket;
        this.isCustomTicketWizard = wizardCustomTicket != null;
        this.allowCustomTargetFields = OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature();

        MAIN_BORDER = BorderFactory.createMatteBorder(2,2,2,2, getPanelLineBorderColorInner());
        TOP_BORDER = BorderFactory.createMatteBorder(2,0,0,0, getPanelLineBorderColorInner());

        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
        this.createNewTargetPref = false;
        if (canCreateTarget()) {
            this.createNewTargetPref = oeDefaults.getBooleanProperty(null, "tms.autoCreateTargetSelected", false);
        }
		// Any mode other than 1 is treated as 0.
		this.createNewTargetMode = 0;
		int mode = oeDefaults.getIntProperty(null, "tms.autoCreateTargetSelectedMode", 0);
		if (mode == 1) {
			this.createNewTargetMode = 1;
		}

        addComponents();

        // Inside a ticket, an action or the wizard the form is always expanded and the toggle
        // hidden.
        if (isPlacedInTicketOrAction || isCustomTicketWizard) {
            expandButton.setVisible(false);
            expandButton.setExpanded(true);
        }
        else {
            expandButton.setVisible(true);
        }

        if (sizeFieldsManager != null) {
            sizeFieldsManager.updateState();
        }

        setRecord(null);

        View.changeFontStatic(this, LAFSettings.getDefaultFont());

        if (!isCustomTicketWizard) {
            initListeners();
        }
    }

    private class ApplyToListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
			handlApplyToAction();
        }
    }

    /**
     * Reacts to a radio change by comparing the snapshot from the last updateState with the
     * current selection. Leaving Selected Target deselects the target in the parent; returning to
     * it asks the parent to reselect the remembered record, restoring the previous radio and
     * forgetting the record if that fails. Switching to New Target restarts tracking and clears
     * the form, switching to No Target clears it, and outside a ticket those choices also expand
     * or collapse the form.
     */
    private void handlApplyToAction() {
        if (inApplyToAction)
            return;

        inApplyToAction = true;

        boolean wasNewTarget = lastWasNewTarget;
        boolean wasNoTarget = lastWasNoTarget;
        boolean wasSelectedTarget = lastWasSelectedTarget;
        boolean isNewTarget = newTargetRadio.isSelected();
        boolean isNoTarget = noTargetRadio.isSelected();
        boolean isSelectedTarget = selectedTargetRadio.isSelected();
        if (wasSelectedTarget && (isNewTarget || isNoTarget)) {
            if (parentTargetPluginPanel != null)
                parentTargetPluginPanel.deselectTarget();
        }
        else if (!wasSelectedTarget && isSelectedTarget) {
            if (lastTargetRecord != null && parentTargetPluginPanel != null) {
                if (parentTargetPluginPanel.reselectTarget(lastTargetRecord))
                    targetRecord = lastTargetRecord;
                else {
                    // The current flags are read again after the restore, so the steps below see
                    // the choice actually in effect.
                    if (wasNewTarget)
                        newTargetRadio.setSelected(true);
                    else if (wasNoTarget)
                        noTargetRadio.setSelected(true);

                    isNewTarget = newTargetRadio.isSelected();
                    isNoTarget = noTargetRadio.isSelected();
                    isSelectedTarget = selectedTargetRadio.isSelected();
                    lastTargetRecord = null;
                }
            }
        }

        if (isCustomTicketWizard) {
            expandButton.setVisible(false);
            expandButton.setExpanded(true);
        } else if (isPlacedInTicketOrAction) {
            expandButton.setVisible(false);
            expandButton.setExpanded(true);
            if (!isSelectedTarget) {
                if (isNewTarget && !wasNewTarget) {
                    trackingOrderPrice = true;
                    trackingOrderSize = true;
                    clearForm();
                    if (parentTargetPluginPanel != null)
                        parentTargetPluginPanel.setAutoSelectMode(false);
                }
                else if (isNoTarget && !wasNoTarget) {
                    clearForm();
                    if (parentTargetPluginPanel != null)
                        parentTargetPluginPanel.setAutoSelectMode(false);
                }
            }
        } else {
            expandButton.setVisible(true);
            if (!isSelectedTarget) {
                if (isNewTarget && !wasNewTarget) {
                    trackingOrderPrice = true;
                    trackingOrderSize = true;
                    clearForm();
                    expandButton.setExpanded(true);
                    if (parentTargetPluginPanel != null)
                        parentTargetPluginPanel.setAutoSelectMode(false);
                }
                else if (isNoTarget && !wasNoTarget) {
                    clearForm();
                    expandButton.setExpanded(false);
                    if (parentTargetPluginPanel != null)
                        parentTargetPluginPanel.setAutoSelectMode(false);
                }
            }
        }
        // Repack only when the OATS panel's visibility actually changed
        boolean doPackForOATSs = false;
        if (oatsMainPanel != null) {
            boolean wasOATSVisible = oatsMainPanel.isVisible();
            boolean isNew = newTargetRadio.isSelected();
            oatsMainPanel.setVisible(!isOption && !isPlacedInTicketOrAction && isNew);
            boolean isOATSVisible = oatsMainPanel.isVisible();
            if (wasOATSVisible != isOATSVisible) {
                doPackForOATSs = true;
            }
        }
        inApplyToAction = false;
        updateState();
        if (doPackForOATSs)
            doRePack();
    }

    /**
     * Reacts only to the service change carrying 'global.defaults.changed' and defers the notes
     * rebuild to the event thread.
     */
    private class GlobalPrefsChangedListener extends EREventListener {
        public GlobalPrefsChangedListener(Object obj) {
            super(obj);
        }

        @Override
        public void doEvent(EventObject ev) {
            if (ev instanceof OEServiceChangedEvent) {
                Object service = ((OEServiceChangedEvent) ev).getService();
                if (service instanceof String
                        && ((String) service).equals("global.defaults.changed")) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            preferencesChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Rebuilds both notes lists with change notification muted, and restores the earlier notify
     * state in the finally block even if a rebuild fails.
     */
    private void preferencesChanged()
    {
        boolean prev = formDataChangeManager.isEnableNotify();

        formDataChangeManager.disableNotify();
        try
        {
            populateExternalNotesList(getTargetUrgencyDisplayValue());
            populateInternalNotesList(getTargetUrgencyDisplayValue());
        }
        finally
        {
            formDataChangeManager.setEnableNotify(prev);
        }
    }
    
    //---------- Expand Button --------------------------------------------------
    private class ExpandButton extends NColoredButton
    {
        /**
         * Expanded flag that updateState turns into formPanel's visibility; user clicks always
         * toggle it and then call updateState, while programmatic setExpanded obeys the placement
         * and workflow rules.
         */
        private boolean expanded = false;
        private Icon expandIcon = ViewDefaults.getMoveDownImageIcon();
        private Icon collapseIcon = ViewDefaults.getMoveUpImageIcon();
        private boolean useP72TargetWorkflow = TargetPluginPanel.allowP72TargetWorkflow();

        ExpandButton()
        {
            updateIcon();

            addActionListener(new ActionListener()
            {
                @Override
				public void actionPerformed(ActionEvent e)
                {
                    if (useP72TargetWorkflow)
                    {
                        setExpandedP72UserAction(!isExpanded());
                    }
                    else
                    {
                        setExpandedUserAction(!isExpanded());
                    }

                    updateState();
                } 
            });
            // The rounded border is painted only while the button is selected, hovered or pressed,
            // so it looks flat otherwise.
            ColoredRoundBorder border = new ColoredRoundBorder()
            {
                @Override
				public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
                {
                    if (c instanceof AbstractButton)
                    {
                        AbstractButton b = (AbstractButton)c;
                        ButtonModel model = b.getModel();

                        if (b.isSelected() ||
                            (b.isRolloverEnabled() && model.isRollover()) ||
                            (model.isArmed() && model.isPressed()))
                        {
                            super.paintBorder(c, g, x, y, width, height);
                        }
                    }
                }
            };

            border.setBorderInsets(new Insets(0, 0, 0, 1));
            setMyBorder(border);

            setPreferredSize(new Dimension(22, 21));
            setRolloverEnabled(true);
            setFocusable(false);
            setOpaque(false);
        }

        public boolean isExpanded()
        {
            return expanded;
        }

        public void setExpanded(boolean expanded)
        {
            if (isPlacedInTicketOrAction || isCustomTicketWizard)
            {
                this.expanded = true;
            }
            else
            {
                // with the P72 target workflow only a collapse is applied here
                if (!useP72TargetWorkflow || expanded == false)
                {
                    this.expanded = expanded;
                }
            }

            updateIcon();
        }

        /**
         * Both user-action setters apply the value unconditionally, bypassing the rules in
         * setExpanded.
         */
        private void setExpandedUserAction(boolean expanded)
        {
            this.expanded = expanded;
            updateIcon();
        }

        private void setExpandedP72UserAction(boolean expanded)
        {
            this.expanded = expanded;
            updateIcon();
        }

        private void updateIcon()
        {
            setIcon(isExpanded() ? collapseIcon : expandIcon);
        }
    }

    /**
     * Wraps a radio button in a gradient panel that fills with the selected color and draws a gray
     * border when its button is selected and the panel is enabled; selection and action listeners
     * are forwarded to the inner button.
     */
    private class RadioGradientPanel extends NGradientPanel
    {
        private JRadioButton radioButton = null;
        private Border notSelectedBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
        private LineBorder selectedBorder =
        (LineBorder)BorderFactory.createLineBorder(new Color(128, 128, 128));
        Color selectedTopColor = Color.LIGHT_GRAY;
        Color selectedBottomColor = Color.GRAY;

        public RadioGradientPanel(String label)
        {
            super(new FormLayout("2px, default, 2px", "fill:default:grow"));

            radioButton = new JRadioButton(label)
            {
                @Override
                public void setFont(Font font)
                {
                    super.setFont(font);
                }

                /*
                 * (non-Javadoc)
                 * 
                 * @see javax.swing.AbstractButton#setEnabled(boolean)
                 */
                @Override
                public void setEnabled(boolean isEnabled)
                {
                    // disable "New Target" button, if the user has feature 78 enabled
                    if (RadioGradientPanel.this == newTargetRadio &&
                        UserData.getMasterUser().isFeatureEnabled(78))
                    {
                        isEnabled = false;
                    }

                    super.setEnabled(isEnabled);
                }

                /*
                 * (non-Javadoc)
                 * 
                 * @see javax.swing.AbstractButton#setSelected(boolean)
                 */
                @Override
                public void setSelected(boolean isSelected)
                {
                    // never select "New Target" button, if the user has feature 78 enabled
                    if (RadioGradientPanel.this == newTargetRadio &&
                        UserData.getMasterUser().isFeatureEnabled(78))
                    {
                        isSelected = false;
                    }

                    super.setSelected(isSelected);
                }
            };

            radioButton.setOpaque(false);
            radioButton.setMargin(new Insets(0, 0, 0, 0));
            radioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
            radioButton.setSelected(false);
            radioButton.setForeground(LAFSettings.getToolBarFgColor());
            radioButton.setIconTextGap(2);
            add(radioButton, "2,1");

            // Any selection change, including the ButtonGroup deselecting this button, redraws the
            // panel's highlight.
            radioButton.addItemListener(new ItemListener()
            {
                // Set the button color base on wether the button is selected
                @Override
				public void itemStateChanged(ItemEvent e)
                {
                    updatePanelBorder();
                }
            });

            setSelectedColor(selectedBottomColor);
        }

        public boolean isSelected()
        {
            return radioButton.isSelected();
        }

        public void setSelected(boolean flag)
        {
            radioButton.setSelected(flag);
        }

        private void updatePanelBorder()
        {
            // A disabled panel shows no highlight even when its button is selected.
            if (radioButton.isSelected() && isEnabled())
            {
                setOpaque(true);
                setColors(selectedTopColor, selectedBottomColor);
                setBorder(selectedBorder);
                radioButton.setForeground(Color.BLACK);
            }
            else
            {
                setOpaque(false);
                setBackground(selectedTopColor);
                setBorder(notSelectedBorder);
                radioButton.setForeground(LAFSettings.getToolBarFgColor());
            }
             
            repaint();
        }

        /**
         * The chosen color becomes the bottom of the gradient and the top is that color blended
         * with white by weights 0.6 and 0.4; the highlight is redrawn at once.
         */
        public void setSelectedColor(Color color)
        {
            selectedBottomColor = color;
            selectedTopColor = TargetPluginColorRenderer.blendColor(selectedBottomColor, Color.WHITE, 0.6, 0.4);

            updatePanelBorder();
        }

        /**
         * @see java.awt.Component#setEnabled(boolean)
         */
        @Override
        public void setEnabled(boolean flag)
        {
            // The inner button is enabled first; for New Target its override can still force it
            // disabled under feature 78.
            radioButton.setEnabled(flag);
            if (flag)
            {
                radioButton.setForeground(LAFSettings.getToolBarFgColor());
            }
            else
            {
            	radioButton.setForeground(Color.GRAY);
            }

            super.setEnabled(flag);
        }
        
        public JRadioButton getRadioButton()
        {
            return radioButton;
        }

        public void addActionListener(ActionListener listener)
        {
            radioButton.addActionListener(listener);
        }

        public void removeActionListener(ActionListener listener)
        {
            radioButton.removeActionListener(listener);
        }
        
        /**
         * @see javax.swing.JComponent#setFont(java.awt.Font)
         */
        @Override
        public void setFont(Font font)
        {
            super.setFont(font);

            if (radioButton != null)
            {
                radioButton.setFont(font);
            }
        }
    }

    //---------- Custom TextField for Target Size value ---------------------------------------------------
    private class TargetSizeField extends JTextField implements FocusListener
    {
        /**
         * Grouping follows the oe.view.numeric.format.group.separator preference, on when unset.
         * setText is routed through setValuePrivate, so programmatic text is parsed and
         * reformatted, and typed text is reformatted when focus leaves.
         */
        private DecimalFormat formatter = new DecimalFormat();
        
        public TargetSizeField()
        {
            super();

            setColumns(8);
            addFocusListener(this);

            try
            {
                boolean useGroupSep = OESettingsData.getDefaults().getBooleanProperty(null, "oe.view.numeric.format.group.separator", true);

                if (useGroupSep)
                {                    
                    // This pattern groups by thousands, so 1500 shows as '1,500'.
                    formatter.applyPattern("###,###;-###,###");
                }
                else
                {
                    formatter.applyPattern("######;-######");
                }
            }
            catch (Exception e)
            {
                // ignore any error
            }
        }

        @Override
        public void setText(String text)
        {
            setValuePrivate(text);
        }

        public Integer getValue()
        {
            // get the raw text -parse the value
            return toIntegerValue(getText());
        }

        public void setValue(Object value)
        {
            setValuePrivate(value);
        }

        /**
         * null or unparseable values clear the field; anything else is converted to an Integer and
         * formatted, so setText('1500') displays '1,500' with grouping on.
         */
        private void setValuePrivate(Object value)
        {
            if (value == null)
            {
                super.setText(null);
                return;
            }

            try
            {
                Integer number = toIntegerValue(value);
                if (number != null)
                {
                    String str = formatter.format(number);
                    super.setText(str);
                }
                else
                {
                    super.setText(null);
                }
            }
            catch (Exception e)
            {
                StringOut.println("Unable to set target size value to: " + value.toString(), e);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
         */
        @Override
        public void focusGained(FocusEvent e)
        {
            // Selecting everything on focus lets the next keystroke replace the whole value.
            selectAll();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
         */
        @Override
        public void focusLost(FocusEvent e)
        {
            setValuePrivate(getText());
        }

        /**
         * Tries three parsers in turn: the default-locale NumberFormat, this field's own pattern,
         * then Integer.parseInt, and logs only when all three fail. Results are truncated by
         * intValue, so '12.7' becomes 12 in a locale whose decimal point is '.'.
         */
        private Integer toIntegerValue(Object value)
        {
            Integer number = null;

            if (value != null)
            {
                if (value instanceof Integer)
                {
                    number = (Integer)value;
                }
                else if (value instanceof Number)
                {
                    int i = ((Number) value).intValue();
                    number = i;
                }
                else
                {
                    String str = value.toString();

                    if (str != null && str.length() > 0)
                    {
                        try
                        {
                            number = Integer.valueOf(NumberFormat.getInstance().parse(str).intValue());
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                number = Integer.valueOf(this.formatter.parse(str).intValue());
                            }
                            catch (Exception ex)
                            {
                                try
                                {
                                    int num = Integer.parseInt(str);
                                    number = Integer.valueOf(num);
                                }
                                catch (Exception ej)
                                {
                                    StringOut.println("Unable to parse value as an Integer, " + str);
                                }
                            }
                        }
                    }
                }
            }

            return number;
        }
    }

    //--------- Custom Target Field 1 ------------------------------------------
    
    private void setCustomTargetField1(String customTargetField1)
    {
        customTargetField1TF.setText(customTargetField1);
    }

    /**
     * Custom field getters return trimmed text, never null; these accessors are called only where
     * allowCustomTargetFields or a non-null field check holds, since the fields are null
     * otherwise.
     */
    private String getCustomTargetField1()
    {
    	return customTargetField1TF.getText().trim();	
    }
    
    //--------- Custom Target Field 2 ------------------------------------------
    
    private void setCustomTargetField2(String customTargetField2)
    {
        customTargetField2TF.setText(customTargetField2);
    }

    private String getCustomTargetField2()
    {
    	return customTargetField2TF.getText().trim();	
    }
    
    //--------- Custom Target Field 3 ------------------------------------------
   
   private void setCustomTargetField3(String customTargetField3)
    {
        customTargetField3TF.setText(customTargetField3);
    }

    private String getCustomTargetField3()
    {
    	return customTargetField3TF.getText().trim();	
    }
    
    //--------- Custom Target Field 4 ------------------------------------------

    private void setCustomTargetField4(String customTargetField4)
    {
        customTargetField4TF.setText(customTargetField4);
    }

    private String getCustomTargetField4()
    {
    	return customTargetField4TF.getText().trim();	
    }
    
    //--------- Custom Target Field 5 ------------------------------------------
    
    private void setCustomTargetField5(String customTargetField5)
    {
        customTargetField5TF.setText(customTargetField5);
    }

    private String getCustomTargetField5()
    {
    	return customTargetField5TF.getText().trim();	
    }

        /**
         * Fund input given a LimitedLengthDocument of 127; setFund trims the incoming text and
         * getFund maps blank text to null.
         */
        private class FundTextField extends JTextField {
		FundTextField() {
            super(8);
            Document doc = new LimitedLengthDocument(127);
            setDocument(doc);
        }

        public void setFund(final String fund) {
            String newFund = fund;
            if (newFund != null) {
                newFund = newFund.trim();
            }
            super.setText(newFund);
        }

        public String getFund() {
            String f = getText().trim();
            if (f.isEmpty()) {
                f = null;
            }
            return f;
        }
    }


	/**
	 * Swaps in a fresh model for the given urgency while keeping the user's current entry: the
	 * preset and text are saved, the model replaced, then both written back.
	 */
	private void populateInternalNotesList( String urgencyDisplayName )
	{
		String[] current = getInternalNoteParts();
		String[] notes = getNotesList( urgencyDisplayName, internalNotesCB );
		internalNotesCB.setModel( new DefaultComboBoxModel<String>( notes ) );
		setInternalNoteParts( current );
	}

	private void populateExternalNotesList( String urgencyDisplayName )
	{
		if ( externalNotesCB == null )
		{
			return;
		}
		String[] current = getExternalNoteParts();
		String[] notes = getNotesList( urgencyDisplayName, externalNotesCB );
		externalNotesCB.setModel( new DefaultComboBoxModel<String>( notes ) );
		setExternalNoteParts( current );
	}

	/**
	 * List order: a blank first entry, then the chosen urgency's special instructions, then the
	 * general target notes. dividerIndex marks the first general note so the renderer draws a line
	 * above it; with two urgency notes it is 3. It is -1 when there are no urgency notes or no
	 * general notes follow them.
	 */
	private String[] getNotesList( String urgencyDisplayName, NotesComboBox notesCB )
	{
		List<String> notesList = new ArrayList<String>();
		notesList.add( "" ); // start with empty string
		int dividerIndex = -1;

		// get the special instruction for the given urgency and add them to the DropDown
		if ( !Strings.isNullOrEmpty( urgencyDisplayName ) )
		{
			List<String> urgencyNotesList = OETargetUrgencyData.getSpecialInstructions( urgencyDisplayName );
			if ( urgencyNotesList != null && !urgencyNotesList.isEmpty() )
			{
				notesList.addAll( urgencyNotesList );
				dividerIndex = notesList.size();
			}
		}

		// get the general instructions and add them to the DropDown

		notesList.addAll( TargetNotes.getTargetNotesList( false ) );

		if ( notesList.size() == dividerIndex )
		{
			dividerIndex = -1;
		}
		notesCB.setDividerIndex( dividerIndex );
		String[] items = new String[notesList.size()];
		notesList.toArray( items );
		return items;
	}

	/**
	 * noteParts comes from getInternalNoteParts and always has two entries: the preset or null,
	 * then the trimmed text or null.
	 */
	private void setInternalNoteParts( String[] noteParts )
	{
		internalNotesCB.setSelectedItem( null );
		internalNotesTextField.setText( "" );
		if ( noteParts != null )
		{
			String preSetNotes = noteParts[0]; // item
			String plainNotes = noteParts[1]; // text
			internalNotesCB.setSelectedItem( preSetNotes );
			internalNotesTextField.setText( plainNotes );
		}
	}

	private void setExternalNoteParts( String[] noteParts )
	{
		if ( externalNotesCB == null )
		{
			return;
		}

		externalNotesCB.setSelectedItem( null );
		externalNotesTextField.setText( "" );
		if ( noteParts != null )
		{
			String preSetNotes = noteParts[0]; // item
			String plainNotes = noteParts[1]; // text
			externalNotesCB.setSelectedItem( preSetNotes );
			externalNotesTextField.setText( plainNotes );
		}
	}

	/**
	 * Empty values become null in both positions; the text is trimmed only when non-empty.
	 */
	private String[] getInternalNoteParts()
	{
		String[] parts = new String[2];
		String notes = (String) internalNotesCB.getSelectedItem();
		if ( notes != null && notes.length() > 0 )
		{
			parts[0] = notes;
		}
		else
		{
			parts[0] = null;
		}
		if ( internalNotesTextField.getText() != null && internalNotesTextField.getText().length() > 0 )
		{
			parts[1] = internalNotesTextField.getText().trim();
		}
		else
		{
			parts[1] = null;
		}
		return parts;
	}

	/**
	 * null when external notes are not enabled; setExternalNoteParts returns at once in the same
	 * case.
	 */
	private String[] getExternalNoteParts()
	{
		if ( externalNotesCB == null )
		{
			return null;
		}

		String[] parts = new String[2];
		String notes = (String) externalNotesCB.getSelectedItem();
		if ( notes != null && notes.length() > 0 )
		{
			parts[0] = notes;
		}
		else
		{
			parts[0] = null;
		}
		if ( externalNotesTextField.getText() != null && externalNotesTextField.getText().length() > 0 )
		{
			parts[1] = externalNotesTextField.getText().trim();
		}
		else
		{
			parts[1] = null;
		}
		return parts;
	}

	/**
	 * Combo whose renderer draws a line above the item at dividerIndex, separating urgency
	 * instructions from general notes; -1 draws none.
	 */
	private class NotesComboBox extends NJComboBox<String>
	{
		int dividerIndex = -1;

		public void setDividerIndex( int dividerIndex )
		{
			this.dividerIndex = dividerIndex;
		}

		NotesComboBox()
		{
			setRenderer( new MyCBRenderer() );
		}

		private class MyCBRenderer extends DefaultListCellRenderer
		{

			Border dividerBorder = BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder( 1, 0, 0, 0, LAFSettings.getTextFgColor() ),
					BorderFactory.createEmptyBorder( 1, 3, 1, 3 ) );
			Border emptyBorder = BorderFactory.createEmptyBorder( 1, 3, 1, 3 );

			public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
			{

				if ( value instanceof String ) // it better be a string
				{
					String str = (String) value;
					if ( str.isEmpty() )
					{
						value = " "; // blank space "" gives width of zero
					}
				}

				// Each row's enabled look follows the combo, so a disabled combo greys its list
				// items as well.
				JComponent comp = (JComponent) super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
				if ( NotesComboBox.this.dividerIndex != -1 && index == NotesComboBox.this.dividerIndex )
				{
					comp.setBorder( dividerBorder );
				}
				else
				{
					comp.setBorder( emptyBorder );
				}

				comp.setEnabled( NotesComboBox.this.isEnabled() );
				return comp;
			}
		}
	}

}
