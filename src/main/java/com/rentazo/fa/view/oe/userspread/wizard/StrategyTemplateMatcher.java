package com.rentazo.fa.view.oe.userspread.wizard;

import com.google.common.util.concurrent.AtomicDouble;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.futureContract.FutureContractChain;
import com.rentazo.fa.data.futureContract.FutureContractData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataFilter;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadLeg;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * User Spread matching utilities
 * 
 */
public class StrategyTemplateMatcher {

	/* relationship operators */
	private static final int OP_SAME = 1;
	private static final int OP_GREATER = 2;
	private static final int OP_GREATER_EQUALS = 3;
	private static final int OP_LESS = 4;
	private static final int OP_LESS_EQUALS = 5;
	private static final int OP_UNEQUAL = 6;

	/** symbol attribute id of the issuer */
	private static final int ISSUER_ATTRIBUTE = 1589;

	private static final int SIDE_NONE = 0;
	private static final int EXCHANGE_NONE = 0;
	private static final int NUM_COLOR_PACKS = 10;
	/**
	 * Tolerance used when comparing strike prices and strike gaps.
	 */
	private static final double EPSILON = 5e-10;

	/**
	 * All flags default to false, so no check is skipped unless a flag is set.
	 */
	public static final class ExtraCriteria{
		/**
		 * ratios must always match, but to handle the paired ratio case
		 * a spread may have already been paired
		 * so we allow the users to re-run matching but skip the ratio check
		 */
		public boolean ignoreRatios = false;
		
		/** 
		 * ignore "same gap" check, used when wizard is trying to
		 * determine how to infer the legs
		 */
		public boolean ignoreGaps = false;
		
		/**
		 *  enable checks for GCD, this is used when spreader takes 
		 *  UserSpread and combines legs, if combined legs match template
		 *  during old spread to new spread conversion-we let it work
		 */
		public boolean enableRatioGCDChecks = false;
	}
	
	/**
	 * check for user spread match to strategy template
	 * @param userSpread spread to check
	 * @param template template it should match
	 * @param extraCriteria ignore ratios 
	 * @param debug debug diagnosis why something didnt match
	 * @return true = match, false = no match
	 */
	public static boolean isMatch(UserSpread userSpread, StrategyTemplate template, ExtraCriteria extraCriteria, StringBuilder debug){
		// A null extraCriteria means all flags are false, so every check runs.
		if(extraCriteria==null) extraCriteria = new ExtraCriteria();
		
		// Color pack templates are matched before the leg count and underlier checks, so those
		// checks do not apply to them.
		if( template.isFuturesColorPack() ){
			return checkFuturesColorPackMatch(userSpread, template, debug);
		}
		// Templates with fewer than two legs are treated as variable leg count and never match.
		if(template.getNumberLegs()<2){ // variable leg count strategies are not matched
			debug.append("is variable leg count - not checking for match at this time");
			return false;
		}
		
		int legCount = userSpread.getLegCount();
		if (legCount != template.getNumberLegs()) {// leg count must match
			debug.append("number of legs does not match template");
			return false;
		}
		
		// every template leg must exist in the spread
		for (StrategyTemplate.LegTemplate legTemplate : template.getLegTemplateList()) {
			int legIndex = legTemplate.getLegIndex();
			final UserSpreadLeg leg = userSpread.getLeg(legIndex);
			if (leg == null) {
				debug.append("leg mismatch");
				return false;
			}
		}
		
		if(!allHaveNonNullUnderlier(userSpread, debug)){
			return false;
		}
		
		if(!allHaveSameStrategyExchange(userSpread, debug)){
			return false;
		}
		
		boolean isMatch = true;
		/* 
		 * futures only strategies are handled separately from option strategies
		 */
		
		if(template.isFuturesOnly()){
			isMatch = isFuturesOnlyStrategyMatch(userSpread, template, extraCriteria, debug);
		} else {
			isMatch = isOptionsStrategyMatch(userSpread, template, extraCriteria, debug);
		}

		return isMatch;
	}

	/**
	 * check if user spread futures only leg types and properties are a match for strategy template
	 * @param userSpread user spread to test leg types for
	 * @param template template to test user spread against
	 * @param extraCriteria backdoor to turn off some checks to try and find the best match possible
	 * @param debug list of reasons why something did not match
	 * @return true means leg types and properties match strategy template, false means no match
	 */
	private static boolean isFuturesOnlyStrategyMatch(final UserSpread userSpread, StrategyTemplate template, ExtraCriteria extraCriteria, StringBuilder debug){
		boolean isMatch = true;

		// all legs must be futures
		// all legs must have the same issuer
		// leg basics and future contract date relationships must match the template

		for(StrategyTemplate.LegTemplate legTemplate: template.getLegTemplateList()){
			int legIndex = legTemplate.getLegIndex();
			final UserSpreadLeg leg = userSpread.getLeg(legIndex);
			// All legs must be futures before the issuer and basics checks run.
			if(!leg.isFutureLegType()){
				debug.append("leg ").append(legTemplate.getLegNumber()).append(" is not a future type");
				isMatch = false; //futures only, all other leg types will fail match
				break;
			}
		}
		
		if(!isMatch){
			return false;
		}

		// check for all same issuer
		{
		String firstIssuer = null;
		for(StrategyTemplate.LegTemplate legTemplate: template.getLegTemplateList()){
			int legIndex = legTemplate.getLegIndex();
			final UserSpreadLeg leg = userSpread.getLeg(legIndex);
			SymbolData sd = leg.getLegSymbolData();
			if(sd==null){
				continue;
			}
			String issuer = null;
			SymbolAttributeData issuerAttr = sd.getAttribute(ISSUER_ATTRIBUTE);
			if(issuerAttr!=null){
				issuer = issuerAttr.toString();	
			}

			// Legs with no issuer, or an empty one, are ignored, so a spread where only one leg
			// has an issuer still passes.
			if(issuer==null || issuer.isEmpty()){
				continue; //ignore, if a leg has a null issuer but other legs have an issuer we pass anyhow
			}
			if(firstIssuer==null){
				firstIssuer = issuer; // grab first one and check latter ones
				continue;
			}
			// Issuers are compared without regard to case.
			if(!issuer.equalsIgnoreCase(firstIssuer)){ // check for consistency
				debug.append("not all legs have the same issuer");
				isMatch = false;
				break;
			}
		}
		}
		
		if(!isMatch){
			return false;
		}
		
		/* check leg type, side and ratio against the template */
		for(StrategyTemplate.LegTemplate legTemplate: template.getLegTemplateList()){
			int legIndex = legTemplate.getLegIndex();
			final UserSpreadLeg leg = userSpread.getLeg(legIndex);
			isMatch =  isLegBasicsMatch(leg, legTemplate, extraCriteria, debug);
			if(!isMatch){
				break;
			}
		}
		
		if(!isMatch){
			return false;
		}

		// check the future contract date relationships between legs
		for(StrategyTemplate.LegTemplate legTemplate: template.getLegTemplateList()){  // loop over legs

			List<StrategyTemplate.Relationship> relationships = legTemplate.getRelationships();
			if(relationships==null || relationships.isEmpty()){
				continue;
			}

			for(StrategyTemplate.Relationship relationship: relationships){  // loop over all relationships for the leg
				
				if(!relationship.isFutureContractDate()){
					continue;
				}
				
				int thisLegIndex = legTemplate.getLegIndex();
				UserSpreadLeg thisLeg = userSpread.getLeg(thisLegIndex);
				UserSpreadLeg otherLeg = null;

				int otherLegIndex = relationship.getOtherLegIndex();
				// An index of -1, or one pointing back at this leg, leaves otherLeg null, and the
				// date check then passes.
				if(otherLegIndex != -1 && otherLegIndex != thisLegIndex){
					otherLeg = userSpread.getLeg(otherLegIndex);
				}
				
				isMatch = checkFuturesContractDateMatch(thisLeg, otherLeg, relationship.getOperator());
								
				if(!isMatch){
					break;
				}
			}

			if(!isMatch){
				break;
			}
		}
		
        return isMatch;
	}
	
	/**
	 * Legs are compared by contract index. A missing leg or missing contract data passes, and so
	 * does an unknown operator.
	 */
	private static boolean checkFuturesContractDateMatch(UserSpreadLeg a, UserSpreadLeg b, int op){
		boolean isMatch = true;
		
		if(a==null || b==null){
			return isMatch; //not going to fail on a missing leg
		}
		final FutureContractData aData = a.getFutureContractData();
		final FutureContractData bData = b.getFutureContractData();
		if(aData==null || bData==null){
			return isMatch; //not going to fail on null future contract data
		}
		
		if (op == OP_SAME) {
			isMatch = aData.getContractIndex() == bData.getContractIndex(); //checking year and month off contract index
		} else if (op == OP_GREATER) {
			isMatch = aData.getContractIndex() > bData.getContractIndex();
		} else if (op == OP_LESS) {
			isMatch = aData.getContractIndex() < bData.getContractIndex();
		} else if (op == OP_UNEQUAL) {
			isMatch = aData.getContractIndex() != bData.getContractIndex();
		} else if (op == OP_GREATER_EQUALS) {
			isMatch = aData.getContractIndex() >= bData.getContractIndex();
		} else if (op == OP_LESS_EQUALS) {
			isMatch = aData.getContractIndex() <= bData.getContractIndex();
		} 
		return isMatch;
	}

	
	private static boolean checkFuturesColorPackMatch(UserSpread userSpread, StrategyTemplate template, StringBuilder debug) {
		
		/*
		 * all legs must be futures with ratio 1, the same side and the same issuer,
		 * with unique future contracts in increasing contract order,
		 * and the legs must fall into the template color pack
		 */
		
		HashSet<FutureContractData> futureContracts = new HashSet<FutureContractData>();
		if (!allHaveSameStrategyExchange(userSpread, debug)) {
			return false;
		}

		FutureContractData firstFCD = null;
		String firstIssuer = null;
		int firstSide = SIDE_NONE; // none means we dont know

		// A positive template side fixes the required side. Otherwise the first leg with a
		// positive side sets it.
		if(template.getFuturesColorPackLegSide()>0) {
			// legs in color pack must be of the template side
			firstSide = template.getFuturesColorPackLegSide();			
		}
		
		int prevContractNumber = -1;
		for (UserSpreadLeg leg : userSpread.getLegs()) {
			FutureContractData fcd = leg.getFutureContractData();
			SymbolData sd = leg.getLegSymbolData();

			if (firstFCD == null) {
				firstFCD = leg.getFutureContractData(); // grab first one and check latter ones
			}

			if (!leg.isFutureLegType()) {
				int legNumber = leg.getLegIndex() + 1;
				debug.append("leg ").append(legNumber).append(" is not a future type");
				return false;
			}

			if (leg.getRatio() != 1) {
				debug.append("leg ").append(leg.getLegIndex()+1).append(" ratio does not match template");
				return false;
			}

			int side = leg.getSide();
			// Legs whose side is SIDE_NONE or negative are not compared.
			if(side>SIDE_NONE){ // as long as we have non null side
				if(firstSide<=SIDE_NONE){
					firstSide = side; // grab first one and check latter ones
				} else {
					if( side != firstSide ) {
						debug.append("not all legs have the same side");
						return false;
					}
				}
			}

			if (sd != null) {
				String issuer = null;
				SymbolAttributeData issuerAttr = sd.getAttribute(ISSUER_ATTRIBUTE);
				if(issuerAttr!=null){
					issuer = issuerAttr.toString();
				}
				if(issuer!=null && !issuer.isEmpty()){
					if (firstIssuer == null) {
						firstIssuer = issuer; // grab first one and check latter ones
					} else {
						if (!issuer.equalsIgnoreCase(firstIssuer)) {
							debug.append("not all legs have the same issuer");
							return false;
						}

					}
				}
			}

			// Legs without contract data skip the uniqueness and order checks.
			if (fcd == null) {
				continue;
			}

			// Uniqueness relies on equals and hashCode of FutureContractData.
			if (futureContracts.contains(fcd)) {
				// must be unique
				debug.append("more than one leg with same Future Contract " + fcd.toString());
				return false;
			} 
			futureContracts.add(fcd);

			int contractNumber = fcd.getContractIndex();
			if ((prevContractNumber != -1) ) { // check of prevContract not -1 means we now have at least 2 contracts
				// Only a strictly lower contract index fails, so an equal index passes this check.
				if((contractNumber<prevContractNumber) ){ // legs are not in contract order
					debug.append("future contract numbers not in increasing order " + fcd.toString());
					return false;					
				}
			}
			
			prevContractNumber = contractNumber;
		}

		// 0 means any pack is allowed, and a positive value names one pack. A negative value skips
		// the color pack check.
		int startColorPack = template.getFuturesColorPack();
		if (startColorPack== 0) { // need to loop them all
			for (int colorPack = 1; colorPack <= NUM_COLOR_PACKS; colorPack++) {
				if (isColorPack(colorPack, userSpread, debug, false)) {
					return true;
				}
			}
			return false;
		} else if (startColorPack>=1){ 
			if (!isColorPack(startColorPack, userSpread, debug, true)) { // just checking selected color pack
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Legs must start in startColorPack, may only use startColorPack or the next pack, and may
	 * never step back. With start 3, the packs 3,3,4,4 pass, 3,4,3 fails on order, 3,5 fails on
	 * range, and 4,4 fails on the first leg. Debug text is written only when the pack came from
	 * the template.
	 */
	private static boolean isColorPack(int startColorPack, UserSpread userSpread, StringBuilder debug, boolean isExplicitPackPassed ){
		
		int firstLegColorPack = -1;
		int prevColorPack = startColorPack;
		int nextColorPack = startColorPack + 1;
		
		for(UserSpreadLeg leg: userSpread.getLegs()){
			
			FutureContractData fcd = leg.getFutureContractData();
			if (fcd == null) {
				continue;
			}
			int legColorPack = fcd.getColorPackNumber();
			
			if(firstLegColorPack==-1){
				firstLegColorPack = legColorPack;
				if (firstLegColorPack != startColorPack ) {
					if(isExplicitPackPassed) {
						debug.append("first leg color pack not in template color pack");
					}
					return false;
				}
			}
			
			if((startColorPack!=legColorPack) && (nextColorPack!=legColorPack)){
				if(isExplicitPackPassed) {
					debug.append("not all legs have the expected color pack numbers");
				}
				return false;				
			}
			
			if(legColorPack<prevColorPack){
				if(isExplicitPackPassed) {
					debug.append("leg color pack numbers not in proper sequence");
				}
				return false;
			}
			
			if(legColorPack>prevColorPack){
				prevColorPack = legColorPack;
			}
		}
		
		return true;
	}


	private static List<FutureContractData> getColorPackQuarterly(int startColorPack, FutureContractChain fcc){
		List<FutureContractData> fcdList = new ArrayList<FutureContractData>();

		if(fcc==null || startColorPack < 1){
			return fcdList;
		}

		fcc.getColorPackQuarterly(startColorPack, fcdList);
		return fcdList;
	}

	private static boolean isOptionsStrategyMatch(UserSpread userSpread, StrategyTemplate template, ExtraCriteria extraCriteria, StringBuilder debug){
		
		boolean isMatch = true;
		
		// When the same underlier is required, the underlier check runs first. Otherwise future
		// contract date relationships are checked here by contract index.
		boolean sameUnderlier = template.isSameOptionUnderlier();
		if (sameUnderlier) {
			isMatch = allHaveSameOptionUnderlier(userSpread, template, debug);
			if (!isMatch) {
				return false;
			}
		}

		if(!sameUnderlier) {
			for (StrategyTemplate.LegTemplate legTemplate : template.getLegTemplateList()) {
				List<StrategyTemplate.Relationship> relationships = legTemplate.getRelationships();
				if(relationships == null || relationships.isEmpty()){
					continue;
				}
				for (StrategyTemplate.Relationship relationship : relationships) {
					if(!relationship.isFutureContractDate()){
						continue;
					}

					int thisLegIndex = legTemplate.getLegIndex();
					UserSpreadLeg thisLeg = userSpread.getLeg(thisLegIndex);
					UserSpreadLeg otherLeg = null;

					int otherLegIndex = relationship.getOtherLegIndex();
					if(otherLegIndex != -1 && otherLegIndex != thisLegIndex){
						otherLeg = userSpread.getLeg(otherLegIndex);
					}

					isMatch = checkFuturesContractDateMatch(thisLeg, otherLeg, relationship.getOperator());
					if (isMatch == false) {
						break;
					}
				}
				if (isMatch == false) {
					break;
				}
			}
		}

		if (isMatch == false) {
			return false;
		}


		// A first expire timestamp of 0 means not set yet. Only option legs of the template take
		// part.
		boolean sameDates = template.isSameOptionExpireDate();
		if(sameDates){
			long firstExpireTimestamp = 0L;
			for(StrategyTemplate.LegTemplate legTemplate: template.getLegTemplateList()){
				int legIndex = legTemplate.getLegIndex();
				final UserSpreadLeg leg = userSpread.getLeg(legIndex);
				if(!legTemplate.isOption()){
					continue;
				}

				Calendar calendar = leg.getExpireDate();
				if(calendar !=null){
					long expireTimeStamp = calendar.getTimeInMillis();
					if( firstExpireTimestamp==0L){
						firstExpireTimestamp = expireTimeStamp;
						continue;
					}
					if( firstExpireTimestamp != expireTimeStamp){
						debug.append("leg dates are not same");
						isMatch = false;
						break;
					}
				} else {
					debug.append("leg date not selected");
					isMatch = false;
				}
			}
		}

		if(!isMatch){
			return false;
		}

		for(StrategyTemplate.LegTemplate legTemplate: template.getLegTemplateList()){
			int legIndex = legTemplate.getLegIndex();
			final UserSpreadLeg leg = userSpread.getLeg(legIndex);
			isMatch =  isLegBasicsMatch(leg, legTemplate, extraCriteria, debug);
			if(isMatch){
				// sameDates is passed through so expiry relationships already covered above are
				// not checked twice.
				isMatch = isRelationshipMatch(userSpread, leg, legTemplate, debug, sameDates, false );
			}
			
			if(!isMatch){
				break;
			}
		}
		
		// The swapped order is tried only for two-leg templates or three-leg covered templates.
		// The same condition is repeated inside isLenientOppositeLegOrderMatch.
		if (!isMatch && template.isLenientLegOrder() && !template.isOeToSwapLenientLegsOnFIXSend()
				&& ((template.getNumberLegs() == 2)
						|| (template.getNumberLegs() == 3 && template.isCoveredOptions()))) {
			// legs didnt match in given order so see if they match in opposite order
			isMatch = isLenientOppositeLegOrderMatch(userSpread, template, extraCriteria, debug);
		}

		// check for same gaps between legs
		if(isMatch  && template.hasSameGaps() && !extraCriteria.ignoreGaps){
			isMatch = isSameGapMatch(userSpread, template, debug);
		}
		
		
		return isMatch;
	}
	

	/**
	 * if leg order does not matter in the strategy template, check for match using opposite leg order
	 * @param userSpread
	 * @param template
	 * @param extraCriteria
	 * @param debug
	 */
	private static boolean isLenientOppositeLegOrderMatch(UserSpread userSpread, StrategyTemplate template,
			ExtraCriteria extraCriteria, StringBuilder debug) {
		//enable lenient @ 2 legs  or  3 covered options legs, only the first 2 legs are swapped
		boolean isOppositeMatch = false;
		if (!template.isLenientLegOrder() || template.isOeToSwapLenientLegsOnFIXSend()
				|| !((template.getNumberLegs() == 2)
						|| (template.getNumberLegs() == 3 && template.isCoveredOptions()))) {

			//cant match if not lenient leg order or not the right leg count
			return isOppositeMatch;
		}

		isOppositeMatch = true;  //assume a match until we determine differently
		for (StrategyTemplate.LegTemplate legTemplate : template.getLegTemplateList()) {
			if(legTemplate.getLegNumber() > 2){ //only the first 2 legs are checked
				break;
			}
			
			// (index + 1) & 1 swaps indexes 0 and 1 (0 gives 1, 1 gives 0). Only legs numbered 1
			// and 2 get here because of the break above, so a covered third leg is never swapped.
			int oppositeLegIndex = (legTemplate.getLegIndex() + 1) & 1;
			UserSpreadLeg leg = userSpread.getLeg(legTemplate.getLegIndex());

			final UserSpreadLeg oppositeLeg = userSpread.getLeg(oppositeLegIndex);
			// Leg basics of this template leg are checked against the opposite spread leg.
			if(!isLegBasicsMatch(oppositeLeg, legTemplate, extraCriteria, debug)){
				isOppositeMatch = false;
			}
			
			if (isOppositeMatch) {
				boolean sameDates = template.isSameOptionExpireDate();
				isOppositeMatch = isRelationshipMatch(userSpread, leg, legTemplate, debug, sameDates, true);
			}
			
			if(!isOppositeMatch){
				//bomb out on first leg if its match fails, no need to run second leg tests
				break;
			}
			
		}
		
		return isOppositeMatch;
	}

	/**
	 * check for all same option underlier for strategy template legs
	 * @param userSpread spread to check 
	 * @param template strategy template to compare logic
	 * @param debug list of reasons why underlier checks are an invalid match
	 * @return true means match based on logic check, false means NONE
	 */
	private static boolean allHaveSameOptionUnderlier(UserSpread userSpread, StrategyTemplate template, StringBuilder debug){
		boolean isMatch = true;
		
		SymbolData firstOptionUnderlierSD = null;
		SymbolData firstNonOptionSD = null;
		
		int firstStrategyExchange = EXCHANGE_NONE;
		for(StrategyTemplate.LegTemplate legTemplate: template.getLegTemplateList()){
			int legIndex = legTemplate.getLegIndex();
			final UserSpreadLeg leg = userSpread.getLeg(legIndex);
			SymbolData underlierSD = leg.getBaseSymbolData();
			SymbolData legSD = leg.getLegSymbolData();
			int legUnderlierExchange = EXCHANGE_NONE;
			int legOptionExchange = EXCHANGE_NONE;
			
			if(underlierSD!=null){
				legUnderlierExchange = underlierSD.getExchangeInt();
			}
			if(legSD!=null){
				if(legSD.isAnyOption()){
					legOptionExchange = legSD.getExchangeInt();
					if (firstOptionUnderlierSD==null){
						// Stores the underlier of the first option leg, which may be null if that
						// leg has no base symbol.
						firstOptionUnderlierSD = underlierSD;
					}
				} else if (firstNonOptionSD==null) {
					// This stores the base symbol of the first non-option leg, not its leg symbol,
					// so it can be compared with other base symbols below.
					firstNonOptionSD = underlierSD;
				}
			}
			
			// strategy exchange is taken from the first leg's option and underlier exchanges
			if(firstStrategyExchange<=EXCHANGE_NONE) {
				int legStrategyExchange = StrategyTemplateCollection.getStrategyExchange(legOptionExchange, legUnderlierExchange);
				firstStrategyExchange = legStrategyExchange;
			}
		}

		// all option legs must have the same underlier
		if(firstOptionUnderlierSD!=null){ // only check if we found at least 1 option
			for(StrategyTemplate.LegTemplate legTemplate: template.getLegTemplateList()){
				int legIndex = legTemplate.getLegIndex();
				final UserSpreadLeg leg = userSpread.getLeg(legIndex);
				if(!leg.isOptionLegType()){
					continue;
				}
				SymbolData baseSD = leg.getBaseSymbolData();
				if(baseSD==null){
					continue;
				}

				// check option underlier VS first option underlier
				if(!firstOptionUnderlierSD.equalsIgnoreCenter(baseSD)){
					debug.append( "option leg underliers are not same");
					isMatch =  false;
					break;
				}
			}
		}

		if(!isMatch){
			return isMatch;
		}
		
		// all non-option legs must match the option underlier or the first non-option underlier
		if(firstNonOptionSD!=null){ // only check if we found at least 1 non-option
			for(StrategyTemplate.LegTemplate legTemplate: template.getLegTemplateList()){
				int legIndex = legTemplate.getLegIndex();
				final UserSpreadLeg leg = userSpread.getLeg(legIndex);
				if(leg.isOptionLegType()){
					continue;
				}

				SymbolData baseSD = leg.getBaseSymbolData();
				if(baseSD==null){
					continue;
				}
				
				// A non-option leg passes if its underlier matches the option underlier, or if it
				// matches the first non-option underlier and its exchange equals the strategy
				// exchange.
				boolean status = false; //assume fail and check
				
				// a: check non option VS option underlier, this allows an outright and covered structure to match
				if(firstOptionUnderlierSD!=null){
					boolean aStatus = baseSD.equalsIgnoreCenter(firstOptionUnderlierSD);
					if(aStatus){
						status=true;
					}
				}
				// b: check non option VS first non option and strategy exchange
				if(!status){
					final int exchange = baseSD.getExchangeInt();
					boolean aStatus = baseSD.equalsIgnoreCenter(firstNonOptionSD);
					final boolean bStatus = (exchange == firstStrategyExchange);
					if(aStatus && bStatus){
						status=true;
					}
				}

				if(!status){
					debug.append( "outright leg(s) do not match underlier or strategy exchange");
					isMatch =  false;
					break;					
				}

			}
		}

		return isMatch;
	}
	
	/**
	 * check that user and template structures have same leg type, call put,
	 * side and ratio for each leg, indicate what checks failed in debug
	 */
	private static boolean isLegBasicsMatch(UserSpreadLeg leg, StrategyTemplate.LegTemplate legTemplate, ExtraCriteria extraCriteria,
			StringBuilder debug) {
		
		// The leg type must agree both ways: an option template needs an option leg, and a
		// non-option template needs a non-option leg.
		if ((legTemplate.isOption() && !leg.isOptionLegType()) || (!legTemplate.isOption() && leg.isOptionLegType())) {
			debug.append("leg ").append(legTemplate.getLegNumber()).append(" type does not match template");
			return false;
		}
		
		// A leg that reports neither call nor put passes this check, and so does a template leg
		// that is neither.
		if (legTemplate.isOption() && ((legTemplate.isCall() && leg.isPut()) || (legTemplate.isPut() && leg.isCall()))) {
			debug.append("leg ").append(legTemplate.getLegNumber()).append(" call/put does not match template");
			return false;
		}
		
		// A side that is neither buy nor sell on either side passes this check.
		if ((legTemplate.isBuy() && leg.isSell()) || (legTemplate.isSell() && leg.isBuy())) {
			debug.append("leg ").append(legTemplate.getLegNumber()).append(" side does not match template");
			return false;
		}
		
		// A template ratio of zero accepts any leg ratio. Otherwise the ratio must equal the leg
		// ratio unless ignoreRatios is set. With enableRatioGCDChecks, equality with getRatioGCD()
		// is also accepted: template 1, leg ratio 3 and ratio GCD 1 pass only with that flag.
		final double ratio = legTemplate.getLegRatio();
		if( !UserSpreadUtils.isZero(ratio)
				&& !extraCriteria.ignoreRatios && UserSpreadUtils.isNotEqual(ratio, leg.getRatio()) 
				&& (!extraCriteria.enableRatioGCDChecks || UserSpreadUtils.isNotEqual(ratio, leg.getRatioGCD()))) {
			debug.append("leg ").append(legTemplate.getLegNumber()).append(" ratio does not match template");
			return false;
		}
		
		return true;
	}

	/**
	 * method that can be used outside template matcher that tells you
	 * whether all legs map to the same strategy exchange
	 * (does not mean they have same underlier, but implies that)
	 * @param spread
	 * @param debug
	 * @return true= all legs have the same strategy exchange, 
	 * 		   false=legs do not all map to the same strategy exchange
	 */
	public static boolean allHaveSameStrategyExchange(UserSpread spread, StringBuilder debug) {
		// -1 means not found yet. Legs whose strategy exchange is not positive are skipped until
		// the first positive one is found. After that, any different value, including zero, fails
		// the first pass.
		int firstStrategyExchange = -1;
		boolean hasSameExchange = true;
		for (UserSpreadLeg leg : spread.getLegs()) {
			SymbolData underlierSD = leg.getBaseSymbolData();
			SymbolData legSD = leg.getLegSymbolData();
			int legUnderlierExchange = EXCHANGE_NONE;
			int legOptionExchange = EXCHANGE_NONE;

			if (underlierSD != null) {
				legUnderlierExchange = underlierSD.getExchangeInt();
			}
			if (legSD != null && legSD.isAnyOption()) {
				legOptionExchange = legSD.getExchangeInt();
			}

			final int legStrategyExchange = StrategyTemplateCollection.getStrategyExchange(legOptionExchange, legUnderlierExchange);
			if (firstStrategyExchange <= EXCHANGE_NONE) {
				if(legStrategyExchange>EXCHANGE_NONE){ // only take non-null exchanges
					firstStrategyExchange = legStrategyExchange;
				}
			} else if (legStrategyExchange != firstStrategyExchange) {
				hasSameExchange = false; // break
				break;
			}
		}

		// for markets where option and future exchanges are different
		// just check that stock and stock option underliers share same exchange
		if (!hasSameExchange) {
			firstStrategyExchange = -1;
			hasSameExchange = true;
			for (UserSpreadLeg leg : spread.getLegs()) {
				SymbolData baseSD = leg.getBaseSymbolData();
				SymbolData legSD = leg.getLegSymbolData();
				if (baseSD == null || legSD == null || !(legSD.isStock() || legSD.isStockOption())) {
					hasSameExchange = false;
					break;
				}
				int baseExchange = baseSD.getExchangeInt();
				if (firstStrategyExchange <= EXCHANGE_NONE) {
					firstStrategyExchange = baseExchange;
					continue;
				}
				if (baseExchange != firstStrategyExchange) {
					hasSameExchange = false;
					break;
				}
			}
		}

		if (!hasSameExchange) {
			// This is the only place that checks debug for null. The other methods append to it
			// directly, so isMatch needs a non-null debug.
			if (debug != null)
				debug.append("not all legs have the same strategy exchange");
			return false;
		}
		return true;
	}


	/**
	 * Whether a null underlier is allowed depends only on the first option leg in the spread.
	 */
	private static boolean allHaveNonNullUnderlier(UserSpread userSpread, StringBuilder debug) {
		
		UserSpreadLeg firstOption=null;
		for(UserSpreadLeg leg: userSpread.getLegs()){
			if(leg.isOptionLegType()){
				firstOption = leg;
				break;
			}	
		}
		
		for(UserSpreadLeg leg: userSpread.getLegs()){
			final SymbolData baseSD = leg.getBaseSymbolData();
			if(baseSD==null){
				// a null underlier is allowed for future legs when the first option leg is an index option
				if (leg.isFutureLegType() && firstOption!=null && firstOption.isIndexOptionLegType()){
					continue;
				}
				
				debug.append("leg underlier is null");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * boolean method that if true indicates user spread leg combos all match all possible leg relationships<br>
	 *
	 * @param userSpread user spread to run match logic on<br>
	 * @param leg user spread leg to run match logic on<br>
	 * @param legTemplate strategy template to run match logic on<br>
	 * @param debug debug message - which relationship check failed<br>
	 * @param sameDates do the leg have the same option dates specified, this tells us if the wizard template was of dates same type<br>
	 * @param isReverseLegOrderCheck do the legs have the reverse order (swap leg index 1 & 2 to run leg order irrelevant reverse check)<br>
	 * @return true if all relationships of the leg match<br>
	 */
	private static boolean isRelationshipMatch(UserSpread userSpread, UserSpreadLeg leg, StrategyTemplate.LegTemplate legTemplate,
			StringBuilder debug, boolean sameDates, boolean isReverseLegOrderCheck) {
		
		/*
		 * loop over all relationships and check strike price,
		 * future contract date and option expire date relationships
		 * to the other leg
		 */
		boolean isMatch = true;
		List<StrategyTemplate.Relationship> relationshipList = legTemplate.getRelationships();
		if (relationshipList == null || relationshipList.isEmpty()) {
			return isMatch;
		}
		for (StrategyTemplate.Relationship relationship : relationshipList) {
			
			UserSpreadLeg otherLeg = null;
			int otherLegIndex = relationship.getOtherLegIndex();
			// A negative other-leg index leaves otherLeg null, so the relationship is skipped.
			// Unlike the futures loops, a self-reference is not excluded here.
			if (otherLegIndex >= 0) {
				otherLeg = userSpread.getLeg(otherLegIndex);
			}

			// if checking opposite leg order - swap leg & otherleg here
			final UserSpreadLeg legA;
			final UserSpreadLeg legB;
			// In the reverse check, this relationship compares the other leg against this leg,
			// which swaps the operand order without changing the operator.
			if(isReverseLegOrderCheck){
				legA = otherLeg;  //reverse order
				legB = leg;
			} else {
				legA = leg; //original order
				legB = otherLeg;
			}
			
			if (otherLeg != null) {
				if (relationship.isStrikePriceType()) {
					boolean isPriceMatch = checkOptionStrikePriceRelationship(legA, legB, relationship);
					if (!isPriceMatch) {
						debug.append("leg ")
								.append(legTemplate.getLegNumber())
								.append(" price relationship with leg ")
								.append((otherLegIndex + 1))
								.append(" does not match template");
						isMatch = false;
					}
				} else if (relationship.isFutureContractDate()){
					boolean isOptionDatesMatch = checkFutureContractDateRelationship(legA, legB, relationship);
					if (!isOptionDatesMatch) {
						debug.append("leg ")
								.append(legTemplate.getLegNumber())
								.append(" contract date relationship with leg ")
								.append((otherLegIndex + 1))
								.append(" does not match template");
						isMatch = false;
					}
				} else if (relationship.isOptionExpireDateType()) {
					// With sameDates, expiry equality was already enforced for all option legs, so
					// expire-date relationships are not checked again.
					if (!sameDates) { // skip if checking same dates above
						boolean isOptionDatesMatch = checkOptionExpireDateRelationship(legA, legB, relationship);
						if (!isOptionDatesMatch) {
							debug.append("leg ")
									.append(legTemplate.getLegNumber())
									.append(" expire relationship with leg ")
									.append((otherLegIndex + 1))
									.append(" does not match template");
							isMatch = false;
						}
					}
					
				}
			}
			// Stops at the first failing relationship so debug holds only one reason.
			if (!isMatch) {
				return isMatch;
			}
		}
		
		return isMatch;
	}
	
	private static boolean checkOptionStrikePriceRelationship(UserSpreadLeg a, UserSpreadLeg b, StrategyTemplate.Relationship relationship) {
		boolean isMatch = true;
		// Missing legs, a missing relationship or a missing strike all pass instead of failing.
		if (a == null || b == null || relationship == null || !relationship.isStrikePriceType()) {
			return isMatch;
		}

		final Double ap = getOptionLegStrikePrice(a);
		final Double bp = getOptionLegStrikePrice(b);
		if (ap == null || bp == null) {
			return isMatch;
		}
		
		final double p1 = ap;
		final double p2 = bp;

		isMatch = isStrikePriceCompareMatch(relationship.getOperator(), p1, p2);
		return isMatch;
	}
	
	private static boolean checkOptionExpireDateRelationship(UserSpreadLeg a, UserSpreadLeg b, StrategyTemplate.Relationship relationship) {
		boolean isMatch = true;
		if (a == null || b == null || relationship == null || !relationship.isOptionExpireDateType()) {
			return isMatch;
		}

		final Long ap = getOptionLegExpireTimestamp(a);
		final Long bp = getOptionLegExpireTimestamp(b);
		if (ap == null || bp == null) {
			return isMatch;
		}
		
		final long p1 = ap;
		final long p2 = bp;

		isMatch = isExpireDateCompareMatch(relationship.getOperator(), p1, p2);
		return isMatch;
	}
	
	private static boolean checkFutureContractDateRelationship(UserSpreadLeg a, UserSpreadLeg b, StrategyTemplate.Relationship relationship) {
		boolean isMatch = true;
		if (a == null || b == null || relationship == null || !relationship.isFutureContractDate()) {
			return isMatch;
		}

		final Long ap = getFutureContractTimestamp(a);
		final Long bp = getFutureContractTimestamp(b);
		if (ap == null || bp == null) {
			return isMatch;
		}
		
		final long p1 = ap;
		final long p2 = bp;

		// This path compares contract expire timestamps, while checkFuturesContractDateMatch
		// compares contract indexes.
		isMatch = isExpireDateCompareMatch(relationship.getOperator(), p1, p2);
		return isMatch;
	}
	
	/* (MATCHED GAPS)
	 * gap ab = gap cd
	 * only checked when the template requires same option underlier and same option expire date
	 */
	private static boolean isSameGapMatch(UserSpread userSpread, StrategyTemplate strategyTemplate, StringBuilder debug) {
		// Gaps are compared only when the template requires the same underlier and the same
		// expiry, so all strikes come from one month of one chain.
		boolean isMatch = true;
		if (!strategyTemplate.isSameOptionUnderlier()){
			return isMatch;
		}
		if (!strategyTemplate.isSameOptionExpireDate()){
			return isMatch;
		}
		
		List<StrategyTemplate.SameGap> sameGapList = strategyTemplate.getSameGapList();
		if(sameGapList == null || sameGapList.isEmpty()){
			return isMatch;
		}
		for(StrategyTemplate.SameGap sameGap: sameGapList){
			 final int legIndexA = sameGap.getGapLegAIndex();
			 final int legIndexB = sameGap.getGapLegBIndex();
			 final int legIndexC = sameGap.getGapLegCIndex();
			 final int legIndexD = sameGap.getGapLegDIndex();
			 
			 UserSpreadLeg legA = userSpread.getLeg(legIndexA);
			 UserSpreadLeg legB = userSpread.getLeg(legIndexB);
			 UserSpreadLeg legC = userSpread.getLeg(legIndexC);
			 UserSpreadLeg legD = userSpread.getLeg(legIndexD);
			 
			 // A gap that refers to a missing leg is skipped. A gap that cannot be computed fails
			 // the match.
			 if(legA==null || legB == null || legC == null || legD == null){
				 continue;
			 }

			if(sameGap.isStrikePriceType() ){
				AtomicDouble gapAB = new AtomicDouble(0d);
				AtomicDouble gapCD = new AtomicDouble(0d);

				boolean gapABStatus = getStrikePriceGap(legA, legB, gapAB);
				boolean gapCDStatus = getStrikePriceGap(legC, legD, gapCD);
				if (!gapABStatus || !gapCDStatus) {
					isMatch = false;
					break;
				}

				// price compare factors in epsilon
				boolean isPriceCompareMatch = isStrikePriceCompareMatch(OP_SAME, gapAB.get(), gapCD.get());
				if(!isPriceCompareMatch){
					isMatch = false;
					break;
				}
			}
		}

        return isMatch;
	}

  
	/**
	 * The gap comes back through priceGap. The result is true only when both strikes are found in
	 * the same-month list built from leg1's chain.
	 */
	private static boolean getStrikePriceGap(UserSpreadLeg leg1, UserSpreadLeg leg2, AtomicDouble priceGap) {
		if(leg1==null || leg2 ==null){
			return false;
		}
		
		final OptionData optionData1 = leg1.getOptionData();
		final OptionData optionData2 = leg2.getOptionData();
		if(optionData1==null || optionData2==null){
			return false;
		}

		// Falls back to the leg's own chain when the option data has none; with neither, no gap
		// can be computed.
		OptionChain optionChain = optionData1.getOptionChain();
		if(optionChain ==null){
			optionChain=leg1.getOptionChain();
			if(optionChain==null){
				return false;
			}
		}

		final int comparisonDateIndex = OptionStrategyUtils.getMonthIndex(optionChain, optionData1);
		int optionData2DateIndex = OptionStrategyUtils.getMonthIndex(optionChain, optionData2);
		// Legs in different months of the chain have no gap here, and the caller treats that as a
		// failed match.
		if(comparisonDateIndex !=optionData2DateIndex ){
			return false;
		}

		List<OptionData> list = getOptionData(optionChain, optionData1);
		boolean status = false;
		int leg1Index = -1;
		int leg2Index = -1;
		OptionData odata;
		for(int i =0; i < list.size(); i++){
			odata = list.get(i);
			
			if(isStrikePriceCompareMatch(OP_SAME, odata.getStrikePrice(), optionData1.getStrikePrice())){
				//here we check that the strike exists in the chain
				leg1Index = i;
			}
			if(isStrikePriceCompareMatch(OP_SAME, odata.getStrikePrice(), optionData2.getStrikePrice())){
				leg2Index = i;
			}
			if(leg1Index != -1 && leg2Index != -1){
				status = true;
				// The absolute value makes the gap independent of leg order. 105 and 100 give 5,
				// and 110 and 115 also give 5, so those two gaps match.
				double gapAB = Math.abs(optionData2.getStrikePrice() - optionData1.getStrikePrice());
				priceGap.set(gapAB);
				break;
			}
		}
		return status;
	}
	
	
	/**
	 * Returns the options for the reference option's month only: calls or puts to match the
	 * reference, then filtered to the same option type and exercise type. A negative month index
	 * gives an empty list.
	 */
	private static List<OptionData> getOptionData(final OptionChain optionChain, final OptionData referenceOptionData) {
		List<OptionData> list = new ArrayList<OptionData>();
		int monthIndex = OptionStrategyUtils.getMonthIndex(optionChain, referenceOptionData);
		if(monthIndex>=0){
			OptionTypeBitSet optionTypeBitSet = OptionTypeBitSet.getDefaultTypes();
			OptionExerciseTypeBitSet exerciseTypeBitSet = OptionExerciseTypeBitSet.getDefaultTypes();
			BitSet datesMask = new BitSet();
			
			datesMask.set(monthIndex);

			OptionDataFilter filter = new OptionDataFilter(
					datesMask, Integer.MAX_VALUE, 1, optionTypeBitSet, exerciseTypeBitSet, optionChain.getUserSelectedConflictData(), null
			);
			OptionData[] opData = null;
			if (referenceOptionData.isCall()) {	
				// grab the calls or puts of the month depending on the reference option
				opData = optionChain.getCallOptions(filter);
			} else {
				opData = optionChain.getPutOptions(filter);
			}
			// The filter is disposed as soon as the options are fetched; the loop below uses only
			// the returned array.
			filter.dispose();

			for(int i =0; i < opData.length; i++){
				if (opData!=null && (opData[i].getOptionType() == referenceOptionData.getOptionType() && opData[i].getExerciseType() == referenceOptionData.getExerciseType())){
					list.add(opData[i]);
				}
			}
		}		
		return list;
	}
	
	/**
	 * Uses the option data strike when present, otherwise the leg's own strike. Non-option legs
	 * give null, which makes strike relationships pass.
	 */
	private static Double getOptionLegStrikePrice(UserSpreadLeg leg) {
		
		Double strikePrice = null;
		if (leg != null && leg.isOptionLegType()) {
			final OptionData optionData = leg.getOptionData();
			if (optionData != null) {
				strikePrice = optionData.getStrikePrice();
			}
			else {
				strikePrice = leg.getStrikePrice();
			}
		}
		return strikePrice;
	}
	
	/**
	 * Non-option legs, and option legs with neither option data nor an expire date, give null.
	 */
	private static Long getOptionLegExpireTimestamp(UserSpreadLeg leg) {
		
		Long expires = null;
		if (leg != null && leg.isOptionLegType()) {
			final OptionData optionData = leg.getOptionData();
			if (optionData != null) {
				expires = optionData.getExpireMillis();
			}
			else {
				GregorianCalendar calendar = leg.getExpireDate();
				if(calendar !=null){
					expires = calendar.getTimeInMillis();
				}
			}
		}
		return expires;
	}
	
	private static Long getFutureContractTimestamp(UserSpreadLeg leg) {
		
		Long expires = null;
		if (leg != null) {
			FutureContractData contractData = leg.getFutureContractData();
			if (contractData != null) {
				expires = contractData.getExpireDateTimestamp();
			}
		}
		return expires;
	}
	

	/**
	 * Differences inside plus or minus EPSILON count as equal. For example, p1 = 100.0000000002
	 * and p2 = 100 give diff 2e-10, which is below 5e-10, so comparison is 0 and OP_SAME matches.
	 */
	private static boolean isStrikePriceCompareMatch(int operator, double p1, double p2){
		int comparison = 0;
		double diff = p1-p2;
		if (diff <= -EPSILON) {
			comparison = -1; //less
		} else if (diff >= EPSILON) {
			comparison = 1; //greater
		}
		return isCompareMatch(operator, comparison);
	}
	
	/**
	 * Timestamps are compared exactly, with no tolerance.
	 */
	private static boolean isExpireDateCompareMatch(int operator, long p1, long p2){
		int comparison = 0;
		if (p1 < p2) {
			comparison = -1; //less
		} else if (p1 > p2) {
			comparison = 1; //greater
		}
		return isCompareMatch(operator, comparison);
	}
	
	/**
	 * An operator value outside OP_SAME..OP_UNEQUAL leaves isMatch true, so such a relationship
	 * never fails a match.
	 */
	private static boolean isCompareMatch(int operator, int comparison){
		boolean isMatch = true;
		/* operator comparison results */
		if (operator == OP_SAME) { //0
			if (comparison != 0) {
				isMatch = false;
			}
		} else if (operator == OP_UNEQUAL) { // <>
			if (comparison == 0) { //0 <>0
				isMatch = false;
			}
		} else if (operator == OP_GREATER) { //>
			if (comparison <= 0) {
				isMatch = false;
			}
		} else if (operator == OP_LESS) { // <
			if (comparison >= 0) {
				isMatch = false;
			}
		} else if (operator == OP_GREATER_EQUALS) { // >=
			if (comparison < 0) {
				isMatch = false;
			}
		} else if (operator == OP_LESS_EQUALS) { // <=
			if (comparison > 0) {
				isMatch = false;
			}
		} 
		
		return isMatch;
	}
}
