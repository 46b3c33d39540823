/*
 * Abstract base for the wizard's pages: it puts a bold, centred header above a growing content
 * area, inside 5dlu margins. It keeps the owning wizard, the group list being edited, the edit
 * mode and the LME flag for subclasses to use. Subclasses implement load, save and checkValid,
 * which SymbolListWizard calls as the user moves between pages. They fill the page through
 * setContent or setContentHeader.
 */
package com.rentazo.fa.view.qw.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.qw.wizard.SymbolListWizard.Mode;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class SymbolListWizardBasePanel extends JPanel {

    protected CellConstraints cell = new CellConstraints();
    protected SymbolListWizard parent;
    protected GroupList groupList;
    protected Mode editMode = Mode.NEW;
    protected boolean showLME = false;
    private NLabel headerLabel = new NLabel();
    private JPanel headerPanel = null;
    private JPanel contentHolder = null;

    public SymbolListWizardBasePanel(SymbolListWizard parentWizard, GroupList inGroupList, Mode editMode, boolean showLME) {
        parent = parentWizard;
        groupList = inGroupList;
        this.editMode = editMode;
        // As in the wizard, an LME group forces showLME on; a null list leaves it to the argument.
        this.showLME = showLME || (inGroupList != null && inGroupList.isLMEGroup());
        headerLabel.setFontStyle(Font.BOLD, 4);
        headerLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // One column that fills its width; the second row is a 10dlu gap under the header.
        headerPanel = new JPanel(new FormLayout("fill:default:grow", "default, 10dlu")); // dlu = dialog layout units
        headerPanel.add(headerLabel, cell.xy(1, 1));

        contentHolder = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
        // Columns are margin, content, margin; row 2 holds the header and row 3 the content, which
        // takes any extra height.
        setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, default, fill:default:grow, 5dlu"));

        add(headerPanel, cell.xy(2, 2));
        add(contentHolder, cell.xy(2, 3));
    }

    /**
     * Swaps in the wizard's current list and mode and at once refreshes the fields through load.
     */
    public void setGroupList(GroupList inGroupList, Mode editMode) {
        groupList = inGroupList;
        this.editMode = editMode;
        load();
    }

    public abstract String getTitle();

    public abstract void load();

    /**
     * A non-null result becomes the wizard's list; null leaves the wizard's list as it is.
     */
    public abstract GroupList save();

    public abstract boolean checkValid();

    /**
     * By default, leaving backwards needs the same checks as going forward; subclasses may
     * override this.
     */
    public boolean checkValidPrevPage() {
        return checkValid();
    }

    /**
     * Drops the wizard and list references; after this, the page must not be loaded or saved
     * again.
     */
    public void cleanup() {
        parent = null;
        groupList = null;
    }

    /**
     * Removes the margin around the given check box or radio button.
     */
    protected static void initCheckBoxOrRadio(AbstractButton checkboxOrRadio) {
        NSwingUtils.setMargin(checkboxOrRadio, new Insets(0, 0, 0, 0));
    }

    protected void setContentHeader(String header) {
        headerLabel.setText(header);
        headerLabel.invalidate();
        // validate lays the header out again for its new text before the repaint.
        validate();
        repaint();
    }

    protected void setContent(String header, JPanel panel) {
        headerLabel.setText(header);
        headerLabel.invalidate();
        // Puts the panel in the single growing cell of the content area.
        contentHolder.add(panel, cell.xy(1, 1));
        repaint();
    }

    protected void showError(String error) {
        // The wizard is the dialog's owner, so the error box is placed over it.
        JOptionPane.showMessageDialog(parent, error, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
