/*
 * Decides whether the selected account may quote or trade FX and shows the reason when it may not.
 * Account limits and company limits are cached in AcctLimits and CompLimits, which setAccount and
 * setCompany rebuild. setCompany only takes a company whose key matches the current account, so
 * the account must be set first. canQuote checks that the account has a transaction limit and a
 * tier, and for USD quotes it also runs isWithinLimits; canTrade runs isWithinLimits and then the
 * mark-up test. Each check writes a text table into debugString, which a click shows when the
 * showFxRisk system property is true, and rejections reach the subclass through display.
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.fa.msg.FxTrading.FxTrade;
import com.rentazo.util.StringOut;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

//
//  Manages FX risk limits -- determines if quotes and trades are within limits
//
public abstract class AbstractFxRiskControlPanel extends JPanel  {

    public static final String USD = "USD";
    public static final String BLANK_AND_USD = " " + USD;

    public static final String HTML_BEGIN = "<html><body><font=\"courier\">";
    public static final String HTML_END = "</font></body></html>";
    public static final String HTML_LINE_BREAK = "<br />";

    public static final String NO_ACCT_LIMITS_SET = HTML_BEGIN +
                                                    "FX trading is not enabled for this account." +
                                                    HTML_LINE_BREAK +
                                                    "No trading limits have been set." +
                                                    HTML_END;
    public static final String NO_TIER_SET = HTML_BEGIN +
                                             "FX trading is not enabled for this account." +
                                             HTML_LINE_BREAK +
                                             "Risk profile is incomplete." +
                                             HTML_END;
    /**
     * Prefix only: isWithinLimits appends the limit formatted with FxTradingFrame.displayFormat2
     * and then BLANK_AND_USD.
     */
    public static final String EXCEEDS_ACCT_MAX = HTML_BEGIN +
                                                  "Exceeds the account's maximum " +
                                                  HTML_LINE_BREAK +
                                                  "single transaction limit of: ";
    public static final String EXCEEDS_COMPANY_MAX = HTML_BEGIN +
                                                     " Exceeds the maximum " +
                                                     HTML_LINE_BREAK +
                                                     "single transaction limit of: ";
    public static final String EXCEEDS_HARD_LIMIT = HTML_BEGIN + 
                                                    "Exceeds daily volume limit of: ";
    public static final String EXCEEDS_SOFT_LIMIT = HTML_BEGIN +
                                                    "Approaching daily volume limit." +
                                                    HTML_LINE_BREAK +
                                                    "Exceeds warning threshold of: ";
    public static final String EXCEEDS_MARKUP_PCT = HTML_BEGIN +
                                                    "Exceeds the maximum allowable mark-up.";

    private static final String NO_COMPANY_DATA = "No company data";
    
    /**
     * Tolerance used by canQuote() on the account max transaction; a limit under 0.001 in absolute
     * value counts as not set.
     */
    public static final Double EPSILON = 0.001;

    /**
     * Text table of the latest checks; getDebugString and isWithinLimits rebuild it and canTrade
     * extends it. It is only read by the click handler.
     */
    private String debugString;
    
    /**
     * Called at the start of canQuote() so a message from an earlier check does not stay on screen
     * when the new result is true.
     */
    protected abstract void clear();
    
    protected OEMessage company = null;    // selected company
    protected OEMessageAccount acct = null;    // selected account

    /**
     * Both start with zero limits and no tier until setAccount and setCompany rebuild them.
     */
    AcctLimits acctLimits = new AcctLimits(null);
    CompLimits compLimits = new CompLimits(null);
    
    public AbstractFxRiskControlPanel() {
        // The debug popup is wired only when the system property showFxRisk equals true, ignoring
        // case; otherwise clicks do nothing here.
        String prop = System.getProperty("showFxRisk");
		if (prop != null && prop.equalsIgnoreCase("TRUE")) {
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    JTextArea txtArea = new JTextArea(debugString);
                    txtArea.setFont(new Font("monospaced", Font.PLAIN, 11));
                    txtArea.setOpaque(false);
                    txtArea.setEditable(false);
                    JOptionPane.showMessageDialog(AbstractFxRiskControlPanel.this, txtArea);
                }
            });
        }
    }

    /**
     * Shows a rejection or a warning; isFatal is false only for a soft-limit breach, which still
     * lets the quote or trade through.
     */
    protected abstract void display(boolean isFatal,String msg);
    
    public void setAccount(final OEMessageAccount acct) {
        Log.put(this, 13L, "Account: " + (( acct == null ) ? null : acct.getString(24)));
        // Must be assigned before AcctLimits is built, because its constructor reads this field. A
        // null account leaves every limit at 0.0 and the tier null.
        this.acct = acct;        
        acctLimits = new AcctLimits(acct);
    }
    
    public void setCompany(final OEMessage company) {
        // A null company always clears the company and resets its limits to zeros.
        if (company == null) {
            this.company = company;
            compLimits = new CompLimits(company);
            return;
        }
        
        // only apply if company matches the current account.
        if (acct != null) {
        	// With no account, or when the company's field 1288 differs from the account's field
        	// 4354, the previous company and limits are kept, so setAccount must be called before
        	// setCompany.
        	long companyKey = company.getLongValue(1288);
        	long acctKey = acct.getLongValue(4354);
        	
        	if (companyKey == acctKey) {
                this.company = company;
                compLimits = new CompLimits(company);        		
        	}
        }
        Log.put(this, 13L, "company set to: " + compLimits);	
    }


    public void updateCurrentAccountVolume(final OEMessage msg) {
        // Replaces the cached running volume that isWithinLimits adds each amount to; a later
        // setAccount resets it from the account's own field 1297.
        Double vol = msg.getDoubleValue(1297);
        if (vol != null) {
            acctLimits.currentVolume = vol;
            // Refreshes the debug text so the popup shows the new volume.
            debugString = getDebugString();
            Log.put(this, 13L, "current volume updated to: " + vol);
        } else {
            Log.put(this, 13L, "unable to update current volume, value not found");
        }
    }

    //
    // On false, displays the reason to the user.
    //
    public boolean canQuote() {
        // Each test overwrites rejectString, so when both the limit and the tier are missing, the
        // tier message is the one shown.
        String rejectString = null;
        debugString = getDebugString();
        clear();

        if (acct == null) {
        	// No account means no quote, and nothing is displayed.
        	return false;
        } else {
            if (Math.abs(acctLimits.maxTxn) < EPSILON) {
                rejectString = NO_ACCT_LIMITS_SET;
            }
        }
        if (acctLimits.tier == null || acctLimits.tier.isEmpty()) {
            rejectString = NO_TIER_SET;            
        }
        Log.put(this, 13L, "canQuote()? " + (rejectString == null ? "OK" : rejectString));
        if (rejectString != null) {
            display(true,rejectString);
        }
        return (rejectString == null);        
    }

    // if ccy is USD, the amount is also checked against the limits
    public boolean canQuote(final Ccy ccy, final Ccy contra, final Double usdAmount) {
        // Amount limits apply only when the quoted currency is USD; otherwise the basic account
        // checks decide. allowBlankContra is passed as true, so a missing or blank contra skips
        // the company check.
        boolean canQuote = canQuote();
        if (canQuote && ccy != null && ccy.getCode().equals(USD)) {
            String contraCode = (contra == null ? null : contra.getCode());
            canQuote = isWithinLimits(ccy.getCode(), contraCode, usdAmount, true);
        }
        return canQuote;
    }
    
    //
    // Checks the limits, then the mark-up pct against the company maximum
    //
    public boolean canTrade(final FxTrade trade) {
        String rejectString = null;

        // A soft-limit breach returns true here, so the trade still goes on to the mark-up check
        // after the warning.
        if (! isWithinLimits(trade.getFxCcy(), trade.getFxContraCcy(), trade.getFxBaseCcyAmount(), false)) {
            // took care of filling display
            return false;
        }
        
        // Mark-up as a percent of the contra amount. For example, profits of 10 and 5 on a contra
        // of 1,000 give 100 * 15 / 1000 = 1.5.
        Double pctMarkup = 100.0 * ( (trade.getFxLevelOneProfit() + trade.getFxLevelTwoProfit()) / trade.getFxContraAmount() );
        // The allowed maximum depends on which band the base amount falls in; see getMaxMarkupPct.
        Double markupMax = compLimits.getMaxMarkupPct(trade.getFxBaseCcyAmount());
        boolean isMarkupPct = (pctMarkup <= markupMax);

        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb,Locale.US);
        formatter.format("\r\n");
        formatter.format("Mark-up = (L1 + L2 profit) / Contra Amt * 100.0\r\n", pctMarkup);
        formatter.format("        = (%.2f + %.2f) / %,.2f * 100.0\r\n", trade.getFxLevelOneProfit(),trade.getFxLevelTwoProfit(), trade.getFxContraAmount());
        formatter.format("        = %.2f\r\n", pctMarkup);
        formatter.format("       <= %.2f     %s\r\n", markupMax, (isMarkupPct ? "ok" : "fail"));
        formatter.close();
        // Appended to the table that isWithinLimits has just written, so the popup shows the
        // limits and the mark-up together.
        debugString += sb.toString();
        Log.put(this, 13L, debugString);

        if (! isMarkupPct) {
            rejectString = EXCEEDS_MARKUP_PCT;
        }
        
        boolean canTrade = (rejectString == null);
        Log.put(this, 13L, "canTrade ? " + canTrade);
        if (rejectString != null) {
        	display(true,rejectString);
        }        
        return canTrade;
    }


    // if allowBlankContra and contra is blank, the company limit is not checked.
    // writes limit values and status to the debug string, which is displayed on request
    private boolean isWithinLimits(final String ccy, final String contra, final Double usdAmount, final boolean allowBlankContra) {
        String rejectString = null;
        boolean isCompanyMaxTxn = false;

        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb,Locale.US);
        formatter.format("\r\n\r\n");
        formatter.format("USD Amount:  %,1.2f %s %s  %s \r\n",usdAmount,ccy,contra,acctLimits.tier);
        formatter.format("\r\n");
        formatter.format("     Name                Limit             Value        Status\r\n");
        formatter.format("-----------------   ---------------   ---------------   ------\r\n");
        
        // Quotes pass allowBlankContra as true and trades pass false, so a trade always checks the
        // company limit and is rejected when no company is set.
        if (allowBlankContra && (contra == null || contra.trim().isEmpty())) {            
            formatter.format("Company Max Txn               no contra, not verified\r\n");
        } else {
            if (company == null) {
                rejectString = NO_COMPANY_DATA;
            } else {                
                // getMaxTxnAmt returns 0 when the tier or pair is not found, so any positive
                // amount then fails this test.
                Double maxCompanyTxnAmt = getMaxTxnAmt(ccy,contra);
                isCompanyMaxTxn = (usdAmount <= maxCompanyTxnAmt);
                formatter.format("Company Max Txn     %,15.2f   %,15.2f     %s\r\n",maxCompanyTxnAmt, usdAmount, (isCompanyMaxTxn ? "ok" : "fail"));
                if (! isCompanyMaxTxn) {
                    rejectString = EXCEEDS_COMPANY_MAX + FxTradingFrame.displayFormat2.format(maxCompanyTxnAmt) + BLANK_AND_USD;
                }
            }
        }

        // separate test for acct vs txn amount vs volume, adding the amount to the running total volume
        Double acctVolume = acctLimits.currentVolume + usdAmount;
        // Hard and soft limits compare the volume after this amount. For example, a current volume
        // of 900,000 plus 150,000 gives 1,050,000, which fails a 1,000,000 hard limit even if the
        // amount alone fits the max txn.
        boolean isAcctMaxTxn = (usdAmount <=  acctLimits.maxTxn);
        boolean isAcctHardLimit = (acctVolume <= acctLimits.hardLimit);
        boolean isAcctSoftLimit = (acctVolume <= acctLimits.softLimit);

        formatter.format("Account Max Txn     %,15.2f   %,15.2f     %s\r\n", acctLimits.maxTxn, usdAmount, (isAcctMaxTxn ? "ok" : "fail"));
        formatter.format("     Hard Limit     %,15.2f   %,15.2f     %s\r\n", acctLimits.hardLimit, acctVolume, (isAcctHardLimit ? "ok" : "fail"));
        formatter.format("     Soft Limit     %,15.2f   %,15.2f     %s\r\n", acctLimits.softLimit, acctVolume, (isAcctSoftLimit ? "ok" : "fail"));
        formatter.format("\r\n");
        formatter.close();
        // Replaces debugString outright, dropping the account summary that canQuote() set.
        debugString = sb.toString();
        Log.put(this, 13L, debugString);
        
        // Only the first failure is reported, in this order: company max, account max txn, hard
        // limit, soft limit. A company failure therefore hides any account failure.
        boolean isFatalError = true;
        if (rejectString == null) {
            if (!isAcctMaxTxn) {
                rejectString = EXCEEDS_ACCT_MAX + FxTradingFrame.displayFormat2.format(acctLimits.maxTxn) + BLANK_AND_USD;
            } else if (!isAcctHardLimit) {
                rejectString = EXCEEDS_HARD_LIMIT + FxTradingFrame.displayFormat2.format(acctLimits.hardLimit) + BLANK_AND_USD;
            } else if (!isAcctSoftLimit) {
                rejectString = EXCEEDS_SOFT_LIMIT + FxTradingFrame.displayFormat2.format(acctLimits.softLimit) + BLANK_AND_USD;
                isFatalError = false;               
            }
        }
        debugString = sb.toString();
        // The check passes when nothing failed or when only the soft limit did.
        boolean canTrade = (rejectString == null ? true : ! isFatalError);
        
        // a soft limit breach is only a warning
        if (rejectString != null) {
        	display(isFatalError, rejectString);
        }
        
        return canTrade;
    }

    
    // returns 0 if the account has no tier or the company has no matching tier
    public Double getMaxTxnAmt(final String ccy1, final String ccy2) {
        // Precondition: company is non-null whenever the account has a tier; isWithinLimits checks
        // this before calling.
        Double maxTxn = 0.0;
        if (acctLimits.tier == null || acctLimits.tier.isEmpty()) {
            maxTxn = 0.0;
        } else {
            OEMessage matchingTierMsg = null;
            // find company tier items for the account's tier
            Iterator<Object> it = company.getFields(OEFieldMessage.class);
            while (it.hasNext()) {
                OEFieldMessage fMsg = (OEFieldMessage) it.next();
                OEMessage m = fMsg.getMessage();
                String name = m.getString(1286);
                if (acctLimits.tier.equals(name)) {
                    matchingTierMsg = m;
                }
            }
            if (matchingTierMsg == null) {
                maxTxn = 0.0;
            } else {
                maxTxn = getMaxTxnAmtForTier(ccy1, ccy2, matchingTierMsg);
                if (Log.isSet(13L)) {
                    if (maxTxn != 0.0) {
                        Log.put(this, 13L,"Using max txn from " + acctLimits.tier + " tier");
                    }
                }
            }
        }
        return maxTxn;
    }


    /**
     * Picks the tier item for the pair in either order; for example, USD and EUR match items
     * starting with USDEUR or EURUSD. The last match wins, otherwise the last DEFAULT item is
     * used, otherwise null, which getMaxTxnAmtForTierItem turns into 0.
     */
    public Double getMaxTxnAmtForTier(final String ccy1, final String ccy2, final OEMessage tierMsg) {
        final String ccyPairA, ccyPairB;
        ccyPairA = ccy1 + ccy2;
        ccyPairB = ccy2 + ccy1;
        String defaultItem = null;
        String matchingItem = null;
        
        // Each field 1289 of the tier holds one item as text, with the pair or DEFAULT first and
        // the amount after a '~'.
        Vector<OEField> v = tierMsg.findFieldsVector(1289);
        
        for (OEField f : v) {
            String tierItem = f.getDataAsString();
            if ( tierItem.startsWith("DEFAULT") ) {
                defaultItem = tierItem;
            } else if ( tierItem.startsWith(ccyPairA) || tierItem.startsWith(ccyPairB) ) {
                matchingItem = tierItem;                
            }
        }

        if (matchingItem != null) {
            Double maxTxn = getMaxTxnAmtForTierItem(matchingItem);
            Log.put(this, 13L, "Using max txn from " + matchingItem);
            return maxTxn;                   
        } else {
            // if no match, use default
            Double maxTxn = getMaxTxnAmtForTierItem(defaultItem);
            Log.put(this, 13L, "Using max txn from " + defaultItem);
            return maxTxn;
        }
    }

    
    /**
     * Returns the second '~'-separated token parsed with FxTradingFrame.messageFormat2. A null
     * item, a missing token or a parse error gives 0.0, and the error is printed.
     */
    public Double getMaxTxnAmtForTierItem(final String tierItem) {
        Double maxTxnAmt = 0.0;
        if (tierItem != null) {
            StringTokenizer st = new StringTokenizer(tierItem,"~");
            try {
                st.nextToken();
                String dblStr = st.nextToken();
                maxTxnAmt = FxTradingFrame.messageFormat2.parse(dblStr).doubleValue();
            } catch (Exception ex) {
                StringOut.println("Error: incorrect format for tier: " + tierItem);
            }
        }
        return maxTxnAmt;
    }

    /**
     * Summary of the cached account limits, rebuilt on each canQuote() call and each volume
     * update.
     */
    private String getDebugString() {
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb,Locale.US);
        formatter.format("Account, tier: %s\r\n",acctLimits.tier);
        formatter.format("      Max txn: %,10.2f\r\n",acctLimits.maxTxn);
        formatter.format("   Soft limit: %,10.2f\r\n",acctLimits.softLimit);
        formatter.format("   Hard limit: %,10.2f\r\n",acctLimits.hardLimit);
        formatter.format("  Current Vol: %,10.2f\r\n",acctLimits.currentVolume);
        formatter.close();
        return sb.toString();
    }

    // copy of the current account limits, updated on each acct change
    // if no acct limits set, fields set to zero
    class AcctLimits {
        /**
         * Each limit falls back to 0.0 when the account lacks the field; tier may stay null.
         */
        String tier = null;
        Double maxTxn = 0.0;
        Double hardLimit = 0.0;
        Double softLimit = 0.0;
        Double currentVolume = 0.0;

        public AcctLimits(final OEMessageAccount msg) {
            if (msg != null) {
                maxTxn = acct.getDoubleValue(14142);
                maxTxn = (maxTxn == null ? 0.0 : maxTxn);
                hardLimit = acct.getDoubleValue(14140);
                hardLimit = (hardLimit == null ? 0.0 : hardLimit);
                softLimit = acct.getDoubleValue(14141);
                softLimit = (softLimit == null ? 0.0 : softLimit);
                tier = acct.getString(14143);
                currentVolume = acct.getDoubleValue(1297);
                currentVolume = (currentVolume == null) ? 0.0 : currentVolume;
            }
        }        
        public String toString() {
            return ("Account tier" + tier + ", txn limit: " + maxTxn + ", hard limit");
        }
    }

    /**
     * Company limits read from the company message: field 1295 and the embedded tier named MAX,
     * whose item gives the max txn, two band amounts and three mark-up percentages.
     */
    class CompLimits {
        Long companyId;
        Double maxVol = 0.0;
        Double maxTxn = 0.0;
        Double loBand = 0.0;
        Double hiBand = 0.0;
        Double loMarkup = 0.0;
        Double midMarkup = 0.0;
        Double hiMarkup = 0.0;
        /**
         * Parses the MAX tier numbers; for example, "5000.00" gives 5000.0.
         */
        DecimalFormat messageFormat2 = new DecimalFormat("###.00");
        final DecimalFormat messageFormat1 = new DecimalFormat("###.0");

        // incoming msg is a comp msg or null 
        public CompLimits(final OEMessage msg) {
            if (msg != null) {
                maxTxn = msg.getDoubleValue(1295);
                maxTxn = (maxTxn == null ? 0.0 : maxTxn);
                Iterator<Object> it = msg.getFields(OEFieldMessage.class);
                while (it.hasNext()) {
                    OEFieldMessage fMsg = (OEFieldMessage) it.next();
                    OEMessage m = fMsg.getMessage();
                    String tierName =    m.getString(1286);
                    String tierItemString = m.getString(1289);
                    // If several tiers are named MAX, the last one read overrides the earlier
                    // ones.
                    if (tierName.equals("MAX")) {
                        // the MAX tier holds the company max txn, bands and mark-ups
                        companyId = m.getLongValue(1288);
                        StringTokenizer st = new StringTokenizer(tierItemString,"~");
                        try {
                            // Token order after the skipped name is max txn, low band, high band,
                            // then low, mid and high mark-up. A failure part way keeps the values
                            // already parsed and leaves the rest at 0.0; maxTxn keeps its field
                            // 1295 value if the failure is on its own token.
                            st.nextToken();
                            maxTxn = messageFormat2.parse(st.nextToken()).doubleValue();
                            loBand = messageFormat2.parse(st.nextToken()).doubleValue();
                            hiBand = messageFormat2.parse(st.nextToken()).doubleValue();
                            loMarkup = messageFormat2.parse(st.nextToken()).doubleValue();
                            midMarkup = messageFormat2.parse(st.nextToken()).doubleValue();
                            hiMarkup = messageFormat2.parse(st.nextToken()).doubleValue();
                        } catch (Exception ex) {
                            StringOut.println("Error: incorrect format for limits and markups: " + tierItemString);
                        }
                    }
                }
            }
        }

        // returns the one with the higher band amount that is less than or equal to usdAmount
        public Double getMaxMarkupPct(final Double usdAmount) {
            // For example, with bands of 10,000 and 100,000, an amount of 50,000 gets midMarkup,
            // 100,000 or more gets hiMarkup, and below 10,000 gets loMarkup. A band of 0 is
            // skipped.
            Double maxMarkupPct = loMarkup;
            if (loBand > 0) {
                if (usdAmount >= loBand) {
                    maxMarkupPct = midMarkup;
                }
            }
            if (hiBand > 0) {
                if (usdAmount >= hiBand) {
                    maxMarkupPct = hiMarkup;                    
                }
            }
            return maxMarkupPct;
        }
               
        public String toString() {            
            return "Company: " + companyId;
        }        
    }
}
