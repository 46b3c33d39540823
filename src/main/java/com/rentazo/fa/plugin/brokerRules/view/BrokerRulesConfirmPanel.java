/*
 * Shows, in a titled panel, which allocation sub-accounts on the selected order target have
 * restricted destinations, using a properties file named by the startup property
 * RestrictedDestinationFileName. The file is loaded lazily into a static account-to-destinations
 * map shared by every instance and by the public static helpers. A static flag records whether the
 * file could be opened. Plugin events from the parent panel set or clear the selected target, and
 * each change rebuilds the label and text area from the target's 802 fields and that map. cleanup
 * must be called to unregister the listener the constructor adds.
 */
package com.rentazo.fa.plugin.brokerRules.view;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.wonderly.awt.Packer;

public class BrokerRulesConfirmPanel extends JPanel
{
    /**
     * Every label below is looked up from this bundle once, when the class initialises.
     */
    private static ResourceHandler BrokerRulesResourceHandler
            = ResourceManager.getResourceHandler("com.rentazo.fa.plugin.brokerRules.resources.BrokerRulesStringBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String TARGET_CONTAINS_STR = BrokerRulesResourceHandler.getResourceString("BRCP_TargetContains");
    private static final String SUB_ACCOUNT_STR = BrokerRulesResourceHandler.getResourceString("BRCP_SubAccount");
    private static final String SUB_ACCOUNTS_STR = BrokerRulesResourceHandler.getResourceString("BRCP_SubAccounts");
    private static final String ALLOC_ACCOUNTS_STR = BrokerRulesResourceHandler.getResourceString("BRCP_AllocAccount");
    private static final String SHARES_STR = BrokerRulesResourceHandler.getResourceString("BRCP_Shares");
    private static final String REST_ROUTES_STR = BrokerRulesResourceHandler.getResourceString("BRCP_RestRoutes");
    private static final String NO_RESTS_ON_DEST_STR = BrokerRulesResourceHandler.getResourceString("BRCP_NoRestsOnDest");
    private static final String NO_ALLOC_ACCOUNTS_STR = BrokerRulesResourceHandler.getResourceString("BRCP_NoAllocAccounts");
    private static final String NO_RESTS_STR = BrokerRulesResourceHandler.getResourceString("BRCP_NoRests");
    private static final String NO_TARGET_STR = BrokerRulesResourceHandler.getResourceString("BRCP_NoTarget");
    public static final String BROKER_RULES_STR = BrokerRulesResourceHandler.getResourceString("BRCP_BrokerRules");
    public static final String FILE_NOT_FOUND_STR = BrokerRulesResourceHandler.getResourceString("BRCP_FileNotFound");
    public static final String SYNTAX_ERROR_STR = BrokerRulesResourceHandler.getResourceString("BRCP_SyntaxError");
    public static final String VIOLATION_STR = BrokerRulesResourceHandler.getResourceString("BRCP_Violation");
    public static final String REST_IN_AA_STR = BrokerRulesResourceHandler.getResourceString("BRCP_RestInAA");
    public static final String REST_IN_AAs_STR = BrokerRulesResourceHandler.getResourceString("BRCP_RestInAAs");
    public static final String A_AND_R_STR = BrokerRulesResourceHandler.getResourceString("BRCP_AllocsAndRests");
    public static final String CONTINUE_SENDING_STR = BrokerRulesResourceHandler.getResourceString("BRCP_ContinueSending");
    public static final String CONFIRM_TITLE_STR = BrokerRulesResourceHandler.getResourceString("BRCP_ConfirmTitle");
    public static final String BROKER_RULES_LOADED_STR = BrokerRulesResourceHandler.getResourceString("BRCP_BrokerRulesLoaded");
    public static final String BROKER_RULES_NOT_LOADED_STR = BrokerRulesResourceHandler.getResourceString("BRCP_BrokerRulesNotLoaded");
    private static final String EMPTY = "";
    private static final String DSPACE = "  ";
    private static final char SPACE = ' ';
    private static final char COMMA = ',';
    private static final char COLON = ':';
    private static final char SEMI = ';';
    private static final char BULLET = '\u2022';
    private static final char DQUOTE = '"';
    private static final char OPENP = '(';
    private static final char CLOSEP = ')';
    private static final char NEWL = '\n';

    /**
     * Must be non-null for the one-argument constructor, because addListeners and removeListeners
     * call it directly.
     */
    private PluginParentPanelInterface cop;
    private JLabel label;
    private MyScrollPane scrollPane;
    private JTextArea textArea = new JTextArea();
    /**
     * Raw file contents kept after loading; only restrictedDestMap is read elsewhere in this
     * class.
     */
    private static Properties restrictedProperties;
    private static boolean foundRestrictedPropertiesFile = false; // set by loadRestrictedDestMap
    private static HashMap<String, List<String>> restrictedDestMap; // set by loadRestrictedDestMap
    private PluginActionListener pluginActionListener;
    /**
     * Stays null until a type 13 event arrives, and a type 11 event resets it to null.
     */
    private NTarget selectedTarget;

    /**
     * Leaves the label, scroll pane and cop unset, so updateText and cleanup must not be used on
     * an instance built this way.
     */
    public BrokerRulesConfirmPanel()
    {
    }

    public BrokerRulesConfirmPanel(PluginParentPanelInterface cop)
    {
        this.cop = cop;
        setVisible(false);
        // Must run before addComponents, because addComponents calls updateText, which reads the
        // static flag and map that this load sets.
        getRestrictedDestMap(); // init restricted destinations data, perform read if needed, this will set foundRestrictedPropertiesFile flag
        label = new JLabel();
        // textArea is created with the field, but the label and scroll pane must exist before
        // addComponents packs them.
        scrollPane = new MyScrollPane(textArea);
        textArea.setFont(getFont());
        textArea.setEditable(false);
        addComponents();
        setBorder(BorderFactory.createTitledBorder(BROKER_RULES_STR));
        // Registration comes last, so no event can reach updateText before the components exist.
        addListeners();
    }

    /**
     * While the map is null, every call repeats the load. That happens when the property is
     * missing, parsing fails or reading fails.
     */
    public static HashMap<String, List<String>> getRestrictedDestMap()
    {
        if (restrictedDestMap == null)
        {
            loadRestrictedDestMap();
        }
        return restrictedDestMap;
    }

    private static void loadRestrictedDestMap()
    {
        // If the property is absent, nothing is loaded: the map stays null and the flag stays
        // false, so the panel reports the file as not found.
        Properties startupProperties = UserData.getStartupProperties();
        if (startupProperties.containsKey("RestrictedDestinationFileName"))
        {
            // Created before the file is opened, so if opening fails the map stays empty rather
            // than null and later calls do not retry.
            restrictedDestMap = new HashMap<>();
            File file = new File(startupProperties.getProperty("RestrictedDestinationFileName"));
            try
            {
                FileInputStream inStream = new FileInputStream(file);
                // Set as soon as the file opens, so a later parse or read failure is shown as a
                // syntax error instead of a missing file.
                foundRestrictedPropertiesFile = true;
                restrictedProperties = new Properties();
                try
                {
                    restrictedProperties.load(inStream);
                    Set<Object> keySet = restrictedProperties.keySet();
                    // Each key is an account and each value a comma-separated destination list;
                    // for example ACC1=DEST1, DEST2 maps ACC1 to [DEST1, DEST2].
                    for (Object key : keySet)
                    {
                        String acctStr = key.toString();
                        String destsStr = restrictedProperties.getProperty(acctStr);
                        List<String> destsList = parseDestinations(destsStr); // returns null when no destinations are listed
                        if (destsList != null)
                        {
                            restrictedDestMap.put(acctStr, destsList);
                        }
                        else
                        {
                            // One account with no destinations discards the whole map. The return
                            // still runs the finally block, so the stream is closed, but no loaded
                            // message is posted.
                            restrictedDestMap = null;
                            return;
                        }
                    }
                    OEServerConnection.postServerMessageEvent(8, 10, BROKER_RULES_LOADED_STR);
                }
                catch (IOException ioe)
                {
                    OEServerConnection.postServerMessageEvent(8, 10, BROKER_RULES_NOT_LOADED_STR);
                    restrictedDestMap = null;
                }
                finally
                {
                    // Close failures are ignored because the properties have already been read or
                    // abandoned.
                    if (inStream != null)
                    {
                        try
                        {
                            inStream.close();
                        }
                        catch (IOException ioe)
                        {}
                    }
                }
            }
            catch (FileNotFoundException fnfe)
            {
                OEServerConnection.postServerMessageEvent(8, 10, FILE_NOT_FOUND_STR);
                foundRestrictedPropertiesFile = false;
            }
        }
    }

    /**
     * StringTokenizer skips empty tokens, so "A,,B" gives [A, B], while "" or ",," gives no tokens
     * and returns null. A value of only spaces gives one empty string, not null.
     */
    private static List<String> parseDestinations(String destsStr)
    {
        List<String> destsList = new ArrayList<>();
        StringTokenizer tokenizer = new StringTokenizer(destsStr, ",");
        while (tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken().trim();
            destsList.add(token);
        }
        if (destsList.size() == 0)
        {
            destsList = null;
        }
        return destsList;
    }

    private void addComponents()
    {
        // The label goes on row 1 and the scroll pane on row 2, each filled across the width.
        Packer packer = new Packer(this);
        packer.pack(label).gridx(0).gridy(1).fillx();
        packer.pack(scrollPane).gridx(0).gridy(2).fillx();
        // A null background makes each component show its parent's background under AWT rules.
        setComponentsBackground(this, null);
        updateText();
    }

    /**
     * Triggers the same lazy load as getRestrictedDestMap; when the startup property is missing,
     * every call reloads and returns false.
     */
    public static boolean isFoundRestrictedPropertiesFile()
    {
        if (restrictedDestMap == null)
        {
            loadRestrictedDestMap();
        }
        return foundRestrictedPropertiesFile;
    }

    /**
     * Picks one message in priority order: file missing, file unparsable, no target, no 802
     * fields, no accounts, or the account listing. The two error cases turn the label red and show
     * the configured file name, and black is set first so an earlier red state does not carry
     * over.
     */
    private void updateText()
    {
        label.setForeground(Color.BLACK);
        textArea.setForeground(Color.BLACK);
        if (foundRestrictedPropertiesFile)
        {
            if (restrictedDestMap != null)
            {
                if (selectedTarget != null)
                {
                    // Each 802 field is expected to hold one account=shares pair.
                    Vector<OEField> fields = selectedTarget.getOEMessage().findFieldsVector(802);
                    if (fields.size() > 0)
                    {
                        HashMap<String, String> accounts = getAllocationAccounts(fields);
                        if (accounts.size() > 0)
                        {
                            // For two accounts the label is the target-contains text, " 2 ", the
                            // plural sub-account text and a colon; exactly one account uses the
                            // singular text.
                            StringBuffer sbLabel = new StringBuffer(TARGET_CONTAINS_STR);
                            sbLabel.append(SPACE).append(accounts.size()).append(SPACE);
                            sbLabel.append(accounts.size() == 1 ? SUB_ACCOUNT_STR : SUB_ACCOUNTS_STR);
                            sbLabel.append(COLON);
                            label.setText(sbLabel.toString());
                            String restrictionInfo = getRestrictionInfo(accounts);
                            textArea.setText(restrictionInfo);
                        }
                        else
                        {
                            label.setText(NO_RESTS_ON_DEST_STR);
                            textArea.setText(EMPTY);
                        }
                    }
                    else
                    {
                        label.setText(NO_ALLOC_ACCOUNTS_STR);
                        textArea.setText(EMPTY);
                    }
                }
                else
                {
                    label.setText(NO_TARGET_STR);
                    textArea.setText(EMPTY);
                }
            }
            else // restrictedDestMap == null
            {
                label.setForeground(Color.RED);
                label.setText(SYNTAX_ERROR_STR);
                textArea.setText(UserData.getStartupProperties().getProperty("RestrictedDestinationFileName"));
            }
        }
        else // !foundRestrictedPropertiesFile
        {
            label.setForeground(Color.RED);
            label.setText(FILE_NOT_FOUND_STR);
            textArea.setText(UserData.getStartupProperties().getProperty("RestrictedDestinationFileName"));
        }
        // Queued after setText so it runs once the new text has been laid out, leaving the view at
        // the first line.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                scrollPane.getVerticalScrollBar().setValue(0);
            }
        });
    }

    /**
     * Splits each value at its first '=': "ACC1=100" gives ACC1 -> 100, and "A=1=2" gives A ->
     * "1=2". A value with no '=' makes substring throw. A repeated account keeps its last shares
     * value, so the size counts distinct accounts.
     */
    public static HashMap<String, String> getAllocationAccounts(Vector<OEField> fields)
    {
        HashMap<String, String> accounts = new HashMap<>();
        for (OEField field : fields)
        {
            String data = field.getDataAsString(); // format is: account=shares
            int eqIndex = data.indexOf('=');
            String accountStr = data.substring(0, eqIndex);
            String sharesStr = data.substring(eqIndex + 1);
            accounts.put(accountStr, sharesStr);
        }
        return accounts;
    }

    /**
     * Reads the static restrictedDestMap, so that map must be loaded and non-null; updateText
     * calls this only in that case. Lines follow HashMap iteration order, which is unspecified.
     */
    public static String getRestrictionInfo(HashMap<String, String> accounts)
    {
        String restrictionInfo = EMPTY;
        if (accounts.size() > 0)
        {
            StringBuffer sb = new StringBuffer();
            int i = 0;
            Set<String> keySet = accounts.keySet();
            for (Map.Entry<String, String> entry : accounts.entrySet())
            {
                String key = entry.getKey();
                String value = entry.getValue();
                // For an account ACC1 with 100 shares mapped to D1 and D2, the line reads: space,
                // bullet, two spaces, the alloc-account label, "ACC1"; 100, the shares label; then
                // the rest-routes label and (D1, D2).
                sb.append(SPACE).append(BULLET).append(DSPACE);
                sb.append(ALLOC_ACCOUNTS_STR).append(SPACE).append(DQUOTE).append(key).append(DQUOTE).append(SEMI);
                sb.append(SPACE).append(value).append(SPACE).append(SHARES_STR).append(SEMI);
                List<String> destList = restrictedDestMap.get(key);
                if (destList != null)
                {
                    sb.append(SPACE).append(REST_ROUTES_STR).append(SPACE).append(OPENP);
                    for (int d = 0; d < destList.size(); d++)
                    {
                        sb.append(destList.get(d));
                        if (d < destList.size() - 1)
                        {
                            sb.append(COMMA).append(SPACE);
                        }
                    }
                    sb.append(CLOSEP);
                    // A restricted line gets a newline only when it is not the last entry, so the
                    // text has no trailing newline after a final restricted account.
                    if (i < keySet.size() - 1)
                    {
                        sb.append(NEWL);
                    }
                }
                else
                {
                    // An unrestricted account always ends with a newline, even as the last entry.
                    sb.append(SPACE).append(NO_RESTS_STR).append(NEWL);
                }
                i++;
            }
            restrictionInfo = sb.toString();
        }
        return restrictionInfo;
    }

    /**
     * Recurses into nested containers first, then sets the given container's own background.
     */
    private void setComponentsBackground(Container container, Color color)
    {
        Component[] components = container.getComponents();
        for (Component component : components)
        {
            if (component instanceof Container)
            {
                setComponentsBackground((Container)component, color);
            }
            else
            {
                setBackground(color);
            }
        }
        container.setBackground(color);
    }

    /**
     * cleanup removes this same stored listener instance from the parent.
     */
    protected void addListeners()
    {
        pluginActionListener = new PluginActionListener();
        cop.addAutoPluginActionEventListener(pluginActionListener);
    }

    protected void removeListeners()
    {
        cop.removeAutoPluginActionEventListener(pluginActionListener);
    }

    /**
     * Other event types are ignored. For type 13 the event object must be an NTarget, or the cast
     * throws ClassCastException.
     */
    private void handleAutoPluginEvent(AutoPluginActionEvent pluginEvent)
    {
        switch (pluginEvent.getEventType())
        {
            case 11:
                selectedTarget = null;
                updateText();
                break;

            case 13:
                selectedTarget = (NTarget)pluginEvent.getEventObject();
                updateText();
                break;
        }
    }

    class PluginActionListener implements ActionListener
    {
        /**
         * Non-plugin ActionEvents are ignored. Plugin events are handed to InvokeLater, which
         * passes the event back through getObject to handleAutoPluginEvent.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (e instanceof AutoPluginActionEvent)
            {
                new InvokeLater(e)
                {
                    public void run()
                    {
                        AutoPluginActionEvent e = (AutoPluginActionEvent)getObject();
                        handleAutoPluginEvent(e);
                    }
                }.invoke();
            }
        }
    }

    /**
     * Only unregisters the listener; the shared static map and flag stay as loaded.
     */
    public void cleanup()
    {
        removeListeners();
    }

    //--------------------- MyScrollPane -------------------------
    private static class MyScrollPane extends JScrollPane
    {
        public MyScrollPane(JTextArea ta)
        {
            super(ta);
        }

        /**
         * Fixed at 100x73 whatever the text length, so longer listings scroll inside it.
         */
        public Dimension getPreferredSize()
        {
            return new Dimension(100, 73);
        }
    }
}
