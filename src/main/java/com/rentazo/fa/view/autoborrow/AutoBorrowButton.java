/*
 * A split button that lets the user choose one auto-borrow provider and edit that provider's
 * locate preferences. setAutoBorrowProviders rebuilds the provider list, its check-box menu items
 * and the popup menu, then keeps the earlier selection or falls back to the first provider.
 * Selecting a provider updates the button text and check marks, and can fire a "ProviderChanged"
 * action event. Clicking the icon part opens the provider popup when there are two or more
 * providers, and otherwise goes straight to the preferences dialog. Preferences are stored per
 * provider ID and kept when the list is rebuilt, so edits survive a refresh.
 */
package com.rentazo.fa.view.autoborrow;

import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSplitButton;
import com.rentazo.fa.view.oe.OEShortOverrideDialog;
import com.rentazo.resources.ResourceHandler;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class AutoBorrowButton extends NSplitButton
{
    private static ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    public static final boolean LOCATE_MODE_DEFAULT_BOTH = true; // default locate mode: false=Auto only, true=Auto & Manual
    public static final boolean ACCEPT_PARTIAL_DEFAULT = false; // default acceptPartialLocate location Preference: false = no partial locates
    private static final String LOCATE_STOCK_LOAN = resources.getString("JPM_AutoLocate");
    private static final String NO_AUTO_LOCATE = resources.getString("JPM_NoAutoLocate");
    private static final String LOCATE_PREFERENCES = resources.getString("Options_mi");
    public static final String PROVIDER_CHANGED = "ProviderChanged"; //$NON-NLS-1$

    /**
     * The two vectors are filled together in setAutoBorrowProviders, so index i in one matches
     * index i in the other; setSelectedAutoBorrowProvider relies on that pairing.
     */
    private Vector<OEAutoBorrowProvider> providers = new Vector<OEAutoBorrowProvider>();
    private Vector<JCheckBoxMenuItem> providerMenuItems = new Vector<JCheckBoxMenuItem>();
    private OEAutoBorrowProvider selectedProvider = null;
    private JPopupMenu popupMenu;

    /**
     * While false, only forced selection calls change the selected provider; the event can still
     * be fired.
     */
    private boolean allowProviderChange = true;


    /**
     * Keyed by provider ID and never cleared here, so a provider that drops out and later returns
     * gets back its edited settings.
     */
    private HashMap<Integer, AutoBorrowPreferences> autoBorrowPreferences = new HashMap<Integer, AutoBorrowPreferences>();

    public AutoBorrowButton()
    {
        this(LOCATE_STOCK_LOAN);
    }

    public AutoBorrowButton(String text)
    {
        super(text);
        this.setMinMsecsBetweenActions(1000);
        // The icon half of the split button opens the provider popup or the preferences dialog.
        this.addIconActionListener(new LocatePrefsAction());
    }

    // this is here to keep the dialog size correct on text change
    @Override
    public void setText(String text)
    {
        // The text changes with the provider's display name, so an enclosing OEShortOverrideDialog
        // is re-packed to fit the new button width.
        super.setText(text); 
        JDialog dialog = View.getParentDialog(this);
        if (dialog instanceof OEShortOverrideDialog)
        {
            dialog.pack();
        }
    }

    // create preferences the first time a provider is used
    private void setPreferences(OEAutoBorrowProvider provider)
    {
        int providerId = provider.getProviderID();
        // A provider ID that is already present keeps its existing preferences, including any user
        // edits.
        if (autoBorrowPreferences.isEmpty() || autoBorrowPreferences.containsKey(providerId) == false)
        {
            autoBorrowPreferences.put(providerId, new AutoBorrowPreferences(provider.getPartialLocate(),provider.getAutoOnly()));
        }
    }

    public boolean setAutoBorrowProviders(Vector<OEAutoBorrowProvider> providers)
    {
        this.providers.clear();
        this.providerMenuItems.clear();
        // Read after the lists are cleared but before anything is selected again, so this is the
        // selection from the previous list; a match below is found with equals, not by reference.
        OEAutoBorrowProvider savedProvider = getSelectedAutoBorrowProvider();
        boolean providerMatch = false;
        if ((providers != null) && (providers.size() > 0))
        {
            for (OEAutoBorrowProvider provider : providers)
            {
                this.providers.add(provider);
                // set up preferences
                setPreferences(provider);
                JCheckBoxMenuItem providerMenuItem = new JCheckBoxMenuItem(new ProviderAction(provider));
                this.providerMenuItems.add(providerMenuItem);
                if ((savedProvider != null) && (savedProvider.equals(provider)))
                {
                    providerMatch = true;
                    providerMenuItem.setSelected(true);
                }
            }
            if (!providerMatch)
            {
                // No event is fired, and the fallback is not forced, so it takes effect only while
                // provider changes are allowed.
                this.setSelectedAutoBorrowProvider(providers.get(0), false, false);
            }
            this.setEnabled(true);
        }
        else
        {
            this.setEnabled(false);
            // With no providers the button is disabled, its text becomes the "no auto locate"
            // label, and an event is fired.
            this.setSelectedAutoBorrowProvider(null);
        }

        // Dropped first because buildPopupMenu only creates a menu for two or more providers; with
        // zero or one provider the menu stays null.
        this.popupMenu = null;
        buildPopupMenu();
        
        // Also true for an empty or null list, since nothing could match.
        return !providerMatch; // true if the previously selected provider was not found
    }

    @Override
    public void setEnabled(boolean value)
    {
        // The button cannot be enabled while it has no providers, even if a caller asks for it.
        if (value && (providers.size() == 0))
        {
            super.setEnabled(false);
        }
        else
        {
            super.setEnabled(value);
        }
    }

    public void setSelectedProviderID(int providerID)
    {
        setSelectedProviderID(providerID, false);
    }

    public void setSelectedProviderID(int providerID, boolean force)
    {

        // The loop does not stop at the first match, so if two providers share an ID, the later
        // one ends up selected.
        for (OEAutoBorrowProvider provider: providers)
        {
            if (provider.getProviderID() == providerID)
            {
                setSelectedAutoBorrowProvider(provider, false, force);
            }
        }
    }

    public void setCanChangeAutoBorrowProvider(boolean allow)
    {
        allowProviderChange = allow;
        for (JCheckBoxMenuItem mi : providerMenuItems)
        {
            mi.setEnabled(allow);
        }
        // The whole button follows the same flag, and through the override above it stays disabled
        // when there are no providers.
        setEnabled(allow);
    }

    public OEAutoBorrowProvider getSelectedAutoBorrowProvider() {return selectedProvider;}

    public void setSelectedAutoBorrowProvider(OEAutoBorrowProvider provider)
    {
        setSelectedAutoBorrowProvider(provider, true, false);
    }

    public void setSelectedAutoBorrowProvider(OEAutoBorrowProvider provider, boolean fireEvent, boolean force)
    {
        // The event below fires whenever fireEvent is true, even when the change is blocked here.
        if (allowProviderChange || force)
        {
            selectedProvider = provider;
            if (provider != null)
            {
                this.setText(provider.getDisplayName());
                for (int i=0;i<providers.size();i++)
                {
                    // Exactly one item is checked: the one whose provider equals the new
                    // selection. If that provider is not in the list, nothing is checked.
                    providerMenuItems.get(i).setSelected(provider.equals(providers.get(i)));
                }
            }
            else
            {
                this.setText(NO_AUTO_LOCATE);
            }
        }
        if (fireEvent)
        {
            this.superFireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, PROVIDER_CHANGED)); //$NON-NLS-1$
        }
    }

    private class LocatePrefsAction implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (isEnabled())
            {
                // With a single provider there is nothing to choose, so the popup is skipped.
                if (providers.size() > 1)
                {
                    if (popupMenu == null)
                    {
                        buildPopupMenu();
                    }
                    if (popupMenu != null)
                    {
                        Point point = getLocation();
                        popupMenu.show(AutoBorrowButton.this, 0, getHeight());
                    }
                }
                else
                {
                    editLocatePrefs();
                }
            }
        }
    }

    public boolean isAcceptPartialLocate()
    {
        // Assumes a provider is selected and has preferences; with no selection this throws a
        // NullPointerException.
        AutoBorrowPreferences providerPrefs = autoBorrowPreferences.get(selectedProvider.getProviderID());
        return providerPrefs.isAcceptPartialLocate();
    }

    public boolean isLocateModeBoth()
    {
        AutoBorrowPreferences providerPrefs =  autoBorrowPreferences.get(selectedProvider.getProviderID());

        return providerPrefs.isLocateModeBoth();
    }

    /**
     * Menu layout: one check-box item per provider in list order, a separator, then the
     * preferences entry.
     */
    private void buildPopupMenu()
    {
        if (providers.size() > 1)
        {
            popupMenu = new JPopupMenu();
            for (JCheckBoxMenuItem mi : providerMenuItems)
            {
                popupMenu.add(mi);
            }
            popupMenu.addSeparator();
            popupMenu.add(new JMenuItem(new PreferenceAction()));
        }
    }

    protected void editLocatePrefs()
    {
        try
        {
            // Quietly does nothing when no provider is selected or it has no stored preferences.
            AutoBorrowPreferences providerPrefs = (selectedProvider == null) ? null : autoBorrowPreferences.get(selectedProvider.getProviderID());
            if (providerPrefs == null)
            {
                return;
            }

            AutoBorrowPreferencesDialog prefsDialog = new AutoBorrowPreferencesDialog(SwingUtilities.windowForComponent(this));

            Point point = getLocation();
            // getLocation is relative to the parent, so the point is converted to screen
            // coordinates before the dialog is placed just below the button.
            SwingUtilities.convertPointToScreen(point, getParent());
            prefsDialog.setLocation((int)point.getX(), (int)point.getY() + getHeight());
            prefsDialog.pack();

            boolean locateModeBoth = providerPrefs.isLocateModeBoth();
            boolean acceptPartial = providerPrefs.isAcceptPartialLocate();
            boolean locateModeModifiable = providerPrefs.getLocateModeModifiable();
            boolean acceptPartialModifiable = providerPrefs.getAllowPartialModifiable();

            // Values are copied back only when editPreferences returns true. Settings the provider
            // marks as not modifiable are shown but never changed.
            if (prefsDialog.editPreferences(locateModeBoth, acceptPartial, locateModeModifiable, acceptPartialModifiable))
            {
                if (locateModeModifiable)
                {
                    locateModeBoth = prefsDialog.isLocateModeBoth();

                    providerPrefs.setLocateModeBoth(locateModeBoth);
                }
                if (acceptPartialModifiable)
                {
                    acceptPartial = prefsDialog.isAcceptPartialLocate();

                    providerPrefs.setAcceptPartialLocate(acceptPartial);
                }
            }
            prefsDialog.dispose();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public Vector<OEAutoBorrowProvider> getOEAutoBorrowProviders()
    {
       // Returns the internal vector itself, not a copy.
       return providers;
    }

    private class PreferenceAction extends AbstractAction
    {
        public PreferenceAction()
        {
            super(LOCATE_PREFERENCES);
        }

        @Override
        public void actionPerformed(ActionEvent evt)
        {
            if (isEnabled())
            {
                editLocatePrefs();
            }
        }
    }

    private class ProviderAction extends AbstractAction
    {
        private final OEAutoBorrowProvider provider;

        public ProviderAction(OEAutoBorrowProvider provider)
        {
            super(provider.getDisplayName());
            this.provider = provider;
        }

        @Override
        public void actionPerformed(ActionEvent evt)
        {
            setSelectedAutoBorrowProvider(provider);
        }

        @Override
        public Object getValue(String key)
        {
            // The check box reads its selected state from here, so it always reflects
            // selectedProvider rather than a stored value.
            if (Action.SELECTED_KEY.equalsIgnoreCase(key))
            {
                return ((provider != null) && provider.equals(selectedProvider));
            }
            return super.getValue(key);
        }
    }
    private final class AutoBorrowPreferences
    {
        private boolean acceptPartialLocate;
        private boolean locateModeBoth;
        private final boolean acceptPartialLocateModifiable;
        private final boolean locateModeBothModifiable;

        /**
         * Example: allowPartial=false and autoOnly=true lock both settings, to no partial locates
         * and auto-only mode. allowPartial=true and autoOnly=false make both editable, with
         * starting values taken from AutoBorrowUtil.
         */
        private AutoBorrowPreferences(boolean allowPartial, boolean autoOnly)
        {
            if (allowPartial == false)
            {
                acceptPartialLocateModifiable = false;
                acceptPartialLocate = false;
            }
            else
            {
                acceptPartialLocateModifiable = true;
                acceptPartialLocate = AutoBorrowUtil.isAcceptPartialLocate();
            }
            if (autoOnly)
            {
                locateModeBoth = false;
                locateModeBothModifiable = false;
            }
            else
            {
                locateModeBothModifiable = true;
                locateModeBoth = AutoBorrowUtil.isLocateModeBoth();
            }
        }

        public boolean isLocateModeBoth()
        {
            return locateModeBoth;
        }

        public boolean isAcceptPartialLocate()
        {
            return acceptPartialLocate;
        }

        private boolean getAllowPartialModifiable()
        {
            return acceptPartialLocateModifiable;
        }

        private boolean getLocateModeModifiable()
        {
            return locateModeBothModifiable;
        }

        private void setLocateModeBoth(boolean locateMode)
        {
            locateModeBoth = locateMode;
        }

        private void setAcceptPartialLocate(boolean allowPartial)
        {
            acceptPartialLocate = allowPartial;
        }

    }

}
