/*
 * Builds the Swing panels that show and edit one set of commission settings, held in an
 * ABAbstractCommissionData. Cents, flat rate and basis points are radio buttons that exclude each
 * other through one shared ButtonGroup, while other fees and the min/max totals are independent
 * check boxes; each selector has a minimum field and a second field. Subclasses call the panel
 * getters to lay the components out, then setCommissionInfo to load values, or resetTabPane to
 * clear them. Every selector change runs updateState, which keeps each field pair editable only
 * while its selector is selected. One shared verifier reverts any negative entry to the field's
 * last committed value.
 */
package com.rentazo.allocationBunching;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.allocationBunching.data.commission.ABAbstractCommissionData;
import com.rentazo.allocationBunching.resources.AllocationBunchingBundle;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * AbstractAllocationCommissionPanel is the base class for those classes that will
 * handle the creation of the views (JComponents) to represent the fee information
 * contained in ABAbstractCommissionData
 *
 * @see ABEditAllocationAccounts
 */
public abstract class AbstractAllocationCommissionPanel
{
  /**
   * Must stay above the string constants: static initializers run in textual order, so if it were
   * moved below them, those lookups would run against a null handler.
   */
  protected static final ResourceHandler resourceHandler =
      ResourceManager.
      getResourceHandler(AllocationBunchingBundle.class,
                         IdeaLinkResourceLocationIdentifier.
                         getResourceLocationIdentifier());

  private static final String CENTS_MINIMUM = resourceHandler.getResourceString("ACP_CentsMinimum");
  private static final String CENTS_DEFAULT = resourceHandler.getResourceString("ACP_CentsDefault");
  private static final String USE_FLAT_RATE = resourceHandler.getResourceString("ACP_UseFlatFee");
  private static final String FLAT_RATE_MINIMUN = resourceHandler.getResourceString("ACP_FlatFeeMinimum");
  private static final String FLAT_RATE_DEFAULT = resourceHandler.getResourceString("ACP_FlatFeeDefault");
  private static final String USE_BASIS_POINTS = resourceHandler.getResourceString("ACP_UseBasisPoints");
  private static final String BASIS_MINIMUN = resourceHandler.getResourceString("ACP_BasisPointsMinimum");
  private static final String BASIS_DEFAULT = resourceHandler.getResourceString("ACP_BasisPointsDefault");
  private static final String USE_OTHER_FEES = resourceHandler.getResourceString("ACP_UseMiscFees");
  private static final String OTHER_FEES_MINIMUM = resourceHandler.getResourceString("ACP_MiscMinimum");
  private static final String OTHER_FEES_DEFAULT = resourceHandler.getResourceString("ACP_MiscDefault");
  private static final String MIN_MAX_COMMISSIONS = resourceHandler.getResourceString("ACP_EnableMinMaxCommissions");
  private static final String MINIMUM_VALUE = resourceHandler.getResourceString("ACP_MinimumValue");
  private static final String MAXIMUM_VALUE = resourceHandler.getResourceString("ACP_MaximumValue");

  private static final String EMPTY_STRING = "";
  private static final int FIELD_COLUMNS = 6;

  /**
   * Only the three radio buttons are added to this group, and only inside their panel getters;
   * until then they do not exclude each other.
   */
  protected final ButtonGroup buttonGroup = new ButtonGroup();

  /**
   * Created without text because the label comes from a constructor argument, and field
   * initializers run before the constructor body assigns it; getCentsPerSharePanel sets the text
   * later.
   */
  protected final JRadioButton jcbUseCents = new JRadioButton();
  protected final JRadioButton jcbUseFlatRate = new JRadioButton(USE_FLAT_RATE);
  protected final JRadioButton jcbUseBasisPoints = new JRadioButton(USE_BASIS_POINTS);
  protected final JCheckBox jcbUseOtherFees = new JCheckBox(USE_OTHER_FEES);

  protected final JCheckBox jcbUseMinMax = new JCheckBox(MIN_MAX_COMMISSIONS);

  protected final NumberField jtfCentsMin = new NumberField(FIELD_COLUMNS);
  protected final NumberField jtfCentsDef = new NumberField(FIELD_COLUMNS);
  protected final NumberField jtfFlatRateMin = new NumberField(FIELD_COLUMNS);
  protected final NumberField jtfFlatRateDef = new NumberField(FIELD_COLUMNS);
  protected final NumberField jtfBasisPointsMin = new NumberField(FIELD_COLUMNS);
  protected final NumberField jtfBasisPointsDef = new NumberField(FIELD_COLUMNS);
  protected final NumberField jtfOtherFeesMin = new NumberField(FIELD_COLUMNS);
  protected final NumberField jtfOtherFeesDef = new NumberField(FIELD_COLUMNS);
  protected final NumberField jtfMinTotal = new NumberField(FIELD_COLUMNS);
  protected final NumberField jtfMaxTotal = new NumberField(FIELD_COLUMNS);

  private final String centsButtonText;
  /**
   * Exposed to subclasses; the constructor accepts null here.
   */
  protected final ABEditAllocationAccounts parent;

  /*******************
   * PRIVATE CLASS VARIABLES
   *******************/
  private final PositiveInputVerifier m_positiveVerifier = new PositiveInputVerifier();
  /**
   * Used only to turn loaded doubles into field text, with up to five decimals, e.g. 0.1234567
   * becomes "0.12346"; it uses the default locale's grouping, so 12345.5 shows as "12,345.5" in a
   * locale that groups with commas.
   */
  private static final DecimalFormat formatDouble = new DecimalFormat();
  static
  {
    formatDouble.setMaximumFractionDigits(5);
  }

  /**
   * Construct panel.
   *
   * @param parent null or parent window
   * @param centCheckboxText a message describing the cents field
   */
  public AbstractAllocationCommissionPanel(ABEditAllocationAccounts parent, String centCheckboxText)
  {
    this.parent = parent;
    centsButtonText = centCheckboxText;
  }


  /**
   * Create message.
   *
   * @param oeMessageOut reference to "out parameter" with method params
   *
   * @return true if message was created. 
   */
  protected abstract boolean createOEMessageFromDialog(OEMessage oeMessageOut);

  /**
   * Receive commission info for updating.
   * @param abcInfo Commission information 
   */
  protected void setCommissionInfo(ABAbstractCommissionData abcInfo)
  {
    // With null data the fields keep whatever they hold, but editability is still refreshed below.
    if (abcInfo != null)
    {
      jcbUseCents.setSelected(abcInfo.getUseCents());
      // Values are loaded into every pair, including pairs whose selector is off, so switching
      // modes later shows the stored numbers.
      setAndCommitInitialValue(jtfCentsMin, abcInfo.getCentsMin());
      setAndCommitInitialValue(jtfCentsDef, abcInfo.getCentsDefault());
      jcbUseFlatRate.setSelected(abcInfo.getUseFlatFee());
      setAndCommitInitialValue(jtfFlatRateMin, abcInfo.getFlatFeeMin());
      setAndCommitInitialValue(jtfFlatRateDef, abcInfo.getFlatFeeDefault());
      jcbUseBasisPoints.setSelected(abcInfo.getUseBasisPoints());
      setAndCommitInitialValue(jtfBasisPointsMin, abcInfo.getBasisPointsMin());
      setAndCommitInitialValue(jtfBasisPointsDef, abcInfo.getBasisPointsDefault());
      jcbUseOtherFees.setSelected(abcInfo.getUseMisc());
      setAndCommitInitialValue(jtfOtherFeesMin, abcInfo.getMiscMin());
      setAndCommitInitialValue(jtfOtherFeesDef, abcInfo.getMiscDefault());
      jcbUseMinMax.setSelected(abcInfo.getUseMinMax());
      setAndCommitInitialValue(jtfMinTotal, abcInfo.getMinimumTotal());
      setAndCommitInitialValue(jtfMaxTotal, abcInfo.getMaximumTotal());
    }

    // Needed even though the radio buttons have item listeners: setSelected fires no ActionEvent,
    // so the two check boxes' action listeners do not run on programmatic changes.
    updateState();
  }

  /**
   * Create cents panel. 
   * Include button and fields describing message field
   * 
   * @return panel describing message field
   */
  protected JPanel getCentsPerSharePanel()
  {
    jcbUseCents.setText(centsButtonText);
    buttonGroup.add(jcbUseCents);
    // Cents is the default mode; selecting it also fires the item listener below once it is
    // attached, and any later selection change in the group fires it again.
    jcbUseCents.setSelected(true);
    // An ItemListener fires on both selection and deselection, so the pair losing selection is
    // locked as well as the one gaining it.
    jcbUseCents.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        updateState();
      }
    });
    return initPanel(jcbUseCents, CENTS_MINIMUM, jtfCentsMin, CENTS_DEFAULT, jtfCentsDef);
  }

  /**
   * Create panel describing flat-rate field. 
   * 
   * @return panel describing message field
   */
  protected JPanel getFlatFeePanel()
  {
    buttonGroup.add(jcbUseFlatRate);
    jcbUseFlatRate.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        updateState();
      }
    });
    return initPanel(jcbUseFlatRate, FLAT_RATE_MINIMUN, jtfFlatRateMin, FLAT_RATE_DEFAULT, jtfFlatRateDef);
  }

  /**
   * Helper method to initialize basis-point panel.
   * 
   * @return panel describing message field
   */
  protected JPanel getBasisPointsPanel()
  {
    buttonGroup.add(jcbUseBasisPoints);
    jcbUseBasisPoints.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        updateState();
      }
    });
    return initPanel(jcbUseBasisPoints, BASIS_MINIMUN, jtfBasisPointsMin, BASIS_DEFAULT, jtfBasisPointsDef);
  }

  
  /**
   * helper method to initialize misc. panel.
   * 
   * @return panel describing message field
   */
  protected JPanel getMiscPanel()
  {
    // An action listener runs only on user clicks, so the setSelected(true) just below does not
    // refresh editability; setCommissionInfo or a later click does.
    jcbUseOtherFees.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        updateState();
      }
    });
    jcbUseOtherFees.setSelected(true);
    return initPanel(jcbUseOtherFees, OTHER_FEES_MINIMUM, jtfOtherFeesMin, OTHER_FEES_DEFAULT, jtfOtherFeesDef);
  }

  /**
   * helper method to initialize Totals panel.
   * 
   * @return panel describing message field
   */
  protected JPanel getTotalsPanel()
  {
    // As with the misc panel, this listener reacts only to clicks, not to the setSelected call
    // that follows.
    jcbUseMinMax.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        updateState();
      }
    });
    jcbUseMinMax.setSelected(true);
    return initPanel(jcbUseMinMax, MINIMUM_VALUE, jtfMinTotal, MAXIMUM_VALUE, jtfMaxTotal);
  }

  /**
   * Shared layout for all five panels: the selector spans the top row and each label sits beside
   * its field below. setNames runs on every call and assigns the same names each time.
   */
  private JPanel initPanel(AbstractButton selectorComp, String labelText1, NumberField field1, String labelText2, NumberField field2)
  {
    initCheckBoxOrRadioButton(selectorComp);
    JLabel label1 = new JLabel(labelText1);
    JLabel label2 = new JLabel(labelText2);
    field1.setInputVerifier(m_positiveVerifier);
    field2.setInputVerifier(m_positiveVerifier);
    CellConstraints cell = new CellConstraints();
    // Columns: 5px margin, label, a gap that absorbs extra width, the field filled to its column,
    // 5px margin. Rows: 2px top, selector, 8px gap, two field rows, 4px bottom.
    FormLayout layout = new FormLayout("5px, default, 5px:grow, fill:default, 5px",
                                       "2px, default, 8px, default, default, 4px");
    JPanel panel = new JPanel(layout);
    panel.setBorder(ViewDefaults.getTitleBorder(EMPTY_STRING));
    // Width 3 spans the label, gap and field columns so long selector text is not cut to the label
    // column.
    panel.add(selectorComp, cell.xyw(2, 2, 3));
    panel.add(label1, cell.xy(2, 4));
    panel.add(field1, cell.xy(4, 4));
    panel.add(label2, cell.xy(2, 5));
    panel.add(field2, cell.xy(4, 5));
    setNames();
    return panel;
  }


  /**
   * helper method to reset the values in the Fees tab 
   * to initial state.
   */
  public void resetTabPane()
  {
    // The remaining radio buttons are cleared by the group when cents is selected; setText only
    // changes the shown text, so each field's committed value stays as it was.
    jcbUseCents.setSelected(true);
    jcbUseFlatRate.setSelected(false);
    jcbUseOtherFees.setSelected(false);
    jcbUseMinMax.setSelected(false);
    jtfCentsMin.setText(EMPTY_STRING);
    jtfCentsMin.setEditable(false);
    jtfCentsDef.setText(EMPTY_STRING);
    jtfCentsDef.setEditable(false);
    jtfOtherFeesMin.setText(EMPTY_STRING);
    jtfOtherFeesMin.setEditable(false);
    jtfOtherFeesDef.setText(EMPTY_STRING);
    jtfOtherFeesDef.setEditable(false);
    jtfFlatRateMin.setText(EMPTY_STRING);
    jtfFlatRateMin.setEditable(false);
    jtfFlatRateDef.setText(EMPTY_STRING);
    jtfFlatRateDef.setEditable(false);
    jtfBasisPointsMin.setText(EMPTY_STRING);
    jtfBasisPointsMin.setEditable(false);
    jtfBasisPointsDef.setText(EMPTY_STRING);
    jtfBasisPointsDef.setEditable(false);
    jtfMinTotal.setText(EMPTY_STRING);
    jtfMinTotal.setEditable(false);
    jtfMaxTotal.setText(EMPTY_STRING);
    jtfMaxTotal.setEditable(false);

    // Cents is selected above as the default choice in the group, which clears the other radio
    // buttons; its fields are then made editable again.
    if (jcbUseCents.isSelected())
    {
      jtfCentsMin.setEditable(true);
      jtfCentsDef.setEditable(true);
    }
  }

  
  /**
   * Sets the formatted text and then commits it, so the field's value matches what is shown; the
   * verifier restores from that committed value. A parse failure is only printed, leaving the new
   * text over the old value.
   */
  private void setAndCommitInitialValue(NumberField numberField, double initialValue)
  {
    numberField.setText(formatDouble.format(initialValue));
    try
    {
      numberField.commitEdit();
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
  }


  /**
   * Uses setEditable rather than setEnabled, so locked fields still show their values and can take
   * focus.
   */
  private void updateState()
  {
    jtfCentsDef.setEditable(jcbUseCents.isSelected());
    jtfCentsMin.setEditable(jcbUseCents.isSelected());
    jtfFlatRateDef.setEditable(jcbUseFlatRate.isSelected());
    jtfFlatRateMin.setEditable(jcbUseFlatRate.isSelected());
    jtfBasisPointsDef.setEditable(jcbUseBasisPoints.isSelected());
    jtfBasisPointsMin.setEditable(jcbUseBasisPoints.isSelected());
    jtfOtherFeesDef.setEditable(jcbUseOtherFees.isSelected());
    jtfOtherFeesMin.setEditable(jcbUseOtherFees.isSelected());
    jtfMaxTotal.setEditable(jcbUseMinMax.isSelected());
    jtfMinTotal.setEditable(jcbUseMinMax.isSelected());
  }

  /**
   * Drops the button's margin and border so its text lines up with the labels under it.
   */
  private void initCheckBoxOrRadioButton(AbstractButton b)
  {
    b.setMargin(new Insets(0, 0, 0, 0));
    b.setBorder(BorderFactory.createEmptyBorder());
  }

  /**
   * Gives each component a fixed name independent of the localized label text, so it can be looked
   * up by name.
   */
  private void setNames()
  {
    jcbUseBasisPoints.setName("radiobutton.use.basis.points");
    jcbUseCents.setName("radiobutton.use.cents");
    jcbUseFlatRate.setName("radiobutton.use.flat.rate");
    jcbUseMinMax.setName("checkBox.use.min.max");
    jcbUseOtherFees.setName("checkBox.use.other.fees");
    jtfBasisPointsDef.setName("textfield.basis.points.def");
    jtfBasisPointsMin.setName("textfield.basis.points.min");
    jtfCentsDef.setName("textfield.cents.def");
    jtfCentsMin.setName("textfield.cents.min");
    jtfFlatRateDef.setName("textfield.flat.rate.def");
    jtfFlatRateMin.setName("textfield.flat.rate.min");
    jtfMaxTotal.setName("textfield.max.total");
    jtfMinTotal.setName("textfield.min.total");
    jtfOtherFeesDef.setName("textfield.other.fees.def");
    jtfOtherFeesMin.setName("textfield.other.fees.min");
  }
  
  /**
   * Checks fields for non-negative values.
   */
  private static class PositiveInputVerifier extends InputVerifier
  {
    // verify method from InputVerifier Class
    @Override
    public boolean verify(JComponent input)
    {
      // Components that are not formatted text fields always pass unchanged.
      if (input instanceof JFormattedTextField)
      {
        JFormattedTextField _tf = (JFormattedTextField) input;
        String text = _tf.getText();
        NumberFormat formatter = DecimalFormat.getInstance();
        try
        {
          // Parsed with the default locale's format, which reads a leading number and ignores
          // trailing text: "-3" gives -3 and "12abc" gives 12; empty text throws and is left
          // alone.
          double d = formatter.parse(text).doubleValue();
          if (d < 0)
          {
            // restore the last committed value
            String formattedString = _tf.getFormatter().valueToString(_tf.getValue());
            _tf.setText(formattedString);
          }
        }
        catch (ParseException | ClassCastException e)
        {
          // no action, leave the text as it is
        }
      }
      // Always returns true, so focus is never held in the field; a typed "-3" over a committed
      // 2.5 is simply replaced by the formatted 2.5.
      return true;
    }
  }
}
