package com.rentazo.fa.view.oe.userspread.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.builder.UserSpreadSubscriber;
import com.rentazo.fa.view.oe.userspread.data.LegMarketData;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;
import com.rentazo.fa.view.oe.userspread.wizard.StrategyTemplate.LegTemplate;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Handler when user initiates 'create/target' mode.
 * 
 * Each of the user targeted (selected) orders will be combined together into preliminary buy and sell 'spreads' in target order. Spreads of 2-5
 * legs are matched against the strategy templates, and the chosen spread is exported as a User Defined Strategy target to the UserSpreadBuilder.
 * 
 */
public class TargetUDSCreateActionHandler
{
    private static final String TITLE = "User Defined Strategy";
    private static final String MULTIPLE_MATCHES_PROMPT = "Multiple Strategy templates match the targets. Please select a Strategy.";
    /**
     * Used both as dialog list headers and as labels in the debug output.
     */
    private static final String BUY_SPREAD_MATCHES = "Matches if Buying Spread";
    private static final String SELL_SPREAD_MATCHES = "Matches if Selling Spread";

    private Container parent;
    private Point parentScreenPoint;

    /**
     * Store an order message and its corresponding symbol data together.
     * 
     */
    private class LegTargetInfo
    {
        OrderMessage target;
        SymbolData symbolData;
    }

    /** Target list reference */
    private final List<OrderMessage> targetList = new ArrayList<OrderMessage>();
    private final List<SymbolData> targetSymbolDataList = new ArrayList<SymbolData>();
    private RequestCompleteListener<UserSpread> submitHandler;

    public TargetUDSCreateActionHandler(Container parent, Point parentScreenPoint, List<OrderMessage> targetList, List<SymbolData> targetSymbolDataList)
    {
        this(parent, parentScreenPoint, targetList, targetSymbolDataList, null);
    }

    public TargetUDSCreateActionHandler(Container parent, Point parentScreenPoint, List<OrderMessage> targetList, List<SymbolData> targetSymbolDataList,
            RequestCompleteListener<UserSpread> submitHandler)
    {
        this.parent = parent;
        this.parentScreenPoint = parentScreenPoint;

        // Copies the element references, so later changes to the caller's lists do not affect this
        // handler.
        this.targetList.addAll(targetList);
        this.targetSymbolDataList.addAll(targetSymbolDataList);

        this.submitHandler = submitHandler;
    }

    /**
     * After this the instance holds no targets, parent or handler.
     */
    private void dispose()
    {
        parent = null;
        parentScreenPoint = null;
        submitHandler = null;
        targetList.clear();
        targetSymbolDataList.clear();
    }

    /**
     * Start asynchronous processing of the targets into a User Defined Strategy.
     */
    public void startProcessThread()
    {
        // Runs on the common fork-join pool, so the work stays off the caller's thread.
        CompletableFuture.runAsync(() -> {
            List<LegTargetInfo> infoList = createLegTargetInfo();

            // Populate lists from pairs of order/symbolData
            ArrayList<SymbolData> targetSymbolDataList = new ArrayList<SymbolData>();
            ArrayList<Integer> targetSideList = new ArrayList<Integer>();

            for (LegTargetInfo info : infoList)
            {
                targetSymbolDataList.add(info.symbolData);
                targetSideList.add(info.target.getTradeType());
            }
            handleCreateUDS(targetSymbolDataList, targetSideList);
        });
    }

    /**
     * Create a list combining each order target with its symbol data.
     */
    private List<LegTargetInfo> createLegTargetInfo()
    {
        List<LegTargetInfo> list = new ArrayList<LegTargetInfo>();
        // Orders and symbol data are paired by index, so targetSymbolDataList must be at least as
        // long as targetList.
        for (int x = 0; x < targetList.size(); x++)
        {
            OrderMessage target = targetList.get(x);
            SymbolData symbolData = targetSymbolDataList.get(x);

            LegTargetInfo info = new LegTargetInfo();
            info.symbolData = symbolData;
            info.target = target;

            list.add(info);
        }
        return list;
    }

    /**
     * Create buy and sell spreads from list of leg symbol datas, subscribe their leg market data, and call the UserSpreadBuilder in target mode
     * with the selected spread.
     * 
     * @param sdList
     * @param sideList
     */
    private void handleCreateUDS(List<SymbolData> sdList, List<Integer> sideList)
    {
        // Both spreads are built from the same legs and sides and differ only in the last
        // argument, so matching can be tried for either direction.
        final UserSpread buySpread = UserSpreadUtils.createUserSpreadFromLegSymbolDatas(sdList, sideList, false);
        final UserSpread sellSpread = UserSpreadUtils.createUserSpreadFromLegSymbolDatas(sdList, sideList, true);

        // Market data is awaited on a pool thread, since subscribeLegMarketData can block for up
        // to 3 seconds per spread. Matching and any dialog then run on the event dispatch thread.
        CompletableFuture.<UserSpread> supplyAsync(() -> {
            subscribeLegMarketData(buySpread);
            subscribeLegMarketData(sellSpread);
            return buySpread;
        }).thenAccept(s -> SwingUtilities.invokeLater(() -> {
            UserSpread spread = findStrategyMatchAndCreateUDS(buySpread, sellSpread);
            if (spread != null)
            {
                UserSpreadUtils.sendToUserSpreadBuilderTargetMode(parent, spread, submitHandler);
            }
            else if (submitHandler != null)
            {
                submitHandler.handleRequestComplete(null, 0);
            }
            // Runs on both paths and clears the targets, parent and handler, so an instance serves
            // one request.
            dispose();
        }));
    }

    /**
     * Determine a strategy match for the given buy and sell spreads.
     * 
     * @param buySpread
     * @param sellSpread
     * @return UserSpread
     */
    private UserSpread findStrategyMatchAndCreateUDS(UserSpread buySpread, UserSpread sellSpread)
    {
        HashMap<StrategyTemplate, byte[]> matchesMapIfBuySpread = getStrategyMatches(buySpread);
        HashMap<StrategyTemplate, byte[]> matchesMapIfSellSpread = getStrategyMatches(sellSpread);

        // With no match on either side, the buy spread goes to the builder as built, with no
        // reorder or ratio change.
        int totalMatches = matchesMapIfBuySpread.size() + matchesMapIfSellSpread.size();
        if (totalMatches == 0)
        {
            return buySpread;
        }

        // Organize template lists for the dialog, separating any general UDS template
        StrategyTemplate generalBuy = null;
        StrategyTemplate generalSell = null;
        List<StrategyTemplate> buyTemplates = new ArrayList<StrategyTemplate>();
        List<StrategyTemplate> sellTemplates = new ArrayList<StrategyTemplate>();

        for (StrategyTemplate template : matchesMapIfBuySpread.keySet())
        {
            if (template.isCustomStrategyIndicator())
            {
                generalBuy = template;
            }
            else
            {
                buyTemplates.add(template);
            }
        }
        for (StrategyTemplate template : matchesMapIfSellSpread.keySet())
        {
            if (template.isCustomStrategyIndicator())
            {
                generalSell = template;
            }
            else
            {
                sellTemplates.add(template);
            }
        }
        SortComparator comparator = new SortComparator();
        Collections.sort(buyTemplates, comparator);
        Collections.sort(sellTemplates, comparator);

        // Debug
        StringOut.println(BUY_SPREAD_MATCHES);
        for (StrategyTemplate template : buyTemplates)
        {
            StringOut.println("   " + getTemplateDebugString(template, true));
        }
        StringOut.println(SELL_SPREAD_MATCHES);
        for (StrategyTemplate template : sellTemplates)
        {
            StringOut.println("   " + getTemplateDebugString(template, true));
        }
        // End debug

        // Select the UserSpread and template
        StrategyTemplate selectedTemplate = null;
        boolean isSellSpreadTemplate = false;
        boolean isOnlyGeneralMatches = false;

        // If no specific matches found, use any General template
        if ((buyTemplates.size() == 0) && (sellTemplates.size() == 0))
        {
            if (generalBuy != null)
            {
                selectedTemplate = generalBuy;
                isSellSpreadTemplate = false;
                isOnlyGeneralMatches = true;
            }
            else
            {
                if (generalSell != null)
                {
                    selectedTemplate = generalSell;
                    isSellSpreadTemplate = true;
                    isOnlyGeneralMatches = true;
                }
                else
                {
                    return null;
                }
            }
        }

        // If a single match, use it
        else if (buyTemplates.size() == 1 && sellTemplates.size() == 0)
        {
            selectedTemplate = buyTemplates.get(0);
            isSellSpreadTemplate = false;
        }
        else if (buyTemplates.size() == 0 && sellTemplates.size() == 1)
        {
            selectedTemplate = sellTemplates.get(0);
            isSellSpreadTemplate = true;
        }

        // If multiple matches, prompt user for selection
        else
        {
            // Add 'General' as another selection
            if (buyTemplates.isEmpty() && generalBuy != null)
            {
                buyTemplates.add(generalBuy);
            }
            if (sellTemplates.isEmpty() && generalSell != null)
            {
                sellTemplates.add(generalSell);
            }

            // Prompt user for template selection
            SelectStrategyTemplateDialog dialog = new SelectStrategyTemplateDialog(parent, buyTemplates, sellTemplates);
            selectedTemplate = dialog.getSelectedTemplate();
            isSellSpreadTemplate = dialog.isSellSpreadTemplate();
            dialog.dispose();

            // If template selection was cancelled, do nothing
            if (selectedTemplate == null)
            {
                return null;
            }
        }

        UserSpread spread;
        byte[] legOrder;

        // Select the leg order and re-order the matching UserSpread legs if a match was found
        if (isSellSpreadTemplate)
        {
            spread = sellSpread;
            // The selected template came from this side's list, so it is a key in this side's map.
            legOrder = matchesMapIfSellSpread.get(selectedTemplate);
        }
        else
        {
            spread = buySpread;
            legOrder = matchesMapIfBuySpread.get(selectedTemplate);
        }

        // Custom-only matches keep input order and leave ratios untouched.
        if (!isOnlyGeneralMatches)
        {
            shuffleSpreadLegsToMatchLegOrder(spread, legOrder, selectedTemplate);
        }
        return spread;
    }

    /**
     * Return the strategy matching for the given spread and which leg order version. The leg order can be used to re-order the user spread's legs
     * to be in an order that matches the leg order definition in the strategy.
     * 
     * @param inSpread
     * @return HashMap of matching StrategyTemplate and the matching leg order. The leg order is an array of byte, the same size as the leg count of
     *         the spread. Each entry value represents the input leg index. So if value at index 1 is '4', then input leg index 4 goes into
     *         permutation leg index 1.
     */
    private static HashMap<StrategyTemplate, byte[]> getStrategyMatches(UserSpread inSpread)
    {
        HashMap<StrategyTemplate, byte[]> matchingAndLegOrder = new HashMap<StrategyTemplate, byte[]>();

        // Check number of legs. We only support 2-5 leg strategies.
        if (inSpread.getLegCount() > 5 || inSpread.getLegCount() < 2)
        {
            return matchingAndLegOrder;
        }

        // Work with a clone of the supplied spread
        UserSpread copySpread = new UserSpread();
        copySpread.loadFrom(inSpread, false);

        // Only the list is copied. The leg objects are shared with inSpread, so setLegIndex below
        // also renumbers inSpread's legs, and their indexes are restored after the search.
        List<UserSpreadLeg> origLegsList = new ArrayList<UserSpreadLeg>(inSpread.getLegs());

        // Get a list of all possible Strategy matches that could be matches for this spread
        StrategyTemplateCollection collection = new StrategyTemplateCollection();
        // Leg 0 exists because of the leg count check above. The templates are initialised from
        // its symbol data.
        SymbolData sd = origLegsList.get(0).getLegSymbolData();
        collection.initStrategyTemplates(sd);
        List<StrategyTemplate> possibleTemplateMatches = getPossibleTemplateMatches(collection, copySpread);
        collection.dispose();

        // Debug
        StringOut.println("Possible Matches");
        for (StrategyTemplate template : possibleTemplateMatches)
        {
            StringOut.println("   " + getTemplateDebugString(template, true));
        }
        if (possibleTemplateMatches.isEmpty())
        {
            StringOut.println("   (none)");
            return matchingAndLegOrder;
        }

        // Set up the match criteria to ignore ratios and gaps
        // Create a new collection of StrategyTemplates that will be the refined possible matches
        StrategyTemplateMatcher.ExtraCriteria criteria = new StrategyTemplateMatcher.ExtraCriteria();
        criteria.ignoreRatios = true;
        // Ratios are not compared here. They are copied from the chosen template afterwards in
        // shuffleSpreadLegsToMatchLegOrder.
        criteria.ignoreGaps = true;
        List<StrategyTemplate> matchingTemplates2ndPass = new ArrayList<StrategyTemplate>();

        // Build the permutations of leg order so we can test for potential matches in alternative leg orders (such as the skipped put as first leg
        // in SkippedButterfly)
        List<byte[]> legOrderPermutations = getPermutations(origLegsList.size());
        List<UserSpreadLeg> tryLegOrder = new ArrayList<UserSpreadLeg>(origLegsList.size()); // Set legCount capacity to save
                                                                                             // growth. Saves unnecessary resizes.
        StringBuilder builder = new StringBuilder();

        // For each template, go through permutations until a match is found
        // UDS match always has to be last if there are any non-UDS leg matches found.
        StrategyTemplate customStrategy = null;

        for (StrategyTemplate template : possibleTemplateMatches)
        {
            // Save UDS match for later
            if (template.isCustomStrategyIndicator())
            {
                customStrategy = template;
                continue;
            }

            for (byte[] legOrder : legOrderPermutations)
            {
                tryLegOrder.clear();
                builder.setLength(0);

                for (int x = 0; x < legOrder.length; x++)
                {
                    // legOrder[x] names the input leg placed at position x. With {2,0,1}, input
                    // leg 2 is tried first.
                    int legIndex = legOrder[x];
                    UserSpreadLeg leg = origLegsList.get(legIndex);
                    leg.setLegIndex(x);
                    tryLegOrder.add(leg);
                }
                copySpread.setLegs(tryLegOrder);

                if (StrategyTemplateMatcher.isMatch(copySpread, template, criteria, builder))
                {
                    // A template keeps the first leg order that matched it. Later matching orders
                    // for the same template are not recorded.
                    if (!matchingTemplates2ndPass.contains(template))
                    {
                        matchingTemplates2ndPass.add(template);
                        matchingAndLegOrder.put(template, legOrder);
                    }
                }

                // Stop trying orders once the number of matched templates equals the number of
                // candidates.
                if (matchingTemplates2ndPass.size() == possibleTemplateMatches.size())
                {
                    break;
                }
            }
            if (matchingTemplates2ndPass.size() == possibleTemplateMatches.size())
            {
                break;
            }
        }

        // Restore the shared legs' indexes to their input list positions
        for (int x = 0; x < origLegsList.size(); x++)
        {
            origLegsList.get(x).setLegIndex(x);
        }

        // Add the UDS match
        if (customStrategy != null)
        {
            // The custom template is stored with the first permutation, which is the identity
            // order, so choosing it keeps the legs in input order.
            matchingAndLegOrder.put(customStrategy, legOrderPermutations.get(0));
        }

        return matchingAndLegOrder;
    }

    /**
     * Re-order the UserSpread legs to match the template permutation order and apply ratio information.
     * 
     * @param spread
     * @param legOrder
     * @param selectedTemplate
     */
    private static void shuffleSpreadLegsToMatchLegOrder(UserSpread spread, byte[] legOrder, StrategyTemplate selectedTemplate)
    {
        List<UserSpreadLeg> matchLegOrder = new ArrayList<UserSpreadLeg>();
        List<LegTemplate> legTemplates = selectedTemplate.getLegTemplateList();
        // Rewrites the legs of spread in place. Each leg's ratio comes from the template leg at
        // the same position, and is kept when the template has no leg there.
        for (int x = 0; x < legOrder.length; x++)
        {
            int legIndex = legOrder[x];
            UserSpreadLeg leg = spread.getLeg(legIndex);
            leg.setLegIndex(x);
            if (legTemplates != null && x < legTemplates.size())
            {
                int ratio = legTemplates.get(x).getLegRatio();
                leg.setRatio(ratio);
            }
            matchLegOrder.add(leg);
        }
        spread.setLegs(matchLegOrder);
    }

    /**
     * Subscribe to market data for each leg and transfer into the leg.
     * 
     * @param spread
     */
    private void subscribeLegMarketData(UserSpread spread)
    {
        if (spread != null)
        {
            UserSpreadSubscriber symbolSubscriber = new UserSpreadSubscriber(parent);
            // Counted atomically because completions are written by the callbacks and read by this
            // polling loop.
            AtomicInteger doneCount = new AtomicInteger(0);

            // Subscribe to each leg, watching for completion of all legs
            for (UserSpreadLeg leg : spread.getLegs())
            {
                symbolSubscriber.subscribeLegMarketData(leg.getLegSymbolSubscribeString(), false, new RequestCompleteListener<LegMarketData>()
                {
                    @Override
                    public void handleRequestComplete(LegMarketData legMarketData, int ccode)
                    {
                        leg.setLegMarketData(legMarketData, true);
                        doneCount.incrementAndGet();
                    }
                });
            }

            // Wait up to 3 seconds for all legs to complete
            long start = System.currentTimeMillis();
            long elapsed = 0;
            // Poll every 25 ms for up to 3000 ms. Legs whose data has not arrived by then go on
            // without it. An interrupt is ignored and the wait continues.
            while (doneCount.get() < spread.getLegCount() && elapsed < 3000)
            {
                try
                {
                    Thread.sleep(25);
                }
                catch (InterruptedException e)
                {
                    // Ignore
                }
                elapsed = System.currentTimeMillis() - start;
            }
            // Disposed after the wait whether or not every leg completed.
            symbolSubscriber.dispose();
        }
    }

    /**
     * Return plain text version of the StrategyTemplate tooltip with minimal formatting
     * 
     * @param template
     * @param includeName
     * @return String
     */
    public static String getTemplateDebugString(StrategyTemplate template, boolean includeName)
    {
        String html = template.getTooltip(includeName);
        String plain;
        // Replacement order matters: the double &nbsp; goes before the single one, and three
        // spaces before two. "a&nbsp;&nbsp;&nbsp;b" becomes "a &nbsp;b", then "a  b", then "a b".
        // The patterns are regular expressions, so any new pattern needs its special characters
        // escaped.
        plain = html.replaceAll("<html>", "");
        plain = plain.replaceAll("<br>", " | ");
        plain = plain.replaceAll("&nbsp;&nbsp;", " ");
        plain = plain.replaceAll("&nbsp;", " ");
        plain = plain.replaceAll("   ", " ");
        plain = plain.replaceAll("  ", " ");
        // The spaces around the comparison signs are dropped, so "x &gt; y" becomes "x>y".
        plain = plain.replaceAll(" &gt; ", ">");
        plain = plain.replaceAll(" &lt; ", "<");
        return plain;
    }

    /**
     * Display the buy spread and sell spread matching StrategyTemplates in separate lists. Double-clicking an item performs same as Ok.
     */
    private static class SelectStrategyTemplateDialog extends NDialog implements ActionListener, MouseListener
    {
        private TemplateJList buyTemplateJList;
        private TemplateJList sellTemplateJList;
        private JButton okButton;
        private boolean okButtonClicked = false;
        private StrategyTemplate selectedTemplate = null;
        private boolean isSellSpreadTemplate = false;
        private AtomicBoolean isDisposed = new AtomicBoolean(false);

        public SelectStrategyTemplateDialog(Container parent, List<StrategyTemplate> buyTemplates, List<StrategyTemplate> sellTemplates)
        {
            super(parent, TITLE, true);

            // Create UI
            JPanel mainPanel = initMainPanel(buyTemplates, sellTemplates);
            JPanel buttonBar = initButtonPanel();

            // Layout main panel
            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(mainPanel, BorderLayout.CENTER);
            this.getContentPane().add(buttonBar, BorderLayout.SOUTH);

            View.changeFontStatic(this.getContentPane(), LAFSettings.getDialogFont());
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            setResizable(true);
            pack();

            setDefaultLocation(parent);
            setVisible(true);
        }

        /**
         * @return selected strategy, or null if dialog was cancelled
         */
        StrategyTemplate getSelectedTemplate()
        {
            if (okButtonClicked)
            {
                return selectedTemplate;
            }
            return null;
        }

        /**
         * @return boolean if matching reverse spread.
         */
        boolean isSellSpreadTemplate()
        {
            return isSellSpreadTemplate;
        }

        @Override
        public void dispose()
        {
            // Disposing twice has no further effect. The caller disposes again after the button or
            // double-click handlers already have.
            if (isDisposed.compareAndSet(false, true))
            {
                super.dispose();
            }
        }

        private JPanel initMainPanel(List<StrategyTemplate> buyTemplates, List<StrategyTemplate> sellTemplates)
        {
            this.buyTemplateJList = new TemplateJList(buyTemplates);
            buyTemplateJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.sellTemplateJList = new TemplateJList(sellTemplates);
            sellTemplateJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            buyTemplateJList.addMouseListener(this);
            sellTemplateJList.addMouseListener(this);

            CellConstraints cell = new CellConstraints();
            // Buy list
            DividerTitle buySpreadHeader = ViewDefaults.getTitleDivider(BUY_SPREAD_MATCHES, 0);
            JScrollPane buyScrollPane = new JScrollPane(buyTemplateJList);
            JPanel buySpreadPanel = new JPanel(new FormLayout("0dlu, fill:[160dlu, default]:grow, 0dlu", "0dlu, default, fill:default:grow, 0dlu"));
            buySpreadPanel.add(buySpreadHeader, cell.xy(2, 2));
            buySpreadPanel.add(buyScrollPane, cell.xy(2, 3));

            // Sell list
            DividerTitle sellSpreadHeader = ViewDefaults.getTitleDivider(SELL_SPREAD_MATCHES, 0);
            JScrollPane sellScrollPane = new JScrollPane(sellTemplateJList);
            JPanel sellSpreadPanel = new JPanel(new FormLayout("0dlu, fill:[160dlu, default]:grow, 0dlu", "0dlu, default, fill:default:grow, 0dlu"));
            sellSpreadPanel.add(sellSpreadHeader, cell.xy(2, 2));
            sellSpreadPanel.add(sellScrollPane, cell.xy(2, 3));

            // Header
            NLabel mainHeader = new NLabel(MULTIPLE_MATCHES_PROMPT);
            mainHeader.setFontStylePct(Font.BOLD, 1.2);

            // Now do the final assembly
            FormLayout mainLayout = new FormLayout("5dlu, fill:default:grow, 5dlu, fill:default:grow, 5dlu",
                    "5dlu, default, 5dlu, fill:default:grow, 5dlu");
            JPanel mainPanel = new JPanel(mainLayout);
            mainLayout.addGroupedColumn(2);
            mainLayout.addGroupedColumn(4);

            mainPanel.add(mainHeader, cell.xyw(2, 2, 3));
            mainPanel.add(buySpreadPanel, cell.xy(2, 4));
            mainPanel.add(sellSpreadPanel, cell.xy(4, 4));

            return mainPanel;
        }

        private JPanel initButtonPanel()
        {
            this.okButton = new JButton(OK_STRING);
            okButton.setOpaque(false);

            JButton cancelButton = new JButton(CANCEL_STRING);
            cancelButton.setOpaque(false);

            // Build buttons
            List<JButton> buttonList = new ArrayList<JButton>();
            buttonList.add(okButton);
            buttonList.add(cancelButton);

            // Set up listeners and keyboard
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            installKeyboardActions(okButton, cancelButton);

            // Create the button panel
            return createButtonPanelNew(buttonList, true);
        }

        @Override
        public void actionPerformed(ActionEvent event)
        {
            // Events arriving after dispose are ignored.
            if (!isDisposed.get())
            {
                if (event.getSource() == okButton)
                {
                    this.okButtonClicked = true;
                    this.isSellSpreadTemplate = false;
                    // The buy list's selection wins. The sell list is read only when nothing is
                    // selected on the buy side, and both may be empty.
                    selectedTemplate = (StrategyTemplate) buyTemplateJList.getSelectedValue();
                    if (selectedTemplate == null)
                    {
                        selectedTemplate = (StrategyTemplate) sellTemplateJList.getSelectedValue();
                        isSellSpreadTemplate = true;
                    }
                    dispose();
                }
                else
                {
                    this.okButtonClicked = false;
                    dispose();
                }
            }
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (!isDisposed.get())
            {
                if (e.getClickCount() == 2)
                {
                    // Deferred so the selection is read after the current click has been
                    // processed.
                    SwingUtilities.invokeLater(() -> {
                        if (e.getSource() == buyTemplateJList)
                        {
                            okButtonClicked = true;
                            selectedTemplate = (StrategyTemplate) buyTemplateJList.getSelectedValue();
                            isSellSpreadTemplate = false;
                            dispose();
                        }
                        else
                        {
                            if (e.getSource() == sellTemplateJList)
                            {
                                okButtonClicked = true;
                                selectedTemplate = (StrategyTemplate) sellTemplateJList.getSelectedValue();
                                isSellSpreadTemplate = true;
                                dispose();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
        }

        /**
         * List of strategy templates for selection. If a UDS template is in the list along with other templates, it is left out.
         */
        private class TemplateJList extends JList
        {
            /**
             * Default constructor.
             * 
             * @param items
             */
            public TemplateJList(List<StrategyTemplate> items)
            {
                // Populate the list and set size
                populateList(items);

                // Check item count. For small lists, add extras for scrolling.
                int count = getModel().getSize();
                // One spare row, clamped to 6 to 12: 3 items show 6 rows, 8 show 9, 20 show 12.
                int visibleRows = count + 1;

                if (visibleRows < 6)
                {
                    visibleRows = 6;
                }
                else if (visibleRows > 12)
                {
                    visibleRows = 12;
                }
                setVisibleRowCount(visibleRows);
                setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                // Setup a renderer to show just the display names as choices
                this.setCellRenderer(new DefaultListCellRenderer()
                {
                    @Override
                    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
                    {
                        String displayName = null;
                        if (value instanceof StrategyTemplate)
                        {
                            displayName = ((StrategyTemplate) value).getDisplayName();
                        }
                        else
                        {
                            // Any value that is not a template, null included, renders as empty
                            // text.
                            displayName = "";
                        }
                        return super.getListCellRendererComponent(list, displayName, index, isSelected, cellHasFocus);
                    }
                });
            }

            private void populateList(List<StrategyTemplate> templates)
            {
                StrategyTemplate general = null;

                for (StrategyTemplate template : templates)
                {
                    if (template.isCustomStrategyIndicator())
                    {
                        general = template;
                    }
                }

                // Create the strategies list
                int size = templates.size();
                if (general != null)
                {
                    size--;

                    // If empty (only UDS) then add the UDS selection to the list and finish
                    if (size == 0)
                    {
                        StrategyTemplate[] list = new StrategyTemplate[1];
                        list[0] = general;
                        setListData(list);
                        return;
                    }
                }
                StrategyTemplate[] list = new StrategyTemplate[size];
                int index = 0;
                for (StrategyTemplate template : templates)
                {
                    if (!template.isCustomStrategyIndicator())
                    {
                        list[index] = template;
                        index++;
                    }
                }
                setListData(list);
            }
        }
    }

    /**
     * Compares the strings returned by strategyTemplate.getSortString to sort it in a stable manner for selection
     * 
     */
    private class SortComparator implements Comparator<StrategyTemplate>
    {
        StringComparator stringCompare = new StringComparator();

        @Override
        public int compare(StrategyTemplate o1, StrategyTemplate o2)
        {
            // Nulls sort first. Otherwise order follows getSortString.
            if (o1 == null)
            {
                return o2 == null ? 0 : -1;
            }
            if (o2 == null)
            {
                return 1;
            }

            String s1 = o1.getSortString();
            String s2 = o2.getSortString();

            return stringCompare.compare(s1, s2);
        }
    }

    /**
     * Based on all registered strategy templates, determine a set of possible strategy matches for the spread. This simple check is only based on
     * number of legs, leg types, buy/sell and call/put. Criteria such as ratio, legAlign, premium direction, etc. are not checked.
     */
    static List<StrategyTemplate> getPossibleTemplateMatches(StrategyTemplateCollection collection, UserSpread spread)
    {
        List<StrategyTemplate> possibleMatches = null;

        if (collection != null && spread != null)
        {
            List<StrategyTemplate> allStrategyList = collection.getStrategyList();
            if (allStrategyList != null && !allStrategyList.isEmpty())
            {
                possibleMatches = getPossibleMatches(spread, allStrategyList);
            }
        }
        if (possibleMatches != null)
        {
            return possibleMatches;
        }
        // Never returns null. An empty list means no candidates.
        return new ArrayList<StrategyTemplate>();
    }
    
    /**
     * Return list of possible matches for the given spread.
     * 
     * @param spread
     * @param all
     * @return List<StrategyTemplate>
     */
    static List<StrategyTemplate> getPossibleMatches(UserSpread spread, List<StrategyTemplate> all)
    {
        ArrayList<StrategyTemplate> possibleMatchList = new ArrayList<StrategyTemplate>();
        StrategyTemplate customStrategyTemplate = null;

        // First, determine any options, futures or underlier in template
        for (StrategyTemplate template : all)
        {
            boolean isMatch;
            
            // If UDS entry, save for later
            if (template.isCustomStrategyIndicator())
            {
                customStrategyTemplate = template;
            }
            else
            {
                // Skip FuturesPack/FuturesOnly templates
                if (!template.isFuturesColorPack() && !template.isFuturesOnly())
                {
                    isMatch = true;

                    // Check leg count match
                    if (template.getNumberLegs() != spread.getLegCount())
                    {
                        isMatch = false;
                    }
                    
                    // If leg count still good ... check underliers & options
                    if (isMatch == true)
                    {
                        // Tallies are shared: the template legs add and the spread legs subtract,
                        // so zero means the counts agree.
                        int optionsCount = 0;
                        int underlierCount = 0;

                        int buyCallCount = 0;
                        int sellCallCount = 0;
                        int buyPutCount = 0;
                        int sellPutCount = 0;

                        for (LegTemplate leg : template.getLegTemplateList())
                        {
                            if (leg.isUnderlier())
                            {
                                underlierCount++;
                            }
                            else if (leg.isOption())
                            {
                                optionsCount++;
                                if (leg.isCall())
                                {
                                    if (leg.isBuy())
                                    {
                                        buyCallCount++;
                                    }
                                    else if (leg.isSell())
                                    {
                                        sellCallCount++;
                                    }
                                }
                                else if (leg.isPut())
                                {
                                    if (leg.isBuy())
                                    {
                                        buyPutCount++;
                                    }
                                    else if (leg.isSell())
                                    {
                                        sellPutCount++;
                                    }
                                }
                            }
                        }
                        for (UserSpreadLeg leg : spread.getLegs())
                        {
                            if (leg.isFutureLegType() || leg.isStockLegType())
                            {
                                underlierCount--;
                            }
                            else if (leg.isOptionLegType() || leg.isIndexOptionLegType() || leg.isSpreadLegType())
                            {
                                optionsCount--;
                                if (leg.isCall())
                                {
                                    if (leg.isBuy())
                                    {
                                        buyCallCount--;
                                    }
                                    else if (leg.isSell())
                                    {
                                        sellCallCount--;
                                    }
                                }
                                else if (leg.isPut())
                                {
                                    if (leg.isBuy())
                                    {
                                        buyPutCount--;
                                    }
                                    else if (leg.isSell())
                                    {
                                        sellPutCount--;
                                    }
                                }
                            }
                        }
                        // Determine if figures support a match.
                        // 1. Option and underlier counts may not both differ
                        if (optionsCount != 0 && underlierCount != 0)
                        {
                            isMatch = false;
                        }
                        // 2. Exact call/put legs
                        else if (buyCallCount != 0 || sellCallCount != 0 || buyPutCount != 0 || sellPutCount != 0)
                        {
                            isMatch = false;
                        }
                    }
                    // If basic match, add to collection
                    if (isMatch)
                    {
                        possibleMatchList.add(template);
                    }
                }
            }
        }
        // If UDS entry, make sure it shows up last
        if (customStrategyTemplate != null)
        {
            possibleMatchList.add(customStrategyTemplate);
        }
        return possibleMatchList;
    }

    /**
     * Return all permutations of the legs, represented as list of an array of bytes. Each array entry is the original index of the leg.
     * 
     * @param legCount
     * @return List of byte[]
     */
    static List<byte[]> getPermutations(int legCount)
    {
        // Returns legCount! arrays: 2 for 2 legs, up to 120 for 5. Byte entries are enough because
        // the caller only gets here with 2 to 5 legs.
        List<byte[]> list = new ArrayList<byte[]>();

        byte[] legs = new byte[legCount];
        for (int legIndex = 0; legIndex < legCount; legIndex++)
        {
            legs[legIndex] = (byte) legIndex;
        }
        permutationHelper(legs, 0, list);
        return list;
    }

    /**
     * Generate all permutations of the bytes in the array, using backtracking, starting at the given position. Add each generated permutation to
     * the result list.
     * 
     * @param array
     * @param pos
     * @param comboList
     */
    private static void permutationHelper(byte[] array, int pos, List<byte[]> comboList)
    {
        // Leaf once only the last position is left. The array is copied because the swaps below
        // keep changing it after this returns.
        if (pos >= array.length - 1)
        {
            byte[] combo = new byte[array.length];
            for (int x = 0; x < array.length; x++)
            {
                combo[x] = array[x];
            }
            comboList.add(combo);
            return;
        }

        // Swap each remaining value into pos, recurse, then swap back so the array is restored
        // before the next value is tried. The first result is always the identity order; for 3
        // legs the output is 012, 021, 102, 120, 210, 201.
        for (int i = pos; i < array.length; i++)
        {
            byte t = array[pos];
            array[pos] = array[i];
            array[i] = t;
            permutationHelper(array, pos + 1, comboList);
            t = array[pos];
            array[pos] = array[i];
            array[i] = t;
        }
    }
}
