/*
 * Abstract base for the sections of the basket wizard. It keeps the owning frame and the wizard,
 * wraps a subclass's content panel through setContent with an optional title divider and border,
 * and shows selection by swapping between a focus-colour line border and an empty border.
 * Subclasses call setContent from their constructors and implement loadFrom, saveTo and checkValid
 * against an NBasketData. getAdjPreferredSize(true) reads contentPanel, so setContent must have
 * run first.
 */
package com.rentazo.fa.view.oe.nbasket.wizard;

import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public abstract class NBSelectorPanelBase extends JPanel {
    protected final NBasketFrame parentFrame;
    private final NBasketWizardPanelBase wizard;
    /**
     * Both borders are one pixel on every side, so switching selection does not shift the content.
     */
    private final Border selectedBorder = BorderFactory
            .createLineBorder(LAFSettings.getFocusColor());
    private Border notSelectedBorder = BorderFactory.createEmptyBorder(1, 1, 1,
            1);
    private JPanel contentPanel = null;
    private JComponent headerComp = null;

    public NBSelectorPanelBase(NBasketFrame parentFrame,
                               NBasketWizardPanelBase wizard) {
        this.parentFrame = parentFrame;
        this.wizard = wizard;
    }

    /**
     * Delegates to the wizard, so it needs the non-null wizard passed to the constructor.
     */
    public NBasketDataWizard.Mode getEditMode() {
        return wizard.getEditMode();
    }

    public void setContent(String title, JPanel tpanel) {
        if (title != null) {
            headerComp = ViewDefaults.getTitleDivider(title, SwingConstants.CENTER);
        }
        contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(tpanel, BorderLayout.CENTER);

        if (title != null) {
            // The matte border has no top edge so the content box joins the title divider placed
            // above it.
            Border border = BorderFactory.createCompoundBorder(BorderFactory
                            .createMatteBorder(0, 1, 1, 1,
                                    LAFSettings.getWindowBorderColor()),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5));
            contentPanel.setBorder(border);
        }

        JPanel all = new JPanel(new BorderLayout());
        if (headerComp != null) {
            all.add(headerComp, BorderLayout.NORTH);
        }
        all.add(contentPanel, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(all);

        // Every section starts unselected once its content is built.
        setSelected(false);
    }

    /**
     * Takes the larger width and the larger height separately. A 200x20 header with 150x80 content
     * gives 200x80 when getall is true, and 200x20 when false; with no header and getall false the
     * result is 0x0.
     */
    public Dimension getAdjPreferredSize(boolean getall) {
        Dimension dim;

        Dimension retdim = new Dimension(0, 0);
        if (headerComp != null) {
            dim = headerComp.getPreferredSize();
            if (retdim.width < dim.width) {
                retdim.width = dim.width;
            }
            if (retdim.height < dim.height) {
                retdim.height = dim.height;
            }
        }

        if (getall == true) {
            dim = contentPanel.getPreferredSize();
            if (retdim.width < dim.width) {
                retdim.width = dim.width;
            }
            if (retdim.height < dim.height) {
                retdim.height = dim.height;
            }
        }

        return retdim;
    }

    public void setSelected(boolean yesno) {
        Border border = yesno == true ? selectedBorder : notSelectedBorder;
        setBorder(border);
    }

    /**
     * Reads the current basket name from the frame's basket view.
     */
    public String getDefaultBasketDataName() {
        return parentFrame.getNBasketView().getCurrentBasketName();
    }

    public abstract void loadFrom(NBasketData bd);

    public abstract void saveTo(NBasketData bd);

    public abstract boolean checkValid(List<String> errmsgs);

}
