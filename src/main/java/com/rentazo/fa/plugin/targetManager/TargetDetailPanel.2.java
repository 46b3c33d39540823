package com.rentazo.fa.plugin.targetManager;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.PortfolioComboBox;
import com.rentazo.fa.view.common.ui.LimitedLengthDocument;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.oe.OATSOrderTimeCapturePanel;
import com.rentazo.fa.view.oe.SchonfeldPortfolioRefIdComboBox;
import com.rentazo.fa.view.oe.TradeRationaleComboBox;
import com.rentazo.fa.view.oe.UrgencyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketFocusTraversalPolicy;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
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
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class TargetDetailPanel extends JPanel implements QuantityCalculatorListener
{

   /**
    * Fill colors shown when the New Target or No Target radio is selected.
    */
   private static final Color NEW_TARGET_COLOR = new Color(145, 166, 223);
   private static final Color NO_TARGET_COLOR = new Color(140, 140, 140);
   /**
    * Applied to the main and form panels in layoutComponents. While null, those panels get no
    * border.
    */
   private Border MAIN_BORDER = null;
   private Border TOP_BORDER = null;
   /**
    * One instance is reused for every add. Each xy call resets its column and row before use.
    */
   private CellConstraints cell = new CellConstraints();
   private NLabel applyToLabel = new NLabel("Apply order against:");

   private RadioGradientPanel newTargetRadio;
   private RadioGradientPanel selectedTargetRadio;
   private RadioGradientPanel noTargetRadio;

   private JButton editTargetButton = new JButton("Edit Target");
   private ExpandButton expandButton = new ExpandButton();

   private JButton refreshAccountButton;

   private JLabel optionPositionLabel = new JLabel("Option Position");
   private TargetSizeField sizeTextField = new TargetSizeField();
   private JTextField priceTextField = new JTextField();
   private PortfolioComboBox portfolioCB;
   private JTextField hedgeTextField = new JTextField();
   private JComboBox optionPositionCB = new JComboBox();
   private JTextField optionPosSeeTicket = new JTextField("(see order)");

   private UrgencyComboBox urgencyCB;
   private TradeRationaleComboBox tradeRationaleCB;
   private SchonfeldPortfolioRefIdComboBox portfolioRefCB;
   private JTextField reasonCodeTextField;
   private JTextField userStrategyTextField;
   private JTextField managerTextField;
   private FundTextField fundTextField;

   private JTextField referenceIdField = new JTextField();

   private JPanel internalNotesPanel;
   private NotesComboBox internalNotesCB;
   private JTextField internalNotesTextField;

   private JPanel externalNotesPanel;
   private NotesComboBox externalNotesCB;
   private JTextField externalNotesTextField;

   private JLabel customTargetField1Label = null;
   private JLabel customTargetField2Label = null;
   private JLabel customTargetField3Label = null;
   private JLabel customTargetField4Label = null;
   private JLabel customTargetField5Label = null;

   private JTextField customTargetField1TF = null;
   private JTextField customTargetField2TF = null;
   private JTextField customTargetField3TF = null;
   private JTextField customTargetField4TF = null;
   private JTextField customTargetField5TF = null;

   private LAFToolbarPanel applyToPanel = null;

   //oats oatsMainPanel
   private OATSOrderTimeCapturePanel oatsPanel;
   private JPanel oatsMainPanel;

   private final JPanel mainTicketPanel = new JPanel();
   private final JPanel formPanel = new JPanel();

   private boolean isOption;
   /**
    * One-shot flag consumed by the next key release in the size field. It moves focus onward once,
    * then resets to false.
    */
   private boolean transferFocusOnRelease;

   /**
    * Chooses the initial radio: true selects New Target, false selects No Target. Selected Target
    * is never preselected here.
    */
   private boolean createNewTargetPref;

   private class PriceDocument extends PlainPatternDocument
   {
      private static final String PRICE_PATTERN = "[.,\\d]*+[.]{0,1}[\\d]*+";      // allows commas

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
         if ((szInserted == null) || (szInserted.length() == 0))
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


   /**
    * a text field representing the Schonfeld fund.
    * Takes into account that its value doesn't coincide with its text
    */
   private class FundTextField extends JTextField
   {
      FundTextField()
      {
         super(8);

         setDocument(new LimitedLengthDocument(127));
      }

      /**
       * A null fund is passed through to setText, which empties the field.
       */
      public void setFund(String fund)
      {
         if (fund != null)
         {
            fund = fund.trim();
         }

         super.setText(fund);
      }

      /**
       * Returns null rather than an empty string, so callers test only for null.
       */
      public String getFund()
      {
         String fund = getText().trim();
         if (fund.isEmpty())
         {
            fund = null;
         }

         return fund;
      }
   }

   private TargetSizeFieldsManager sizeFieldsManager;
   private boolean useCustomTickets = true;

   /**
    * Builds the controls first, then names them and lays them out. layoutComponents must run last
    * because it adds the OATS and size panels created here when they exist.
    */
   private void addComponents()
   {
      applyToLabel.setForeground(LAFSettings.getToolBarFgColor());

      selectedTargetRadio = new RadioGradientPanel("Selected Target ");
      noTargetRadio = new RadioGradientPanel("No Target ");
      newTargetRadio = new RadioGradientPanel("New Target ");
      newTargetRadio.setSelectedColor(NEW_TARGET_COLOR);
      noTargetRadio.setSelectedColor(NO_TARGET_COLOR);

      // The group makes the three radio buttons mutually exclusive.
      ButtonGroup group = new ButtonGroup();
      group.add(newTargetRadio.getRadioButton());
      group.add(selectedTargetRadio.getRadioButton());
      group.add(noTargetRadio.getRadioButton());

      newTargetRadio.setSelected(createNewTargetPref);
      noTargetRadio.setSelected(!createNewTargetPref);

      expandButton.setExpanded(false);

      //create the top row, new target, target panel, no target
      NLabel targetInfo = new NLabel("Target Information");
      targetInfo.setFontBold();

      Insets buttonInsets = new Insets(2, 4, 2, 4);
      // Toolbar buttons are made non-focusable, so tabbing skips them and goes to the radios and
      // form.
      NSwingUtils.setMargin(editTargetButton, buttonInsets);
      editTargetButton.setOpaque(false);
      editTargetButton.setFocusable(false);

      // The button stays null unless supported, and that null is what keeps it out of the toolbar.
      if (isSupportsRefreshAccountButton())
      {
         refreshAccountButton = new JButton("Default Account");
         NSwingUtils.setMargin(refreshAccountButton, buttonInsets);
         refreshAccountButton.setOpaque(false);
         refreshAccountButton.setFocusable(false);
      }

      // Odd columns are gaps and components sit in even columns 2 to 14. Column 9 is the only
      // growing column, so everything from the edit button (10) rightwards is pushed to the right
      // edge. The 1px rows pad the content vertically.
      applyToPanel = new LAFToolbarPanel(
            new FormLayout("3dlu, default, 8dlu, default, 3dlu, default, 3dlu, default, 4dlu:grow, default, 4dlu, default, 4dlu, default, 3dlu", "1px, default, 1px"));
      applyToPanel.add(targetInfo, cell.xy(2, 2));
      applyToPanel.add(selectedTargetRadio, cell.xy(4, 2));
      // Optional components leave their column empty rather than shifting later ones, so the
      // expand button always stays in column 14.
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
      // Every insert or remove clears the tracked order size, including programmatic setText,
      // which fires a remove and then an insert. The listener belongs to this document instance,
      // so a later setDocument on sizeTextField would drop it.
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

      // As with the size field, any edit to the price text, typed or programmatic, clears the
      // tracked order price.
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

      // The combo's height is forced to the hedge field's preferred height so both line up in one
      // form row. The width still comes from the combo itself.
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

         // Minimum height follows the preferred height, so the layout never squeezes the combo
         // below the text field height.
         public Dimension getMinimumSize()
         {
            Dimension pref = getPreferredSizePrivate();
            Dimension min = super.getMinimumSize();
            min.height = pref.height;

            return min;
         }
      };

      // Width is sized from twelve 'm' characters instead of from the longest item.
      portfolioCB.setPrototypeDisplayValue("mmmmmmmmmmmm");

      portfolioCB.setColumns(12);
      hedgeTextField.setColumns(12);
      hedgeTextField.setDocument(new LimitedLengthDocument(127));

      optionPositionCB.addItem(TargetRecord.OptionPositionEnum.OPEN);
      optionPositionCB.addItem(TargetRecord.OptionPositionEnum.CLOSE);

      // Read after the initial radio selection at construction. For an option, an existing or
      // no-target order shows the open/close combo, while a new target shows the read-only "(see
      // order)" field instead.
      boolean isNew = newTargetRadio.isSelected();
      optionPositionLabel.setVisible(isOption);
      optionPositionCB.setVisible(isOption && !isNew);
      optionPosSeeTicket.setVisible(isOption && isNew);
      optionPosSeeTicket.setHorizontalAlignment(SwingConstants.CENTER);
      optionPosSeeTicket.setEditable(false);
      optionPosSeeTicket.setColumns(6);
      optionPosSeeTicket.setBackground(new Color(220, 220, 240));
      optionPosSeeTicket.setForeground(new Color(0, 32, 128));

      referenceIdField.setEditable(false);
      referenceIdField.setColumns(8);
      referenceIdField.setBackground(new Color(220, 220, 240));
      referenceIdField.setForeground(new Color(0, 32, 128));

      if (OECustomTargetTicketDefs.isAllowTargetUrgency())
      {
         urgencyCB = new UrgencyComboBox();
         // When the urgency field is part of the layout, changing urgency repopulates both notes
         // lists with the new urgency's display value.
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

      // The listener reacts only to SELECTED events, so a deselect during a change does not reset
      // fund and manager twice.
      if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef())
      {
         portfolioRefCB = new SchonfeldPortfolioRefIdComboBox();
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

         // Adding the listener does not fire it for the item already selected, so defaults are
         // applied once here directly.
         setDefaultFundAndManager();
      }

      //internal notes
      internalNotesCB = new NotesComboBox();
      internalNotesTextField = new JTextField();
      LimitedLengthDocument internalNoteDoc = new LimitedLengthDocument(127);
      internalNotesTextField.setDocument(internalNoteDoc);
      internalNotesTextField.setColumns(20);
      // The notes combo is held between 60 and 120 dlu wide, and the text field takes all
      // remaining width.
      internalNotesPanel = new JPanel(new FormLayout("[60dlu,default,120dlu], fill:default:grow", "fill:default"));
      internalNotesPanel.add(internalNotesCB, cell.xy(1, 1));
      internalNotesPanel.add(internalNotesTextField, cell.xy(2, 1));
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

      initSizeFieldPanels();

      // The OATS panel and its wrapper exist only with this feature enabled. layoutComponents adds
      // an OATS row only when oatsMainPanel is non-null.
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
         // Custom target fields are limited to 31 characters, while the other free-text fields
         // here allow 127.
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
      addComponentNames();

      layoutComponents();
   }

   private void layoutComponents()
   {
      // Legacy layout is used only if useCustomTickets is cleared before addComponents runs.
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
      // The new row's index is the row count after appending. The main panel is row 1, so OATS
      // lands in row 2 and the size panel in row 3, or row 2 when OATS is absent.
      formLayout.appendRow(RowSpec.decode("default"));                       //add another row
      int row = formLayout.getRowCount();
      formPanel.add(oatsMainPanel, cell.xy(1, row));


      }

      //add the adjust size panel into the new row
      if(sizeFieldsManager!=null)
      {
         JPanel indentPanel = new JPanel(new FormLayout("2dlu, fill:default:grow", "default"));
         indentPanel.add(sizeFieldsManager.adjustTargetSizePanel, cell.xy(2, 1));

         formLayout.appendRow(RowSpec.decode("default"));                       //add another row
         int row = formLayout.getRowCount();
         formPanel.add(indentPanel, cell.xy(1, row, "L,C"));
         // A trailing 2dlu spacer row keeps the size panel off the bottom border.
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
      // The shadow width is derived from 2 so it scales with the display scale factor.
      int shadowWidth = ScaleUtil.deriveSize(2);
      JPanel dropShadowPanel = NSwingUtils.createDropShadowPanel(mainPanel, shadowWidth, 0.2f, shadowWidth, true, true, true, true, lineBorderColor, true);
      dropShadowPanel.setOpaque(false);   //need to permit background to show through or for rounded corners, square corner is seen

      //put all this in the top level panel
      setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
      add(dropShadowPanel, cell.xy(1, 1));

      // Colors are applied after the whole component tree is built, so they reach the newly added
      // panels.
      updatePanelColor();
   }

}
