/*
 * Modal dialog that lists saved baskets through a BasketManagementPanel and lets the user delete
 * them or pick one to load into the current or a new basket. The constructor creates the load and
 * Done buttons first and hands the two load buttons to the panel, which enables them by selection.
 * Showing the dialog blocks until it is disposed. The caller then reads getOkButtonClicked,
 * isLoadBasket, isLoadIntoCurrent and getBasketToLoad to learn what was chosen.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketSettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

public class BasketManagementDialog extends NDialog implements ActionListener
{
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()); // $NON-NLS-1$

    protected static final String TITLE = theStringBundle.getString("BMD_Title"); // $NON-NLS-1$

    protected static final String OK_STRING = theStringBundle.getString("Done_Str"); // $NON-NLS-1$

    protected static final String LOAD_BASKET_INTO_CURRENT_STRING = theStringBundle.getString("BMD_LoadIntoCurrentBasket"); // $NON-NLS-1$

    protected static final String LOAD_BASKET_INTO_NEW_STRING = theStringBundle.getString("BMD_LoadIntoNewBasket"); // $NON-NLS-1$

    /**
     * Set by Done and by every load that finds settings for the selected basket.
     */
    protected boolean okButtonClicked = false;

    protected BasketManagementPanel basketManagementPanel;

    public BasketManagementDialog(Container frame, String currentBasket, List viewNameList)
    {
        super(frame, TITLE, true);
        setResizable(false);
        JButton okButton = new JButton(OK_STRING);
        JButton loadCurrentButton = new JButton(LOAD_BASKET_INTO_CURRENT_STRING);
        JButton loadNewButton = new JButton(LOAD_BASKET_INTO_NEW_STRING);
        okButton.addActionListener(this);
        loadCurrentButton.addActionListener(this);
        loadNewButton.addActionListener(this);
        getContentPane().setLayout(new BorderLayout());
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());
        List<Component> buttonList = new ArrayList<Component>();
        buttonList.add(loadNewButton);
        buttonList.add(loadCurrentButton);
        // An 18-pixel strut separates the two load buttons from Done.
        buttonList.add(Box.createHorizontalStrut(18));
        buttonList.add(okButton);
        JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // The panel receives the load buttons so that its selection handling can enable and
        // disable them.
        this.basketManagementPanel = new BasketManagementPanel(this, loadCurrentButton, loadNewButton, viewNameList);
        infoPanel.add(this.basketManagementPanel, BorderLayout.CENTER);
        getContentPane().add(infoPanel, BorderLayout.CENTER);
        setSize(380, 310);
        setDefaultLocation(frame);
        setVisible(true);
    }

    /**
     * Set before the lookup in loadSelectedBasket and never reset. A current-basket press whose
     * lookup finds nothing therefore still leaves it true.
     */
    protected boolean loadIntoCurrent = false;

    protected BasketSettingsData basketToLoad;

    /**
     * Done closes the dialog without choosing a basket. The load buttons close it only when
     * loadSelectedBasket finds settings for the selection; otherwise the dialog stays open.
     */
    public void actionPerformed(ActionEvent ae)
    {
        String command = ae.getActionCommand();
        boolean dispose = false;
        if (OK_STRING.equals(command))
        {
            this.okButtonClicked = true;
            dispose = true;
        }
        else
            if (LOAD_BASKET_INTO_CURRENT_STRING.equals(command))
            {
                this.loadIntoCurrent = true;
                loadSelectedBasket();
            }
            else
                if (LOAD_BASKET_INTO_NEW_STRING.equals(command))
                {
                    loadSelectedBasket();
                }
        if (dispose)
            dispose();
    }

    private void loadSelectedBasket()
    {
        // getSelectedValue gives the first selected name, or null when nothing is selected. In
        // that case findSettings returns null and nothing happens. The panel enables the load
        // buttons only for a single selection.
        String selectedItem = (String) this.basketManagementPanel.getBasketList().getSelectedValue();
        BasketSettingsData settingsData = this.basketManagementPanel.findSettings(selectedItem);
        if (settingsData != null)
            setBasketToLoad(settingsData);
    }

    public boolean getOkButtonClicked()
    {
        return this.okButtonClicked;
    }

    protected boolean loadBasket = false;

    /**
     * Reached from loadSelectedBasket and also callable from outside. It marks the dialog as
     * confirmed with a basket to load, stores the basket and disposes, which lets the blocked
     * setVisible in the constructor return.
     */
    public void setBasketToLoad(BasketSettingsData basketToLoad)
    {
        this.okButtonClicked = true;
        setLoadBasket(true);
        this.basketToLoad = basketToLoad;
        dispose();
    }

    public boolean isLoadBasket()
    {
        return this.loadBasket;
    }

    public boolean isLoadIntoCurrent()
    {
        return this.loadIntoCurrent;
    }

    protected void setLoadBasket(boolean loadBasket)
    {
        this.loadBasket = loadBasket;
    }

    public BasketSettingsData getBasketToLoad()
    {
        return this.basketToLoad;
    }
}
