/*
 * Looks for an existing user-defined spread symbol whose legs match a set of target orders, then
 * opens a spread ticket prefilled from those targets. startProcessThread runs the search on a
 * background pool task. It loads the stored symbol list, and Subscriber fills symbolMap as each
 * lookup and its leg market data complete. Entries that resolved cleanly are then matched by leg
 * symbols, and then by side for a buy or for a sell of the spread. processMatches continues on the
 * Swing event thread: with no match it offers to create a spread through
 * TargetUDSCreateActionHandler, with one match it launches the ticket, and with several it asks
 * through SelectUDSSymbolDialog. A successful create reaches CreateUDSCompleteHandler, which
 * reruns the search once with the new symbol, guarded by inSecondPassWithNewUDSSymbol. Every
 * outcome path ends in dispose, which clears the shared state.
 */
package com.rentazo.fa.view.oe.userspread.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.ExtendedSymType;
import com.rentazo.fa.data.ExtendedSymTypeList;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolNameAD;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.userspread.UDSNameADCache;
import com.rentazo.fa.data.oe.userspread.UserSpreadDataUtils;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.futures.UDSTargetLaunchSettings;
import com.rentazo.fa.view.oe.futures.UDSTargetLeg;
import com.rentazo.fa.view.oe.futures.UDSTargetManager;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.builder.UserSpreadSubscriber;
import com.rentazo.fa.view.oe.userspread.data.LegMarketData;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadPlusOEMessage;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadStatus;
import com.rentazo.fa.view.oe.userspread.services.UserSpreadServiceStandalone;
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
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class TargetUDSTradeActionHandler
{
    /**
     * Used as the title of the create prompt and of the selection dialog.
     */
    private static final String TITLE = "Target UDS Trade";
    private static final String MULTIPLE_MATCHES_PROMPT = "Multiple UDS Symbols match the targets. Please select a Symbol.";
    private static final String BUY_SPREAD_MATCHES = "Matches if Buying Spread";
    private static final String SELL_SPREAD_MATCHES = "Matches if Selling Spread";
    private static final String FAILED_CREATE_UDS = "Failed to Create UDS from Targets";

    /**
     * Built by Subscriber for each symbol that resolves. udsSpread stays null when the symbol data
     * carries a nonzero error code or when createUserSpread returns null, and such entries are
     * filtered out before matching.
     */
    private static class UDSSymbolInfo
    {
        String udsSymbol;
        String udsDisplaySymbol;
        SymbolData udsSymbolData;
        UserSpread udsSpread;
    }

    /**
     * Keyed by the symbol string exactly as subscribed. A null value means the lookup is still
     * pending. Subscriber, its pool tasks and the polling loop all touch the map from different
     * threads, so every access synchronizes on the map itself.
     */
    private final HashMap<String, UDSSymbolInfo> symbolMap = new HashMap<>();

    private Container parent;
    private Point parentScreenPoint;
    /**
     * targetList and targetSymbolDataList are parallel: entry x of one pairs with entry x of the
     * other, and both are indexed with the same x while building match keys. The symbol list must
     * therefore be at least as long as the order list.
     */
    private final List<OrderMessage> targetList = new ArrayList<>();
    private final List<SymbolData> targetSymbolDataList = new ArrayList<>();
    /**
     * Set when restartProcessThread begins the pass that includes a newly created symbol. From
     * then on, no match, a cancelled selection or another restart all report failure instead of
     * offering creation again.
     */
    private boolean inSecondPassWithNewUDSSymbol = false;

    /**
     * The elements are copied into this handler's own lists, so the clear calls in dispose leave
     * the caller's lists untouched.
     */
    public TargetUDSTradeActionHandler(Container parent, Point parentScreenPoint, List<OrderMessage> targetList, List<SymbolData> targetSymbolDataList)
    {
        this.parent = parent;
        this.parentScreenPoint = parentScreenPoint;

        this.targetList.addAll(targetList);
        this.targetSymbolDataList.addAll(targetSymbolDataList);
    }

    /**
     * Called at the end of each outcome path: cancel, launch, failure or error. It drops the
     * parent references and empties all three collections.
     */
    private void dispose()
    {
        parent = null;
        parentScreenPoint = null;
        targetList.clear();
        targetSymbolDataList.clear();
        symbolMap.clear();
    }

    /**
     * Reached only from a successful spread creation. The first call clears the old results, marks
     * the second pass and reruns the whole search with the new symbol appended. Any later call
     * ends in the failure message, so creation is retried at most once.
     */
    private void restartProcessThread(String appendSymbol)
    {
        if (!inSecondPassWithNewUDSSymbol)
        {
            inSecondPassWithNewUDSSymbol = true;
            symbolMap.clear();
            startProcessThread(appendSymbol);
        }
        else
        {
            secondMatchFailed();
        }
    }

    /**
     * The dialog is shown through invokeLater because callers may be on a background thread.
     * dispose runs after the user closes the message.
     */
    private void secondMatchFailed()
    {
        SwingUtilities.invokeLater(
                () ->
                {
                    String title = FAILED_CREATE_UDS;
                    String msg = title + "     \n ";
                    JOptionPane.showMessageDialog(parent, msg, "Error", JOptionPane.ERROR_MESSAGE);
                    dispose();
                }
        );
    }

    /**
     * With a null append symbol, only the stored symbol list is searched.
     */
    public void startProcessThread()
    {
        startProcessThread(null);
    }

    /**
     * runAsync without an executor uses the common fork-join pool. That keeps the blocking waits
     * in loadUDSSymbolInfoFromQWList off the event thread. Each step narrows the previous list,
     * and only processMatches hands control back to Swing.
     */
    public void startProcessThread(String appendSymbol)
    {
        CompletableFuture.runAsync
        (
            () ->
            {
                loadUDSSymbolInfoFromQWList(appendSymbol);
                List<UDSSymbolInfo> udsSymbolsValidList = getUDSSymbolListFromMap();
                List<UDSSymbolInfo> udsSymbolsMatchTargets = getUDSSymbolListMatchingTargetSymbols(udsSymbolsValidList);
                List<UDSSymbolInfo> buySpreadMatches = getUDSSymbolListMatchingBuySpread(udsSymbolsMatchTargets);
                List<UDSSymbolInfo> sellSpreadMatches = getUDSSymbolListMatchingSellSpread(udsSymbolsMatchTargets);

                processMatches(buySpreadMatches, sellSpreadMatches);
            }
        );
    }

    /**
     * Splits symbolMap into usable entries and rejected keys and logs both groups. An entry is
     * usable only if it resolved, its symbol data has error code 0 and a spread was built. An
     * entry still null after the wait timed out counts as rejected.
     */
    private List<UDSSymbolInfo> getUDSSymbolListFromMap()
    {
        StringBuilder builder = new StringBuilder();

        List<UDSSymbolInfo> goodlist = new ArrayList<>();
        List<String> badlist = new ArrayList<>();

        synchronized (symbolMap)
        {
            for (Map.Entry<String, UDSSymbolInfo> entry : symbolMap.entrySet())
            {
                UDSSymbolInfo info = entry.getValue();
                if (info != null && info.udsSymbolData != null && info.udsSymbolData.getErrorCode() == 0 && info.udsSpread != null)
                {
                    goodlist.add(entry.getValue());
                }
                else
                {
                    badlist.add(entry.getKey());
                }
            }
        }

        builder.append("\n---------------------------------------------------------\n");
        if (!badlist.isEmpty())
        {
            builder.append("The following UDS Symbols are expired or had other errors").append("\n");

            for (String symbol : badlist)
            {
                builder.append("   ").append(symbol).append("\n");
            }
        }
        builder.append("---------------------------------------------------------\n");

        builder.append("The following UDS Symbols were found").append("\n");
        // Every entry in goodlist passed all three checks above, so for these entries the loop
        // reaches the branch that prints the spread legs.
        for (UDSSymbolInfo info : goodlist)
        {
            builder.append("\n").append("UDS Symbol: ").append(info.udsSymbol).append("\n");
            if (info.udsSymbolData == null)
            {
                builder.append("UDS Symbol Data is null").append("\n");
            }
            else if (info.udsSymbolData.getErrorCode() != 0)
            {
                builder.append("UDS Symbol Data error: ").append(info.udsSymbolData.getErrorCode()).append("\n");
            }
            else if (info.udsSpread == null)
            {
                builder.append("UDS Spread is null").append("\n");
            }
            else
            {
                builder.append("UDS Spread: \n").append(info.udsSpread.toStringLegs());
            }

        }
        builder.append("---------------------------------------------------------\n");

        StringOut.println(builder.toString());
        return goodlist;
    }

    /**
     * Matches leg symbols to target symbols while ignoring sides. For example, targets A and B
     * against legs B and A give two keys each, and removeAll leaves nothing, so the spread
     * matches. removeAll drops every copy of a key, so legs A and A against targets A and B also
     * pass, because the sizes are equal and both A keys are removed.
     */
    private List<UDSSymbolInfo> getUDSSymbolListMatchingTargetSymbols(List<UDSSymbolInfo> list)
    {
        List<UDSSymbolInfo> matchingSymbolsList = new ArrayList<>();

        List<String> targetSymbols = new ArrayList<>();
        for (SymbolData sd : targetSymbolDataList)
        {
            if (sd != null)
                targetSymbols.add(getMatchingKey(sd));
        }

        for (UDSSymbolInfo info : list)
        {
            List<String> legSymbols = new ArrayList<>();
            // udsSpread is non-null here because getUDSSymbolListFromMap only keeps entries that
            // have a spread.
            for (UserSpreadLeg leg : info.udsSpread.getLegs())
            {
                SymbolData sd = leg.getLegSymbolData();
                if (sd == null)
                    continue;

                legSymbols.add(getMatchingKey(sd));
            }

            if (targetSymbols.size() == legSymbols.size())
            {
                legSymbols.removeAll(targetSymbols);
                if (legSymbols.isEmpty())
                    matchingSymbolsList.add(info);
            }
        }

        return matchingSymbolsList;
    }

    private List<UDSSymbolInfo> getUDSSymbolListMatchingBuySpread(List<UDSSymbolInfo> list)
    {
        return getMatchiungUDSSymbolList(list, false);
    }

    private List<UDSSymbolInfo> getUDSSymbolListMatchingSellSpread(List<UDSSymbolInfo> list)
    {
        return getMatchiungUDSSymbolList(list, true);
    }

    /**
     * Same size-and-removeAll test as the symbol match, but each key also carries a side. A
     * target's side is its order trade type. For a sell of the spread, each leg side is replaced
     * by its contra side. For example, a spread that buys A and sells B does not match targets
     * selling A and buying B as a buy, but its flipped legs sell A and buy B, so it matches as a
     * sell.
     */
    private List<UDSSymbolInfo> getMatchiungUDSSymbolList(List<UDSSymbolInfo> list, boolean isSellSpread)
    {
        List<UDSSymbolInfo> matchingList = new ArrayList<>();

        List<String> targetSymbols = new ArrayList<>();
        // The loop runs over the order list and reads the symbol list at the same index, relying
        // on the two lists being parallel.
        for (int x = 0; x < targetList.size(); x++)
        {
            OrderMessage target = targetList.get(x);
            SymbolData sd = targetSymbolDataList.get(x);
            if (sd != null)
                targetSymbols.add(getMatchingKeyPlusSide(sd, target.getTradeType()));
        }

        for (UDSSymbolInfo info : list)
        {
            List<String> legSymbols = new ArrayList<>();
            for (UserSpreadLeg leg : info.udsSpread.getLegs())
            {
                SymbolData sd = leg.getLegSymbolData();
                if (sd == null)
                    continue;

                int side = leg.getSide();
                if (isSellSpread)
                {
                    // The flip must use the same getContraSide call as sortTargetsToMatchLegOrder,
                    // so that the match found here can be rebuilt there leg by leg.
                    side = OEFieldTradeType.getContraSide(side, 0);
                }
                legSymbols.add(getMatchingKeyPlusSide(sd, side));
            }

            if (targetSymbols.size() == legSymbols.size())
            {
                legSymbols.removeAll(targetSymbols);
                if (legSymbols.isEmpty())
                    matchingList.add(info);
            }
        }

        return matchingList;
    }

    /**
     * Appends the side after a bar. For example, key ABC with trade type 2 becomes ABC|2, so the
     * same symbol on different sides never compares equal.
     */
    private String getMatchingKeyPlusSide(SymbolData sd, int tradeType)
    {
        return getMatchingKey(sd) + "|" + tradeType;
    }

    /**
     * Stocks, futures and indexes also carry the exchange number after a comma, so the same symbol
     * on two exchanges gives two keys. Other types use the symbol alone. Upper-casing makes the
     * comparison case-insensitive. The null check can only catch the first branch, because string
     * concatenation turns a null symbol into the text "null".
     */
    private String getMatchingKey(SymbolData sd)
    {
        String key = null;
        if (!sd.isStock() && !sd.isFuture() && !sd.isIndex())
            key = sd.getRentazoSymbol();
        else
            key = sd.getRentazoSymbol() + "," + sd.getExchangeInt();

        if (key == null)
            key = "";
        else
            key = key.toUpperCase();
        return key;
    }

    /**
     * Runs on the event thread because every branch may show a dialog. The counts of the two lists
     * together pick between the no-match prompt, a direct launch and the selection dialog.
     */
    private void processMatches(List<UDSSymbolInfo> buySpreadMatches, List<UDSSymbolInfo> sellSpreadMatches)
    {
        SwingUtilities.invokeLater(
            () ->
            {
                UDSSymbolInfo udsInfo = null;
                boolean isSell = false;

                int count = buySpreadMatches.size() + sellSpreadMatches.size();
                if (count == 0)
                {
                    handleNoMatchesFound();
                    return;
                }
                else if (count == 1)
                {
                    // With exactly one match, the buy list is checked first, and isSell is set
                    // only when the match came from the sell list.
                    if (!buySpreadMatches.isEmpty())
                        udsInfo = buySpreadMatches.get(0);
                    else
                    {
                        udsInfo = sellSpreadMatches.get(0);
                        isSell = true;
                    }
                }
                else
                {
                    // More than one match
                    SelectUDSSymbolDialog dialog = new SelectUDSSymbolDialog(parent, parentScreenPoint, buySpreadMatches, sellSpreadMatches);
                    // The dialog's constructor calls setVisible(true), and the OK, cancel or
                    // double-click handlers dispose it, so the selection is read after the user
                    // has chosen. The dispose call that follows is harmless because the dialog's
                    // own guard skips a second disposal.
                    udsInfo = dialog.getSelection();
                    isSell = dialog.isSellSpread();
                    dialog.dispose();
                }

                // udsInfo is null when the dialog was cancelled or closed, or when OK was pressed
                // with no row selected in either list.
                if (udsInfo != null)
                {
                    prepareSettingsAndLaunchTicket(udsInfo, isSell);
                }
                else
                {
                    // During the second pass a cancelled choice ends in the failure message,
                    // because creation will not be offered again.
                    if (inSecondPassWithNewUDSSymbol)
                    {
                        secondMatchFailed();
                    }
                    else
                        dispose();
                }
            }
        );
    }

    /**
     * Runs on the event thread from processMatches. Answering yes hands the targets to
     * TargetUDSCreateActionHandler with a SubmitHandler callback, and this handler keeps its state
     * until that callback chain finishes. Answering no ends the flow.
     */
    private void handleNoMatchesFound()
    {
        if (inSecondPassWithNewUDSSymbol)
        {
            secondMatchFailed();
            return;
        }

        int response = JOptionPane.showConfirmDialog
                       (
                           parent,
                           "Could not find a UDS symbol from your current list with legs that " + "\n" +
                           "match the selected Target symbols and sides." +
                           " \n\n" +
                           "Did you want to Create a UDS symbol now with the Targets?" +
                           "   ",
                           TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE
                       );
        if (response == JOptionPane.YES_OPTION)
        {
            TargetUDSCreateActionHandler createHandler = new TargetUDSCreateActionHandler(parent, parentScreenPoint, targetList, targetSymbolDataList, new SubmitHandler());
            createHandler.startProcessThread();
        }
        else
        {
            dispose();
        }
    }

    /**
     * Builds the ticket settings on a pool task and then launches the ticket. The targets are
     * reordered into spread-leg order first, so that targetLegs and targetMessages share indexes.
     * The account is taken from the first target in leg order.
     */
    private void prepareSettingsAndLaunchTicket(UDSSymbolInfo info, boolean isSell)
    {
        CompletableFuture.runAsync
        (
            () ->
            {
                // Create array of legs and targets sorted to match the leg index order
                ArrayList<UDSTargetLeg> targetLegs = new ArrayList<>();
                ArrayList<OrderMessage> targetMessages = new ArrayList<>();  // Parallel ArrayList of target messages to match the targetLegs indexes
                sortTargetsToMatchLegOrder(info.udsSpread, isSell, targetLegs, targetMessages);

                // Prepare Launch Settings to pass into the UDS Ticket
                UDSTargetLaunchSettings launchSettings = new UDSTargetLaunchSettings();
                launchSettings.setUdsSymbolData(info.udsSymbolData);
                launchSettings.setSellMatch(isSell);
                launchSettings.setTargetMessages(targetMessages);
                launchSettings.setTargetLegs(targetLegs);
                launchSettings.setAccount(UDSTargetManager.getAccountMessage(targetMessages.get(0)));

                // Resolve the Common ref Id, if any
                String commonRefId = null;
                // Field 104 of each target is compared case-insensitively, and blank values are
                // skipped. For example, "X", "" and "x" resolve to "X", while "X" and "Y" clear
                // the value to null and stop the scan.
                for (OrderMessage message : targetMessages)
                {
                    String str = message.getString(104);
                    if (str == null || str.isEmpty())
                        continue;
                    if (commonRefId == null)
                        commonRefId = str;
                    else if (!str.equalsIgnoreCase(commonRefId))
                    {
                        // Not common, so null it, and exit
                        commonRefId = null;
                        break;
                    }
                }
                launchSettings.setCommonRefId(commonRefId);

                // Resolve the Common Order Type, if any
                // Values are 0 (Market, price == 0) and 1 (Limit, any other price)
                // If they are mixed, no default is used
                Integer commonOrderType = null;
                // A price of 0 counts as market (0) and any other price as limit (1). For example,
                // prices 0 and 101.5 give mixed types, so no common type is set. Legs without a
                // target are skipped, and if every leg is skipped the result stays null.
                for (UDSTargetLeg targetLeg : targetLegs)
                {
                    NTarget target = targetLeg.getLegTarget();
                    if (target == null) continue;

                    double targetPrice = target.getPrice();
                    boolean targetIsLMT = (targetPrice != 0);
                    boolean targetIsMKT = !targetIsLMT;

                    int otype = targetIsMKT ? 0 : 1;
                    if (commonOrderType == null)
                    {
                        commonOrderType = otype;
                    }
                    else if (otype != commonOrderType)
                    {
                        // Not common, so null it, and exit
                        commonOrderType = null;
                        break;
                    }
                }
                launchSettings.setCommonOrderType(commonOrderType);

                // Launch the UDS Target Futures Ticket from the prepared Settings
                UDSTargetManager.launchUDSTargetFuturesTicket(launchSettings, parent, parentScreenPoint);

                // dispose comes after the launch call, because that call still needs parent and
                // parentScreenPoint.
                dispose();
            }
        );
    }

    /**
     * For each spread leg, in leg order, this builds the leg's key, flipping the side when
     * selling, and takes the first target whose key is equal. That target becomes a UDSTargetLeg
     * carrying the leg index and the leg ratio, and its message is added at the same position in
     * targetMessages. If two legs share a key, both pick the same first matching target.
     */
    private void sortTargetsToMatchLegOrder(UserSpread spread, boolean isSell,
                                             ArrayList<UDSTargetLeg> targetLegs, ArrayList<OrderMessage> targetMessages)
    {
        for (UserSpreadLeg leg : spread.getLegs())
        {
            int side = leg.getSide();
            if (isSell)
            {
                side = OEFieldTradeType.getContraSide(side, 0);
            }
            if (leg.getLegSymbolData() == null)
                continue;
            String legKey = getMatchingKeyPlusSide(leg.getLegSymbolData(), side);

            for (int x = 0; x < targetList.size(); x++)
            {
                OrderMessage targetMessage = targetList.get(x);
                SymbolData sd = targetSymbolDataList.get(x);
                if (sd == null)
                    continue;
                String targetKey = getMatchingKeyPlusSide(sd, targetMessage.getTradeType());
                if (targetKey.equals(legKey))
                {
                    // We found the correct target leg selection for the current leg
                    NTarget ntarget = new NTarget(targetMessage);
                    ntarget.setSymbolData(sd);
                    UDSTargetLeg targetLeg = new UDSTargetLeg(ntarget, leg.getLegIndex());
                    // The ratio is cast to int before it is stored on the target leg.
                    targetLeg.setSpreadLegRatio((int)leg.getRatio());    // Transform the leg's ratio into the TargetLeg's legRatio
                    targetLegs.add(targetLeg);

                    targetMessages.add(targetMessage);

                    break;
                }
            }
        }

        // A count mismatch is only logged. The launch still goes ahead with whatever legs were
        // paired.
        if (targetLegs.size() != spread.getLegCount())
        {
            StringOut.println("Something is wrong. Cannot match order of Targets to Spread Legs");
        }
    }

    /**
     * Subscribes every stored symbol, plus the appended one if given, then polls symbolMap every
     * 200 ms for up to 5000 ms until no placeholder is still null. A symbol whose lookup never
     * completes, or that is expired and so never stored, keeps its null value. The loop then runs
     * to the limit, and the symbol later lands in the rejected group.
     */
    void loadUDSSymbolInfoFromQWList(String appendSymbol)
    {
        StringOut.println("Load UDS QW Symbol List");
        List<String> symbols = UserSpreadDataUtils.getSymbolList();
        if (appendSymbol != null)
        {
            symbols.add(appendSymbol);
        }

        Subscriber subscriber = new Subscriber();
        subscriber.subscribe(symbols);

        // Wait until every symbol has been resolved, or the time runs out
        long start = System.currentTimeMillis();
        long elapsed = 0;
        boolean allComplete = false;
        // The loop sleeps before the first check, so it waits at least 200 ms even if every lookup
        // has already finished.
        while (!allComplete && elapsed < 5000)
        {
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
            }
            elapsed = System.currentTimeMillis() - start;

            // An empty map counts as complete, so an empty symbol list ends the wait after the
            // first sleep.
            allComplete = true;
            synchronized (symbolMap)
            {
                for (UDSSymbolInfo info : symbolMap.values())
                {
                    if (info == null)
                    {
                        allComplete = false;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Registers itself with the master user's portfolio as the listener for each symbol lookup.
     * Each callback unregisters the listener and then builds the spread and waits for its leg
     * prices on a separate pool task, so the callback returns quickly.
     */
    private class Subscriber implements NSymbolChangedListener
    {
        Subscriber()
        {}

        void subscribe(List<String> udsSymbols)
        {
            // Collect the non-empty symbols and initialize the Map entry for each
            List<String> list = new ArrayList<>();
            // The null placeholders are stored before any listener is registered, so a callback's
            // later put cannot be overwritten by a placeholder. Null and empty symbols are
            // dropped. A symbol listed twice shares one map key but is registered twice.
            synchronized (symbolMap)
            {
                for (String udsSymbol : udsSymbols)
                {
                    if (udsSymbol != null && !udsSymbol.isEmpty())
                    {
                        list.add(udsSymbol);
                        symbolMap.put(udsSymbol, null);
                    }
                }
            }

            // Look up each collected symbol
            for (String symbol : list)
            {
                SymbologyInfo info = new SymbologyInfo(symbol);
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, this);
            }
        }

        @Override
        public int getChangeTypeMask()
        {
            return 1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
            SymbolData sd = event.getSymbolData();
            if (sd == null)
                return;
            if (sd.isExpired())
            {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                return;
            }

            final UDSSymbolInfo info = new UDSSymbolInfo();
            // The original lookup string becomes the map key, and it must equal the placeholder
            // key written in subscribe for the polling loop to see the entry as finished.
            info.udsSymbol = symbologyInfo.getOriginalString();
            info.udsDisplaySymbol = UserSpreadUtils.getSymbolDisplayString(info.udsSymbol);
            info.udsSymbolData = sd;

            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);

            CompletableFuture.runAsync
            (
                () ->
                {
                    createUserSpreadAndSubscribeLegs(info);
                }
            );
        }

        /**
         * Builds the spread only when the symbol data has error code 0, then requests market data
         * for every leg. It waits up to 3000 ms, polling every 100 ms, until one callback per leg
         * has arrived, and then releases the subscriber. The entry is stored at the end in every
         * case, which tells the 5000 ms outer loop that this symbol is finished.
         */
        private void createUserSpreadAndSubscribeLegs(final UDSSymbolInfo info)
        {
            // Create the UDS Spread
            if (info.udsSymbolData.getErrorCode() == 0)
            {
                info.udsSpread = UserSpreadUtils.createUserSpread(info.udsSymbolData);
            }

            // Subscribe for leg market data prices
            if (info.udsSpread != null)
            {
                UserSpreadSubscriber symbolSubscriber = new UserSpreadSubscriber(parent);
                AtomicInteger doneCount = new AtomicInteger(0);
                for (final UserSpreadLeg leg : info.udsSpread.getLegs())
                {
                    symbolSubscriber.subscribeLegMarketData(leg.getLegSymbolSubscribeString(), false, new RequestCompleteListener<LegMarketData>()
                    {
                        @Override
                        public void handleRequestComplete(LegMarketData legMarketData, int ccode)
                        {
                            // The count rises on every completion, whatever the completion code,
                            // so a failed request also ends the wait for its leg.
                            leg.setLegMarketData(legMarketData, true);
                            doneCount.incrementAndGet();
                        }
                    });
                }

                // Wait for MDs to fulfill
                long start = System.currentTimeMillis();
                long elapsed = 0;
                while (doneCount.get() < info.udsSpread.getLegCount() && elapsed < 3000)
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                    }
                    elapsed = System.currentTimeMillis() - start;
                }
                symbolSubscriber.dispose();
            }

            // Add the symbol with MD back into its key in symbolMap
            synchronized (symbolMap)
            {
                // The entry is stored even when no spread was built, so the outer wait stops for
                // it. getUDSSymbolListFromMap then rejects it.
                symbolMap.put(info.udsSymbol, info);
            }
        }
    }

    /**
     * Shows the buy-side and sell-side matches in two lists. The user chooses by selecting a row
     * and pressing OK, or by double-clicking a row. processMatches reads the result through
     * getSelection and isSellSpread after the dialog closes.
     */
    private static class SelectUDSSymbolDialog extends NDialog implements ActionListener, MouseListener
    {
        private TemplateJList buyTemplateJList;
        private TemplateJList sellTemplateJList;
        private JButton okButton;
        /**
         * getSelection returns a symbol only when this flag is set, so cancelling or closing the
         * window yields null.
         */
        private boolean okButtonClicked = false;
        private UDSSymbolInfo selectedSymbol = null;
        private boolean isSellSpread = false;
        /**
         * dispose can be called both by an event handler and by processMatches. The
         * compare-and-set lets the real disposal run once and makes handlers ignore later events.
         */
        private AtomicBoolean isDisposed = new AtomicBoolean(false);

        public SelectUDSSymbolDialog(Container parent, Point pointOnScreen,
                                     List<UDSSymbolInfo> buyTemplates, List<UDSSymbolInfo> sellTemplates)
        {
            super(parent, TITLE, true);
            JPanel mainPanel = initMainPanel(buyTemplates, sellTemplates);
            JPanel buttonBar = initButtonPanel();

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            getContentPane().add(buttonBar, BorderLayout.SOUTH);
            View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());

            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            setResizable(true);
            pack();
            // The default location is applied first and is replaced by centring on the given point
            // when one is supplied.
            setDefaultLocation(parent);
            if (pointOnScreen != null)
            {
                ViewUtil.centerOnScreen(this, pointOnScreen);
            }

            setVisible(true);
        }

        UDSSymbolInfo getSelection()
        {
            if (okButtonClicked)
            {
                return selectedSymbol;
            }
            return null;
        }

        boolean isSellSpread()
        {
            return isSellSpread;
        }

        @Override
        public void dispose()
        {
            if (isDisposed.compareAndSet(false, true))
                super.dispose();
        }

        /**
         * Both lists are sorted in place by display symbol, so the order processMatches holds also
         * changes.
         */
        private JPanel initMainPanel(List<UDSSymbolInfo> buyTemplates, List<UDSSymbolInfo> sellTemplates)
        {
            // Sort the list by symbol name
            Comparator comparator = new SortUDSSymbolComparator();
            Collections.sort(buyTemplates, comparator);
            Collections.sort(sellTemplates, comparator);

            buyTemplateJList = new TemplateJList(buyTemplates);
            buyTemplateJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
            sellTemplateJList = new TemplateJList(sellTemplates);
            sellTemplateJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            buyTemplateJList.addMouseListener(this);
            sellTemplateJList.addMouseListener(this);

            CellConstraints cell = new CellConstraints();

            // Buy Spread Panel and scroll pane
            DividerTitle buySpreadHeader = ViewDefaults.getTitleDivider(BUY_SPREAD_MATCHES, 0);
            JScrollPane buyScrollPane = new JScrollPane(buyTemplateJList);
            // JGoodies bounded size [160dlu, default, 180dlu] keeps the list column between 160
            // and 180 dialog units wide, while grow lets it take extra space.
            JPanel buySpreadPanel = new JPanel( new FormLayout(
                                                    "0dlu, fill:[160dlu, default, 180dlu]:grow, 0dlu",
                                                    "0dlu, default, fill:default:grow, 0dlu")
                                              );
            buySpreadPanel.add(buySpreadHeader, cell.xy(2,2));
            buySpreadPanel.add(buyScrollPane, cell.xy(2,3));

            // Sell Spread Panel and scroll pane
            DividerTitle sellSpreadHeader = ViewDefaults.getTitleDivider(SELL_SPREAD_MATCHES, 0);
            JScrollPane sellScrollPane = new JScrollPane(sellTemplateJList);
            JPanel sellSpreadPanel = new JPanel( new FormLayout(
                                                    "0dlu, fill:[160dlu, default, 180dlu]:grow, 0dlu",
                                                    "0dlu, default, fill:default:grow, 0dlu")
                                               );
            sellSpreadPanel.add(sellSpreadHeader, cell.xy(2,2));
            sellSpreadPanel.add(sellScrollPane, cell.xy(2,3));

            // Main Label and Form Layout
            NLabel mainHeader = new NLabel(MULTIPLE_MATCHES_PROMPT);
            mainHeader.setFontStylePct(Font.BOLD, 1.2d);
            FormLayout mainLayout = new FormLayout(
                                        "5dlu, fill:default:grow, 5dlu, fill:default:grow, 5dlu",
                                        "5dlu, default, 5dlu, fill:default:grow, 5dlu");
            JPanel mainPanel = new JPanel(mainLayout);
            // Grouping columns 2 and 4 gives the buy panel and the sell panel the same width.
            mainLayout.addGroupedColumn(2);
            mainLayout.addGroupedColumn(4);

            // The prompt spans three columns, from column 2 to column 4, across both list panels.
            mainPanel.add(mainHeader, cell.xyw(2,2, 3));
            mainPanel.add(buySpreadPanel, cell.xy(2,4 ));
            mainPanel.add(sellSpreadPanel, cell.xy(4,4 ));

            return mainPanel;
        }

        private JPanel initButtonPanel()
        {
            okButton = new JButton(OK_STRING);
            okButton.setOpaque(false);
            JButton cancelButton = new JButton(CANCEL_STRING);
            cancelButton.setOpaque(false);
            List<JButton> buttonList = new ArrayList<>();
            buttonList.add(okButton);
            buttonList.add(cancelButton);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            installKeyboardActions(okButton, cancelButton);

            return createButtonPanelNew(buttonList, true);
        }

        /**
         * OK takes the buy list's selection first. Only when that is empty does it take the sell
         * list's selection and mark the choice as a sell, so if both lists have a row selected,
         * the buy row wins. Any other action source acts as cancel.
         */
        public void actionPerformed(ActionEvent event)
        {
            if (!isDisposed.get())
            {
                if (event.getSource() == okButton)
                {
                    okButtonClicked = true;
                    isSellSpread = false;
                    selectedSymbol = (UDSSymbolInfo) buyTemplateJList.getSelectedValue();
                    if (selectedSymbol == null)
                    {
                        selectedSymbol = (UDSSymbolInfo) sellTemplateJList.getSelectedValue();
                        isSellSpread = true;
                    }
                    dispose();
                }
                else
                {
                    okButtonClicked = false;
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
                    SwingUtilities.invokeLater(
                                () ->
                                {
                                    if (e.getSource() == buyTemplateJList)
                                    {
                                        okButtonClicked = true;
                                        selectedSymbol = (UDSSymbolInfo)buyTemplateJList.getSelectedValue();
                                        isSellSpread = false;
                                        dispose();
                                    }
                                    else if (e.getSource() == sellTemplateJList)
                                    {
                                        okButtonClicked = true;
                                        selectedSymbol = (UDSSymbolInfo)sellTemplateJList.getSelectedValue();
                                        isSellSpread = true;
                                        dispose();
                                    }
                                }
                    );
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {}

        @Override
        public void mouseReleased(MouseEvent e) {}

        @Override
        public void mouseEntered(MouseEvent e) {}

        @Override
        public void mouseExited(MouseEvent e) {}

        /**
         * A list of UDSSymbolInfo rows drawn by a custom two-line renderer.
         */
        private class TemplateJList extends JList
        {
            public TemplateJList(List<UDSSymbolInfo> templates)
            {
                populateList(templates);

                // Show one row more than the entries, kept between 6 and 12 rows
                int count = getModel().getSize();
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

                setCellRenderer(new Renderer());
            }

            /**
             * One panel is reused for every row. The symbol and note sit on the first line and the
             * description on the second, with a bottom border separating rows.
             */
            class Renderer extends DefaultListCellRenderer
            {
                JPanel panel;
                NLabel symbolLabel, noteLabel, descLabel;

                Renderer()
                {
                    symbolLabel = new NLabel();
                    noteLabel = new NLabel();
                    descLabel = new NLabel();
                    descLabel.setFontSizeAdjustPct(.88d);

                    CellConstraints cell = new CellConstraints();
                    panel   = new JPanel(new FormLayout("2dlu, default, 5dlu, right:default:grow, 2dlu", "1dlu, default, default, 2dlu"));
                    panel.add(symbolLabel,  cell.xy(2,2));
                    panel.add(noteLabel,    cell.xy(4,2));
                    panel.add(descLabel,    cell.xyw(2,3, 3));
                    panel.setBorder( BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor()) );
                }

                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
                {
                    setMyValue(value);
                    // The default renderer is called with the symbol text only to get its
                    // selection and focus colours, which are then copied onto the panel and
                    // labels. Its own component is not returned.
                    Component comp = super.getListCellRendererComponent(list, symbolLabel.getText(), index, isSelected, cellHasFocus);
                    panel.setBackground( comp.getBackground() );
                    symbolLabel.setForeground( comp.getForeground() );
                    noteLabel.setForeground( comp.getForeground() );
                    descLabel.setForeground( comp.getForeground() );

                    return panel;
                }

                /**
                 * Resets all three labels to a single space first, so text from a previously drawn
                 * row cannot carry over to a row that lacks a value. The note falls back from the
                 * cached name to the extended type. The description falls back from the legs
                 * summary to the symbol's name attribute and is indented by four spaces.
                 */
                private void setMyValue(Object value)
                {
                    // Initialize the labels
                    symbolLabel.setText(" ");
                    noteLabel.setText(" ");
                    descLabel.setText(" ");

                    // Set the label values
                    if (value instanceof UDSSymbolInfo)
                    {
                        UDSSymbolInfo info = (UDSSymbolInfo)value;

                        symbolLabel.setText(info.udsDisplaySymbol);

                        if (info.udsSpread != null)
                        {
                            // Symbol Note
                            String note = UDSNameADCache.getSingleton().getUdsNameForSymbol(info.udsSymbol);
                            if (note == null || note.isEmpty())
                            {
                                note = getExtType(info.udsSymbolData);
                            }

                            if (note != null && !note.isEmpty())
                            {
                                noteLabel.setText(note);
                            }

                            // Symbol Description
                            String desc = info.udsSpread.getLegsSummary();
                            if (desc == null || desc.isEmpty())
                                desc = getSymbolDescription(info.udsSymbolData);

                            if (desc != null && !desc.isEmpty())
                            {
                                descLabel.setText("    " + desc);
                            }
                        }

                        invalidate();
                    }
                }
            }

            /**
             * Copies the list into an array for setListData, keeping the sorted order.
             */
            private void populateList(List<UDSSymbolInfo> templates)
            {
                // Create a array data from list
                int size = templates.size();
                UDSSymbolInfo[] list = new UDSSymbolInfo[size];
                int index = 0;
                for (UDSSymbolInfo template : templates)
                {
                    list[index] = template;
                    index++;
                }
                setListData(list);
            }

            /**
             * Returns the short name of the extended type from attribute 2358 when that attribute
             * is an integer and is not the none type. Otherwise it returns null, which leaves the
             * note blank.
             */
            private String getExtType(SymbolData sd)
            {
                String str = null;

                // Extended Sym Type
                SymbolAttributeData attr = sd.getAttribute(2358);
                if (attr instanceof IntegerAD)
                {
                    int id = ((IntegerAD) attr).getIntValue();
                    ExtendedSymType extType = ExtendedSymTypeList.getExtendedSymTypeForID(id);
                    if (extType != null && extType.getId() != ExtendedSymTypeList.getExtendedSymTypeNoneId())
                    {
                        str = extType.getShortName();
                    }
                }
                return str;
            }

            /**
             * Reads the name attribute, trims one trailing space and normalizes comma spacing. For
             * example, "A,B, C " becomes "A,B, C", then "A,B,C", then "A, B, C". Without symbol
             * data it returns an empty string. Neither pattern contains regex metacharacters, so
             * replaceAll acts as a plain replacement here.
             */
            private String getSymbolDescription(SymbolData sd)
            {
                String symbolDesc = "";
                if (sd != null)
                {
                    SymbolNameAD symbolName = (SymbolNameAD) sd.getAttribute(3852);
                    if (symbolName != null)
                    {
                        Object value = symbolName.getValue();
                        if (value != null)
                        {
                            symbolDesc = value.toString();
                            if (symbolDesc != null)
                            {
                                // Remove one trailing space
                                if (symbolDesc.endsWith(" "))
                                    symbolDesc = symbolDesc.substring(0, symbolDesc.length() - 1);
                            }
                        }
                    }
                }

                if (symbolDesc != null)
                {
                    symbolDesc = symbolDesc.replaceAll(", ", ",");      // First remove ", "
                    symbolDesc = symbolDesc.replaceAll(",", ", ");   // Then put back ", " for all "," occurrences
                }

                return symbolDesc;
            }
        }

        /**
         * Puts null entries first, then orders rows by display symbol using StringComparator.
         */
        private class SortUDSSymbolComparator implements Comparator<UDSSymbolInfo>
        {
            StringComparator stringCompare = new StringComparator();

            public int compare(UDSSymbolInfo o1, UDSSymbolInfo o2)
            {
                if (o1 == null)
                {
                    return ((o2 == null) ? 0 : -1);
                }
                else if (o2 == null)
                {
                    return 1;
                }

                String s1 = o1.udsDisplaySymbol;
                String s2 = o2.udsDisplaySymbol;
                return stringCompare.compare(s1, s2);
            }
        }

    }

    /**
     * Callback from TargetUDSCreateActionHandler. A spread with code 0 is sent to the spread
     * service for creation with a timeout of 10000. Any other result shows a cancelled message and
     * ends the flow.
     */
    private class SubmitHandler implements RequestCompleteListener<UserSpread>
    {
        @Override
        public void handleRequestComplete(UserSpread spread, int ccode)
        {
            if (spread != null && ccode == 0)
            {
                // Call to UDS Service
                UserSpreadServiceStandalone service = new UserSpreadServiceStandalone();
                service.createUDS(spread, new CreateUDSCompleteHandler(), 10000L);
            }
            else
            {
                JOptionPane.showMessageDialog(parent, "Create UDS from Targets canceled." + "     \n ", "Create UDS from Targets", JOptionPane.INFORMATION_MESSAGE);
                dispose();
            }
        }
    }

    /**
     * Creation counts as successful only with code 0, a non-null result and status MD_COMPLETE.
     * The new subscribe symbol is then appended to the list for a second search. Any other result
     * builds an error text that includes the spread's error message and status info when a result
     * exists, shows it on the event thread and disposes.
     */
    private class CreateUDSCompleteHandler implements RequestCompleteListener<UserSpreadPlusOEMessage>
    {
        @Override
        public void handleRequestComplete(UserSpreadPlusOEMessage spreadPlus, int ccode)
        {
            if (ccode == 0 && spreadPlus != null && spreadPlus.getStatus() == UserSpreadStatus.MD_COMPLETE)
            {
                restartProcessThread(spreadPlus.getSubscribeSymbol());
            }
            else
            {
                StringBuilder builder = new StringBuilder();

                // The trailing spaces pad each line of the message dialog text.
                String LINE_END_PAD = "     \n";

                builder.append(FAILED_CREATE_UDS).append(LINE_END_PAD);

                if (spreadPlus != null)
                {
                    builder.append("\n").append("Error / Status:").append(LINE_END_PAD)
                            .append(spreadPlus.getSpread().getErrorMessage()).append(LINE_END_PAD)
                            .append(spreadPlus.getStatusInfo()).append(LINE_END_PAD);
                }

                builder.append(" ");

                String errorMsg = builder.toString();

                SwingUtilities.invokeLater(
                    () ->
                    {
                        JOptionPane.showMessageDialog(parent, errorMsg, "Create UDS Error", JOptionPane.ERROR_MESSAGE);
                        dispose();
                    }
                );
            }
        }
    }
}
