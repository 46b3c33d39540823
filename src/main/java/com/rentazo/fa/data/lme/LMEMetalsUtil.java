package com.rentazo.fa.data.lme;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.PromptDateAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.ExchangeCode;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for the LME: whether the user has it, its exchange, and the metal and prompts of an LME
 * contract. An LME contract's symbol is its metal's root, a dot and its prompt ("CA.3M"), or two
 * prompts for a carry ("CA.CASH-3M"); its issuer (field 1589) is the root.
 */
public final class LMEMetalsUtil {

    /** The LME feature. */
    private static final int FEATURE_LME = 0x007c;
    /** The base metals (trading) feature. */
    private static final int FEATURE_BASE_METALS = 0x00BB;
    private static final int ISSUER_FIELD = 1589;
    private static final int PROMPT_DATE_FIELD = 54;
    /** Overrides the LME exchange, when the exchange lists do not name it. */
    private static final String EXCHANGE_PROPERTY = "lme.exchange.id";

    private static volatile int lmeExchangeID;

    private LMEMetalsUtil() {
    }

    /**
     * Whether the master user may see the LME.
     */
    public static boolean isFeatureSupported() {
        final DataSource user = UserData.getMasterUser();
        return user != null && user.isFeatureEnabled(FEATURE_LME);
    }

    /**
     * Whether the master user may trade base metals.
     */
    public static boolean isBaseMetalsFeatureSupported() {
        final DataSource user = UserData.getMasterUser();
        return user != null && user.isFeatureEnabled(FEATURE_BASE_METALS);
    }

    /**
     * The LME's exchange id: the one set with the lme.exchange.id property, else the exchange
     * named "LME", else the one of the LME's market identifier code (XLME); -1 while none is
     * known.
     */
    public static int getLMEExchangeID() {
        int id = lmeExchangeID;
        if (id > 0) {
            return id;
        }
        id = Integer.getInteger(EXCHANGE_PROPERTY, 0);
        if (id <= 0) {
            id = ExchangeCode.getExchangeCode("LME");
        }
        if (id <= 0) {
            id = ExchangeCode.getMICCodeExchange("XLME");
        }
        if (id > 0) {
            lmeExchangeID = id;
            return id;
        }
        return -1;
    }

    public static boolean isLMEFuture(SymbolData sd) {
        return sd != null && SymbolDataUtil.isLMEFuture(sd);
    }

    public static boolean isLMEFutureSpread(SymbolData sd) {
        return sd != null && SymbolDataUtil.isLMEFutureSpread(sd);
    }

    /**
     * Whether the symbol is an LME contract or carry of a base metal. A contract whose metal is
     * not known counts as one.
     */
    public static boolean isLMEBaseMetals(SymbolData sd) {
        if (!isLMEFuture(sd) && !isLMEFutureSpread(sd)) {
            return false;
        }
        final LMEMetal metal = getMetalForSymbolData(sd);
        return metal == null || LMEMetalsList.getBaseMetalsList().contains(metal);
    }

    public static List<LMEMetal> getMetalsList() {
        return LMEMetalsList.getMetalsList();
    }

    public static LMEMetal getMetalForName(String name) {
        return LMEMetalsList.getMetal(name);
    }

    /**
     * The metal of an issuer, a spread's issuer included.
     */
    public static LMEMetal getMetalForIssuer(String issuer) {
        return getMetalForName(LMEMetalsList.splitIfSpreadIssuer(issuer));
    }

    /**
     * The metal of an LME contract, by its issuer, else by the root of its symbol; null for any
     * other symbol.
     */
    public static LMEMetal getMetalForSymbolData(SymbolData sd) {
        if (sd == null) {
            return null;
        }
        final SymbolAttributeData issuer = sd.getAttribute(ISSUER_FIELD);
        if (issuer != null) {
            final LMEMetal metal = getMetalForIssuer(issuer.toString());
            if (metal != null) {
                return metal;
            }
        }
        final String symbol = getSymbol(sd);
        if (symbol == null) {
            return null;
        }
        final int end = rootEnd(symbol);
        return end > 0 ? getMetalForName(symbol.substring(0, end)) : null;
    }

    /**
     * The prompts of an LME contract: its prompt, and for a carry also its far prompt. Entries
     * that cannot be read are null; a symbol that is no LME contract gives an empty array.
     */
    public static LMEPrompt[] getPromptForSymbolData(SymbolData sd) {
        final LMEMetal metal = getMetalForSymbolData(sd);
        final DataSource user = UserData.getMasterUser();
        final LMECalendar calendar = user == null ? null : user.getLMECalendar();
        if (metal == null || calendar == null) {
            return new LMEPrompt[0];
        }
        final String symbol = getSymbol(sd);
        final int dot = symbol == null ? -1 : symbol.indexOf('.');
        if (dot >= 0) {
            final String[] prompts = symbol.substring(dot + 1).split("-", 2);
            final LMEPrompt[] result = new LMEPrompt[prompts.length];
            for (int i = 0; i < prompts.length; i++) {
                result[i] = calendar.getPrompt(metal, prompts[i]);
            }
            return result;
        }
        // without a prompt in the symbol, the contract's prompt date tells it
        final SymbolAttributeData promptDate = sd.getAttribute(PROMPT_DATE_FIELD);
        if (promptDate instanceof PromptDateAD) {
            final Instant instant = ((PromptDateAD) promptDate).getInstant();
            final String text = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.ROOT)
                    .format(instant.atZone(ZoneId.of("UTC")).toLocalDate());
            return new LMEPrompt[] { calendar.getPrompt(metal, text) };
        }
        return new LMEPrompt[0];
    }

    private static String getSymbol(SymbolData sd) {
        if (sd.getTSymInfo() != null && sd.getTSymInfo().getSymbol() != null) {
            return sd.getTSymInfo().getSymbol().trim();
        }
        final String display = sd.getDisplaySymbolString();
        return display == null ? null : display.trim();
    }

    private static int rootEnd(String symbol) {
        int end = 0;
        while (end < symbol.length() && Character.isLetter(symbol.charAt(end))) {
            end++;
        }
        return end;
    }
}
