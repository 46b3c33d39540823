/*
 * Wraps a spread with a fixed set of save rules and creates the spread only when every rule
 * passes. buildFor uses the mandatory rules from MLSSaveConditions when the spread has a UUID;
 * otherwise it falls back to buildEmpty, whose extra rule always fails, so construct never fires.
 * canConstruct stops at the first failing rule, while getViolations checks them all to collect
 * messages. The static isCapturable methods decide whether an account view or order message
 * qualifies.
 */
package com.rentazo.fa.view.oe.mls;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.view.oe.OEAccountView;
import com.rentazo.fa.view.oe.OELogView;
import com.rentazo.fa.view.oe.OEPendingView;
import com.rentazo.fa.view.oe.mls.MLSSaveConditions.Rule;

import java.util.List;

/**
 * Data Transfer Object for MLS information.
 * 
 * Also responsible for construction and telling the UI when the data can be used to construct the spread.
 * 
 */
public class MLSCapturer {
	public static final String FEATURE = MLSCapturer.class.getSimpleName();

	private final MultiLegSpread spread;

	private final ImmutableSet<Rule<MultiLegSpread>> rules;

	public static MLSCapturer buildFor(final MultiLegSpread spread) {
		// A null spread or one without a UUID gets the empty capturer instead of its own rules.
		if (spread == null || spread.getUuid() == null)
			return buildEmpty();

		return new MLSCapturer(spread);
	}

	private MLSCapturer(final MultiLegSpread spread) {
		this(spread, MLSSaveConditions.getMandatory(spread));
	}

	/**
	 * Initialise the DTO so that it can check for errors
	 * 
	 * @param spread
	 *            the container for all MLS data
	 * @param rules
	 *            the rules that must all pass before {@link #construct()} creates the spread
	 */
	private MLSCapturer(final MultiLegSpread spread, final Iterable<Rule<MultiLegSpread>> rules) {
		this.spread = spread;
		// copyOf drops duplicate rules and keeps their insertion order; the set never changes
		// afterwards.
		this.rules = ImmutableSet.copyOf(rules);
	}

	public String getName() {
		// A null name reads as "", and setName likewise stores "" in place of null.
		return Strings.nullToEmpty(this.spread.getName());
	}

	public void setName(final String name) {
		this.spread.setName(Strings.nullToEmpty(name));
	}

	public boolean construct() {
		if (!canConstruct())
			return false;

		// The CREATE event is tagged with view id 0 here, whereas the actions pass their parent's
		// view id.
		MultiLegSpreadMgr.throwEvent(new SyntheticSymbolEvent(this.spread, 0, SyntheticSymbolEvent.Type.CREATE));
		return true;
	}

	public boolean canConstruct() {
		for (final Rule<MultiLegSpread> rule : this.rules) {
			if (!rule.apply(this.spread))
				return false;
		}

		return true;
	}

	public List<String> getViolations() {
		final List<String> violations = Lists.newArrayList();

		for (final Rule<MultiLegSpread> rule : this.rules) {
			// Every rule is evaluated, in the same order as in canConstruct, so the messages
			// follow the rule order.
			if (!rule.apply(this.spread))
				violations.add(rule.getFailureMessage());
		}

		return violations;
	}

	@Override
	public String toString() {
		final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(MLSCapturer.class).omitNullValues();
		// omitNullValues drops null entries, such as a null error text.
		helper.addValue(this.spread).add("\nspread errors", this.spread.getErrorText());

		for (final Rule<?> rule : this.rules) {
			helper.add("\nrule", rule);
		}

		return helper.toString();
	}

	public static MLSCapturer buildEmpty() {
		final Rule<MultiLegSpread> rule = new Rule<MultiLegSpread>() {
			@Override
			public boolean apply(final MultiLegSpread arg0) {
				// Rejects every spread, so a capturer from buildEmpty can never construct. Its
				// violations list always contains "Cannot create spread from data", plus the name
				// rule's message if that rule also fails.
				return false;
			}

			@Override
			public String getFailureMessage() {
				return "Cannot create spread from data";
			}

			@Override
			public String getHTMLFailureMessage() {
				return getFailureMessage();
			}

			@Override
			public String toString() {
				return "Cannot parse MLS data from OEField";
			}
		};

		return new MLSCapturer(new MultiLegSpread(), ImmutableSet.of(MLSSaveConditions.NON_NULL_NAME, rule));
	}

	public static final boolean isCapturable(final OEAccountView view) {
		final Class<? extends OEAccountView> clazz = view.getClass();
		// Exact class comparison, so subclasses of OEPendingView or OELogView do not count as
		// capturable.
		return clazz == OEPendingView.class || clazz == OELogView.class;
	}

	public static final boolean isCapturable(final OEMessage message) {
		// Only MLS messages that carry field 462 go on to the user check.
		if (message == null || !message.isMLS() || message.findField(462) == null)
			return false;

		final OEField userField = message.findField(9);
		final String userName = OEServerConnection.getOEUserID();
		if (userName == null || userField == null)
			return false;

		// True only when field 9's display string differs from the current OE user id. A missing
		// field or a null user id returns false above.
		return !userName.equals(userField.getDisplayString());
	}
}
