/*
 * Validates multi-leg spread definitions before they are saved, either from a JSON string or from
 * an edit panel, and can also fetch a one-off bid and ask for a spread that passes validation.
 * Both entry points first run a shared, ordered set of name and leg rules, then pass the same
 * error and warning lists to a validator chosen by the spread's destination string. Each rule is a
 * Guava Predicate with a plain and an HTML failure message, and the instance's isHTML flag picks
 * which message is reported. Pricing registers the spread temporarily under a unique name, polls
 * its quote for up to three seconds, then unregisters it and restores its identity.
 */
package com.rentazo.fa.view.oe.mls;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SyntheticSymbolMgr;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.JSONMLSValidationAndPriceObject;
import com.rentazo.fa.view.JSONMLSValidationObject;
import com.rentazo.fa.view.oe.mls.strategy.JPMMLSSaveConditions;
import com.rentazo.fa.view.oe.mls.strategy.bluecrest.BCMLSSaveConditions;
import com.rentazo.fa.view.oe.mls.strategy.gs.GSMLSSaveConditions;
import com.rentazo.fa.view.oe.mls.strategy.qb.QBMLSSaveConditions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MLSSaveConditions
{

    /**
     * Joins with an empty separator, so the rule messages below are plain concatenations of their
     * parts.
     */
    private final static Joiner BJOINER = Joiner.on("");

    /**
     * Source of the spread for the no-argument rule check; stays null for instances built from
     * JSON.
     */
    private final MLSEditPanel panel;
    /**
     * Chooses between getHTMLFailureMessage and getFailureMessage when a rule fails.
     */
    private final boolean isHTML;

    /**
     * Used for JSON validation: no panel, and plain-text messages.
     */
    private MLSSaveConditions()
    {
        panel = null;
        isHTML = false;
    }

    private MLSSaveConditions(final MLSEditPanel panel, final boolean isHTML)
    {
        this.panel = panel;
        this.isHTML = isHTML;
    }

    /**
     * Parses the JSON, collects common rule failures into errors, then lets the matching
     * destination validator append to errors and warnings; an unrecognised destination gets only
     * the common rules. Destination matching ignores case.
     */
    public static JSONMLSValidationObject validateSpread(final String spreadJSON, final boolean isUpdate)
    {
        final MultiLegSpread spread = MultiLegSpread.fromJSON(spreadJSON);
        final List<String> errors = Lists.newArrayList();
        final List<String> warnings = Lists.newArrayList();
        // Built with the no-argument constructor, so failures come back as plain text rather than
        // HTML.
        final MLSSaveConditions saver = new MLSSaveConditions();
        errors.addAll(saver.getMLSCommonRuleViolations(spread, isUpdate));

        final String dest = spread.getDest();
        if ("JPM-MLS".equalsIgnoreCase(dest) || "JPM-MLS-OPT".equalsIgnoreCase(dest))
        {
            JPMMLSSaveConditions.validateSpread(spread, isUpdate, errors, warnings);
        }
        else if ("GS-MLS".equalsIgnoreCase(dest))
        {
            GSMLSSaveConditions.validateSpread(spread, isUpdate, errors, warnings);
        }
        else if ("QB-MLS".equalsIgnoreCase(dest))
        {
            QBMLSSaveConditions.validateSpread(spread, isUpdate, errors, warnings);
        }
        else if ("GEL-RV".equalsIgnoreCase(dest))
        {
            BCMLSSaveConditions.validateSpread(spread, isUpdate, errors, warnings);
        }
        return new JSONMLSValidationObject(errors, warnings);
    }

    /**
     * Prices the spread only when validation produced no errors and no warnings; otherwise, or if
     * pricing throws, the result carries the validation outcome alone.
     */
    public static JSONMLSValidationAndPriceObject validateSpreadAndPrice(final String spreadJSON, final boolean isUpdate)
    {
        JSONMLSValidationObject validatedSpread = null;
        validatedSpread = validateSpread(spreadJSON, isUpdate);
        if (validatedSpread != null && (validatedSpread.getErrors() == null || validatedSpread.getErrors().isEmpty())
                && (validatedSpread.getWarnings() == null || validatedSpread.getWarnings().isEmpty()))
        {
            try
            {
                // The JSON is parsed a second time, so the object that gets renamed and registered
                // for pricing is not the one validated above.
                final Map<String, Object> priceSnapshot = subscribeSpreadPriceSnapshot(MultiLegSpread.fromJSON(spreadJSON), validatedSpread);
                // The snapshot map always holds Double values for bid and ask, zero if no quote
                // arrived; the display strings may be null.
                final double ask = (Double) priceSnapshot.get("ask");
                final String askDisplay = (String) priceSnapshot.get("askDisplay");
                final double bid = (Double) priceSnapshot.get("bid");
                final String bidDisplay = (String) priceSnapshot.get("bidDisplay");
                return new JSONMLSValidationAndPriceObject(validatedSpread, ask, askDisplay, bid, bidDisplay);
            } catch (Exception e)
            {
                // The exception is logged and swallowed, so the caller still gets the
                // validation-only result below.
                System.err.println("Error while subscribing to spread price snapshot: " + e.getMessage());
            }
        }
        return new JSONMLSValidationAndPriceObject(validatedSpread);
    }

    /**
     * Temporarily gives the spread a fresh uuid and a unique name so it can be registered and
     * quoted without clashing with any saved spread of the same name. For example, a name of
     * "#abc" becomes "#ABC-" plus the random uuid, all upper-cased. The second parameter is not
     * read.
     */
    private static Map<String, Object> subscribeSpreadPriceSnapshot(final MultiLegSpread spread, final Object jsonValidationAndPriceObject)
    {
        String prevUuid = spread.getUuid();
        String uuid = UUID.randomUUID().toString();
        spread.setUuid(uuid);
        String prevName = spread.getName();
        String uniqueTempName = prevName + "-" + uuid;
        uniqueTempName = uniqueTempName.toUpperCase();
        spread.setName(uniqueTempName);
        SymbolData sd = null;
        NSymbolChangedListener listener = null;
        try
        {
            // Registration and handler association must come before the listener is added and the
            // data attributes are calculated, since both look the spread up by its temporary name.
            MultiLegSpreadMgr.addTemporarySpread(spread);
            spread.associateHandler(true);
            final SymbologyInfo info = new SymbologyInfo(uniqueTempName);
            listener = new NSymbolChangedListener()
            {
                public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {}

                public int getChangeTypeMask()
                {
                    return 25;
                }
            };
            // The returned symbol data is the object polled below for price attributes; it is also
            // what the finally block passes when removing the listener.
            sd = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(info, listener);
            spread.getHandler().calculateSyntheticSymbolDataAttributes(spread);
            // Zero doubles as "not yet received", so a genuine zero price keeps the loop polling
            // until the timeout.
            double bid = 0, ask = 0;
            String bidDisplay = null, askDisplay = null;
            long elapsed = 0;
            // Poll for up to 3 seconds until both bid and ask are available
            while ((bid == 0 || ask == 0) && elapsed < 3000)
            {
                try
                {
                    Thread.sleep(100);
                    elapsed = elapsed + 100;
                } catch (final InterruptedException e)
                {
                    // Restores the interrupt flag and returns whatever prices have arrived so far.
                    Thread.currentThread().interrupt();
                    break;
                }
                // Attribute 35 is read as the bid and attribute 34 as the ask; a value is taken
                // only once the attribute reports that one has been returned.
                final PriceAD bidAttr = (PriceAD) sd.getAttribute(35);
                final PriceAD askAttr = (PriceAD) sd.getAttribute(34);
                if (bidAttr != null && bidAttr.getHasValueReturned())
                {
                    bid = bidAttr.getDoubleValue();
                    bidDisplay = bidAttr.toString();
                }
                if (askAttr != null && askAttr.getHasValueReturned())
                {
                    ask = askAttr.getDoubleValue();
                    askDisplay = askAttr.toString();
                }
            }
            final Map<String, Object> result = new HashMap<String, Object>();
            result.put("bid", bid);
            result.put("ask", ask);
            result.put("bidDisplay", bidDisplay);
            result.put("askDisplay", askDisplay);
            return result;
        } finally
        {
            // Runs on every exit, including exceptions, so the temporary spread never stays
            // registered and the caller's spread gets its uuid and name back.
            // Detaches the listener before the temporary spread is removed; a null sd is ignored.
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, listener);
            MultiLegSpreadMgr.removeTemporarySpread(spread);
            spread.setUuid(prevUuid);
            spread.setName(prevName);
        }
    }

    /**
     * Panel counterpart of validateSpread: does nothing if the panel or its spread is null,
     * reports HTML messages, and checks the unique-name rule because the no-argument check passes
     * isUpdate as false. Each destination validator receives true as its second argument.
     */
    public static void validateEditPanelSpread(final MLSEditPanel panel, final List<String> errors, final List<String> warnings)
    {
        final MLSSaveConditions saver = new MLSSaveConditions(panel, true);
        final MultiLegSpread spread = getPanelSpread(panel);
        if (spread != null)
        {
            errors.addAll(saver.getMLSCommonRuleViolations());
            final String dest = spread.getDest();
            if ("JPM-MLS".equalsIgnoreCase(dest) || "JPM-MLS-OPT".equalsIgnoreCase(dest))
            {
                JPMMLSSaveConditions.validateEditPanelSpread(panel, true, errors, warnings);
            }
            else if ("GS-MLS".equalsIgnoreCase(dest))
            {
                GSMLSSaveConditions.validateEditPanelSpread(panel, true, errors, warnings);
            }
            else if ("QB-MLS".equalsIgnoreCase(dest))
            {
                QBMLSSaveConditions.validateEditPanelSpread(panel, true, errors, warnings);
            }
            else if ("GEL-RV".equalsIgnoreCase(dest))
            {
                BCMLSSaveConditions.validateEditPanelSpread(panel, true, errors, warnings);
            }
        }
    }

    /**
     * Returns the set of existing mandatory rules for this MLS.
     *
     * @param spread The spread for which to return mandatory rules
     * @return A set of rules.
     */
    public final static Set<Rule<MultiLegSpread>> getMandatory(final MultiLegSpread spread)
    {
        // Starts from a copy of the common rules in their declared order, then adds the
        // destination's own mandatory rules for the destinations handled below; other destinations
        // get the common rules only.
        final Set<Rule<MultiLegSpread>> set = Sets.newLinkedHashSet(MLS_COMMON_RULES);
        final String dest = spread.getDest();
        if ("JPM-MLS".equalsIgnoreCase(dest) || "JPM-MLS-OPT".equalsIgnoreCase(dest))
        {
            set.addAll(JPMMLSSaveConditions.getMandatory());
        }
        else if ("GS-MLS".equalsIgnoreCase(dest))
        {
        }
        return set;

    }

    /**
     * Rules compare equal when their toString labels match, so each rule's label acts as its
     * identity.
     */
    public abstract static class Rule<E> implements Predicate<E>
    {
        public abstract String getFailureMessage();

        public abstract String getHTMLFailureMessage();

        @Override
        public boolean equals(final Object obj)
        {
            if (!(obj instanceof Rule<?>))
                return false;
            return ((Rule<?>) obj).toString().equals(toString());
        }
    }

    /**
     * Returns null when there is no panel, which makes the common rule check yield an empty list.
     */
    private static MultiLegSpread getPanelSpread(final MLSEditPanel panel)
    {
        MultiLegSpread spread = null;
        if (panel != null)
            spread = panel.getSpread();
        return spread;
    }

    private final List<String> getMLSCommonRuleViolations()
    {
        return getMLSCommonRuleViolations(getPanelSpread(panel), false);
    }

    /**
     * Applies each common rule in set order, so messages appear in the order the rules are listed
     * in MLS_COMMON_RULES. The identity test against UNIQUE_NAME works because the set holds those
     * same rule instances. A null spread yields an empty list.
     */
    private final List<String> getMLSCommonRuleViolations(final MultiLegSpread spread, final boolean isUpdate)
    {
        final List<String> list = Lists.newArrayList();
        if (spread != null)
        {
            for (final Rule<MultiLegSpread> rule : MLS_COMMON_RULES)
            {
                // An update keeps its own name, so uniqueness is not checked
                if (!isUpdate || rule != UNIQUE_NAME)
                    if (!rule.apply(spread))
                        list.add(isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage());
            }
        }
        return list;
    }

    static final Rule<MultiLegSpread> MINIMUM_TWO_LEGS = new Rule<MultiLegSpread>()
    {
        @Override
        public boolean apply(final MultiLegSpread input)
        {
            // Both the first and second leg must have a non-empty symbol before the leg count is
            // even checked.
            if ((Strings.isNullOrEmpty(input.getSymbol(0))) || (Strings.isNullOrEmpty(input.getSymbol(1))))
            {
                return false;
            }
            return 2 <= input.getLegCount();
        }

        @Override
        public String getFailureMessage()
        {
            return "Spread must have at least two legs.";
        }

        @Override
        public String getHTMLFailureMessage()
        {
            return "<b>Spread</b> must have at least two legs.";
        }

        @Override
        public String toString()
        {
            return "Minimum Two Legs";
        }
    };

    static final Rule<MultiLegSpread> NON_NULL_NAME = new Rule<MultiLegSpread>()
    {
        @Override
        public boolean apply(final MultiLegSpread input)
        {
            final String name = input.getName();
            if (Strings.isNullOrEmpty(name))
            {
                return false;
            }
            // A name that is only "#" counts as blank, so "#" fails while "#A" passes.
            if (name.length() == 1 && name.startsWith("#"))
                return false;
            return true;
        }

        @Override
        public String getFailureMessage()
        {
            return "Name cannot be blank.";
        }

        @Override
        public String getHTMLFailureMessage()
        {
            return "<b>Name</b> cannot be blank.";
        }

        @Override
        public String toString()
        {
            return "Non-null name";
        }
    };

    static final Rule<MultiLegSpread> UNDER_64_CHARACTERS = new Rule<MultiLegSpread>()
    {
        @Override
        public boolean apply(final MultiLegSpread input)
        {
            final String name = input.getName();
            // A null name passes here and is reported by NON_NULL_NAME instead; 63 characters pass
            // and 64 fail.
            return name == null || name.length() < 64;
        }

        @Override
        public String getFailureMessage()
        {
            return "Name must be less than 64 characters.";
        }

        @Override
        public String getHTMLFailureMessage()
        {
            return "<b>Name</b> must be less than <b>64</b> characters.";
        }

        @Override
        public String toString()
        {
            return "Under 64 Characters";
        }
    };

    static final Rule<MultiLegSpread> STARTS_WITH_HASH = new Rule<MultiLegSpread>()
    {
        @Override
        public boolean apply(final MultiLegSpread input)
        {
            final String name = input.getName();
            // A null name is left to NON_NULL_NAME, so only a non-null name lacking the leading
            // '#' fails.
            if (name == null)
                return true;
            return name.startsWith("#");
        }

        @Override
        public String getFailureMessage()
        {
            return "Name must start with '#'.";
        }

        @Override
        public String getHTMLFailureMessage()
        {
            return "<b>Name</b> must start with <b>'#'.</b>";
        }

        @Override
        public String toString()
        {
            return "Starts with #";
        }
    };

    static final Rule<MultiLegSpread> VALID_CHARACTERS = new Rule<MultiLegSpread>()
    {
        @Override
        public boolean apply(final MultiLegSpread input)
        {
            final String name = input.getName();
            if (name == null)
                return true;
            // Every character of the name must be matched by SyntheticSymbolMgr.legal; a null name
            // passes and is left to NON_NULL_NAME.
            return SyntheticSymbolMgr.legal.matchesAllOf(name);
        }

        @Override
        public String getFailureMessage()
        {
            return BJOINER.join("Name contains illegal characters. Legal characters are: ", "!@#$%^&*()_+{}[]/?.-", ".");
        }

        @Override
        public String getHTMLFailureMessage()
        {
            return BJOINER.join("<b>Name</b> contains illegal characters. Legal characters are: <b>", "!@#$%^&*()_+{}[]/?.-", ".</b>");
        }

        @Override
        public String toString()
        {
            return "Valid Characters";
        }
    };

    static final Rule<MultiLegSpread> UNIQUE_NAME = new Rule<MultiLegSpread>()
    {
        @Override
        public boolean apply(final MultiLegSpread input)
        {
            final String name = input.getName();
            if (name == null)
                return true;
            // Looks up any existing synthetic symbol by this name; the spread passes if none
            // exists or if that symbol has the same uuid, i.e. it is the spread being edited. A
            // null uuid is compared as an empty string.
            final SyntheticSymbol other = SyntheticSymbolMgr.getSyntheticSymbol(name);
            return other == null || Strings.nullToEmpty(input.getUuid()).equals(other.getUuid());
        }

        @Override
        public String getFailureMessage()
        {
            return "Name must be unique.";
        }

        @Override
        public String getHTMLFailureMessage()
        {
            return "<b>Name</b> must be unique.";
        }

        @Override
        public String toString()
        {
            return "Unique Name";
        }
    };

    static final Rule<MultiLegSpread> LEG_SIDE = new Rule<MultiLegSpread>()
    {
        @Override
        public boolean apply(final MultiLegSpread input)
        {
            // Legs with no Side attribute are skipped, as is the "Add New..." entry in any case;
            // every other side must be BUY or SELL ignoring case, so "buy" passes and "HOLD" fails
            // the whole spread.
            for (int i = 0; i < input.getLegCount(); i++)
            {
                final Object object = input.getAttribute(i, "Side");
                if (object != null)
                {
                    final String side = object.toString();
                    if (side == null || !"Add New...".equalsIgnoreCase(side.toString()))
                    {
                        if (side == null)
                        {
                            return false;
                        }
                        else
                        {
                            if (side == null || (!"BUY".equalsIgnoreCase(side) && !"SELL".equalsIgnoreCase(side)))
                                return false;
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public String getFailureMessage()
        {
            return "Side must be BUY or SELL.";
        }

        @Override
        public String getHTMLFailureMessage()
        {
            return "<b>Side</b> must be <b>BUY</b> or <b>SELL.</b>";
        }

        @Override
        public String toString()
        {
            return "Legs Have Sides";
        }
    };

    /**
     * Must stay below the rule fields, because static initialisers run in textual order and the
     * rules would otherwise still be null here. Its order sets the order of reported messages.
     */
    private final static ImmutableSet<Rule<MultiLegSpread>> MLS_COMMON_RULES = ImmutableSet.of(MINIMUM_TWO_LEGS, NON_NULL_NAME, UNDER_64_CHARACTERS, STARTS_WITH_HASH, VALID_CHARACTERS, UNIQUE_NAME, LEG_SIDE);

}
