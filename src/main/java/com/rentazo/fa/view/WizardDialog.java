package com.rentazo.fa.view;

import com.rentazo.fa.view.action.SingleActionCreateDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Base class for Wizards. Contains a NButtonPanel and one or more JPanel panels
 * SubClasses should call showDialog to release control to the WizardDialog.
 *
 */
public abstract class WizardDialog extends NDialog implements ActionListener
{
    // strings used in the class
    protected static final String NEXT_STRING = theStringBundle.getString("Next_Str");
    protected static final String BACK_STRING = theStringBundle.getString("Back_Str");
    protected static final String FINISH_STRING = theStringBundle.getString("Finish_Str");
    protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    protected static final String PANEL_STRING = "panel";

    /**
     * Stays false until Next or Finish closes the dialog. Cancel leaves it false.
     */
    protected boolean okButtonClicked = false;

    protected JButton nextButton;
    protected JButton cancelButton;
    protected JButton backButton;
    protected CardLayout cardLayout;
    protected JPanel contentPanel;


    /**
     * Zero-based position in panels of the card on show. It is also the numeric suffix of that
     * card's name in contentPanel.
     */
    protected int paneIndex = 0;
    protected java.util.List<JPanel> panels = new java.util.ArrayList<JPanel>();

    protected JPanel buttonParentPanel;

    // for possible subclasses
    public WizardDialog(Container parent, String title)
    {
        super(parent, title, true);
        setResizable(false);
    }

    /**
     * finish the init process by adding subcomponents and displaying the
     * wizard.
     */
    protected void init()
    {
        // Everything is built and sized before the dialog is shown.
        initPrivate();
        setVisible(true);
    }

    /**
     * Same basic functionality as init(), but does not set visibility on the
     * dialog.
     */
    protected void initDontSetVisible()
    {
        initPrivate();
    }

    /**
     * init the private members of the WizardDialog
     *
     */
    private void initPrivate()
    {
        // Order matters. addComponents creates contentPanel and the buttons that addPanel and
        // updateState use, and resize needs both the button panel and the final panel list.
        addComponents();
        addPanels();

        updateState();
        resize();
    }

    /**
     * add the buttons to the WizardDialog
     */
    protected void addComponents()
    {
        nextButton = new JButton(NEXT_STRING);
        backButton = new JButton(BACK_STRING);
        cancelButton = new JButton(CANCEL_STRING);

        // set names of the components
        nextButton.setName("button.next");
        backButton.setName("button.back");
        cancelButton.setName("button.cancel");

        // Caps each button at its preferred size, so a layout that honours maximum sizes does not
        // stretch it.
        nextButton.setMaximumSize(nextButton.getPreferredSize());
        backButton.setMaximumSize(backButton.getPreferredSize());
        cancelButton.setMaximumSize(cancelButton.getPreferredSize());

        nextButton.addActionListener(this);
        backButton.addActionListener(this);
        cancelButton.addActionListener(this);

        getContentPane().setLayout(new BorderLayout());

        // remove back button so it layout nicely and then add it
        // when there are more than one panes it will get put back
        backButton.setVisible(false);

        java.util.List<Component> buttonList = new ArrayList<Component>();
        buttonList.add(backButton);
        buttonList.add(nextButton);
        buttonList.add(cancelButton);
        buttonParentPanel = createButtonPanelNew(buttonList, true);

        getContentPane().add(buttonParentPanel, BorderLayout.SOUTH);

        // add the panel that will contain the JPanel panes over time
        cardLayout = new CardLayout();
        contentPanel = new JPanel(cardLayout);
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        installKeyboardActions(nextButton, cancelButton);
    }

    /**
     * This method looks up the index of the given panel in the panels list.
     *
     * @param inPanel JPanel to get index for
     * @return zero-based index of the given panel, or -1 if not found
     */
    public int getPanelIndex(JPanel inPanel)
    {
        // JPanel keeps Object identity for equals, so this finds the same instance only. Returns
        // -1 when absent.
        return panels.indexOf(inPanel);
    }

    /**
     * This method retrieves the current panel in the wizard.
     *
     * @return JPanel - Current panel in the wizard (it can be null). Note: null
     * is returned if the paneIndex is invalid (outside of the panels list
     * range).
     */
    public JPanel getCurrentPanel()
    {

        if (panels.size() < 1)
        {
            return null;
        }

        if ((paneIndex >= 0) && (paneIndex < panels.size()))
        {
            return getPanelAt(paneIndex);
        }
        else
        {
            return null;
        }
    }

    /**
     * This method retrieves the panel at the corresponding index
     *
     * @param index Index for the fetched panel
     * @return JPanel - Panel at the corresponding index (note that it can be
     * null)
     */
    public JPanel getPanelAt(int index)
    {

        // Unlike getCurrentPanel, an index outside the list throws IndexOutOfBoundsException.
        return panels.get(index);
    }

    public void setNextEnabled(boolean enable)
    {
        // Only valid after addComponents has created nextButton.
        nextButton.setEnabled(enable);
    }

    /**
     * resize the WizardDialog
     */
    protected void resize()
    {
        Dimension buttonDim = buttonParentPanel.getPreferredSize();
        Dimension dim = getMaximumPreferredSize();
        // Example: a widest panel of 300 and a tallest of 200 give dim 320 x 220. With a
        // 40-pixel-high button panel the dialog becomes 320 x 320.
        int height = dim.height + buttonDim.height + 60;

        setSize(dim.width, height);
        if (parent != null)
        {
            setDefaultLocation(parent);
        }
    }

    /**
     * get the max preffered size for all of the panels
     * @return Dimension
     */
    protected Dimension getMaximumPreferredSize()
    {
        // addPanels must add at least one panel. With none, both values stay at Integer.MIN_VALUE
        // plus 20 and the size is negative.
        int maxWidth = Integer.MIN_VALUE;
        int maxHeight = Integer.MIN_VALUE;
        for (JPanel panel : panels)
        {
            Dimension dim = panel.getPreferredSize();
            maxWidth = Math.max(dim.width, maxWidth);
            maxHeight = Math.max(dim.height, maxHeight);
        }
        maxHeight += 20;
        maxWidth += 20;

        return new Dimension(maxWidth, maxHeight);
    }

    /**
     * subclasses must implement this method to add the panels for the specific
     * wizard dialog.
     *
     */
    abstract protected void addPanels();

    /**
     * add a panel to the WizardDialog
     * @param inPanel JPanel the panel to add
     */
    protected void addPanel(JPanel inPanel)
    {
        // Card names are "panel" plus the list position, so the first panel is "panel0".
        // showNextPane and showPreviousPane rebuild names from paneIndex and rely on this
        // numbering.
        contentPanel.add(inPanel, PANEL_STRING + panels.size());
        panels.add(inPanel);
        updateState();
    }

    /**
     * add a panel to the WizardDialog at the specified index
     * @param index, position to insert panel in wizard
     * @param inPanel JPanel the panel to add
     */
    protected void addPanelAt(JPanel inPanel, int index)
    {
        // Insertion shifts every later position, so all cards are re-added under renumbered names.
        // paneIndex is left as it is and may now point at a different panel.
        contentPanel.removeAll();
        panels.add(index, inPanel);
        for (int i = 0; i < panels.size(); i++)
        {
            contentPanel.add(panels.get(i), PANEL_STRING + i);
        }

        updateState();
    }

    /**
     * remove a panel from the WizardDialog at the specified index
     * @param index to remove
     */
    protected void removePanelAt(int index)
    {
        contentPanel.removeAll();
        // Removes by position. An index outside the list throws after contentPanel has already
        // been emptied.
        panels.remove(index);
        for (int i = 0; i < panels.size(); i++)
        {
            contentPanel.add(panels.get(i), PANEL_STRING + i);
        }

        updateState();
    }

    /**
     * remove all of the panels from the WizardDialog
     */
    protected void removeAllPanels()
    {
        // paneIndex returns to the first card, which CardLayout shows once panels are added again.
        contentPanel.removeAll();
        panels.clear();
        paneIndex = 0;
        updateState();
    }

    /**
     * implement the ActionListener interface
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
        // A JButton's action command defaults to its label, so dispatch works on the button text.
        // nextButton's label switches between Next and Finish, which selects the branch.
        String command = e.getActionCommand();

        if (CANCEL_STRING.equals(command))
        {
            okButtonClicked = false;
            dispose();
        }
        else if (FINISH_STRING.equals(command) && !finish())
        {
            updateState();
        }
        else if (NEXT_STRING.equals(command) && hasNext())
        {
            showNextPane();
            updateState();
        }
        else if (NEXT_STRING.equals(command) || FINISH_STRING.equals(command))
        {
            okButtonClicked = true;
            dispose();
        }
        else if (BACK_STRING.equals(command))
        {
            showPreviousPane();
            updateState();
        }
    }

    /**
     * perform on the logic for the dialog when the finish button is clicked.
     * @return boolean true if the dialog can be closed, false otherwise
     */
    protected boolean finish()
    {
        return true;
    }

    /**
     * show the dialog for the previous pane on the dialog
     *
     */
    protected void showPreviousPane()
    {
        // Pre-decrement moves the index before the card name is built. There is no lower-bound
        // check, so this relies on Back being hidden on the first pane.
        cardLayout.show(contentPanel, PANEL_STRING + --paneIndex);
    }

    /**
     * show the dialog for the next panel.
     *
     */
    protected void showNextPane()
    {
        // actionPerformed calls this only after hasNext() is true.
        cardLayout.show(contentPanel, PANEL_STRING + ++paneIndex);
    }

    protected JPanel getNextPane()
    {
        if (!hasNext())
        {
            return null;
        }
        int next = this.paneIndex + 1;
        return getPanelAt(next);
    }

    protected boolean hasNext()
    {
        return paneIndex + 1 < panels.size();
    }

    /**
     * return true if the okButton was clicked to get out of the dialog false
     * otherwise
     * @return boolean
     */
    public boolean getOkButtonClicked()
    {
        return okButtonClicked;
    }

    /**-------------- main method for testing -------------------**/
    public static void main(String[] args)
    {
        try
        {
            // If this look and feel cannot be set, the exception is ignored and the default look
            // and feel remains.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e)
        {
        }

        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.setSize(400, 500);
        frame.setVisible(true);

        SingleActionCreateDialog singleActionCreateDialog = new SingleActionCreateDialog(frame, null);
        if (singleActionCreateDialog.getOkButtonClicked())
        {
        }
    }

    /**
     * update the state for the various components on the panel
     *
     */
    protected void updateState()
    {

        // With zero or one panel the wizard is a single step: the main button reads Finish and
        // Back is hidden.
        if (panels.size() <= 1)
        {
            nextButton.setText(FINISH_STRING);
            backButton.setVisible(false);
        }
        else
        {

            if (paneIndex >= panels.size() - 1)
            {
                nextButton.setText(FINISH_STRING);
            }
            else
            {
                nextButton.setText(NEXT_STRING);
            }

            if (paneIndex <= 0)
            {
                backButton.setVisible(false);
            }
            else
            {
                backButton.setVisible(true);
            }
        }
    }

    public int getPaneIndex()
    {
        return paneIndex;
    }

    /**
     * Only stores the index. The caller has to show the matching card and call updateState.
     */
    protected void setPaneIndex(int paneIndex)
    {
        this.paneIndex = paneIndex;
    }
}
