package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

public class PairsTicket extends View implements PairsViewID, NSymbolChangedListener, LinkedComponent, PairsConstants, LinkButtonChangedListener, ChangeListener
{
    private CellConstraints cell = new CellConstraints();
    
    private PairsTicketPrefs prefs = null;

    // used only to size the label heights, see FocusLabel
    private JCheckBox sizingCheckbox = new JCheckBox("ABCabc");

    private PairsOEChangeOrderMessage pairsChangeOrderMsg = null;
            
    private class DefaultField extends NTextField { 
        DefaultField() { this(10); }
        DefaultField(int columns) {
            super(columns); 
        }
    } 
    
    // displays the Leg Order data as the orders are sent, modified and filled 
    private class OrderSummaryPanel extends JPanel
    {
        private JLabel leg1SizeLabel = null;
        private JLabel leg1SizeField = null;
        private JLabel leg1FilledLabel = null;
        private JLabel leg1FilledField = null;
        private JLabel leg1LeavesLabel = null;
        private JLabel leg1LeavesField = null;

        private JLabel leg2SizeLabel = null;
        private JLabel leg2SizeField = null;
        private JLabel leg2FilledLabel = null;
        private JLabel leg2FilledField = null;
        private JLabel leg2LeavesLabel = null;
        private JLabel leg2LeavesField = null;

        OrderSummaryPanel()
        {
            super();
            initComponents();
            // prefs must already be set when this panel is built, because its view font is read
            // here.
            View.changeFontStatic(this, prefs.getViewFont());
        }
        
        private void initComponents()
        {
            JLabel leg1 = new JLabel("Leg 1");
            JLabel leg2 = new JLabel("Leg 2");

            String sizeLabel = "Order Size:";
            leg1SizeLabel = new JLabel(sizeLabel);
            leg1SizeField = new JLabel();
            
            String execLabel = "Completed:";
            leg1FilledLabel = new JLabel(execLabel);
            leg1FilledField = new JLabel();
            
            String leavesLabel = "Leaves:";
            leg1LeavesLabel = new JLabel(leavesLabel);
            leg1LeavesField = new JLabel();

            // leg 2
            leg2SizeLabel = new JLabel(sizeLabel);
            leg2SizeField = new JLabel();
            leg2FilledLabel = new JLabel(execLabel);
            leg2FilledField = new JLabel();
            leg2LeavesLabel = new JLabel(leavesLabel);
            leg2LeavesField = new JLabel();
            
            leg1LeavesField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg1FilledField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg1SizeField.setForeground(LAFSettings.getReadOnlyLabelColor());
              
            leg2LeavesField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg2FilledField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg2SizeField.setForeground(LAFSettings.getReadOnlyLabelColor());
            						
            // Even columns hold label/value pairs with a 1px gap between them. Value columns are
            // at least 10dlu wide, so empty values still take up space.
            setLayout(new FormLayout(
                    "5dlu, default, 6dlu, default, 1px, fill:[10dlu,default], 4dlu, default, 1px, fill:[10dlu,default], " +
                    	"4dlu, default, 1px, fill:[10dlu,default], 5dlu", 
                    "3dlu, default, 3dlu, default, 3dlu"));
            
            // leg 1 
            add(leg1, cell.xy(2, 2));
            add(leg1SizeLabel, cell.xy(4, 2));
            add(leg1SizeField, cell.xy(6, 2));

            add(leg1FilledLabel, cell.xy(8, 2));
            add(leg1FilledField, cell.xy(10, 2));

            add(leg1LeavesLabel, cell.xy(12, 2));
            add(leg1LeavesField, cell.xy(14, 2));

            // leg 2
            add(leg2, cell.xy(2, 4));
            add(leg2SizeLabel, cell.xy(4, 4));
            add(leg2SizeField, cell.xy(6, 4));

            add(leg2FilledLabel, cell.xy(8, 4));
            add(leg2FilledField, cell.xy(10, 4));

            add(leg2LeavesLabel, cell.xy(12, 4));
            add(leg2LeavesField, cell.xy(14, 4));
            
            setBorder(ViewDefaults.getTitleBorder());            
        }
		
		public void dispose()
		{		
		}
        
        /**
         * legNumber is one-based here (1 or 2). Any other value changes no text, but the panel is
         * still revalidated and repainted.
         */
        public void updateLegQuantityValues(int legNumber, int origQty, int leavesQty, int completedQty)
        {
            if (legNumber == 1) {
                leg1SizeField.setText(Integer.toString(origQty));
                leg1FilledField.setText(Integer.toString(completedQty));
                leg1LeavesField.setText(Integer.toString(leavesQty));
            } else if (legNumber == 2) {
                leg2SizeField.setText(Integer.toString(origQty));
                leg2FilledField.setText(Integer.toString(completedQty));
                leg2LeavesField.setText(Integer.toString(leavesQty));                
            }
            leg1SizeField.invalidate();
            validate();
            repaint();
        }        
    }

    private class TargetSummaryPanel extends JPanel
    {
        private NTarget target1 = null;
        private NTarget target2 = null;
        
        private JLabel leg1SideField = null;
        private JLabel leg1SizeField = null;
        private JLabel leg1LeavesField = null;
        private JLabel leg1PriceField = null;
        private JLabel leg1RefIdField = null;
        private JLabel leg1ErrorLabel = null;
        
        private JLabel leg2SideField = null;
        private JLabel leg2SizeField = null;
        private JLabel leg2LeavesField = null;
        private JLabel leg2PriceField = null;
        private JLabel leg2RefIdField = null;
        private JLabel leg2ErrorLabel = null;

        TargetSummaryPanel()
        {
            super();
            initComponents();
            View.changeFontStatic(this, prefs.getViewFont());
        }
        
        private void initComponents()
        {
            JLabel leg1 = new JLabel("Target 1");
            JLabel leg2 = new JLabel("Target 2");

            String sizeLabel = "TgtQty:";
            JLabel leg1SizeLabel = new JLabel(sizeLabel);
            
            String leavesLabel = "TgtLvsQty:";
            JLabel leg1LeavesLabel = new JLabel(leavesLabel);

            String priceLabel = "TgtPx:";
            JLabel leg1PriceLabel = new JLabel(priceLabel);

            String refIdLabel = "TgtRefID:";
            JLabel leg1RefIdLabel = new JLabel(refIdLabel);
            leg1SideField = new JLabel();
            leg1SizeField = new JLabel();
            leg1LeavesField = new JLabel();
            leg1PriceField = new JLabel();
            leg1RefIdField = new JLabel();
         
            // leg 2
            JLabel leg2SizeLabel = new JLabel(sizeLabel);
            
            JLabel leg2LeavesLabel = new JLabel(leavesLabel);
            
            JLabel leg2PriceLabel = new JLabel(priceLabel);
            
            JLabel leg2RefIdLabel = new JLabel(refIdLabel);
            
            leg2SideField = new JLabel();
            leg2SizeField = new JLabel();
            leg2LeavesField = new JLabel();
            leg2PriceField = new JLabel();
            leg2RefIdField = new JLabel();

            leg1ErrorLabel = new JLabel();
            leg2ErrorLabel = new JLabel();
            
            leg1ErrorLabel.setForeground(Color.MAGENTA);
            leg2ErrorLabel.setForeground(Color.MAGENTA);
            
            leg1SideField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg1SizeField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg1LeavesField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg1PriceField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg1RefIdField.setForeground(LAFSettings.getReadOnlyLabelColor());
            
            leg2SideField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg2SizeField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg2LeavesField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg2PriceField.setForeground(LAFSettings.getReadOnlyLabelColor());
            leg2RefIdField.setForeground(LAFSettings.getReadOnlyLabelColor());
            
            // JLabels are not opaque by default, and without this the side background color would
            // not paint.
            NSwingUtils.setOpaque(leg1SideField, true);
            NSwingUtils.setOpaque(leg2SideField, true);

    	    // Before any target is loaded, the side cells are colored as for side values 1 and 2.
    	    // loadTargetInfo later recolors them from the target's actual side.
    	    leg1SideField.setBackground(getSideBgColor(1));
    	    leg1SideField.setForeground(getSideFgColor(1));
    	    leg2SideField.setBackground(getSideBgColor(2));
    	    leg2SideField.setForeground(getSideFgColor(2));

            // The side text padding is scaled so it stays proportional on high-DPI displays.
            int insetLR = ScaleUtil.deriveSize(3);
    	    leg1SideField.setBorder(BorderFactory.createEmptyBorder(0, insetLR, 0, insetLR));
    	    leg2SideField.setBorder(BorderFactory.createEmptyBorder(0, insetLR, 0, insetLR));
            
            // Column 24 is the only growing column and holds the error label, so long messages
            // take the spare width.
            setLayout(new FormLayout(
                    "5dlu, default, 4dlu, default, 1dlu, default, 4dlu, default, 1dlu, fill:[10dlu,default], " +
                    	"4dlu, default, 1dlu, fill:[5dlu,default], 4dlu, default, 1dlu, fill:[10dlu,default], " +
                    	"4dlu, default, 1dlu, default, 5dlu, fill:default:grow, 5dlu",
                    "3dlu, default, 3dlu, default, 3dlu"));
            
            // leg 1
            add(leg1, cell.xy(2, 2));
            add(leg1SideField, cell.xy(6, 2));
            add(leg1SizeLabel, cell.xy(8, 2));
            add(leg1SizeField, cell.xy(10, 2));

            add(leg1LeavesLabel, cell.xy(12, 2));
            add(leg1LeavesField, cell.xy(14, 2));

            add(leg1PriceLabel, cell.xy(16, 2));
            add(leg1PriceField, cell.xy(18, 2));

            add(leg1RefIdLabel, cell.xy(20, 2));
            add(leg1RefIdField, cell.xy(22, 2));
            
            add(leg1ErrorLabel, cell.xy(24, 2));
            
            // leg 2
            add(leg2, cell.xy(2, 4));
            add(leg2SideField, cell.xy(6, 4));

            add(leg2SizeLabel, cell.xy(8, 4));
            add(leg2SizeField, cell.xy(10, 4));

            add(leg2LeavesLabel, cell.xy(12, 4));
            add(leg2LeavesField, cell.xy(14, 4));

            add(leg2PriceLabel, cell.xy(16, 4));
            add(leg2PriceField, cell.xy(18, 4));

            add(leg2RefIdLabel, cell.xy(20, 4));
            add(leg2RefIdField, cell.xy(22, 4));
            
            add(leg2ErrorLabel, cell.xy(24, 4));
            
            setBorder(ViewDefaults.getTitleBorder());    
        }
		
		public void dispose()
		{	
		}
        
        public void updateTargets(PairsOrderData pairsData)
        {
            // A hidden panel skips the update. target1 and target2 keep their earlier values until
            // an update arrives while it is visible.
            if (!isVisible()) {
                return;
            }

            for (PairsOrderData.PairsLegOrderData legData : pairsData.getPairsLegsOrderData()) {
                NTarget target = legData.getTarget();
    			loadTargetInfo(target, legData.getLegIndex());
            }
        }

        private void loadTargetInfo(NTarget target, int legIndex)
        {
            JLabel legSideField = null;
            JLabel legSizeField = null;
            JLabel legLeavesField = null;
            JLabel legPriceField = null;
            JLabel legRefIdField = null;
            
            // legIndex is zero-based. 0 is leg 1 and any other value goes to leg 2.
            if (legIndex == 0) {
                target1 = target;
                legSideField = leg1SideField;
                legSizeField = leg1SizeField;
                legLeavesField = leg1LeavesField;
                legPriceField = leg1PriceField;
                legRefIdField = leg1RefIdField;
            } else {
                target2 = target;
                legSideField = leg2SideField;
                legSizeField = leg2SizeField;
                legLeavesField = leg2LeavesField;
                legPriceField = leg2PriceField;
                legRefIdField = leg2RefIdField;
            }
            
            // A null target is still stored in target1 or target2, so the validation that follows
            // reports "Target is no longer available" for that leg.
            if (target == null) { // clear out the fields
                // Blank spaces are used instead of empty text, so the cells keep their height when
                // cleared. The side colors are left as they were.
                legSideField.setText("   ");
                legSizeField.setText("   ");
                legLeavesField.setText("   ");
                legPriceField.setText("   ");
                legRefIdField.setText("   ");
            } else {
                legSideField.setText(target.getSideString());
                legSizeField.setText(Integer.toString(target.getOrderQty()));
                legLeavesField.setText(Integer.toString(target.getLeavesQuantity()));
                legSideField.setBackground(getSideBgColor(target.getSide()));
                legSideField.setForeground(getSideFgColor(target.getSide()));
                
                double price = target.getPrice();
                // A price within 0.000000005 of zero counts as a market target, so tiny float
                // noise around 0.0 still shows "MKT" instead of a formatted price.
                boolean targetIsMKT = (price > -0.000000005d && price < 0.000000005d);
                String priceStr = "MKT";
                if (targetIsMKT == false) {
                    SymbolData symbolData = target.getSymbolData();
                    // Without symbol data, or with only temporary symbol data, the price bases
                    // needed for formatting are not available, so the price cell is blanked.
                    if (symbolData == null || target.isTmpSymbolData()) {
                        priceStr = "   ";
                    } else {
                        priceStr = NumberFormatUtil.roundDoubleToDollarDisplay(price,
							symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
                    }
                }
                legPriceField.setText(priceStr);
                
                legRefIdField.setText(target.getUserRefID());
            }
            
            // Every target load re-runs validation, so the error labels and buttons always follow
            // the newest target data.
            validateOrderSizeTargetSize();
        }
        
        public void legSizeChanged()
        {
            validateOrderSizeTargetSize();
        }  
        
        /**
         * Checks each leg's size against its target, sets the per-leg error text and enables or
         * disables the buttons. Legs are indexed 0 and 1 here.
         */
        private void validateOrderSizeTargetSize()
        {
            boolean isValid = true;
            int leg1Size = getLegSize(0);
            int leg2Size = getLegSize(1);
            
            // Errors are reset to a single space rather than empty text, so a stale message never
            // survives a recheck and the label keeps its text height.
            leg1ErrorLabel.setText(" ");
            leg2ErrorLabel.setText(" ");
            // On a change ticket with no change message yet, nothing is checked and the button
            // state is left as it was.
            if (isChangeTicket()) {
                if (pairsChangeOrderMsg != null) {
                    
                    // A completed leg disables sending without showing any error text.
                    if (pairsChangeOrderMsg.isLegOrderComplete(0)) {
                        isValid = false;
                    }
                    
                    if (target1 != null) {
                        int leg1OrigSize = pairsChangeOrderMsg.getLegOrigSize(0);
                        // Only an increase over the original leg size has to fit in what the
                        // target still has free. Keeping or reducing the size is never flagged.
                        // For example, original 100, new 150 and 40 available gives a diff of 50,
                        // which is over 40, so it is rejected.
                        int diffSize = leg1Size - leg1OrigSize;
                        // The cast to int drops any fractional part of the available size.
                        int target1AvailSize = (int)PairsUtil.getTargetAvailableSize(target1);
                        if ( (diffSize > 0) && (diffSize > target1AvailSize) ) {
                            leg1ErrorLabel.setText("Leg Size would overfill Target");
                            isValid = false;
                        }
                    }
                    
                    if (pairsChangeOrderMsg.isLegOrderComplete(1)) {
                        isValid = false;
                    }
                    
                    if (target2 != null) {
                        int leg2OrigSize = pairsChangeOrderMsg.getLegOrigSize(1);
                        int diffSize = leg2Size - leg2OrigSize;
                        int target2AvailSize = (int)PairsUtil.getTargetAvailableSize(target2);
                        if ( (diffSize > 0) && (diffSize > target2AvailSize) ) {
                            leg2ErrorLabel.setText("Leg Size would overfill Target");
                            isValid = false;
                        }
                    }
                    
                    leg1ErrorLabel.invalidate();
                    leg2ErrorLabel.invalidate();
                    validate();
                    repaint();
                
                    setSendButtonEnabled(isValid);
                }
                
            } else { // buy/sell pair
                // For a new pair, a missing target, zero leaves or a completed target all count as
                // unavailable. The whole leg size, not a difference, must fit in the available
                // size.
                if (target1 == null || target1.getLeavesQuantity() == 0 || TargetUtil.isTargetCompleted(target1.getOEMessage())) {
                    leg1ErrorLabel.setText("Target is no longer available");
                    isValid = false;
                } else {
                    int target1AvailSize = (int)PairsUtil.getTargetAvailableSize(target1);
                    if (leg1Size > target1AvailSize) {
                        leg1ErrorLabel.setText("Leg Size would overfill Target");
                        isValid = false;
                    }
                }
    
                if (target2 == null || target2.getLeavesQuantity() == 0 || TargetUtil.isTargetCompleted(target2.getOEMessage())) {
                    leg2ErrorLabel.setText("Target is no longer available");
                    isValid = false;
                } else {
                    int target2AvailSize = (int)PairsUtil.getTargetAvailableSize(target2);
                    if (leg2Size > target2AvailSize) {
                        leg2ErrorLabel.setText("Leg Size would overfill Target");
                        isValid = false;
                    }
                }
    
                leg1ErrorLabel.invalidate();
                leg2ErrorLabel.invalidate();
                validate();
                repaint();
            
                // In this mode both send and cancel follow the result. The change-ticket branch
                // above only drives send.
                setSendButtonEnabled(isValid);
                setCancelButtonEnabled(isValid);
            }
        }
    }
    
    private class FocusLabel extends LAFFocusLabel {
        FocusLabel(String label) { 
            super(label); 
        }
        
        @Override
        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();
            Dimension pref2;
            // A label is at least as tall as a checkbox, so rows of labels line up with rows that
            // hold checkboxes.
            if (sizingCheckbox != null) { // use the tallest one
                pref2 = sizingCheckbox.getPreferredSize();
                if (pref.height < pref2.height) {
                    pref.height = pref2.height;
                }
            }
            return pref;
        }        
    }
    
    private class SymbolField extends FieldWrapper {
        private DefaultField defaultField;
        private boolean hadFocus = false;
        
        SymbolField() {
            super(new DefaultField(10));
            // This cast holds because the constructor always passes a DefaultField to the wrapper.
            this.defaultField = (DefaultField)comp;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // The focus state is recorded before the inherited action handling runs, so
            // selectAllIfHasFocused reflects the field as it was when the action fired.
            saveHadFocusState();
            super.actionPerformed(e);
        }

        public void saveHadFocusState()
        {
            this.hadFocus = defaultField.hasFocus();
        }
        
        public void selectAllIfHasFocused() 
        {
            // Selects all the text if the field has focus now or had it at the last action. The
            // saved flag is then cleared, so it is used at most once.
            if (defaultField.hasFocus() || hadFocus) {
                defaultField.selectAll();
            }
            hadFocus = false;
        }
        
        public void setSymbol(SymbolData sd) {
            if (sd != null) {
                super.setValue(sd.getDisplaySymbolString());
            } else {
                // A null symbol clears the field and the saved focus flag instead of setting a
                // value.
                clearSymbol();
            }
        }
        
        public void clearSymbol() {
            hadFocus = false;
            // This writes the text field directly rather than going through setValue.
            this.defaultField.setText(null);
        }
    } 
    
}
