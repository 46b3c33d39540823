package com.rentazo.fa.plugin.targetManager;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.SchonfeldPortfolioRefIdData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.PortfolioComboBox;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NFormDataChangeManager;
import com.rentazo.fa.view.common.ui.NGradientPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.SchonfeldPortfolioRefIdComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.EventObject;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Editing panel for a target's details: target choice, portfolio, manager, fund, notes, reference
 * id, option position and custom fields. Size and price inputs are filtered through the pattern
 * documents below.
 */
public class TargetDetailPanel extends JPanel implements QuantityCalculatorListener
{
    // Target Buttons
    private RadioGradientPanel newTargetRadio = null;
    private RadioGradientPanel noTargetRadio = null;

     // Fundamental fields
    private PortfolioComboBox portfolioCB;
    private JComboBox optionPositionCB = new JComboBox();
    private SchonfeldPortfolioRefIdComboBox portfolioRefCB = null;
    private JTextField managerTextField = null;
    private FundTextField fundTextField = null;
    private JTextField referenceIdField = new JTextField();

    // Custom Fields
    private JTextField customTargetField1TF = null;
    private JTextField customTargetField2TF = null;
    private JTextField customTargetField3TF = null;
    private JTextField customTargetField4TF = null;
    private JTextField customTargetField5TF = null;

   private boolean isCustomTicketWizard = false;       //This boolean is to control custom ticket config operations

   private boolean transferFocusOnRelease = false;  // Used to track whether or not we should autotab after the key is released

    private boolean isPlacedInTicketOrAction = false;    //Flag to set if component is used in ticket.

    private NFormDataChangeManager formDataChangeManager = new NFormDataChangeManager();

    /**
     * Acts only when "New Target" or "No Target" is selected and Schonfeld portfolio references
     * are allowed. Each enabled field is cleared before the lookup, so a portfolio with no default
     * leaves the field empty instead of showing the previous portfolio's value.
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
     * Returns null both when there is no reference combo and when nothing is selected.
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
    
    /**
     * Returns the trimmed text, or null when the field is blank or not present.
     */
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
     * Returns null when the panel has no fund field.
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
        // A null portfolio selects the combo's empty entry instead of passing null to
        // setSelectedItem.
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
        // Reads the editor's current item, not the combo's selected item.
        return (OEFieldPortfolioId)portfolioCB.getEditor().getItem();
    }

    //---------- Notes ---------------------------------------------------
    private String getNotesField(JComboBox comboBox, JTextField textField)
    {
        // Builds the inverse of setNotesField: preset "Urgent" with text "call" gives "Urgent:
        // call", and a preset alone gives "Urgent: ". Without a preset the trimmed text is
        // returned alone. If both are empty, the result is "".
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
    
    private void setNotesField(String notesString, JComboBox comboBox, JTextField textField)
    {
        // Both controls are reset first, so a null notes string leaves them empty.
        comboBox.setSelectedIndex(-1);
        textField.setText("");
        
        if(notesString != null)
        {
            String plainNotes = notesString ;
            // Splits at the first ":" only: "Urgent: call back" selects "Urgent" and leaves "call
            // back" as free text. If the prefix is not an entry of the combo box, the selection
            // stays at -1 and the whole string is kept as free text.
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
     * Cleared first so that a null or empty reference leaves the field blank.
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
        /**
         * Matched against each inserted string, not against the whole document. A single keystroke
         * therefore only needs to be a digit, "," or ".".
         */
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

        @SuppressWarnings("boxing")
        @Override
        public void insertString(int nOffset, String str, AttributeSet attribSet) throws BadLocationException
        {
            // Empty inserts are ignored before the pattern or shortcut checks run.
            if (str == null || str.length() == 0)
            {
                return;
            }

            boolean isAllowed = isPatternMatch(str);
            boolean doAutotab = false;

            // A shortcut key is never inserted itself. With a parsable value, "k" multiplies it by
            // 1000 (text "25" becomes "25000"), and "," keeps the number but rewrites the text as
            // plain digits ("1,500" becomes "1500"). Either way an autotab is requested. With an
            // empty or unparsable field the key is dropped.
            if (str.equalsIgnoreCase(",") || str.equalsIgnoreCase("m") || str.equalsIgnoreCase("k"))
            {
                try
                {
                    Integer value = textComp.getValue();
                    if (value != null)
                    {
                        // The multiplication is done in a long so it cannot overflow int while the
                        // new text is built.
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
                        // The key has been handled by the replace above. Clearing str stops the
                        // final branch from inserting it as well.
                        str = null;

                        String quantityStr = Long.toString(quantity);
                        // AbstractDocument.replace removes the old text and then calls this
                        // insertString again, so the replacement must itself match
                        // QUANTITY_PATTERN. A plain digit string such as "25000" does, so it takes
                        // the ordinary insert path below.
                        super.replace(0, super.getLength(), quantityStr, attribSet);
                    }
                    else
                    {
                        // Checked separately because "," on its own matches the pattern and would
                        // otherwise be inserted into an empty field.
                        isAllowed = false;
                    }
                }
                catch (NumberFormatException e)
                {
                }
            }

            if (doAutotab)
            {
                // Focus is not moved here. The flag is only read when the key is released.
                transferFocusOnRelease = true;
            }
            else if (isAllowed && str != null)
            {
                super.insertString(nOffset, str, attribSet);
            }
        }
    }

    
    //---------- Price Field ---------------------------------------------------
    private class PriceDocument extends PlainPatternDocument
    {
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
         * A document with no pattern accepts everything, and an empty string always counts as a
         * match.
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
   
    private class GlobalPrefsChangedListener extends EREventListener
    {
        public GlobalPrefsChangedListener(Object obj)
        {
            super(obj);
        }

        @Override
		public void doEvent(EventObject event)
        {
            if (event instanceof OEServiceChangedEvent)
            {
                OEServiceChangedEvent e = (OEServiceChangedEvent) event;
                Object service = (e.getService());

                if (service instanceof String)
                {
                    if (((String) service).equals("global.defaults.changed"))
                    {
                        // The lists are rebuilt later on the event dispatch thread, not inside the
                        // event callback.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
							public void run()
                            {
                            	preferencesChanged();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Rebuilds both notes lists for the current urgency without reporting them as form edits. The
     * previous notify state is restored, not simply re-enabled, so a caller that had turned
     * notification off keeps it off. The finally block makes sure this also happens when
     * repopulating throws.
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
        private boolean expanded = false;
        private Icon expandIcon = ViewDefaults.getMoveDownImageIcon();
        private Icon collapseIcon = ViewDefaults.getMoveUpImageIcon();
        /**
         * Read once when the button is built. A later change to the workflow setting does not
         * affect an existing button.
         */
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
            ColoredRoundBorder border = new ColoredRoundBorder()
            {
                @Override
				public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
                {
                    if (c instanceof AbstractButton)
                    {
                        AbstractButton b = (AbstractButton)c;
                        ButtonModel model = b.getModel();

                        // The rounded border is painted only while the button is selected, hovered
                        // or pressed, so at rest it looks flat.
                        if (b.isSelected() ||
                            (b.isRolloverEnabled() && model.isRollover()) ||
                            (model.isArmed() && model.isPressed()))
                        {
                            super.paintBorder(c, g, x, y, width, height);
                        }
                    }
                }
            };

            // The 1px right inset is what keeps a gap between the border and the button's right
            // edge.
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

        /**
         * With the P72 target workflow, only a collapse is applied through this method. An expand
         * request is ignored.
         */
        public void setExpanded(boolean expanded)
        {
            // Inside a ticket or the custom ticket wizard the detail section is always expanded,
            // whatever value is passed in.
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
         * User clicks bypass the ticket and P72 rules in setExpanded and apply the requested state
         * directly.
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
            // The panel is drawn as selected only while it is also enabled, so a disabled
            // selection uses the plain look.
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

        public void setSelectedColor(Color color)
        {
            selectedBottomColor = color;
            // Only the bottom color is taken from the caller. The top of the gradient is that
            // color blended with white.
            selectedTopColor = TargetPluginColorRenderer.blendColor(selectedBottomColor, Color.WHITE, 0.6, 0.4);

            updatePanelBorder();
        }

        /**
         * @see java.awt.Component#setEnabled(boolean)
         */
        @Override
        public void setEnabled(boolean flag)
        {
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
            // JPanel's constructor installs the look-and-feel font through setFont before
            // radioButton is assigned, hence the null check.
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
        private DecimalFormat formatter = new DecimalFormat();
        
        public TargetSizeField()
        {
            super();

            setColumns(8);
            addFocusListener(this);

            try
            {
                // With the group separator (the default), 1234567 is shown as "1,234,567" when the
                // default locale uses commas. Without it, the same value is shown as "1234567". If
                // reading the setting fails, the formatter keeps DecimalFormat's default pattern.
                boolean useGroupSep = OESettingsData.getDefaults().getBooleanProperty(null, "oe.view.numeric.format.group.separator", true);

                if (useGroupSep)
                {                    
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

        /**
         * Every text assignment goes through the formatter, so internal writes must use
         * super.setText to avoid recursing.
         */
        @Override
        public void setText(String text)
        {
            setValuePrivate(text);
        }

        public Integer getValue()
        {
            // get the raw text -parse the value
            Integer value = toIntegerValue(getText());
            return value;
        }

        public void setValue(Object value)
        {
            setValuePrivate(value);
        }

        /**
         * Null, or text that does not parse, clears the field. A formatting failure is logged and
         * leaves the current text unchanged.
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
            // Selecting everything on focus lets the next keystroke replace the old value.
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
            // Re-formats whatever was typed when focus leaves, so "1500" is displayed as "1,500"
            // with grouping on.
            setValuePrivate(getText());
        }

        /**
         * Tries three parsers in turn: the default-locale NumberFormat, this field's own
         * formatter, then Integer.parseInt. It returns null, with a log line, only when all three
         * fail. NumberFormat stops at the first character it cannot use and intValue() drops any
         * fraction, so "12.7" gives 12.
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
}
