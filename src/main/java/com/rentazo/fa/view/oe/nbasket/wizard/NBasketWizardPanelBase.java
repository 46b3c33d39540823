/*
 * Forms the common base for basket wizard pages: a centred bold header label above a holder panel
 * into which each subclass places its own content. Subclasses supply getTitle, load, save and
 * checkValid. setDataAndMode replaces the page's data and mode and then calls load, so a page
 * shows the new data as soon as it is set. The basket data and edit mode are shared state that
 * subclasses read and replace.
 */
package com.rentazo.fa.view.oe.nbasket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class NBasketWizardPanelBase
        extends JPanel
{
    protected NBasketData basketData;
    /**
     * One CellConstraints instance is reused for each add through xy.
     */
    private CellConstraints cell = new CellConstraints();
    
    private final NBasketFrame parentFrame;
    private NBasketDataWizard.Mode editMode;
    
    private NLabel headerLabel = new NLabel();
    private JPanel headerPanel = null;
    private JPanel contentHolder = null;
    
    public NBasketWizardPanelBase(NBasketFrame parentFrame,
                                  NBasketData inData,
                                  NBasketDataWizard.Mode editMode)
    {
        super();
        
        this.parentFrame = parentFrame;
        this.basketData = inData;
        this.editMode = editMode;
        
        headerLabel.setFontStyle(Font.BOLD, 4);
        headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        
        // The header row holds the label and is followed by a fixed 10dlu gap before the content.
        headerPanel = new JPanel(new FormLayout("fill:default:grow", "default, 10dlu"));
        headerPanel.add(headerLabel, cell.xy(1, 1));
        
        contentHolder = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
        
        // Sets a 5dlu border on all sides. Row 2 takes the header at its default height, and row 3
        // lets the content fill the rest.
        setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, default, fill:default:grow, 5dlu"));
        add(headerPanel, cell.xy(2, 2));
        add(contentHolder, cell.xy(2, 3));
    }
    
    public NBasketDataWizard.Mode getEditMode()
    {
        return editMode;
    }
    
    public NBasketFrame getParentFrame()
    {
        return parentFrame;
    }
    
    /**
     * load is called only after both fields have been replaced, so subclasses read the new data
     * and mode together.
     */
    public void setDataAndMode(NBasketData inData, NBasketDataWizard.Mode editMode)
    {
        basketData = inData;
        this.editMode = editMode;
        
        load();
    }
    
    public abstract String getTitle();
    
    public abstract void load();
    
    // return the NBasketData object that results from
    // updating the basketData with the contents of
    // this panel's modifications
    public abstract NBasketData save();
    
    public abstract boolean checkValid();
    
    /**
     * Moving back runs the same validation as moving forward unless a subclass overrides this
     * method.
     */
    public boolean checkValidPrevPage()
    {
        return checkValid();
    }
    
    private static void initCheckBoxOrRadio(AbstractButton checkboxOrRadio)
    {
        NSwingUtils.setMargin(checkboxOrRadio, new Insets(0, 0, 0, 0));
    }
    
    /**
     * Changes only the header text. validate and repaint then redo the layout, because the new
     * text may have a different size.
     */
    protected void setContentHeader(String header)
    {
        headerLabel.setText(header);
        headerLabel.invalidate();
        validate();
        repaint();
    }
    
    /**
     * The panel is placed in the single cell of contentHolder, and the header text is updated in
     * the same call.
     */
    protected void setContent(String header, JPanel panel)
    {
        headerLabel.setText(header);
        headerLabel.invalidate();
        contentHolder.add(panel, cell.xy(1, 1));
        repaint();
    }
    
    protected void showError(String error)
    {
        // The error dialog is positioned relative to the parent frame's content pane.
        JOptionPane.showMessageDialog(parentFrame.getContentPane(), error, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
