/*
 * Builds the numeric input field for one algorithmic-order parameter and converts values between
 * the parameter and what the field shows. createSpinner picks a flavor from the parameter's class,
 * then resolves bounds, precision and step sizes and builds one size, price or number spinner, or
 * a price-offset editor in template mode. setControlValue and getControlValue turn values into
 * display form and back: percent fields are scaled by 100, and prices go through the symbol's
 * data. Optional extra arrow buttons step by a larger outer increment and repeat while held.
 * getFieldComponent builds the field lazily and sets its first value, initActions then attaches
 * the listeners, and dispose detaches them and clears every reference.
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterAmountT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterDecimalT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterIntegerT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterPercentageT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterPriceOffsetT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterPriceT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterQuantityT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlSpinnerSingleT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ArrowIcon;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.PriceOffsetConfigure;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Subclasses supply the raw increments, the increment policies and the initial value text. This
 * base turns those into a working field, listens to spinner changes through ChangeListener and to
 * the outer arrow buttons through ActionListener.
 */
public abstract class FXCompSpinnerBase extends FXComponent implements ChangeListener,
                                                           ActionListener
{
/*
 * The flavor selects the kind of spinner that is created and governs type-specific behavior.
 * For example, if the value is a PRICE then we need to interface with the symbol.
 */
   public enum Flavor
   {
      /**
       * createSpinner picks one value from the parameter's exact class; SIZE is also used for a
       * quantity parameter whose precision is missing or zero.
       */
      SIZE, PRICE, AMOUNT, DOUBLE, INTEGER, PERCENT
   };

   /**
    * Text widths in columns: COLUMNS for the number spinners, PRICE_COLUMNS for the price and size
    * spinners.
    */
   private static final int COLUMNS = 7;
   private static final int PRICE_COLUMNS = 7;

   /**
    * Fallback bounds when a decimal parameter gives none; the minimum is the negated maximum
    * because Double.MIN_VALUE is the smallest positive double, not the most negative one.
    */
   private static final double DOUBLE_MIN_VALUE = -Double.MAX_VALUE;
   private static final double DOUBLE_MAX_VALUE = Double.MAX_VALUE;

   /**
    * minimumValue and maximumValue hold the resolved bounds that the outer buttons clamp to. The
    * two default increments are derived from precision in createSpinner. outerIncrement may be set
    * from symbol defaults under a Tick or LotSize policy; otherwise actionPerformed copies it from
    * defOuterIncrement on the first press.
    */
   private Number defaultResetValue = null, minimumValue = null,
      maximumValue = null, defInnerIncrement = null, defOuterIncrement = null, outerIncrement = null;
   /**
    * precision is the maximum and minPrecision the minimum number of decimal places; both are read
    * only from decimal parameters and stay null for integers.
    */
   private Integer precision = null, minPrecision = null;
   private ArrowButton outerUpButton = null, outerDownButton = null;
   private JPanel componentPanel = null;
   /**
    * The active spinner of whichever kind, also referenced by the matching typed field below; it
    * stays null in template mode, where templatePrice is used instead.
    */
   private JSpinner component = null;
   private SizeIncrementEditor sizeSpinner = null;
   private PriceIncrementEditor priceSpinner = null;
   private PriceOffsetConfigure templatePrice = null;
   private NumberSpinner numberSpinner = null;// used for double/amount/percent/integer
   /**
    * Kept up to date by setControlValue so getLastNotNullControlValue can still report a value
    * after the field has been cleared.
    */
   private Object lastNonNullValue = null;

   private Flavor flavor = null;
   /**
    * True for INTEGER and SIZE; it routes bounds, increments and value conversion through the
    * integer paths.
    */
   private boolean isIntegerValue = false;
   private boolean isDoubleSpinner = false;
   private boolean isBigButtonSpinner = false;
   private boolean isPercent = false;
   /**
    * Set by setControlValue when a price arrives prefixed with "Underlier.", and never reset here;
    * once set, later symbol lookups for this field use the underlier's data.
    */
   private boolean isUnderlierPrice = false;

   /**
    * Only records the layout flags; no Swing component exists until initComponent runs.
    */
   public FXCompSpinnerBase(ControlT control, boolean isDoubleSpinner)
   {
      super(control);

      // dual spinner: extra up/down buttons for a larger (outer) increment beside the default spinner
      this.isDoubleSpinner = isDoubleSpinner;

      // Only single-spinner controls can ask for the big-button style; every other control type
      // keeps it false.
      if (control instanceof ControlSpinnerSingleT)
         isBigButtonSpinner = ((ControlSpinnerSingleT) control).isBigButtonSpinner();
   }

   public JSpinner getSpinner()
   {
      return this.component;
   }

   /**
    * When true, the spinner models accept an empty value and initComponentValue leaves a missing
    * initial value empty instead of using defaultResetValue.
    */
   protected boolean isOptional()
   {
      return true;
   }

   protected abstract Double getOuterIncrement();

   protected abstract Double getInnerIncrement();

   protected abstract String getInnerIncrementPolicy();

   protected abstract String getOuterIncrementPolicy();

   public abstract String getInitValue();

   /**
    * In template mode the configured initial value is ignored, so the template editor starts
    * without one.
    */
   public String getInitValuePrivate()
   {
      if (isTemplate())
         return null;
      else
         return getInitValue();
   }

   /**
    * Listeners are removed before the references are dropped, so the spinner and buttons no longer
    * call back into this object. Because component and templatePrice end up null, a later
    * initComponent would build a new field.
    */
   @Override
   public void dispose()
   {
      super.dispose();

      if (this.component != null)
         this.component.removeChangeListener(this);
      this.component = null;
      this.templatePrice = null;
      this.sizeSpinner = null;
      this.priceSpinner = null;
      this.numberSpinner = null;

      if (this.outerUpButton != null)
      {
         this.outerUpButton.removeActionListener(this);
         this.outerUpButton.dispose();
         this.outerUpButton = null;
      }
      if (this.outerDownButton != null)
      {
         this.outerDownButton.removeActionListener(this);
         this.outerDownButton.dispose();
         this.outerDownButton = null;
      }

      this.lastNonNullValue = null;

      this.defaultResetValue = null;
      this.precision = null;
      this.minPrecision = null;
      this.minimumValue = null;
      this.maximumValue = null;
      this.defInnerIncrement = null;
      this.defOuterIncrement = null;

      this.componentPanel = null;
   }

   /**
    * Returns the spinner itself rather than the wrapper panel, so focus lands on the input and not
    * on the outer buttons.
    */
   @Override
   public JComponent getFocusComponent()
   {
      if (this.templatePrice != null)
         return this.templatePrice;
      else
         return this.component;
   }

   /**
    * Building happens here on first use. When a wrapper panel exists (outer buttons or big-button
    * layout), the panel is returned so that its extra parts are laid out with the spinner.
    */
   @Override
   public JComponent getFieldComponent()
   {
      initComponent();

      if (this.templatePrice != null)
         return this.templatePrice;
      else if (this.componentPanel != null)
         return this.componentPanel;
      else
         return this.component;
   }

   /**
    * Does nothing once either field exists, so repeated calls keep the same component. Otherwise
    * it builds the field, copies the tooltip, enables it and only then loads the initial value.
    */
   @Override
   public void initComponent()
   {
      if (this.component != null || this.templatePrice != null)
         return;

      ParameterT parameter = getParameter();
      // A price parameter in template mode gets the price-offset editor instead of a spinner;
      // flavor and bounds are then never resolved because createSpinner is skipped.
      if (isTemplate() && parameter instanceof ParameterPriceT)
      {
         // price template
         int includeOtherMask = 11;
         this.templatePrice = new PriceOffsetConfigure(includeOtherMask);
      }
      else
      {
         // normal
         createSpinner();
      }

      // The tooltip is applied only to a real spinner; the outer buttons exist exactly when
      // isDoubleSpinner is set and get the same text.
      if (this.component != null)
      {
         String tooltip = getTooltip();
         if (tooltip != null && tooltip.length() > 0)
         {
            this.component.setToolTipText(tooltip);
            if (this.isDoubleSpinner)
            {
               this.outerUpButton.setToolTipText(tooltip);
               this.outerDownButton.setToolTipText(tooltip);
            }
         }
      }

      // set enabled
      setEnabled(true);

      // specific component initialization
      initComponentValue();
   }

   /**
    * The outer buttons follow the spinner's enabled state, so a disabled field cannot be stepped
    * through them either.
    */
   @Override
   protected void setFieldComponentEnabled(boolean enable)
   {
      if (this.templatePrice != null)
         this.templatePrice.setEnabled(enable);
      else
      {
         this.component.setEnabled(enable);
         if (this.isDoubleSpinner)
         {
            this.outerUpButton.setEnabled(enable);
            this.outerDownButton.setEnabled(enable);
         }
      }
   }

   /**
    * Resolves flavor, bounds, precision, reset value and increments, builds exactly one spinner
    * plus an optional wrapper panel, and leaves the field empty for initComponentValue to fill.
    */
   @SuppressWarnings({"unchecked", "rawtypes", "boxing"})
   private void createSpinner()
   {
      // Starting values used when the parameter is neither an integer nor a decimal parameter: an
      // unbounded DOUBLE field that resets to 0.
      this.flavor = Flavor.DOUBLE;
      this.isIntegerValue = false;

      Number minValue = null, maxValue = null;
      boolean minValueSpecified = false;
      this.precision = this.minPrecision = null;
      this.defaultResetValue = 0d;

      ParameterT parameter = getParameter();
      // Integer parameters carry only bounds; precision stays null and the increments fall back to
      // whole steps.
      if (parameter instanceof ParameterIntegerT)
      {
         // integer
         this.flavor = Flavor.INTEGER;
         this.isIntegerValue = true;

         this.defaultResetValue = 0;
         ParameterIntegerT intParm = (ParameterIntegerT) parameter;
         minValue = intParm.getMinValue();
         maxValue = intParm.getMaxValue();

      }
      else if (parameter instanceof ParameterDecimalT)
      {
         this.flavor = Flavor.DOUBLE;
         this.isIntegerValue = false;

         this.defaultResetValue = 0d;
         ParameterDecimalT dblParm = (ParameterDecimalT) parameter;
         minValue = dblParm.getMinValue();
         maxValue = dblParm.getMaxValue();
         this.precision = dblParm.getPrecision();
         this.minPrecision = dblParm.getMinPrecision();

         // getClass() comparisons match only these exact classes, so any other subclass of the
         // decimal parameter keeps the plain DOUBLE flavor.
         if (parameter.getClass() == ParameterAmountT.class)
            this.flavor = Flavor.AMOUNT;
         else if (parameter.getClass() == ParameterPercentageT.class)
         {
            this.flavor = Flavor.PERCENT;
            this.isPercent = true;
         }
         else if (parameter.getClass() == ParameterPriceT.class)
            this.flavor = Flavor.PRICE;
         else if (parameter.getClass() == ParameterPriceOffsetT.class)
            this.flavor = Flavor.PRICE; // NOTE: not template flavor which is handled in initComponent
         else if (parameter.getClass() == ParameterQuantityT.class)
         {
            // For example, precision 2 gives a DOUBLE field with decimals, while a precision of 0
            // or none gives a whole-number SIZE field.
            if (this.precision != null && this.precision.intValue() != 0)
                this.flavor = Flavor.DOUBLE;
            else
            {
                this.flavor = Flavor.SIZE;
                this.isIntegerValue = true;
            }
         }
         else
            this.flavor = Flavor.DOUBLE;
      }

      // Recorded before the fallback bounds replace null, so the price spinner can tell a minimum
      // given by the parameter from a default one.
      if (minValue != null)
         minValueSpecified = true;

      // The reset value of 0 is pulled into the allowed range: with min 5 and max 100 it becomes
      // 5, and with min -10 and max -1 it becomes -1. SIZE fields use integer bounds here as well.
      if (this.isIntegerValue)
      {
         if (minValue == null) minValue = Integer.MIN_VALUE;
         if (maxValue == null) maxValue = Integer.MAX_VALUE;

         if (this.defaultResetValue.intValue() < minValue.intValue()) this.defaultResetValue = minValue;
         if (this.defaultResetValue.intValue() > maxValue.intValue()) this.defaultResetValue = maxValue;
      }
      else
      {
         // For example, the fallback maximum is Double.MAX_VALUE / 100, and scaling it by 100 for
         // display comes back to about Double.MAX_VALUE instead of overflowing to infinity.
         if (this.isPercent)
         {
            // limits are reduced so that the x100 display scaling stays in range
            if (minValue == null)
               minValue = DOUBLE_MIN_VALUE / 100;
            if (maxValue == null)
               maxValue = DOUBLE_MAX_VALUE / 100;
         }
         else
         {
            if (minValue == null)
               minValue = DOUBLE_MIN_VALUE;
            if (maxValue == null)
               maxValue = DOUBLE_MAX_VALUE;
         }

         if (this.defaultResetValue.doubleValue() < minValue.doubleValue()) this.defaultResetValue = minValue;
         if (this.defaultResetValue.doubleValue() > maxValue.doubleValue()) this.defaultResetValue = maxValue;
      }
      // Stored for actionPerformed, which clamps the outer-button steps to these same bounds.
      this.minimumValue = minValue;
      this.maximumValue = maxValue;

      // The inner step depends on isIntegerValue and precision; an outer step is only computed
      // when outer buttons will be created.
      this.defInnerIncrement = getInnerIncrement(this.precision);
      if (this.isDoubleSpinner)
         this.defOuterIncrement = getOuterIncrement(this.precision, this.defInnerIncrement);
      else
         this.defOuterIncrement = null;

      // Size spinners take a whole-number step: intValue() truncates, and the integer path already
      // guarantees a step of at least 1.
      if (this.flavor==Flavor.SIZE)
      {

         if (isBigButtonSpinner)
         {
            this.sizeSpinner = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, PRICE_COLUMNS);
         }
         else
         {
            this.sizeSpinner = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, PRICE_COLUMNS);
         }
         this.component = this.sizeSpinner;
         this.sizeSpinner.setMinimum(minValue.doubleValue());
         this.sizeSpinner.setMaximum(maxValue.doubleValue());
         this.sizeSpinner.setColumns(PRICE_COLUMNS);
         this.sizeSpinner.setIncrement(this.defInnerIncrement.intValue());
         if (isOptional())
            this.sizeSpinner.setAllowEmptyValue(true);
      }
      else if (this.flavor==Flavor.PERCENT)
      {
            // The percent model works in display units, so the value, both bounds and the step are
            // all multiplied by 100; for example, bounds 0..1 with step 0.01 become 0..100 with
            // step 1.
            NumberSpinner.NeoSpinnerNumberModel percentModel = new NumberSpinner.NeoSpinnerNumberModel(this.defaultResetValue.doubleValue()*100, minValue.doubleValue()*100, maxValue.doubleValue()*100,
                                                    this.defInnerIncrement.doubleValue()*100,
                                                    isOptional());
            if (isBigButtonSpinner)
            {
               this.numberSpinner = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, COLUMNS, percentModel);
            }
            else
            {
               this.numberSpinner = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL, COLUMNS, percentModel);
            }
            this.component = this.numberSpinner;
            // At least 0 and at most precision decimal places, applied to the scaled display
            // value; this only takes effect when the spinner's editor is a JSpinner.NumberEditor.
            setDecimalPlaces(0, this.precision);
            this.numberSpinner.setColumns(COLUMNS);
      }
      else if (this.flavor==Flavor.INTEGER)
      {
            // Integer fields use the same double-based model; the value is turned back into an
            // integer when read in getControlValue.
            NumberSpinner.NeoSpinnerNumberModel integerModel = new NumberSpinner.NeoSpinnerNumberModel(this.defaultResetValue.doubleValue(), minValue.doubleValue(), maxValue.doubleValue(),
                                                    this.defInnerIncrement.doubleValue(),
                                                    isOptional());
            if (isBigButtonSpinner)
            {
               this.numberSpinner = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, COLUMNS, integerModel);
            }
            else
            {
               this.numberSpinner = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL, COLUMNS, integerModel);
            }
            this.component = this.numberSpinner;
            this.numberSpinner.setColumns(COLUMNS);
      }
      else if (this.flavor==Flavor.PRICE)
      {
         if (isBigButtonSpinner)
         {
            this.priceSpinner = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, PRICE_COLUMNS, false);
         }
         else
         {
            this.priceSpinner = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, PRICE_COLUMNS, false);
         }
         this.component = this.priceSpinner;
         this.priceSpinner.setMinimum(minValue.doubleValue());
         this.priceSpinner.setMaximum(maxValue.doubleValue());
         // Only when the parameter gave its own minimum is the price spinner told to stop
         // adjusting the minimum on a symbol change, so that explicit limit is kept.
         if (minValueSpecified)
            this.priceSpinner.disableMinValueUpdateOnSymbolChange();
         // Prices show at least two and at most precision decimal places, with the limit of 10
         // when precision is null.
         setDecimalPlaces(2, this.precision);
         this.priceSpinner.setIncrement(this.defInnerIncrement.doubleValue());
         this.priceSpinner.setColumns(PRICE_COLUMNS);
         if (isOptional())
            this.priceSpinner.setAllowEmptyValue(true);
      }
      else if (this.flavor==Flavor.AMOUNT)
      {
            NumberSpinner.NeoSpinnerNumberModel amountModel = new NumberSpinner.NeoSpinnerNumberModel(this.defaultResetValue.doubleValue(), minValue.doubleValue(), maxValue.doubleValue(),
                                                    this.defInnerIncrement.doubleValue(),
                                                    isOptional());
            if (isBigButtonSpinner)
            {
               this.numberSpinner = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, COLUMNS, amountModel);
            }
            else
            {
               this.numberSpinner = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL, COLUMNS, amountModel);
            }
            this.component = this.numberSpinner;
            setDecimalPlaces(2, this.precision);
            this.numberSpinner.setColumns(COLUMNS);
      }
      else if (this.flavor==Flavor.DOUBLE)
      {
            NumberSpinner.NeoSpinnerNumberModel doubleModel = new NumberSpinner.NeoSpinnerNumberModel(this.defaultResetValue.doubleValue(), minValue.doubleValue(), maxValue.doubleValue(),
                                                    this.defInnerIncrement.doubleValue(),
                                                    isOptional());
            if (isBigButtonSpinner)
            {
               this.numberSpinner = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS, COLUMNS, doubleModel);
            }
            else
            {
               this.numberSpinner = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL, COLUMNS, doubleModel);
            }
            this.component = this.numberSpinner;
            // Plain decimals show minPrecision places when it is given and one place otherwise, up
            // to precision.
            if (this.minPrecision != null)
               setDecimalPlaces(this.minPrecision.intValue(), this.precision);
            else
               setDecimalPlaces(1, this.precision);
            this.numberSpinner.setColumns(COLUMNS);
      }

      // Three layout columns: the spinner takes all extra width, followed by the outer up button
      // and the outer down button.
      if (this.isDoubleSpinner)
      {
         this.outerUpButton = new ArrowButton(SwingConstants.NORTH);
         this.outerDownButton = new ArrowButton(SwingConstants.SOUTH);

         this.componentPanel = new JPanel(new FormLayout("fill:default:grow, default, default", "default"));
         this.componentPanel.add(this.component, "1,1");
         this.componentPanel.add(this.outerUpButton, "2,1");
         this.componentPanel.add(this.outerDownButton, "3,1");
      }
      else if (isBigButtonSpinner)
      {
         // Local panel that forwards every StyledSpinner call to the wrapped spinner, so styling
         // code that is handed the panel still reaches the real spinner.
         class SpinnerPanel extends JPanel implements SpinnerSkin.StyledSpinner
         {
            SpinnerPanel(LayoutManager layout)
            {
               super(layout);
            }

            @Override
            public boolean isBigButtonSpinner()
            {
                return FXCompSpinnerBase.this.isBigButtonSpinner;
            }

            @Override
            public void setButtonColor(Color bgColor)
            {
               if (FXCompSpinnerBase.this.component instanceof SpinnerSkin.StyledSpinner)
               {
                  SpinnerSkin.StyledSpinner ss = (SpinnerSkin.StyledSpinner) FXCompSpinnerBase.this.component;
                  ss.setButtonColor(bgColor);
               }
            }

            @Override
            public void setStyle(SpinnerSkin.Style style)
            {
               if (FXCompSpinnerBase.this.component instanceof SpinnerSkin.StyledSpinner)
               {
                  SpinnerSkin.StyledSpinner ss = (SpinnerSkin.StyledSpinner) FXCompSpinnerBase.this.component;
                  ss.setStyle(style);
               }
            }

            @Override
            public void setColumns(int columns)
            {
               if (FXCompSpinnerBase.this.component instanceof SpinnerSkin.StyledSpinner)
               {
                  SpinnerSkin.StyledSpinner ss = (SpinnerSkin.StyledSpinner) FXCompSpinnerBase.this.component;
                  ss.setColumns(columns);
               }
            }
         };
         // The first column uses at least 60 px or the spinner's preferred width, and the growing
         // second column takes the extra width so the spinner itself is not stretched.
         this.componentPanel = new SpinnerPanel(new FormLayout("fill:[60px,default], 0px:grow", "default"));
         this.componentPanel.add(this.component, "1,1");
      }

      // start with an empty field
      if (this.numberSpinner!=null)
      {
         this.numberSpinner.setValue(null);
         this.numberSpinner.addFocusListener(new FocusAdapter()
         {
            @Override
            public void focusGained(FocusEvent e)
            {
               // move focus to the text field and select its content
               JTextComponent tf = NSwingUtils.getSpinnerTextComponent(FXCompSpinnerBase.this.numberSpinner);
               if (tf!=null)
               {
                  tf.requestFocus();
                  SwingUtilities.invokeLater(() -> tf.selectAll() );
               }
            }
         });
      }
      else if (this.priceSpinner!=null)
         this.priceSpinner.setValue(null);
      else if (this.sizeSpinner!=null)
         this.sizeSpinner.setValue(null);
   }

   /**
    * Symbol defaults come first because they give the price spinner its symbol data and tick-based
    * steps before any value is placed. isUnderlierPrice is set only inside setControlValue, so on
    * first setup the main symbol is used.
    */
   private void initComponentValue()
   {
      // set defaults if appropriate
      SymbolData sd = null;
      if (this.isUnderlierPrice)
         sd = getUnderlierSymbolData();
      else
         sd = getSymbolData();
      if (sd != null)
         initSymbolDataDefaults(sd);

      // init the value
      Object value = super.getInitComponentValue(getInitValuePrivate());
      // A required field with no initial value gets the clamped reset value, for example 5 when
      // the minimum is 5.
      if (value == null && !isOptional())
         value = this.defaultResetValue;
      setControlValue(value);
   }

   @Override
   public void setControlValue(Object value)
   {
      // The value is normalised first so that the null check below also catches strings meaning
      // "no value".
      value = checkNullValueString(value); // allow strings which indicate a null value
      if (value == null)
      {
         // remember the last non-null value before the field is cleared
         Object currentValue = getControlValue();
         // The current value is captured before the clear below wipes it, so
         // getLastNotNullControlValue still returns what the field held.
         if (currentValue != null)
            this.lastNonNullValue = currentValue;
      }

      if (this.templatePrice != null)
         this.templatePrice.setValue(value);
      else
      {
         // Integer and size values are passed on as doubles, which is the form the number models
         // were built with.
         if (this.isIntegerValue)
            value = FXAlgoUtil.toDoubleValue(value);
         else
         {
            Double dblValue = null;
            if (this.flavor == Flavor.PRICE)
            {
               SymbolData sd = getSymbolData();
               // a value prefixed with "Underlier." is a price of the underlier symbol
               if (value != null)
               {
                  String str = value.toString();
                  // For example, "Underlier.12.5" becomes 12.5 converted with the underlier's
                  // symbol data, and the flag stays set for all later values and lookups.
                  if (str.startsWith("Underlier."))
                  {
                     this.isUnderlierPrice = true;
                     value = str.substring("Underlier.".length());
                     sd = getUnderlierSymbolData();
                  }
               }
               dblValue = FXAlgoUtil.toPriceValue(value, sd);
            }
            else
            {
               dblValue = FXAlgoUtil.toDoubleValue(value);
               // Only non-price decimals are scaled here; price values instead go through the
               // symbol-aware conversion above.
               if (this.isPercent && dblValue!=null)
                  dblValue = dblValue*100; // show as 15.5% for a value of 0.155
            }
            value = dblValue;
         }

         // Optional fields clear their model to null; for required ones only the text is emptied
         // and the model keeps its previous value, which then reads back as null because of the
         // empty text.
         if (value == null)
         {
            JTextComponent field = NSwingUtils.getSpinnerTextComponent(this.component);
            if (field != null)
            {
               if (isOptional())
                  this.component.setValue(value); // clear the field
               else
                  field.setText("");
            }
         }
         else
         {
            if (this.priceSpinner != null)
            {
               // Symbol data is set before the price so that setPrice converts the value with the
               // right symbol.
               if (this.isUnderlierPrice)
                   this.priceSpinner.setSymbolData(getUnderlierSymbolData());
               else
                   this.priceSpinner.setSymbolData(getSymbolData());

               // set a price value of zero first, followed immediately by the actual value
               Double zero = 0d;
               // The zero is formatted with the default locale's number format so that the text
               // field and the model agree before setPrice runs.
               String zeroLocalFormatValueStr = NumberFormat.getInstance().format(zero.doubleValue());
               this.priceSpinner.setValue(zero);
               this.priceSpinner.getTextField().setText(zeroLocalFormatValueStr);
               this.priceSpinner.setPrice((Double) value); // replaces the zero set above
            }
            else
            {
               this.component.setValue(value);
            }

            // The stored value is read back through getControlValue, so it is the committed and
            // rounded parameter value; a percent field set to 0.155 shows 15.5 and stores 0.155.
            Object currentValue = getControlValue();
            if (currentValue != null)
               this.lastNonNullValue = currentValue;
         }
      }
   }

   /**
    * Empty or blank text returns null without committing. Otherwise the edit is committed and
    * parsed, percent values are divided by 100, and doubles are rounded to at most ten fraction
    * digits. If the commit fails the error is printed and null is returned.
    */
   @Override
   public Object getControlValue()
   {
      // NOTE: similar to getControlValueNoCommit, but commits the edit first

      if (this.templatePrice != null)
         return this.templatePrice.getValue();

      String text = null;
      if (this.sizeSpinner!=null)
         text = this.sizeSpinner.getTextField().getText();
      else if (this.priceSpinner!=null)
         text = this.priceSpinner.getTextField().getText();
      else if (this.numberSpinner != null)
      {
         JTextField field = this.numberSpinner.getTextField();
         if (field!=null)
            text = field.getText();
      }
      if (text!=null)
         text = text.trim();
      if (text == null || text.length() == 0) // empty field means no value
         return null;

      Number value = null;
      try
      {
         if (this.sizeSpinner != null)
         {
            this.sizeSpinner.commitEdit();
            value = this.sizeSpinner.getInteger();
         }
         else if (this.priceSpinner != null)
         {
            this.priceSpinner.commitEdit();
            value = this.priceSpinner.getDouble();
         }
         else if (this.numberSpinner != null)
         {
            // commit the edited text before reading the value
            this.numberSpinner.commitEdit();

            if (this.isIntegerValue)
                value = FXAlgoUtil.toIntegerValue(this.numberSpinner.getValue());
            else
            {
                value = FXAlgoUtil.toDoubleValue(this.numberSpinner.getValue());
                if (this.isPercent && value!=null)
                     value = value.doubleValue()/100; // return decimal value 0.155 for 15.5%
            }
         }
      } catch (ParseException e)
      {
         String label = getLabel();
         if (label==null)
            label = "";
         StringOut.println(label+" - problem with spinner value: "+e.getMessage());
      }

      // The value passes through DecimalFormat and is parsed again, so binary noise disappears:
      // 0.1 + 0.2 = 0.30000000000000004 comes back as 0.3.
      if (value instanceof Double)
      {
         DecimalFormat format = new DecimalFormat();
         format.setGroupingUsed(false);
         // Non-percent values are formatted with at least one fraction digit, for example 5 as
         // "5.0", before being parsed again.
         format.setMinimumFractionDigits(this.isPercent ? 0 : 1);
         format.setMaximumFractionDigits(10);
         String roundedValue = format.format(value);
         value = FXAlgoUtil.toDoubleValue(roundedValue); // round to at most 10 fraction digits
      }

      return value;
   }

   /**
    * The model is read without commitEdit, so text that has been typed but not committed is not
    * reflected; only the empty-text check looks at the live text. Any exception is printed and
    * leaves the result null.
    */
   @Override
   public Object getControlValueNoCommit()
   {
      // NOTE: similar to getControlValue, but without committing the edit

      if (this.templatePrice != null)
         return this.templatePrice.getValue();

      String text = null;
      if (this.sizeSpinner!=null)
         text = this.sizeSpinner.getTextField().getText();
      else if (this.priceSpinner!=null)
         text = this.priceSpinner.getTextField().getText();
      else if (this.numberSpinner != null)
      {
         JTextField field = this.numberSpinner.getTextField();
         if (field!=null)
            text = field.getText();
      }
      if (text!=null)
         text = text.trim();
      if (text == null || text.length() == 0) // empty field means no value
         return null;

      Number value = null;
      try
      {
         if (this.sizeSpinner!=null)
            value = this.sizeSpinner.getInteger();
         else if (this.priceSpinner != null)
            value = this.priceSpinner.getDouble();
         else if (this.numberSpinner != null)
         {
            if (this.isIntegerValue)
                value = FXAlgoUtil.toIntegerValue(this.numberSpinner.getValue());
            else
            {
                value = FXAlgoUtil.toDoubleValue(this.numberSpinner.getValue());
                if (this.isPercent && value!=null)
                    value = value.doubleValue()/100; // return decimal value 0.155 for 15.5%
            }
         }
      } catch (Exception e)
      {
         String label = getLabel();
         if (label==null)
            label = "";
         StringOut.println(label+" - problem with spinner value: "+e.getMessage());
      }

      if (value instanceof Double)
      {
         DecimalFormat format = new DecimalFormat();
         format.setGroupingUsed(false);
         format.setMinimumFractionDigits(this.isPercent ? 0 : 1);
         format.setMaximumFractionDigits(10);
         String roundedValue = format.format(value);
         value = FXAlgoUtil.toDoubleValue(roundedValue); // round to at most 10 fraction digits
      }

      return value;
   }

   /**
    * Returns the trimmed text exactly as shown, with no conversion, so a percent field reports its
    * scaled value, for example "15.5". Template mode and empty text give null.
    */
   @Override
   public String toDisplayValue()
   {
      String text = null;
      if (this.sizeSpinner!=null)
         text = this.sizeSpinner.getText();
      else if (this.priceSpinner!=null)
         text = this.priceSpinner.getText();
      else if (this.numberSpinner!=null)
      {
         JTextField field = this.numberSpinner.getTextField();
         if (field!=null)
            text = field.getText();
      }
      else if (this.templatePrice!=null)
         text = null; // not supported
      if (text!=null)
         text = text.trim();
      if (text != null && text.length() != 0)
         return text;

      return null;
   }

   @Override
   public Object getLastNotNullControlValue()
   {
      return this.lastNonNullValue;
   }

   public void updateIncrement()
   {
   }

   // *** Value Methods ***

   private Number getInnerIncrement(Integer precision)
   {
      if (this.isIntegerValue)
         return getInnerIncrementInteger();
      else
         return getInnerIncrementDouble(precision);
   }

   /**
    * Chooses the integer or decimal rule for the outer step; the chosen rule never returns less
    * than the inner step.
    */
   private Number getOuterIncrement(Integer precision, Number innerIncrement)
   {
      if (this.isIntegerValue)
         return getOuterIncrementInteger(innerIncrement);
      else
         return getOuterIncrementDouble(precision, innerIncrement);
   }

   // *** Integer Spinner ***

   private Number getInnerIncrementInteger()
   {
      Integer increment = null;
      Double dblValue = getInnerIncrement();
      if (dblValue != null)
         increment = dblValue.intValue();
      if (increment == null || increment.intValue() < 1)
         increment = 1;
      return increment;
   }

   /**
    * A missing value or one below 1 becomes 10, and the result is never below the inner step:
    * outer 3 with inner 5 gives 5.
    */
   private Number getOuterIncrementInteger(Number innerIncrement)
   {
      Integer increment = null;
      Double dblValue = getOuterIncrement();
      if (dblValue != null)
         increment = dblValue.intValue();
      if (increment == null || increment.intValue() < 1)
         increment = 10;
      if (increment.intValue() < innerIncrement.intValue())
         increment = innerIncrement.intValue();
      return increment;
   }

   // *** Decimal Spinner ***

   private Number getInnerIncrementDouble(Integer precision)
   {
      Double increment = null;
      if (increment == null)
         increment = getInnerIncrement();
      if (precision == null)
         precision = 2;

      BigDecimal bd = new BigDecimal(1).scaleByPowerOfTen(-precision.intValue());
      double minIncrement = bd.doubleValue();
      if (increment == null || increment.doubleValue() < minIncrement)
         increment = minIncrement;

      return increment;
   }

   /**
    * A missing value becomes 1 and is then raised to the precision's smallest unit and to the
    * inner step. With precision 4 and inner 0.5, a missing value stays 1.0, while a value of 0.2
    * becomes 0.5.
    */
   private Number getOuterIncrementDouble(Integer precision, Number innerIncrement)
   {
      Double increment = null;
      if (increment == null)
         increment = getOuterIncrement();
      if (increment == null)
         increment = 1d;
      if (precision == null)
         precision = 2;

      BigDecimal bd = new BigDecimal(1).scaleByPowerOfTen(-precision.intValue());
      double minIncrement = bd.doubleValue();
      // not below the smallest step allowed by the precision
      if ((increment < minIncrement))
         increment = minIncrement;

      // not below the inner increment
      if ((increment < innerIncrement.doubleValue()))
         increment = innerIncrement.doubleValue();

      return increment;
   }

   /**
    * A null maximum becomes 10 places, and the minimum is capped at the maximum, so (2, 0) becomes
    * (0, 0). The editor's own format is changed in place, and HALF_UP shows 1.25 with one place as
    * 1.3.
    */
   private void setDecimalPlaces(int min, Integer max)
   {
      if (max == null)
         max = 10;// default maximum decimal places

      if (min > max.intValue())
         min = max.intValue(); // limit minimum decimal places to maximum decimal places

      if (this.component != null && this.component.getEditor() instanceof JSpinner.NumberEditor)
      {
         NumberFormat formatter = getFormatter();
         if (formatter != null)
         {
            formatter.setMinimumFractionDigits(min);
            formatter.setMaximumFractionDigits(max.intValue());
            formatter.setRoundingMode(RoundingMode.HALF_UP);
         }
      }
   }

   /**
    * Returns the live format of a JSpinner.NumberEditor, or null for any other editor, in which
    * case setDecimalPlaces changes nothing.
    */
   private NumberFormat getFormatter()
   {
      if (this.component != null && this.component.getEditor() instanceof JSpinner.NumberEditor)
      {
         JSpinner.NumberEditor editor = (JSpinner.NumberEditor) this.component.getEditor();
         return editor.getFormat();
      }
      return null;
   }

   // *** Listeners ***

   @Override
   public void initActions()
   {
      if (this.component != null)
      {
         this.component.addChangeListener(this);
         if (this.isDoubleSpinner)
         {
            this.outerUpButton.addActionListener(this);
            this.outerDownButton.addActionListener(this);
         }
      }
      else if (this.templatePrice != null)
      {
      }
   }

   /**
    * updateStateRules is queued on the event thread so it runs after the spinner has finished
    * handling the change.
    */
   @Override
   public void stateChanged(ChangeEvent e)
   {
      SwingUtilities.invokeLater(() -> updateStateRules() );
   }

   /**
    * Handles the outer buttons, including the repeated events sent while a button is held. Values
    * are read and written in parameter units through getControlValue and setControlValue, so a
    * percent field at 0.5 stepped up by 1 becomes 1.5 and shows 150.
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      // The default outer step is used only when symbol defaults have not already set one.
      if (this.outerIncrement==null)
         this.outerIncrement = this.defOuterIncrement;

      if (e.getSource() == this.outerUpButton)
      {
         if (this.isIntegerValue)
         {
            Integer value = FXAlgoUtil.toIntegerValue(getControlValue());
            if (value != null)
            {
               // The sum is clamped to the maximum, so with max 100 and step 10 a value of 95
               // becomes 100.
               int newValue = value.intValue()+this.outerIncrement.intValue();
               if (newValue > this.maximumValue.intValue())
                  newValue = this.maximumValue.intValue();
               setControlValue(newValue);
            }
            else
            {
               // An empty field starts from 0 pulled into range: with min 5 it becomes 5, and the
               // step is not applied on this press.
               int newValue = 0;
               if (newValue < this.minimumValue.intValue())
                  newValue = this.minimumValue.intValue();
               if (newValue > this.maximumValue.intValue())
                  newValue = this.maximumValue.intValue();
               setControlValue(newValue);
            }
         }
         else
         {
            Double value = FXAlgoUtil.toDoubleValue(getControlValue());
            if (value != null)
            {
               double newValue = value.doubleValue()+this.outerIncrement.doubleValue();
               if (newValue > this.maximumValue.doubleValue())
                  newValue = this.maximumValue.doubleValue();
               setControlValue(newValue);
            }
            else
            {
               double newValue = 0;
               if (newValue < this.minimumValue.doubleValue())
                  newValue = this.minimumValue.doubleValue();
               if (newValue > this.maximumValue.doubleValue())
                  newValue = this.maximumValue.doubleValue();
               setControlValue(newValue);
            }
         }
      }
      else if (e.getSource() == this.outerDownButton)
      {
         if (this.isIntegerValue)
         {
            Integer value = FXAlgoUtil.toIntegerValue(getControlValue());
            if (value != null)
            {
               // The difference is clamped to the minimum, so with min 0 and step 10 a value of 4
               // becomes 0.
               int newValue = value.intValue()-this.outerIncrement.intValue();
               if (newValue < this.minimumValue.intValue())
                  newValue = this.minimumValue.intValue();
               setControlValue(newValue);
            }
            else
            {
               // An empty field starts from 0 pulled into range here as well, with no step applied
               // on this press.
               int newValue = 0;
               if (newValue < this.minimumValue.intValue())
                  newValue = this.minimumValue.intValue();
               if (newValue > this.maximumValue.intValue())
                  newValue = this.maximumValue.intValue();
               setControlValue(newValue);
            }
         }
         else
         {
            Double value = FXAlgoUtil.toDoubleValue(getControlValue());
            if (value != null)
            {
               double newValue = value.doubleValue()-this.outerIncrement.doubleValue();
               if (newValue < this.minimumValue.doubleValue())
                  newValue = this.minimumValue.doubleValue();
               setControlValue(newValue);
            }
            else
            {
               double newValue = 0;
               if (newValue < this.minimumValue.doubleValue())
                  newValue = this.minimumValue.doubleValue();
               if (newValue > this.maximumValue.doubleValue())
                  newValue = this.maximumValue.doubleValue();
               setControlValue(newValue);
            }
         }
      }
   }

   // *** Internal Class ***

   // outer increment button, repeating while held down
   private class ArrowButton extends JButton implements MouseListener,
                                                ActionListener
   {
      /**
       * Fires first after 500 ms and then every 125 ms; coalescing merges ticks that queue up
       * while the event thread is busy.
       */
      Timer pressAndHoldTimer = null;

      /**
       * The button cannot take focus, so clicking it leaves the keyboard focus in the spinner
       * text.
       */
      ArrowButton(int direction)
      {
         setFocusable(false);

         this.pressAndHoldTimer = new Timer(125, this);
         this.pressAndHoldTimer.setInitialDelay(500);
         this.pressAndHoldTimer.setCoalesce(true);
         this.pressAndHoldTimer.setRepeats(true);

         Color arrowColor = Color.BLACK;

         // Nimbus gets darker arrows, wider margins and the big-button background colour, the
         // colour only when a theme is present; other looks use a blue-grey arrow and even 4 px
         // margins.
         if (LookAndFeelUtil.isLookAndFeelNimbus())
         {
            arrowColor = new Color(20, 20, 20);

            NSwingUtils.setMargin(this, new Insets(6, 5, 6, 5));

            LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
            if (theme != null)
            {
               Color bg = LAFSettings.getBigButtonSpinnerColor();
               setBackground(bg);
            }
         }
         else
         {
            arrowColor = new Color(80, 96, 144);
            NSwingUtils.setMargin(this, new Insets(4, 4, 4, 4));
         }

         // The arrow size goes through ScaleUtil.deriveSize instead of fixed pixel values.
         Icon icon = new ArrowIcon(direction, arrowColor)
         {
            @Override
            protected int getPointWidth()
            {
               return ScaleUtil.deriveSize(6);
            };

            @Override
            protected int getPointHeight()
            {
               return ScaleUtil.deriveSize(5);
            }
         };

         setIcon(icon);
         setHorizontalAlignment(SwingConstants.CENTER);
         setHorizontalTextPosition(SwingConstants.CENTER);
         setVerticalAlignment(SwingConstants.CENTER);
         setVerticalTextPosition(SwingConstants.CENTER);

         addMouseListener(this);
      }

      /**
       * Stops the timer and detaches the button from it so it cannot fire more repeat events.
       */
      public void dispose()
      {
         stopTimer();
         this.pressAndHoldTimer.removeActionListener(this);
      }

      /**
       * Any click, enter, exit or release stops the repeat, so dragging the pointer off a held
       * button ends the stepping.
       */
      @Override
      public void mouseClicked(MouseEvent e)
      {
         stopTimer();
      }
      @Override
      public void mouseEntered(MouseEvent e)
      {
         stopTimer();
      }
      @Override
      public void mouseExited(MouseEvent e)
      {
         stopTimer();
      }
      /**
       * A press only starts the timer; the first step still comes from the normal button action,
       * and only a hold longer than 500 ms adds repeats.
       */
      @Override
      public void mousePressed(MouseEvent e)
      {
         startTimer();
      }
      @Override
      public void mouseReleased(MouseEvent e)
      {
         stopTimer();
      }

      private void stopTimer()
      {
         this.pressAndHoldTimer.stop();
      }

      /**
       * Stopping first restarts the timer so the full initial delay applies again on every press.
       */
      private void startTimer()
      {
         this.pressAndHoldTimer.stop();
         this.pressAndHoldTimer.start();
      }

      /**
       * Each timer tick is passed on as an action event from the button, with the timer event's
       * time and modifiers, so listeners treat it like another click.
       */
      @Override
      public void actionPerformed(ActionEvent event)
      {
         ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "pressAndHoldRepeatClick", event.getWhen(), event.getModifiers());
         fireActionPerformed(e);
      }
   }

   // *** Algo Genetics ***

   @Override
   public AGInputParameter.DataType getAGInputParameterDataType()
   {
      // INTEGER and SIZE fields report INTEGER; every other flavor reports DOUBLE.
      if (this.isIntegerValue)
         return AGInputParameter.DataType.INTEGER;
      else
         return AGInputParameter.DataType.DOUBLE;
   }

   // *** Utility Methods ***

   @SuppressWarnings("boxing")
   private void initSymbolDataDefaults(SymbolData symbolData)
   {
      // OPRA options use the default options set; any other symbol uses the set chosen for that
      // symbol.
      OrderEntryDefaults defaults = OESettingsData.getDefaults();
      OrderDefaultSet defaultSet = null;
      if (symbolData.isOptionOPRA())
         defaultSet = defaults.getOrderDefaultSet(OrderEntryDefaults.getDefaultOptionsSetID());
      else
         defaultSet = defaults.getOrderDefaultSet(symbolData);

      // Applies only to price fields that have a price spinner. Under a Tick inner policy the step
      // comes either from a fraction string or from a decimal adjust amount with a tick multiplier
      // of at least 1. Under a Tick outer policy outerIncrement is replaced in the same way.
      if (this.flavor == Flavor.PRICE && this.priceSpinner != null)
      {
         String innerPolicy = getInnerIncrementPolicy();
         if (innerPolicy!=null && "Tick".equalsIgnoreCase(innerPolicy))
         {
            String incType = defaults.getProperty(null, "oe.key.incrementType");
            if ("fractional".equalsIgnoreCase(incType))
               this.priceSpinner.setIncrementFraction(defaults.getProperty(null, "oe.key.fractionalAdjustAmount"));
            else
            {
               double d = CustomDefaultsUtil.getDoubleProperty(symbolData, defaults, defaultSet,
                            "oe.default.decimal.adjust", 1.0);
               this.priceSpinner.setIncrement(d);
               int priceMultiplier = CustomDefaultsUtil.getIntProperty(symbolData, defaults, defaultSet,
                            "oe.default.tick.multiplier", 1);
               if (priceMultiplier < 1)
                  priceMultiplier = 1;
               this.priceSpinner.setIncrementMultiplier(priceMultiplier);
            }
         }

         // Symbol data is set after the increment settings and before the outer policy is read.
         this.priceSpinner.setSymbolData(symbolData);

         String outerPolicy = getOuterIncrementPolicy();
         if (outerPolicy!=null && "Tick".equalsIgnoreCase(outerPolicy))
         {
            int priceMultiplier = CustomDefaultsUtil.getIntProperty(symbolData, defaults, defaultSet,
                         "oe.default.tick.multiplier", 1);
            if (priceMultiplier < 1)
                 priceMultiplier = 1;

            String incType = defaults.getProperty(null, "oe.key.incrementType");
            if (incType.equals("fractional"))
            {
                 String value = defaults.getProperty(null, "oe.key.fractionalAdjustAmount");
                 if (value != null && value.length() > 0)
                 {
                    double increment = NumberFormatUtil.getDoubleFromFraction(value);
                    this.outerIncrement = increment;
                 }
            }
            else
            {
                 double d = CustomDefaultsUtil.getDoubleProperty(symbolData, defaults, defaultSet,
                              "oe.default.decimal.adjust", 1.0);
                 this.outerIncrement = d;
            }
         }
      }
      else if (this.flavor == Flavor.SIZE && this.sizeSpinner != null)
      {
         // Under a LotSize policy the default order size, parsed with the default locale's number
         // format, becomes the step; when parsing fails, the default step computed in
         // createSpinner is used instead.
         String innerIncrementPolicy = getInnerIncrementPolicy();
         String outerIncrementPolicy = getOuterIncrementPolicy();
         if (innerIncrementPolicy!=null && "LotSize".equalsIgnoreCase(innerIncrementPolicy))
         {
            Double d = null;
            try
            {
               Number numberVal = NumberFormat.getInstance().parse(CustomDefaultsUtil.getStringProperty(symbolData,
                            defaults, defaultSet, "oe.default.size"));
               d = numberVal.doubleValue();
            } catch (Exception ex)
            {/* ignored */
            }

            if (d == null && this.defInnerIncrement != null)
               d = this.defInnerIncrement.doubleValue();
            this.sizeSpinner.setIncrement(d.doubleValue());
         }

          // The outer step follows the same rule, falling back to defOuterIncrement, which is null
          // when the field has no outer buttons.
          if (outerIncrementPolicy!=null && "LotSize".equalsIgnoreCase(outerIncrementPolicy))
          {
               Double d = null;
               try
               {
                    Number numberVal = NumberFormat.getInstance().parse(CustomDefaultsUtil.getStringProperty(
                               symbolData, defaults, defaultSet, "oe.default.size"));
                    d = numberVal.doubleValue();
               } catch (Exception ex)
               {/* ignored */
               }

               if (d == null && this.defOuterIncrement != null)
                  d = this.defOuterIncrement.doubleValue();
               this.outerIncrement = d;
          }
      }
   }

   /**
    * Recolours the buttons only when the spinner implements StyledSpinner; any other component is
    * left unchanged.
    */
   public void setBigButtonSpinnerColor(Color bgColor)
   {
      if (this.component instanceof SpinnerSkin.StyledSpinner)
      {
         SpinnerSkin.StyledSpinner ss = (SpinnerSkin.StyledSpinner) this.component;
         ss.setButtonColor(bgColor);
      }
   }
   
}
