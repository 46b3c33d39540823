/*
 * Builds option-strategy models and the right-click popup menu offered on an option symbol. One
 * fixed array of strategy instances serves two purposes: getStrategyModel looks strategies up in
 * it by exact display name, and showPopUp builds its menu entries from it. showPopUp adds optional
 * copy-symbol, show-data and create-target items, then, if a feature check and a stock/OPRA option
 * check pass, one item or submenu for each strategy valid for the symbol. When no symbol can be
 * resolved, it opens the option wizard dialog instead. Nested actions copy the symbol to the
 * system clipboard or open a dialog that lists the option's bean properties, read by
 * introspection.
 */
package com.rentazo.fa.view.oe.options.strategy.generator;

import com.google.common.base.Strings;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oc.OCTable;
import com.rentazo.fa.view.oe.consolidator.actions.CreateTargetDialog;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyGeneratorListener;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyTicketView;
import com.rentazo.fa.view.oe.options.strategy.OptionWizardPanel;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.GregorianCalendar;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionStrategyGenerator
{
    /**
     * Menu labels shared by the popup items and the actions below.
     */
    public static final String CREATE_TARGET     = "Create Target";
    public static final String COPY_SYMBOL       = "Copy Option Symbol";
    public static final String SHOW_OPTION_DATA  = "Show Option Data";
    public static final Logger log = LoggerFactory.getLogger(OptionStrategyGenerator.class);

    /**
     * Array order fixes both the order of getStrategyNames and the order of entries in the popup.
     * findOptionStrategy returns the first name match, so a repeated name would hide any later
     * entry with that name.
     */
    public static final AbstractOptionStrategy[] strategies =
    { new BlankOptionStrategy(),
      new CallSpreadOptionStrategy(),
      new PutSpreadOptionStrategy(),
      new StraddleOptionStrategy(),
      new StrangleOptionStrategy(),
      new CollarOptionStrategy(),
      new ButterflyOptionStrategy(),
      new IronButterflyOptionStrategy(),
      new CondorOptionStrategy(),
      new IronCondorOptionStrategy(),
      new BuyWriteOptionStrategy(),
      new CalendarOptionStrategy()
    };
    
    
    /**
     * Returns a new array of the same length as strategies, holding the names in array order.
     */
    public static String[] getStrategyNames()
    {
        String[] names = new String[strategies.length];
        for (int i=0; i<strategies.length; i++)
        {
            names[i] = strategies[i].getName();
        }
        return names;
    }
    
    /**
     * Logs the request, finds the strategy by exact name and hands model creation to it with the
     * same component, chain, symbol and params. An unknown name never yields null. A
     * NullOptionStrategy builds the model instead, so a request for "Foo" is served by a strategy
     * named "Foo (not found)".
     */
    public static OptionStrategyModel getStrategyModel(Component c, final String strategyName, OptionChain optionChain, final String optionSymbol, String[] params)
    {
        if(params == null)
        {
            StringOut.println("Generating strategy: " + strategyName + ", " + optionSymbol + ", no params: " );
        }
        else
        {
            // Each param is followed by " | ", so params {"A","B"} are logged as "A | B | ".
            StringBuffer sbuf = new StringBuffer();
            for(String s: params)
            {
                sbuf.append(s+" | ");
            }
            StringOut.println("Generating strategy: " + strategyName + ", " + optionSymbol + ", params: " + sbuf.toString());
        }
        
        AbstractOptionStrategy strategy = findOptionStrategy(strategyName);
        if (strategy == null)
        {
            StringOut.println("No option strategy found for: " + strategyName);
            strategy = new NullOptionStrategy(strategyName + " (not found)");
        }
        return strategy.createStrategyModel(c, optionChain, optionSymbol, params);
    }
    
    /**
     * Linear scan with case-sensitive equals. It returns null when nothing matches, including when
     * findName is null, because equals(null) is false.
     */
    private static AbstractOptionStrategy findOptionStrategy(final String findName)
    {
        for (AbstractOptionStrategy strategy : strategies)
        {
            if (strategy.getName().equals(findName))
                return strategy;
        }
        return null;
    }

    /**
     *
     * @param inPopupMenu The popup menu passed in (needed for example to add extra menu items needed for OrderTicket/OC usage)
     *
     * @param createTargetDialogSupplier  - a reference to the supplying method on the parent (order ticket)
     *                                      this is popup is used in multiple contexts, some without
     *                                     a createTargetDialog (ex. LeansOrderTicket)
     */
    public synchronized static void showPopUp(JPopupMenu inPopupMenu, Component c, int x, int y, OptionChain optionChain, SymbolData optionSymbolData,
            OptionStrategyGeneratorListener listener, Supplier<CreateTargetDialog> createTargetDialogSupplier,
            boolean includeCopyAction, boolean includeOptionData)
    {
        // The method is synchronized on the class, so concurrent callers build menus one at a
        // time. A symbol is used only when the SymbolData, its TSymInfo and a non-empty symbol
        // string are all present. Otherwise it is null and control goes to the wizard branch
        // below.
        boolean isOptionSupported = false;
        boolean addSeparator = false;
        final String optionSymbol = (optionSymbolData!=null && optionSymbolData.getTSymInfo()!=null &&
                        !Strings.isNullOrEmpty(optionSymbolData.getTSymInfo().getRentazoTSymInfo().getSymbol()))
                ? optionSymbolData.getTSymInfo().getRentazoTSymInfo().getSymbol() : null;
        // If the caller passes a menu, items are appended after whatever it already holds.
        // Otherwise a fresh menu is created.
        JPopupMenu popupMenu = inPopupMenu;
        if(popupMenu == null)
        {
            popupMenu = new JPopupMenu();
        }

        if(optionSymbol != null)
        {
            if (includeCopyAction)
            {
                JMenuItem copyOptionSymbolString = new JMenuItem(new CopyOptionSymbolAction(optionSymbol));
                popupMenu.add(copyOptionSymbolString);
                // addSeparator records that at least one item comes before the strategy list, so a
                // separator is added only when something needs dividing.
                addSeparator = true;
            }
            if (includeOptionData)
            {
                JMenuItem showOptionDataString = new JMenuItem(new ShowOptionDataAction(c, optionSymbolData));
                popupMenu.add(showOptionDataString);
                addSeparator = true;
            }
            // Create Target appears only when a supplier is given and isFeatureEnabled(78) returns
            // false for the master user.
            if (createTargetDialogSupplier != null &&
                    !UserData.getMasterUser().isFeatureEnabled(78))
            {
                JMenuItem target = new JMenuItem(CREATE_TARGET);

                target.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // The dialog is fetched when the item is clicked, not when the menu is
                        // built. If the dialog is already visible the click does nothing, so its
                        // current fields are not overwritten. Otherwise the symbol goes into
                        // target options panel 0 and the quantity field gets focus before the
                        // dialog is shown.
                        CreateTargetDialog createTargetDialog = createTargetDialogSupplier.get();
                        if (!createTargetDialog.isVisible())
                        {
                            createTargetDialog.getTargetOptionsPanel(0).setSymbolText(optionSymbol, true);
                            createTargetDialog.setQuantityFocus();
                            createTargetDialog.setVisible(true);
                        }
                    }
                });

                popupMenu.add(target);
                addSeparator = true;
            }

            // Strategies are listed only when feature 50 is enabled and the symbol data is a stock
            // option or an OPRA option.
            isOptionSupported = isOptionStrategiesWizardSupported(optionSymbolData);
            if (UserData.getMasterUser().isFeatureEnabled(50) && isOptionSupported)
            {
                if (addSeparator)
                    popupMenu.addSeparator();

                // A single listener instance is shared by every plain strategy item built in the
                // loop below.
                OSGMenuItemListener menuItemListener = new OSGMenuItemListener(c, optionChain, optionSymbol, listener);
                for (AbstractOptionStrategy strategy : strategies)
                {
                    if (strategy.isValidForSymbol(optionChain, optionSymbol))
                    {
                        JMenuItem subMenu = strategy.getSubMenu(c, optionChain, optionSymbol, listener);
                        // A strategy that supplies its own submenu has it added as is. Any other
                        // strategy gets a plain item with its name, disabled when it is a
                        // NullOptionStrategy.
                        if (subMenu == null)
                        {
                            JMenuItem menuItem = new JMenuItem(strategy.getName());
                            if (strategy instanceof NullOptionStrategy)
                                menuItem.setEnabled(false);
                            menuItem.addActionListener(menuItemListener);
                            popupMenu.add(menuItem);
                        }
                        else
                        {
                            popupMenu.add(subMenu);
                        }
                    }
                }
            }

            // For an OCTable the menu is shown on its inner table, so x and y are taken in that
            // table's coordinate space.
            if(c instanceof OCTable)
                c = ((OCTable)c).getTable();

            popupMenu.show(c, x, y);
        }
        else
        {
            // The walk starts from c's parent, so c itself is never checked. It stops at the
            // nearest OptionStrategyTicketView ancestor, and ticketView stays null if there is
            // none. In this branch the popup is never shown, not even one the caller passed in.
            OptionStrategyTicketView ticketView = null;
            Component cx = c;
            while (cx.getParent() != null)
            {
                cx = cx.getParent();
                if (cx instanceof OptionStrategyTicketView)
                {
                    ticketView = (OptionStrategyTicketView) cx;
                    break;
                }
            }
            OptionWizardPanel wizardPanel = new OptionWizardPanel(optionChain, ticketView);
            wizardPanel.showDialog("Option Strategy", c, null);
        }
    }

    /**
     * Returns false for null data. Otherwise it returns true only for a stock option or an OPRA
     * option.
     */
    private static boolean isOptionStrategiesWizardSupported(SymbolData optionSymbolData)
    {
        if (optionSymbolData == null)
        {
            return false;
        }
        else
        {
            return optionSymbolData.isStockOption() || optionSymbolData.isOptionOPRA();
        }
    }

    /**
     * Copies the option symbol, with ",O" appended, to the system clipboard. The Ctrl+C
     * accelerator is set on the action.
     */
    private static class CopyOptionSymbolAction extends AbstractAction
    {
        String optionString = null;

        CopyOptionSymbolAction(String optionSymbol)
        {
            this.putValue(NAME, COPY_SYMBOL);
            this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
            optionString = optionSymbol;
            // A non-empty symbol that does not already end in ",O" (compared in upper case) gets
            // ",O" appended. A symbol containing "|" is first converted through
            // SymbologyInfo.getSymbolString. For example, "ABC" becomes "ABC,O", while "abc,o" is
            // left as it is.
            if((!Util.isEmpty(optionString)) && ! optionString.toUpperCase().endsWith(",O"))
            {
                if(optionString.contains("|"))
                    optionString = SymbologyInfo.getSymbolString(optionString);
                optionString = optionString + ",O";
            }
        }

        public void actionPerformed(ActionEvent e)
        {
            // An empty symbol stays empty in the constructor, so clicking copies nothing.
            if(!Util.isEmpty(optionString))
            {
                StringSelection ss = new StringSelection(optionString);
                // The StringSelection is passed as both the clipboard contents and the ownership
                // callback.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
            }
        }
    }

    /**
     * Opens a dialog showing the OptionData stored in the symbol's attribute 3868.
     */
    private static class ShowOptionDataAction extends AbstractAction
    {
        OptionData optionData = null;
        Component parent = null;

        ShowOptionDataAction(Component parent, SymbolData optionSymbolData)
        {
            this.putValue(NAME, SHOW_OPTION_DATA);
            this.parent = parent;
            if (optionSymbolData != null)
            {
                // The attribute is read once, at construction. If it or the SymbolData is missing,
                // optionData stays null and clicking does nothing.
                OptionDataAD optionDataAttr = (OptionDataAD) optionSymbolData.getAttribute(3868);
                if (optionDataAttr != null)
                {
                    optionData = (OptionData) optionDataAttr.getValue();
                }
            }
        }

        public void actionPerformed(ActionEvent e)
        {
            //pop up window with the data in it
            if (optionData != null)
            {
                //check if the parent is a dialog
                Component comp = SwingUtilities.getRoot(parent);
                // ShowOptionDataDialog casts its parent to JFrame, so a JDialog root is replaced
                // by a new, never-shown JFrame that acts as owner and is the reference for the
                // dialog's placement.
                if (comp instanceof JDialog)
                {
                    comp = new JFrame();
                }
                ShowOptionDataDialog dialog = new ShowOptionDataDialog(comp, optionData);
                dialog.setVisible(true);
            }
        }
    }

    /**
     * Non-modal dialog that shows an OptionData as a table of property names and values.
     */
    private static class ShowOptionDataDialog extends JDialog implements ClipboardOwner
    {
        private final JTextArea txtOptionFields;
        private final OptionData optionData;

        public ShowOptionDataDialog(Component parent, OptionData optionData)
        {
            // Passing false makes the dialog non-modal, so the rest of the UI stays usable while
            // it is open.
            super((JFrame) parent, false);
            this.optionData = optionData;

            this.setResizable(true);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            txtOptionFields = new JTextArea(20, 60);

            // The text is filled once, at construction, so the dialog shows a snapshot and does
            // not update when the option data changes.
            displayData();

            txtOptionFields.setEditable(false);
            txtOptionFields.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 11));
            final JScrollPane scrollPane = new JScrollPane(txtOptionFields);

            this.setTitle("Showing Option Data details for "+ optionData.getDisplaySymbolString());
            this.setLayout(new BorderLayout());
            this.add(scrollPane, BorderLayout.CENTER);

            final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            final JButton okButton = new JButton("Close");
            okButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    setVisible(false);
                    dispose();
                }
            });

            final JButton copyButton = new JButton("Copy to Clipboard");
            copyButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    // JTextArea.copy copies only the current selection. displayData leaves the
                    // selection empty, so nothing is copied until the user selects text. The "Data
                    // to Clipboard" button copies the full text instead.
                    txtOptionFields.copy();
                }
            });
            final JButton msgCopyButton = new JButton("Data to Clipboard");
            msgCopyButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    copyMessageToClipBoard();
                }
            });

            buttonPanel.add(msgCopyButton);
            buttonPanel.add(copyButton);
            buttonPanel.add(okButton);

            this.add(buttonPanel, BorderLayout.SOUTH);

            this.setSize(800, 600);
            this.setLocationRelativeTo(parent);
        }

        /**
         * Writes one row for every readable, non-null OptionData property, with the name
         * left-aligned in a 40-character column. Properties inherited from Object, such as
         * getClass, are excluded by the stop class. Calendar values are shown through
         * getTime().toString(). A property named "TSymInfo" is followed by its own readable,
         * non-null properties, each indented four spaces, then a blank line.
         */
        private void displayData()
        {
            // The newline is part of the value argument, so the header line still ends after
            // "Property Value".
            txtOptionFields.append(String.format("%-40s %s", "Property Name", "Property Value\n"));
            txtOptionFields.append("------------------------------------------------------------------------------------------------------------\n");

            try
            {
                BeanInfo info = Introspector.getBeanInfo(OptionData.class, Object.class);
                PropertyDescriptor[] propertyDescriptors = info.getPropertyDescriptors();

                for (final PropertyDescriptor propertyDescriptor : propertyDescriptors)
                {
                    Method readMethod = propertyDescriptor.getReadMethod();
                    if (readMethod != null)
                    {
                        Object val = readMethod.invoke(optionData, (Object[])null);
                        if(val != null)
                        {
                            String propertyName = propertyDescriptor.getName();
                            String propertyValue = val instanceof GregorianCalendar ? ((GregorianCalendar) val).getTime().toString() : val.toString();
                            txtOptionFields.append(String.format("%-40s %s", propertyName, propertyValue));
                            txtOptionFields.append("\n");

                            if ("TSymInfo".equals(propertyName))
                            {
                                BeanInfo tSymBeanInfo = Introspector.getBeanInfo(TSymInfo.class, Object.class);
                                PropertyDescriptor[] tSymPropertyDescriptors = tSymBeanInfo.getPropertyDescriptors();
                                for (PropertyDescriptor tSymProperty : tSymPropertyDescriptors)
                                {
                                    Method tSymReadMethod = tSymProperty.getReadMethod();
                                    if (tSymReadMethod != null)
                                    {
                                        Object tSymReadMethodVal = tSymReadMethod.invoke(val, (Object[])null);
                                        if(tSymReadMethodVal != null)
                                        {
                                            String tSymPropertyName = tSymProperty.getName();
                                            String tSymPropertyValue = tSymReadMethodVal instanceof GregorianCalendar ? ((GregorianCalendar) tSymReadMethodVal).getTime().toString() : tSymReadMethodVal.toString();
                                            txtOptionFields.append(String.format("%-40s %s", "    " + tSymPropertyName, tSymPropertyValue));
                                            txtOptionFields.append("\n");
                                        }
                                    }
                                }
                                txtOptionFields.append("\n");
                            }
                        }
                    }
                }
            }
            catch (Exception e1)
            {
                // Any introspection or invocation failure ends the listing at that point. Rows
                // already appended stay visible, and only a stack trace is printed.
                e1.printStackTrace();
            }

            // Sets the caret to 0 with an empty selection, so the dialog opens scrolled to the
            // top.
            txtOptionFields.setSelectionStart(0);
            txtOptionFields.setSelectionEnd(0);
        }

        private void copyMessageToClipBoard()
        {
            StringSelection stringSelection = new StringSelection(txtOptionFields.getText());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The dialog registers itself as clipboard owner. lostOwnership does nothing when
            // another program replaces the contents.
            clipboard.setContents(stringSelection, ShowOptionDataDialog.this);
        }

        public void lostOwnership(final Clipboard clipboard, final Transferable contents)
        {
            //do nothingness
        }
    }

}
