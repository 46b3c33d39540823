/*
 * Shows a modal confirmation table for the rebalance targets passed in, after merging every target
 * that shares an account and symbol into one row, and hands back one target builder per row that
 * still has a positive quantity. The constructor groups the providers by a combine key, caches
 * each row's display strings, sorts the rows by displayed symbol and then builds the table.
 * CombiningTargetFieldProvider nets sides and sizes, reconciles ref IDs, expire terms and market
 * values, and passes every other field through from the group's first provider. The caller must
 * call getConfirmation first and then getCollapsedTargets, so that ref IDs edited in the table
 * reach the built targets. Rows whose net quantity is zero stay visible with a strike-through line
 * but produce no target.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.tm.options.TargetOption;
import com.rentazo.fa.data.tm.portfolio.CreateTargetFieldProvider;
import com.rentazo.fa.data.tm.portfolio.TargetMessageBuilder;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NTablePlus;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.consolidator.auxiliary.BaseRebalanceDialog.RebalanceTargetCreateFieldProvider;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.RebalanceTable;
import com.rentazo.fa.view.tm.table.resource.editor.NJComboBoxAbstractCellEditor;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringComparator;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ConfirmTargetCreationDialog //@formatter:off
    extends NDialog
{
    //--------------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------------

    private static final ResourceHandler resources = Resource.getResource(TradeManagerLangBundle.class);

    //------------------------
    // UI
    //------------------------

    // use theme row colors or nimbus table renderer's default colors
    private static final boolean USE_THEME_ROW_COLORS = false;

    private static final String DIALOG_TITLE = resources.getResourceString("rebalance.confirm.target.title");
    private static final String PROMPT = resources.getResourceString("rebalance.confirm.target.prompt");

    private static final String HEADER_ACCOUNT = resources.getResourceString("rebalance.confirm.target.header.account");
    private static final String HEADER_REFID = resources.getResourceString("rebalance.confirm.target.header.refid");
    private static final String HEADER_SIDE = resources.getResourceString("rebalance.confirm.target.header.side");
    private static final String HEADER_SYMBOL = resources.getResourceString("rebalance.confirm.target.header.symbol");
    private static final String HEADER_QTY = resources.getResourceString("rebalance.confirm.target.header.qty");
    private static final String HEADER_PRICE = resources.getResourceString("rebalance.confirm.target.header.price");
    private static final String HEADER_ENTERED_BY = resources.getResourceString("rebalance.confirm.target.header.enteredBy");
    private static final String HEADER_EXPIRE = resources.getResourceString("rebalance.confirm.target.header.expire");
    private static final String HEADER_MKT_VALUE = resources.getResourceString("rebalance.confirm.target.header.deltaMktValue");

    private static final String PROPERTY_ACCOUNT = "account";
    private static final String PROPERTY_REFID = "refid";
    private static final String PROPERTY_SIDE = "side";
    private static final String PROPERTY_SYMBOL = "symbol";
    private static final String PROPERTY_QTY = "qty";
    private static final String PROPERTY_PRICE = "price";
    private static final String PROPERTY_ENTERED_BY = "enteredBy";
    private static final String PROPERTY_EXPIRE = "expire";
    private static final String PROPERTY_MKT_VALUE = "mktValue";

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; it is used only
     * to show GTD expire dates in the table.
     */
    private static ThreadLocal<SimpleDateFormat> formatterPerThread = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        public SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat("ddMMMyy");
        }
    };

    //
    // Fields
    //

    private List<RowWrapper> rows = new ArrayList<>();

    /**
     * Both are created in initComponents and are null until then; the cell renderers and editors
     * read tableModel to find the row behind a view index.
     */
    private NTablePlus table = null;
    private MyTableModel tableModel;

    /**
     * Set to true only by the OK button; getConfirmation resets it before showing the dialog, so
     * closing by any other route reports false.
     */
    private boolean okPressed = false;

    // current TM font
    private Font currentFont = null;

    //--------------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------------

    public ConfirmTargetCreationDialog(BaseRebalanceDialog parent,
        List<BaseRebalanceDialog.RebalanceTargetCreateFieldProvider> targetFieldProviders,
        Font font)
    {
        // Document-modal, so setVisible(true) in getConfirmation blocks until the dialog is
        // hidden.
        super(parent, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);

        this.currentFont = font;

        // The font must be resolved before init runs, because initComponents applies it to the
        // whole panel and each RefCombo reads currentFont in its own constructor.
        if (this.currentFont == null)
        {
            this.currentFont = LAFSettings.getThemeFont();
        }

        // Grouping must finish before init, because init loads the rows into the table model and
        // sizes the table from them.
        combineTargetsByAccountAndSymbol(targetFieldProviders);
        init();
    }

    //--------------------------------------------------------------------------------
    // Public Operations
    //--------------------------------------------------------------------------------

    public boolean getConfirmation()
    {
        // setVisible blocks here on the modal dialog, and okPressed is read only after the user
        // closes it.
        this.okPressed = false;
        setVisible(true);

        return okPressed;
    }

    /**
     * Call this after getConfirmation so that edited ref IDs are included; each row gives at most
     * one builder, and a row with zero quantity or a failed build is skipped.
     */
    public List<TargetMessageBuilder> getCollapsedTargets()
    {
        List<TargetMessageBuilder> collapsedTargets = new ArrayList<>();

        for (RowWrapper wrapper : rows)
        {
            // The row's combining provider is passed, so the builder sees the merged side,
            // quantity, expire term and the edited ref ID, not the raw rebalance providers.
            TargetMessageBuilder target = createTarget(wrapper.getProvider());

            if (target != null)
            {
                collapsedTargets.add(target);
            }
        }

        return collapsedTargets;
    }

    //--------------------------------------------------------------------------------
    // private operations
    //--------------------------------------------------------------------------------

    private void init()
    {
        // Column width and row height setup measure cell contents, so the rows are placed in the
        // model right after the components exist.
        initComponents();
        tableModel.setObjectList(rows);

        // set preferred sizes. settings valid after rows are set.
        NSwingUtils.initColumnWidths(table, 60, 220, true);
        NSwingUtils.initPreferredRowHeight(table);

        // The viewport takes the table's full preferred size; the row count set below then fixes
        // how many rows are visible.
        Dimension pref = table.getPreferredSize();
        table.setPreferredScrollableViewportSize(pref);

        // Visible rows are held between 10 and 20: for 3 rows, max(3, 10) = 10 and min(20, 10) =
        // 10; for 35 rows, min(20, 35) = 20.
        int count = Math.min(20, Math.max(rows.size(), 10));
        NSwingUtils.setPreferredViewRows(table, count);

        // pack computes the natural size, and the width is then raised to at least 750 pixels
        // while the packed height is kept.
        pack();

        Dimension dim = getPreferredSize();

        if (dim.width < 750)
        {
            dim.width = 750;
        }

        setSize(dim);
        // Positions the dialog against the parent rebalance dialog.
        setDefaultLocation(getParent());
    }

    private void initComponents()
    {
        // table
        tableModel = new MyTableModel();
        // Grid lines are hidden and the custom renderer is set for Object, String and Number
        // columns so every cell gets the striped colors, padding, alignment and zero-size
        // strike-through.
        table = new NTablePlus(tableModel);
        NSwingUtils.showGrid(table, false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        table.setDefaultRenderer(Object.class, new MyCellRenderer());
        table.setDefaultRenderer(String.class, new MyCellRenderer());
        table.setDefaultRenderer(Number.class, new MyCellRenderer());
        // With auto row sorting, view rows can differ from model rows, which is why the renderers
        // convert indices before looking up a RowWrapper.
        table.setAutoCreateRowSorter(true);

        // allow editor used for ref id column
        int column = tableModel.getPropertyColumn(PROPERTY_REFID);
        // The ref ID column gets two separate RefIDCell instances, one to render and one to edit,
        // because a single combo cannot show other rows while it is being edited; the renderer
        // instance has auto-completion turned off.
        table.getColumnModel().getColumn(column).setCellRenderer(new RefIDCell(true));
        table.getColumnModel().getColumn(column).setCellEditor(new RefIDCell(false));
        // Together with auto-invoke, typing in a ref ID cell opens the combo editor and sends the
        // keystrokes to it.
        table.setSurrendersFocusOnKeystroke(true);
        table.setAutoInvokeEditor(true);

        // table used as viewport for scroller
        JScrollPane scrollPane = new JScrollPane(table);
        // The empty area below the last row is filled with the first-row stripe color, so a short
        // table does not show a different background.
        scrollPane.getViewport().setBackground(getBgColor(0, USE_THEME_ROW_COLORS));
        CellConstraints cell = new CellConstraints();

        // SCROLLER
        JPanel tablePanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
        tablePanel.add(scrollPane, cell.xy(1, 1));

        // Only the Nimbus look and feel gets a line border around the table panel.
        if (LAFSettings.isNimbusLookAndFeel())
        {
            tablePanel.setBorder(BorderFactory.createLineBorder(
                LAFSettings.getWindowBorderColor()));
        }

        // buttons
        JPanel buttonPanel = initButtons();

        // prompt
        NLabel createPrompt = new NLabel(" " + PROMPT);
        // The prompt is bold and two size steps up; the leading space indents it slightly from the
        // table edge.
        createPrompt.setFontStyle(Font.BOLD, 2);

        // main panel
        JPanel mainPanel = new JPanel(new FormLayout(
            "10px, fill:default:grow, 10px",
            "10px, default, 10px, fill:default:grow, 10px, default"));

        // Prompt and table sit in the middle column between 10px margins, and the button panel
        // spans all three columns of the last row.
        mainPanel.add(createPrompt, cell.xy(2, 2));
        mainPanel.add(tablePanel, cell.xy(2, 4));
        mainPanel.add(buttonPanel, cell.xyw(1, 6, 3));

        // add panel
        add(mainPanel);

        // set font
        View.changeFontStatic(mainPanel, this.currentFont);
    }

    /**
     * OK records confirmation and closes; Cancel only closes. Both paths go through close, so the
     * dialog is always hidden and disposed.
     */
    private JPanel initButtons()
    {
        // --- create ok/cancel buttons ---
        return createOkCancelButtonPanelNew(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                okButtonActionPerformed();
            }
        },
            new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    cancelButtonActionPerformed();
                }
            }, true);
    }

    /**
     * Hiding first ends the blocking setVisible call in getConfirmation, and dispose then releases
     * the window's resources.
     */
    private void close()
    {
        setVisible(false);
        dispose();

        return;
    }

    @Override
    public void dispose()
    {
        super.dispose();
    }

    private void cancelButtonActionPerformed()
    {
        close();
        return;
    }

    /**
     * The flag must be set before close, because closing returns control to getConfirmation, which
     * reads it at once.
     */
    private void okButtonActionPerformed()
    {
        this.okPressed = true;
        close();
    }

    /**
     * Groups providers by a key of symbol and account number; the first provider seen for a key
     * becomes the master of a new row, and later providers with the same key are merged into that
     * row.
     */
    private void combineTargetsByAccountAndSymbol(List<BaseRebalanceDialog.RebalanceTargetCreateFieldProvider> targetFieldProviders)
    {
        // fill up master list and combine keys.
        HashMap<String, RowWrapper> map = new HashMap<>();

        for (BaseRebalanceDialog.RebalanceTargetCreateFieldProvider tcfp : targetFieldProviders)
        {
            // A new combining provider and row are built for every input only to compute the key;
            // when the key already exists, the new objects are dropped and the raw provider is
            // added to the existing row.
            CombiningTargetFieldProvider provider = new CombiningTargetFieldProvider(tcfp);
            RowWrapper row = new RowWrapper(provider);

            // The combine key comes from the master's symbol data and account, and the combining
            // provider passes both straight through from its master, so a row's key never changes
            // as providers are added.
            RowWrapper prev = map.get(row.getCombineKey());

            // Adding a second provider turns on merging in that row, so its side, quantity, ref
            // ID, expire and market value from then on come from the merged fields.
            if (prev != null)
            {
                prev.provider.addTargetProvider(tcfp);
            }
            else
            {
                // rows keeps first-seen order until the sort below; the map is used only to detect
                // duplicate keys.
                map.put(row.getCombineKey(), row);
                this.rows.add(row);
            }
        }

        // init display fields
        for (RowWrapper wrapper : this.rows)
        {
            // Display strings are cached only after all merging is done, since every add can
            // change the merged values, and the symbol sort that follows must come after this loop
            // because RowComparator reads the cached symbolDisplay.
            wrapper.initDisplayFields();
        }

        // sort rows
        Collections.sort(this.rows, new RowComparator());
    }

    /**
     * Returns null both for rows with zero or negative shares and when building throws;
     * getCollapsedTargets drops either case.
     */
    private static TargetMessageBuilder createTarget(CreateTargetFieldProvider provider)
    {
        TargetMessageBuilder target = null;

        try
        {
            // For a merged row this is the net quantity, which can be zero when buys and sells
            // cancel out.
            int size = provider.getShares();

            // create only if non-zero size
            if (size > 0)
            {
                target = new TargetMessageBuilder(provider);
            }
        }
        catch (Exception e)
        {
            // A failure is printed and the row simply contributes no target; no error reaches the
            // user.
            e.printStackTrace();
        }

        return target;
    }

    //--------------------------------------------------------------------------------
    // Inner Types
    //--------------------------------------------------------------------------------

    // wrapper for crt provider row to hold displayed strings for this row
    private class RowWrapper
    {
        /**
         * The combining provider for this row; the model reads and writes through it, and
         * getCollapsedTargets builds the row's target from it.
         */
        CombiningTargetFieldProvider provider;

        // display strings
        String accountName = null;
        /**
         * Each display value is computed once by initDisplayFields and then served from here,
         * except refID, which setRefID also updates.
         */
        String refID = null;
        String sideString = null;
        String symbolDisplay = null;
        Integer qtyDisplay = null;
        String priceDisplay = null;
        String deltaMktValueDisplay = null;
        String enteredBy = null;
        String expireDisplay = null;

        /**
         * Set in the constructor, before any display field, because grouping compares keys while
         * rows are still being merged.
         */
        String combineKey = null;

        //
        // ctor
        //

        RowWrapper(CombiningTargetFieldProvider provider)
        {
            this.provider = provider;
            initCombineKey();
        }

        //
        // operations
        //

        public boolean isZeroSize()
        {
            // A zero-share row is drawn struck through, gets a blank side, cannot have its ref ID
            // edited and produces no target.
            return (this.provider.getShares() == 0);
        }

        /**
         * Must run only after all providers for this row have been merged, because every value
         * read here may come from the merged fields.
         */
        public void initDisplayFields()
        {
            initAccountName();
            initSideString();
            initSymbolDisplay();
            initQtyDisplay();
            initEnteredBy();
            initPriceDisplay();
            initExpireDisplay();
            initRefID();
            initDeltaMktValueDisplay();
        }

        // GETTERS

        public CreateTargetFieldProvider getProvider()
        {
            return this.provider;
        }

        public String getAccountName()
        {
            return this.accountName;
        }

        public String getRefID()
        {
            return this.refID;
        }

        /**
         * The value is written into the provider as well, because getCollapsedTargets builds
         * targets from the provider and not from the display string.
         */
        public void setRefID(String refID)
        {
            this.refID = refID;
            // update Provider's refId too
            this.provider.setRefID(refID);
        }

        public String getSideString()
        {
            return this.sideString;
        }

        public String getSymbolDisplay()
        {
            return this.symbolDisplay;
        }

        public Integer getQtyDisplay()
        {
            return this.qtyDisplay;
        }

        public String getPriceDisplay()
        {
            return this.priceDisplay;
        }

        public String getDeltaMktValueDisplay()
        {
            return this.deltaMktValueDisplay;
        }

        public String getExpireDisplay()
        {
            return this.expireDisplay;
        }

        public String getEnteredBy()
        {
            return this.enteredBy;
        }

        /**
         * A row with no symbol data gets an empty symbol part, so all such rows for one account
         * share a key and are combined.
         */
        public String getCombineKey()
        {
            return this.combineKey;

        }

        //
        // private operations
        //

        private void initCombineKey()
        {
            // need combine by same account and symbol.

            String symbolKey = "";
            // The symbol part is built from the platform symbol plus the exchange code, so the
            // same ticker on two exchanges gives two different keys.
            SymbolData sd = this.provider.getSymbolData();

            if (sd != null)
            {
                SymbologyInfo info = new SymbologyInfo(sd.getRentazoSymbol());
                info.setExchangeCode(sd.getExchangeInt());
                symbolKey = info.getSubscribedString();
            }

            // Example key: symbol part S and account 1234 give "[S]-[1234]".
            int account = this.provider.getAccount();

            this.combineKey = new StringBuilder()
                .append("[").append(symbolKey).append("]")
                .append("-[").append(account).append("]").toString();
        }

        /**
         * symbolDisplay stays null without symbol data; the model then shows an empty string, and
         * the row sorts on a null symbol.
         */
        private void initSymbolDisplay()
        {
            SymbolData sd = this.provider.getSymbolData();

            if (sd != null)
            {
                symbolDisplay = sd.getDisplaySymbolString();
            }
        }

        /**
         * Boxed as Integer so the model's Number renderer path and right alignment apply to the
         * quantity column.
         */
        private void initQtyDisplay()
        {
            this.qtyDisplay = this.provider.getShares();
        }

        /**
         * The price always comes from the master provider, even for merged rows, because the
         * combining provider does not merge prices.
         */
        private void initPriceDisplay()
        {
            Optional<Double> optionalPrice = this.provider.getPrice();
            if (optionalPrice.isPresent())
            {
                double price = this.provider.getPrice().orElse(0d);
                // Rounded to 10 decimal places before the zero test so that a tiny floating
                // residue is treated as zero and shown as MKT.
                price = Util.strictRound(price, 10);

                // A zero price and an absent price both display as MKT.
                if (price == 0)
                {
                    this.priceDisplay = "MKT";
                }
                else
                {
                    this.priceDisplay = NumberFormatUtil.roundDoubleToDollarDisplay(price);
                }
            }
            else
            {
                this.priceDisplay = "MKT";
            }
        }

        /**
         * Rounded to 10 places before formatting, as with the price; for a merged row this is the
         * signed net of buys minus sells.
         */
        private void initDeltaMktValueDisplay()
        {
            double value = this.provider.getDeltaMktValue();
            value = Util.strictRound(value, 10);
            this.deltaMktValueDisplay = NumberFormatUtil.roundDoubleToDollarDisplay(value);
        }

        /**
         * Read without generation; a null or "Multiple" ref ID yields null, which the model shows
         * as an empty cell.
         */
        private void initRefID()
        {
            this.refID = this.provider.getRefIDText(false);
        }

        /**
         * The provider's expire text is shown as it is, except that a GTD term with a date is
         * replaced by that date.
         */
        private void initExpireDisplay()
        {
            String expireText = this.provider.getExpireText();

            // Term 5 is GTD, following the term codes listed in mergeExpireTerm.
            int expire = OEFieldTerm.getTerm(expireText);

            // implement GTD format ddmmmyy date expire
            if (expire == 5)
            {
                Date expireDate = this.provider.getExpireDate();

                if (expireDate != null)
                {
                    // The format gives a two-digit day, the month abbreviation and a two-digit
                    // year, uppercased so the month reads in capitals; a GTD row with no date
                    // keeps its term text.
                    SimpleDateFormat formatter = formatterPerThread.get();
                    expireText = formatter.format(expireDate);
                    expireText = expireText.toUpperCase();
                }
            }

            this.expireDisplay = expireText;
        }

        /**
         * The raw side is checked against TradeType; an unknown code shows as an empty side.
         */
        private void initSideString()
        {
            int side = this.provider.getSide();
            TradeType tradeType = TradeType.fromValue(side);

            if (tradeType != null)
            {
                side = tradeType.getValue();
                this.sideString = OEFieldTradeType.getDisplayString(false, false, side);
            }
            else
            {
                this.sideString = "";
            }

            // A zero-quantity row shows no side even when the side is known, for example when
            // equal buys and sells net to a zero-size buy.
            if (this.provider.getShares() == 0)
            {
                this.sideString = "";
            }
        }

        /**
         * The account number is looked up in the server connection's account collection; if it is
         * not found or the lookup throws, the name stays null and the cell shows empty.
         */
        private void initAccountName()
        {
            int accountNumber = this.provider.getAccount();

            String name = null;

            try
            {
                OEMessageAccount messageAccount = OEServerConnectionImpl.getAccountCollection().findAccount(accountNumber);

                if (messageAccount != null)
                {
                    name = messageAccount.getAccountName();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            this.accountName = name;
        }

        /**
         * Taken from the master only, so a merged row shows the first provider's user.
         */
        private void initEnteredBy()
        {
            this.enteredBy = this.provider.getUserName();
        }
    }

    //
    // provider combining the targets of the same account and symbol
    //

    private static class CombiningTargetFieldProvider implements CreateTargetFieldProvider
    {
        // master setting only used for getting non-merged fields
        RebalanceTargetCreateFieldProvider master = null;

        /**
         * Holds every provider in the group in order of arrival; the master is always the first
         * element.
         */
        List<RebalanceTargetCreateFieldProvider> providers = null;

        // merged fields
        boolean isMerged = false;
        /**
         * These are valid only when isMerged is true, which happens once a second provider joins;
         * until then every getter passes the master's value through.
         */
        int mergedQty = 0;
        int mergedSide = 0;
        String mergedRefID = null;
        String mergedExpireText = null;
        Date mergedExpireDate = null;
        double mergedMktValue = 0d;

        // user edited field
        boolean isRefIDEdited = false;
        /**
         * Once the user edits the ref ID, the edited value wins over both merged and master
         * values, even when it is null after a cleared cell.
         */
        String editedRefID = null;

        //
        // ctor
        //

        public CombiningTargetFieldProvider(RebalanceTargetCreateFieldProvider provider)
        {
            // The master is also added to providers, so the merge loops count it together with
            // later additions.
            this.master = provider;
            addTargetProvider(provider);
        }

        //
        // operations
        //

        public void addTargetProvider(RebalanceTargetCreateFieldProvider provider)
        {
            if (providers == null)
            {
                providers = new ArrayList<>();
            }

            // add to list
            providers.add(provider);

            // update derived fields when combining started
            if (providers.size() > 1)
            {
                // Every field is recomputed over the whole list on each addition after the first,
                // so the results never depend on partial sums from earlier calls.
                updateMergedFields();
            }
        }

        /**
         * The four merges are independent of one another; isMerged is set last so the getters
         * switch to merged values only after all of them are filled.
         */
        private void updateMergedFields()
        {
            mergeSideAndSize();
            mergeRefIDs();
            mergeExpireTerm();
            mergeDeltaMktValues();

            this.isMerged = true;
        }

        /**
         * Sums shares by side and nets them. Example: buys 100, sells 30, buy to cover 20 give
         * allBuys 120 and allSells 30, so the result is buy 90. Buys 40 and sells 40 give buy 0,
         * because a tie resolves to buy. Providers with any other side code are ignored.
         */
        private void mergeSideAndSize()
        {
            int combinedSide = 0;
            int combinedSize = 0;

            // Totals are kept as long so that adding many int sizes cannot overflow before the
            // netting.
            long buyTotal = 0;
            long sellTotal = 0;
            long bcoverTotal = 0;
            long shortTotal = 0;

            for (CreateTargetFieldProvider provider : providers)
            {
                int side = provider.getSide();
                int size = provider.getShares();

                // Side codes follow the existing comments: 1 buy, 2 sell, 99 buy to cover, 3
                // short.
                if (side == 1) // buy
                {
                    buyTotal += size;
                }
                else if (side == 2) // sell
                {
                    sellTotal += size;
                }
                else if (side == 99) // buy to cover
                {
                    bcoverTotal += size;
                }
                else if (side == 3) // short
                {
                    shortTotal += size;
                }
            }

            // special case: support only all BCover or all Shorts
            if ((bcoverTotal > 0) && (buyTotal == 0) && (sellTotal == 0) && (shortTotal == 0))
            {
                // A group made only of buy-to-cover targets keeps that side with the summed size,
                // for example 50 + 25 gives buy to cover 75; shorts alone are handled the same way
                // below.
                combinedSide = 99;
                combinedSize = (int) bcoverTotal;
            }
            else if ((shortTotal > 0) && (buyTotal == 0) && (sellTotal == 0) && (bcoverTotal == 0))
            {
                combinedSide = 3;
                combinedSize = (int) shortTotal;
            }
            else
            {
                // In any mix, buy to cover counts as a buy and short as a sell, and the larger
                // side wins with the difference as the size.
                long allBuys = buyTotal + bcoverTotal;
                long allSells = sellTotal + shortTotal;

                // Ties go to buy, so fully offsetting targets become a zero-size buy row.
                if (allBuys >= allSells)
                {
                    combinedSide = 1;
                    combinedSize = (int) (allBuys - allSells);
                }
                else
                {
                    combinedSide = 2;
                    combinedSize = (int) (allSells - allBuys);
                }
            }

            this.mergedQty = combinedSize;
            this.mergedSide = combinedSide;
        }

        /**
         * The result is the common ref ID only if every provider has the same one, null otherwise.
         * Since the master is the first list entry, the first comparison always matches.
         */
        private void mergeRefIDs()
        {
            // set as master. if any subsequently different, set as null.
            String combinedRefID = this.master.getRefIDText(false);

            for (RebalanceTargetCreateFieldProvider provider : providers)
            {
                String refID = provider.getRefIDText(false);

                // break and set null if not equal to preset
                if (Util.notEqual(combinedRefID, refID))
                {
                    // The first mismatch ends the scan; a single differing provider is enough to
                    // clear the merged ref ID.
                    combinedRefID = null;
                    break;
                }
            }

            // ensure not set as "multiple" string
            if ("Multiple".equalsIgnoreCase(combinedRefID))
            {
                // A shared "Multiple" value, checked without regard to case, is also cleared so it
                // never reaches the table or a target.
                combinedRefID = null;
            }

            this.mergedRefID = combinedRefID;
        }

        /**
         * Adds the market value of buy and buy-to-cover providers and subtracts every other side.
         * Example: buy 1000 and sell 400 give 600, while sell 1000 and buy 400 give -600.
         */
        private void mergeDeltaMktValues()
        {
            double deltaMktValue = 0d;

            for (RebalanceTargetCreateFieldProvider provider : providers)
            {
                int side = provider.getSide();
                double value = provider.getDeltaMktValue();

                // add buys, subtract sells
                if ((side == 1) ||
                    (side == 99))
                {
                    // Each provider's value is treated as a magnitude and the side supplies the
                    // sign.
                    deltaMktValue += value;
                }
                else
                {
                    // Sell, short and any unrecognized side code all fall here and are subtracted.
                    deltaMktValue -= value;
                }
            }

            this.mergedMktValue = deltaMktValue;
        }

        /**
         * Folds each provider's term into a running result using the truth table below. Example:
         * default, then GTD with date A, then GTD with later date B gives GTD with date B; adding
         * a DAY target to that makes the result DAY with no date.
         */
        private void mergeExpireTerm()
        {
            // start with the default term (0 = default, 1 = day, 5 = GTD)
            int combinedExpire = 0;
            // Stays null unless the running term becomes GTD, and is reset to null when a DAY term
            // takes over.
            Date combinedExpireDate = null;

            // The master is included in this loop, so a lone provider would also fold cleanly,
            // although the merge only runs for two or more.
            for (CreateTargetFieldProvider provider : providers)
            {
                String expireStr = provider.getExpireText();

                // Providers with null or empty expire text do not affect the result.
                if (!Strings.isNullOrEmpty(expireStr))
                {
                    // Terms other than default, DAY and GTD are folded in as default.
                    int expire = OEFieldTerm.getTerm(expireStr);

                    // convert other terms to the default term
                    boolean isValidTargetTerm = (expire == 0) ||
                        (expire == 5) ||
                        (expire == 1);

                    // For example, a term code of 2 is treated as 0 here, so it acts like default
                    // in the table.
                    if (!isValidTargetTerm)
                    {
                        expire = 0;
                    }

                    // --------------------------------------------------------------------------------
                    // use the following truth table for final result, with each column
                    // taking subsequent expire values above and combining with running value
                    // where
                    //
                    // bh = behavior
                    // DF = default
                    // CE = choose existing
                    // CS = chose subsequent
                    // TN = take later expire date
                    //
                    // --------------------------------------------------------------------------------
                    //         orig:  DEF   GTD   DAY
                    // subsequent:  +------------------------
                    //        def   | DF    CE    CE
                    //        gtd   | CS    TN    CE
                    //        day   | CS    CS    DF
                    // --------------------------------------------------------------------------------

                    // 1. same term other than GTD --> keep existing
                    boolean isSameTerm = (combinedExpire == expire) && (expire != 5);
                    // GTD is excluded from this shortcut so that two GTD terms still compare their
                    // dates below.
                    if (isSameTerm)
                    {
                        continue;
                    }

                    // 2. any day --> day
                    if ((combinedExpire == 1) ||
                        (expire == 1))
                    {
                        // DAY dominates: once any provider is DAY, the result stays DAY and the
                        // date is dropped, since this branch catches every later term too.
                        combinedExpire = 1;
                        combinedExpireDate = null;
                        continue;
                    }

                    // Both terms are GTD here; a later provider with a null date leaves the
                    // current date unchanged.
                    if ((combinedExpire == expire) &&
                        (combinedExpire == 5))
                    {
                        // get later date
                        Date expireDate = provider.getExpireDate();

                        if (expireDate != null)
                        {
                            // A missing running date counts as timestamp 0, so any real date
                            // replaces it.
                            long combinedTimestamp = (combinedExpireDate != null ? combinedExpireDate.getTime() : 0L);
                            long expireTimestamp = (expireDate != null ? expireDate.getTime() : 0L);

                            // Only a strictly later date replaces the current one, so equal dates
                            // keep the first.
                            if (expireTimestamp > combinedTimestamp)
                            {
                                combinedExpireDate = expireDate;
                            }
                        }
                        continue;
                    }

                    // 3. gtd followed by default --> keep existing
                    if ((combinedExpire == 5) &&
                        (expire == 0))
                    {
                        // A running GTD keeps its term and date when a default term follows.
                        continue;
                    }

                    // 4. default followed by gtd --> choose subsequent GTD expire date
                    if ((combinedExpire == 0) &&
                        (expire == 5))
                    {
                        // A GTD term without a date does not switch a default result to GTD; the
                        // result stays default.
                        Date expireDate = provider.getExpireDate();

                        if (expireDate != null)
                        {
                            // Term and date are set together, so a GTD result always has a date
                            // when it comes from this branch.
                            combinedExpire = 5;
                            combinedExpireDate = expireDate;
                        }
                        continue;
                    }
                }
            }

            // The merged text is rebuilt from the term code, so a term that was folded into
            // default shows as the default term's display string.
            this.mergedExpireText = OEFieldTerm.getDisplayString(combinedExpire);
            this.mergedExpireDate = combinedExpireDate;
        }

        // getters

        @Override
        public int getSide()
        {
            // For a lone provider this and the other merged-field getters return the master's
            // values unchanged.
            if (this.isMerged)
            {
                return this.mergedSide;
            }
            else
            {
                return master.getSide();
            }
        }

        @Override
        public int getShares()
        {
            if (this.isMerged)
            {
                return this.mergedQty;
            }
            else
            {
                return master.getShares();
            }
        }

        public double getDeltaMktValue()
        {
            if (this.isMerged)
            {
                return this.mergedMktValue;
            }
            else
            {
                return master.getDeltaMktValue();
            }
        }

        /**
         * Delegates with generation requested; in the body shown, the result depends only on the
         * edited, merged or master value.
         */
        @Override
        public String getRefIDText()
        {
            return getRefIDText(true);
        }

        /**
         * Precedence is edited value, then merged value, then the master's ref ID; the master is
         * read with generation off.
         */
        public String getRefIDText(boolean generateIfNull)
        {
            String refId = null;

            // isRefIDEdited, not a non-null test, decides the branch, so a ref ID the user cleared
            // stays cleared instead of falling back.
            if (this.isRefIDEdited)
            {
                refId = this.editedRefID;
            }
            else
            {
                if (this.isMerged)
                {
                    refId = this.mergedRefID;
                }
                else
                {
                    refId = master.getRefIDText(false);
                }
            }

            // don't allow "multiple" refids
            if ("Multiple".equalsIgnoreCase(refId))
            {
                // Catches "Multiple" coming from an edit or from the master, in any case, after
                // the merge has already cleared its own copy.
                refId = null;
            }

            return refId;
        }

        /**
         * Called from RowWrapper.setRefID whenever the table commits an edit in the ref ID column.
         */
        public void setRefID(String refID)
        {
            this.editedRefID = refID;
            this.isRefIDEdited = true;
        }

        @Override
        public Optional<Double> getPrice()
        {
            // Price is not merged; a combined row carries the first provider's price.
            return master.getPrice();
        }

        @Override
        public String getExpireText()
        {
            if (this.isMerged)
            {
                return this.mergedExpireText;
            }
            else
            {
                return master.getExpireText();
            }
        }

        @Override
        public Date getExpireDate()
        {
            if (this.isMerged)
            {
                return this.mergedExpireDate;
            }
            else
            {
                return master.getExpireDate();
            }
        }

        @Override
        public int getAccount()
        {
            // Account, symbol and the other pass-through fields come from the master only, which
            // is consistent because every provider in the group shares the master's combine key.
            return master.getAccount();
        }

        @Override
        public Currency getCurrency()
        {
            return master.getCurrency();
        }

        @Override
        public OEFieldPortfolioId getPortfolioIdField()
        {
            return master.getPortfolioIdField();
        }

        @Override
        public SymbolData getSymbolData()
        {
            return master.getSymbolData();
        }

        @Override
        public String getHedgeSymbol()
        {
            return master.getHedgeSymbol();
        }

        @Override
        public String getTargetInfo()
        {
            return master.getTargetInfo();
        }

        @Override
        public String getTargetApprovedDestList()
        {
            return master.getTargetApprovedDestList();
        }

        @Override
        public String getExternalNotes()
        {
            return master.getExternalNotes();
        }

        @Override
        public String getUserName()
        {
            return master.getUserName();
        }

        @Override
        public String getStrategyRefText()
        {
            return master.getStrategyRefText();
        }

        @Override
        public String getUserNameRefText()
        {
            return master.getUserNameRefText();
        }

        @Override
        public OptionData getOptionData()
        {
            return master.getOptionData();
        }

        @Override
        public String getCallPut()
        {
            return master.getCallPut();
        }

        @Override
        public int getSecurityType()
        {
            return master.getSecurityType();
        }

        @Override
        public String getShortLocate()
        {
            return master.getShortLocate();
        }

        @Override
        public String getExchange()
        {
            return master.getExchange();
        }

        @Override
        public String getCustomTargetField1()
        {
            return master.getCustomTargetField1();
        }

        @Override
        public String getCustomTargetField2()
        {
            return master.getCustomTargetField2();
        }

        @Override
        public String getCustomTargetField3()
        {
            return master.getCustomTargetField3();
        }

        @Override
        public String getCustomTargetField4()
        {
            return master.getCustomTargetField4();
        }

        @Override
        public String getCustomTargetField5()
        {
            return master.getCustomTargetField5();
        }

        @Override
        public TargetOption getTargetOption()
        {
            return master.getTargetOption();
        }

        @Override
        public String getRBCTargetState()
        {
            return master.getRBCTargetState();
        }

        @Override
        public String getTargetDestination()
        {
            return master.getTargetDestination();
        }

        @Override
        public String getTargetStrategy()
        {
            return master.getTargetStrategy();
        }

        @Override
        public String getTargetParameters()
        {
            return master.getTargetParameters();
        }

        @Override
        public String getBrokerInstructions()
        {
            return master.getBrokerInstructions();
        }

        @Override
        public String getOptionExpire()
        {
            return master.getOptionExpire();
        }

        @Override
        public String getStrikePrice()
        {
            return master.getStrikePrice();
        }

        @Override
        public String getUnderlier()
        {
            return master.getUnderlier();
        }

        @Override
        public OEFieldCoverOrUnCover getUnderlierPos()
        {
            return master.getUnderlierPos();
        }

        /**
         * The count, quantity-summary and assignment getters below return fixed zeros or nulls and
         * do not consult the master.
         */
        @Override public int getNumTargets()
        {
            return 0;
        }

        @Override public int getNumBuys()
        {
            return 0;
        }

        @Override public int getNumSells()
        {
            return 0;
        }

        @Override public int getTgtLvsQty()
        {
            return 0;
        }

        @Override public int getNetQty()
        {
            return 0;
        }

        @Override public int getCompQty()
        {
            return 0;
        }

        @Override public String getAssgnUser()
        {
            return null;
        }

        @Override public String getTargetUrgencyWireValue()
        {
            return null;
        }

        @Override
        public String getTradeRationale() { return null; }

        @Override
        public String getUserStrategy() { return null;}

        @Override
        public String getReasonCode() { return null; }

        @Override
        public String getManager() { return null; }

        @Override
        public String getFund() { return null; }

        @Override public String getPortfolioRef()
        {
            return null;
        }

        /**
         * Settlement currency and type, unlike the nearby fixed-null getters, are passed through
         * from the master.
         */
        @Override public String getSettleCcy()
        {
            return master.getSettleCcy();
        }

        @Override public SettlementType getSettlementType()
        {
            return master.getSettlementType();
        }

        @Override public String getClearingBroker()
        {
            return null;
        }

        @Override
        public SubAccount getSubAccount() { return null; }

        @Override public String getSubAccountDisplay() { return null; }

        @Override
        public String getTPPComplianceParams() { return null; }

        @Override
        public String getTPPComplianceUuid() { return null; }
    }

    /**
     * One renderer class is used for every non-ref-ID column; it sets per-cell colors, padding and
     * alignment, and draws a strike-through line across zero-size rows.
     */
    private class MyCellRenderer
        extends DefaultTableCellRenderer
    {
        /**
         * Set on every render call and read in paintComponent, which runs after
         * getTableCellRendererComponent for the same cell.
         */
        boolean isZeroSize = false;
        Color zeroSizeStrikeColor = null;
        /**
         * Fixed padding of 2 top, 3 left, 2 bottom and 5 right that replaces the border set by the
         * base class on each render.
         */
        Border insetCellBorder = BorderFactory.createEmptyBorder(2, 3, 2, 5);

        public MyCellRenderer()
        {
            // Computed once per renderer from the current theme foreground.
            this.zeroSizeStrikeColor = getZeroSizeStrikeThroughColor();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The view column and view row are both converted to model indices because columns can
            // be moved and rows sorted.
            int mcolumn = table.convertColumnIndexToModel(column);
            String property = tableModel.getColumnProperty(mcolumn);

            // check zero size row for strike through
            int mrow = table.convertRowIndexToModel(row);
            // The wrapper can be null, and a null wrapper is treated as not zero size.
            RowWrapper wrapper = tableModel.getObjectAt(mrow);
            this.isZeroSize = (wrapper != null && wrapper.isZeroSize());

            // colors
            Color fg = null;
            Color bg = null;
            // The side column uses trade-button colors for the row's side, even when the row is
            // selected, but a zero-size row falls back to the normal stripe colors.
            if (PROPERTY_SIDE.equalsIgnoreCase(property) &&
                !this.isZeroSize &&
                (wrapper != null))
            {
                int side = wrapper.provider.getSide();
                fg = LAFSettings.getOrderColors().getTradeButtonFgColor(side);
                bg = LAFSettings.getOrderColors().getTradeButtonBgColor(side);
            }
            else if (!isSelected)
            {
                // Selected cells that are not side cells leave fg and bg null, so the base class's
                // selection colors are kept.
                bg = getBgColor(row, USE_THEME_ROW_COLORS);
                fg = getFgColor(row, USE_THEME_ROW_COLORS);
            }

            // call base class
            JComponent comp = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The table font is forced onto the label so that every cell follows the font set on
            // the dialog.
            comp.setFont(table.getFont());

            // set colors
            if (fg != null && bg != null)
            {
                // Colors are applied only when both are known, after the base call, so they
                // override what the base call set.
                comp.setForeground(fg);
                comp.setBackground(bg);
            }

            // create new one and keep it
            if (insetCellBorder == null)
            {
                Border originalBorder = comp.getBorder();

                if (originalBorder != null)
                {
                    insetCellBorder = BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(0, 5, 0, 5),
                        originalBorder);
                }
                else
                {
                    insetCellBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);
                }
            }

            // Every cell gets the same border instance, and the alignment is set after the base
            // call because the base call does not reset it.
            comp.setBorder(insetCellBorder);
            // The label returned by the base call is this renderer itself, so setting alignment on
            // this renderer applies to the returned component.
            setHorizontalAlignment(getAlignment(property));

            return comp;
        }

        /**
         * Quantity and market value are right-aligned so their digits line up; every other column,
         * including price, is left-aligned.
         */
        private int getAlignment(String property)
        {
            int align = SwingConstants.LEFT;

            if (PROPERTY_MKT_VALUE.equalsIgnoreCase(property) ||
                PROPERTY_QTY.equalsIgnoreCase(property))
            {
                align = SwingConstants.RIGHT;
            }

            return align;
        }

        /**
         * The line is drawn after normal painting, across the full width at half height, in the
         * translucent foreground color.
         */
        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            if (isZeroSize)
            {
                // For a 20-pixel-high cell the line is drawn at y = 10.
                int w = getWidth();
                int h = getHeight();
                g.setColor(this.zeroSizeStrikeColor);
                g.drawLine(0, h / 2, w, h / 2);
            }
        }
    }

    //
    // MyTableModel
    //

    private static class MyTableModel
        extends ArrayListTableModel<RowWrapper>
    {
        /**
         * Headers and property names are parallel lists, so index i pairs header i with property
         * i; both must be changed together, and this order sets the column order on screen.
         */
        public MyTableModel()
        {
            // Column order is side, quantity, symbol, market value, price, expire, ref ID, account
            // and entered by.
            ArrayList<String> headers = new ArrayList<>();
            headers.add(HEADER_SIDE);
            headers.add(HEADER_QTY);
            headers.add(HEADER_SYMBOL);
            headers.add(HEADER_MKT_VALUE);
            headers.add(HEADER_PRICE);
            headers.add(HEADER_EXPIRE);
            headers.add(HEADER_REFID);
            headers.add(HEADER_ACCOUNT);
            headers.add(HEADER_ENTERED_BY);

            // These names are the keys that getPropertyValue, setPropertyValue, the renderer and
            // isCellEditable switch on.
            ArrayList<String> propertyList = new ArrayList<>();
            propertyList.add(PROPERTY_SIDE);
            propertyList.add(PROPERTY_QTY);
            propertyList.add(PROPERTY_SYMBOL);
            propertyList.add(PROPERTY_MKT_VALUE);
            propertyList.add(PROPERTY_PRICE);
            propertyList.add(PROPERTY_EXPIRE);
            propertyList.add(PROPERTY_REFID);
            propertyList.add(PROPERTY_ACCOUNT);
            propertyList.add(PROPERTY_ENTERED_BY);

            setColumns(headers, propertyList);

            // All columns default to read-only, and ref ID is the only column opened for editing.
            setDefaultEditable(false);
            setEditable(PROPERTY_REFID, true);
        }

        /**
         * A zero-size row's ref ID is locked because that row produces no target, so an edit would
         * have no effect.
         */
        @Override
        public boolean isCellEditable(RowWrapper wrapper, String property)
        {
            if (PROPERTY_REFID.equals(property))
            {
                // Other rows fall through to the base rule, which allows editing for ref ID only.
                if (wrapper != null && wrapper.isZeroSize())
                {
                    return false;
                }
            }

            return super.isCellEditable(wrapper, property);
        }

        /**
         * Returns the wrapper's cached display values; quantity comes back as an Integer and every
         * other column as a String.
         */
        @Override
        protected Object getPropertyValue(RowWrapper wrapper, String property)
        {
            Object value = null;

            if (property.equals(PROPERTY_ACCOUNT))
            {
                value = wrapper.getAccountName();
            }
            else if (property.equals(PROPERTY_REFID))
            {
                value = wrapper.getRefID();
            }
            else if (property.equals(PROPERTY_SIDE))
            {
                value = wrapper.getSideString();
            }
            else if (property.equals(PROPERTY_SYMBOL))
            {
                value = wrapper.getSymbolDisplay();
            }
            else if (property.equals(PROPERTY_QTY))
            {
                value = wrapper.getQtyDisplay();
            }
            else if (property.equals(PROPERTY_PRICE))
            {
                value = wrapper.getPriceDisplay();
            }
            else if (property.equals(PROPERTY_MKT_VALUE))
            {
                value = wrapper.getDeltaMktValueDisplay();
            }
            else if (property.equals(PROPERTY_EXPIRE))
            {
                value = wrapper.getExpireDisplay();
            }
            else if (property.equals(PROPERTY_ENTERED_BY))
            {
                value = wrapper.getEnteredBy();
            }

            // Any missing value is shown as an empty string rather than null, which also means an
            // unknown property name shows as empty.
            if (value == null)
            {
                value = "";
            }

            return value;
        }

        /**
         * Only ref ID edits are stored; writes to any other property are ignored.
         */
        @Override
        protected void setPropertyValue(RowWrapper wrapper, String property, Object value)
        {
            if (property.equals(PROPERTY_REFID))
            {
                String refID = null;

                if (value != null)
                {
                    refID = value.toString();
                }

                // A null refID passes through and marks the provider as edited with no ref ID.
                wrapper.setRefID(refID);
            }
        }
    }

    //
    // RowComparator
    //

    private class RowComparator
        implements Comparator<RowWrapper>
    {
        /**
         * Rows are ordered by display symbol only, so the relative order of rows with equal
         * symbols depends on the sort.
         */
        StringComparator stringComparator = new StringComparator();

        /**
         * Null rows sort before non-null ones, and two nulls compare equal.
         */
        @Override
        public int compare(RowWrapper o1, RowWrapper o2)
        {
            if (o1 == null)
            {
                return (o2 == null ? 0 : -1);
            }
            else if (o2 == null)
            {
                return 1;
            }

            // These are the cached display strings, so the comparator is valid only after
            // initDisplayFields has run on each row.
            String s1 = o1.getSymbolDisplay();
            String s2 = o2.getSymbolDisplay();

            return this.stringComparator.compare(s1, s2);
        }
    }

    //
    // RefIDCell - a TableCellRenderer that hosts a combo
    // used for a Table Cell Editor.
    //

    private class RefIDCell
        extends NJComboBoxAbstractCellEditor
        implements TableCellRenderer
    {
        /**
         * Typed reference to the combo held by the base editor, used for list lookups, the
         * zero-size flag and the focus flag.
         */
        private RefCombo refCombo = null;

        /**
         * The flag selects renderer or editor use; the two roles need separate instances, each
         * with its own combo.
         */
        public RefIDCell(boolean isCellRenderer)
        {
            super(new RefCombo());

            // The combo passed to super is exposed by the base class as editor, and the cast is
            // valid because it was built as a RefCombo just above.
            this.refCombo = (RefCombo) this.editor;

            // disable autoCompletion in cell Renderer
            if (isCellRenderer)
            {
                // Auto-completion is turned off only for the renderer, whose combo only displays
                // values and never takes typing.
                this.refCombo.setAutoCompleteEnabled(false);
            }

        }

        //
        // Overrides
        //

        @Override
        protected Object transformValueToComboItem(Object value)
        {
            // Turns the cell's value into the combo item; when the combo does not accept free
            // text, a ref ID that is not in its list is shown as empty.
            String refID = null;

            if (value != null)
            {
                refID = value.toString();

                // check here if in list and clear if not in list
                if (refCombo != null && !refCombo.isEditableComboBox())
                {
                    // For example, when the combo is not editable and holds only A and B, a stored
                    // value C is displayed as an empty item.
                    if (!refCombo.containsRefID(refID))
                    {
                        refID = null;
                    }
                }
            }
            // Null is replaced by an empty string so the combo always receives a non-null item.
            if (refID == null)
            {
                refID = "";
            }

            return refID;
        }

        /**
         * Normalizes the committed combo text: " ab1 " becomes "AB1", and blank text becomes null,
         * which clears the ref ID.
         */
        @Override
        protected Object transformComboItemToValue(Object value)
        {
            String refID = null;

            if (value != null)
            {
                // Uppercasing runs before trimming, and the null case is checked before either, so
                // no blank or mixed-case ref ID reaches the model.
                refID = value.toString().toUpperCase().trim();

                if (refID.length() == 0)
                {
                    refID = null;
                }
            }

            return refID;
        }

        //
        // TableCellRenderer override
        //

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // Renders by reusing the editor setup path, so a displayed cell shows the same combo
            // look as an edited one.
            String refID = null;

            if (value != null)
            {
                refID = value.toString();
            }

            // mark zero size rows for strike through
            int mrow = table.convertRowIndexToModel(row);
            // The view row is converted to the model row before lookup because the table can be
            // sorted.
            RowWrapper wrapper = tableModel.getObjectAt(mrow);
            // Equivalent to wrapper.isZeroSize(); a null wrapper is treated as not zero size.
            boolean isZeroSize = (wrapper != null && wrapper.provider.getShares() == 0);

            // Must be set before painting, and it persists on this shared combo until the next
            // render call updates it.
            this.refCombo.setIsZeroSize(isZeroSize);

            // use base class editor component
            super.getTableCellEditorComponent(table, refID, isSelected, row, column);

            // set focus and return
            refCombo.setHasFocus(hasFocus);

            // The same combo instance serves every ref ID cell, and its state is overwritten on
            // each call.
            return refCombo;
        }
    }

    //
    // Utils
    //

    private Color getBgColor(int rowIndex, boolean useThemeRowColors)
    {
        // Alternates stripe colors by row, using either theme colors or the rebalance table's
        // defaults depending on the flag.
        Color bg = null;

        // Row indices start at zero, so row 0 counts as odd and gets the base color, while row 1
        // counts as even and gets the alternate color.
        boolean isEven = (((rowIndex + 1) % 2) == 0);

        // The flag is always false at the call sites shown, so the rebalance table defaults are
        // used.
        if (useThemeRowColors)
        {
            if (isEven)
            {
                bg = LAFSettings.getColorScheme().getBackgroundColorEven();
            }
            else
            {
                bg = LAFSettings.getColorScheme().getBackgroundColorOdd();
            }
        }
        else
        {
            if (isEven)
            {
                bg = RebalanceTable.DEFAULT_BG_ALT_COLOR;
            }
            else
            {
                bg = RebalanceTable.DEFAULT_BG_COLOR;
            }
        }

        return bg;
    }

    /**
     * The foreground does not alternate, so the row argument has no effect on the result.
     */
    private Color getFgColor(int row, boolean useThemeRowColors)
    {
        if (useThemeRowColors)
        {
            return LAFSettings.getColorScheme().getForegroundColor();
        }
        else
        {
            return RebalanceTable.DEFAULT_FG_COLOR;
        }
    }

    /**
     * Combo used in the ref ID column; it has a fixed height, draws the zero-size strike-through
     * over its whole area and draws a focus rectangle when the renderer marks the cell as focused.
     */
    private class RefCombo
        extends RefIDComboBox
    {
        /**
         * Both flags are set by RefIDCell before each render and read in paint and paintComponent.
         */
        boolean hasFocus = false;
        boolean isZeroSize = false;
        Color zeroSizeStrikeColor = null;

        /**
         * The font is applied here, so currentFont must already be set when the RefIDCells are
         * created in initComponents.
         */
        public RefCombo()
        {
            super();
            // Uses the same translucent color as the table cell renderer, so struck-through rows
            // look alike in every column.
            this.zeroSizeStrikeColor = getZeroSizeStrikeThroughColor();
            View.changeFontStatic(this, currentFont);
        }

        void setHasFocus(boolean hasFocus)
        {
            this.hasFocus = hasFocus;
        }

        void setIsZeroSize(boolean isZeroSize)
        {
            this.isZeroSize = isZeroSize;
        }

        /**
         * The height is fixed at 16 pixels so the combo fits within a table row; the width is
         * whatever the base combo asks for.
         */
        @Override
        public Dimension getPreferredSize()
        {
            Dimension pref = super.getPreferredSize();
            pref.height = 16;
            return pref;
        }

        /**
         * The strike-through is drawn in paint, after the children are painted, so the line also
         * crosses the combo's arrow button and text.
         */
        @Override
        public void paint(Graphics g)
        {
            // Calling super first lets the normal component, border and children painting finish
            // before the line is added.
            super.paint(g);
            if (isZeroSize)
            {
                int w = getWidth();
                int h = getHeight();
                g.setColor(this.zeroSizeStrikeColor);
                g.drawLine(0, h / 2, w, h / 2);
            }
        }

        /**
         * The focus rectangle is drawn inside the bounds, one pixel in from the right and bottom
         * edges, so it stays fully visible.
         */
        @Override
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);

            int w = getWidth();
            int h = getHeight();

            // hasFocus is a value pushed in by the renderer, not this component's real keyboard
            // focus.
            if (hasFocus)
            {
                g.setColor(LAFSettings.getFocusColor());
                g.drawRect(0, 0, w - 1, h - 1);
            }
        }
    }

    //
    // translucent foreground theme color. used as strike through mark.
    //

    private static Color getZeroSizeStrikeThroughColor()
    {
        // Read from the current theme each time a renderer or combo is created, so a theme change
        // reaches new instances only.
        Color c = LAFSettings.getColorScheme().getForegroundColor();
        // Alpha 100 of 255 keeps the theme's RGB at roughly 39 percent opacity, so the struck text
        // stays readable.
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), 100);
    }
}
