/*
 * Builds an option chain that holds one call with strike 140 and makes a buy leg that names the
 * call by the same expiry text, strike and Weekly/American style. It expects the helper to return
 * that very OptionData.
 */
package com.rentazo.morganmarkets.json;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * Spread legs from the Morgan Markets container matched to the entries of an option chain.
 */
class JSONPayloadHelperTest {

	@Test
	void aWeeklyLegMatchesTheWeeklyCallOfTheChain() {
		OptionChain chain = new OptionChain(null);
		OptionData weekly = new OptionData(chain, null);
		weekly.setIsCall(true);
		weekly.setOptionType(1);
		weekly.setExerciseType(1);
		weekly.setStrikePrice(140);
		weekly.setExpireDate(new GregorianCalendar(2025, Calendar.JANUARY, 17));
		weekly.setTSymInfo(new TSymInfo());
		chain.addCallOption(weekly);
		// The leg's expiry is taken from the option's own display string, so both sides format the
		// expiry the same way.
		DirectPayloadSpreadLeg leg = new DirectPayloadSpreadLeg("Buy", 1, "CALL", weekly.getExpireDateDisplayString(), "140",
				null, "Open", "Weekly", "American");
		// assertSame checks identity, so an equal but separate OptionData would fail.
		assertSame(weekly, JSONPayloadHelper.getOptionDataFromSpreadLeg(chain, leg));
	}
}
