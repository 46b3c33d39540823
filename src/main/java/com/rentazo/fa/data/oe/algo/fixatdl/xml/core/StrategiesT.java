/*
 * JAXB-mapped root of a FIXatdl Strategies document: it holds a description, edit rules, the
 * strategy list and a set of document-wide XML attributes. After unmarshalling, postLoadInit must
 * be called so that each strategy is linked to this object and runs its own setup. Optional flags
 * are kept as nullable wrappers, and getters map null to a default. Some setters store null
 * instead of the default so that the attribute is left out when marshalled. Choosing the pairs
 * ticket type also sets a minimum required client version.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.EditT;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Strategies_t complex type.
 */
@XmlRootElement(name = "Strategies", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Strategies_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core", propOrder = {"description", "editList", "strategyList"})
public class StrategiesT
{
	// These are the stored values of ticketType. XmlTransient and JsonIgnore keep the constants
	// out of both the XML and the JSON forms.
	@JsonIgnore
	@XmlTransient
	public final static int TICKET_TYPE_NORMAL = 0;

	@JsonIgnore
	@XmlTransient
	public final static int TICKET_TYPE_PAIRS = 1;

	@XmlElement(name = "Description", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
	protected String description = null;

	@XmlElement(name = "Edit", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Validation")
	protected List<EditT> editList = new ArrayList<>();

	// The list is final, so setStrategyList replaces its contents in place. getStrategyList
	// returns this live list, so changes a caller makes to it change this object.
	@XmlElement(name = "Strategy", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core", required = true, type = StrategyT.class)
	protected final List<StrategyT> strategyList = new ArrayList<>();

	@XmlAttribute(name = "imageLocation")
	protected String imageFilename = null;

	@XmlAttribute(name = "strategyIdentifierTag", required = true)
	@XmlSchemaType(name = "positiveInteger")
	protected Integer strategyIdentifierTag = 0;

	@XmlAttribute(name = "versionIdentifierTag")
	@XmlSchemaType(name = "positiveInteger")
	protected Integer strategyVersionIdentifierTag = null;

	@XmlAttribute(name = "draftFlagIdentifierTag")
	@XmlSchemaType(name = "positiveInteger")
	protected Integer draftFlagIdentifierTag = null;

	@XmlAttribute(name = "changeStrategyOnCxlRpl")
	protected Boolean changeStrategyOnCxlRpl = false;

	@XmlAttribute(name = "tag957Support")
	protected Boolean tag957Supported = null;

	@XmlAttribute(name = "ticketType")
	protected Integer ticketType = null;

	@XmlAttribute(name = "requiredRentazoClientMajorVersion")
	protected Integer requiredRentazoClientMajorVersion = null;

	@XmlAttribute(name = "requiredRentazoClientMinorVersion")
	protected Integer requiredRentazoClientMinorVersion = null;

	@XmlAttribute(name = "noneStrategySupported")
	protected Boolean noneStrategySupported = null;

	@XmlAttribute(name = "suppressSort")
	protected Boolean suppressSort = null;

	// Run this after loading and before strategies rely on their parent. Strategies added later
	// through addStrategy or setStrategyList are not linked until this runs again.
	public void postLoadInit()
	{
		for (StrategyT s : strategyList) {
			s.setParent(this);
			s.postLoadInit();
		}
	}

	public String getDescription()
	{
		return description;
	}

	public List<EditT> getEditList()
	{
		return editList;
	}

	public List<StrategyT> getStrategyList()
	{
		return strategyList;
	}

	public Integer getStrategyIdentifierTag()
	{
		return strategyIdentifierTag;
	}

	public Integer getStrategyVersionIdentifierTag()
	{
		return strategyVersionIdentifierTag;
	}

	public Integer getDraftFlagIdentifierTag()
	{
		return draftFlagIdentifierTag;
	}

	public String getImageFilename()
	{
		return imageFilename;
	}

	// A missing attribute is read as false.
	public boolean isChangeStrategyOnCxlRpl()
	{
		if (changeStrategyOnCxlRpl == null) {
			return false;
		}
		return changeStrategyOnCxlRpl;
	}

	// A missing attribute is read as false, matching the null that setTag957Supported(false)
	// stores.
	public boolean isTag957Supported()
	{
		if (tag957Supported == null) {
			return false;
		}
		return tag957Supported;
	}

	// Unlike the other flags, a missing attribute means supported. The return type is boxed, but
	// the value is never null.
	public Boolean isNoneStrategySupported()
	{
		if (noneStrategySupported == null) {
			return true;
		}
		return noneStrategySupported;
	}

	// This inverts suppressSort: null or false gives true, and only an explicit true disables
	// sorting.
	public boolean shouldSort()
	{
		if (suppressSort == null) {
			return true;
		}
		if (!suppressSort) {
			return true;
		}
		return false;
	}

	// Null maps to TICKET_TYPE_NORMAL; any stored value is returned unchanged.
	public int getTicketType()
	{
		if (ticketType == null) {
			return TICKET_TYPE_NORMAL;
		}
		return ticketType;
	}

	public Integer getRequiredRentazoClientMajorVersion() {
		return requiredRentazoClientMajorVersion;
	}

	public Integer getRequiredRentazoClientMinorVersion() {
		return requiredRentazoClientMinorVersion;
	}

	// The value is normalized through FXAlgoUtil.trimString in the same way as setImageFilename.
	public void setDescription(final String description)
	{
		this.description = FXAlgoUtil.trimString(description, null);
	}

	public void setChangeStrategyOnCxlRpl(final boolean changeStrategyOnCxlRpl)
	{
		this.changeStrategyOnCxlRpl = changeStrategyOnCxlRpl;
	}

	public void setTag957Supported(final boolean tag957Support)
	{
		// False is stored as null, so the attribute is omitted and the getter still reads false.
		if (tag957Support == false) {
			tag957Supported = null;
		}
		else {
			tag957Supported = true;
		}
	}

	public void setNoneStrategySupported(final boolean allowNoneStrategy)
	{
		// True is stored as null because null already reads as true; only false is written out.
		if (allowNoneStrategy == true) {
			noneStrategySupported = null;
		}
		else {
			noneStrategySupported = allowNoneStrategy;
		}
	}

	public void setStrategyIdentifierTag(final Integer strategyIdentifierTag)
	{
		this.strategyIdentifierTag = strategyIdentifierTag;
	}

	public void setStrategyVersionIdentifierTag(final Integer strategyVersionIdentifierTag)
	{
		this.strategyVersionIdentifierTag = strategyVersionIdentifierTag;
	}

	public void setDraftFlagIdentifierTag(final Integer draftFlagIdentifierTag)
	{
		this.draftFlagIdentifierTag = draftFlagIdentifierTag;
	}

	public void setImageFilename(final String value)
	{
		imageFilename = FXAlgoUtil.trimString(value, null);
	}

	public void addStrategy(final StrategyT strategy)
	{
		strategyList.add(strategy);
	}

	public void removeStrategy(final StrategyT strategy)
	{
		strategyList.remove(strategy);
	}

	public void clearStrategyList()
	{
		strategyList.clear();
	}

	// The list is cleared first, so a null argument leaves the strategy list empty rather than
	// unchanged.
	public void setStrategyList(final List<StrategyT> list)
	{
		clearStrategyList();
		if (list != null) {
			strategyList.addAll(list);
		}
	}

	// This compares the derived value, so an absent attribute counts as normal.
	public boolean isPairsTicketType()
	{
		return getTicketType() == TICKET_TYPE_PAIRS;
	}

	// Any value other than TICKET_TYPE_PAIRS, including null or an unknown number, is stored as
	// TICKET_TYPE_NORMAL (0, not null). For example, setTicketType(5) stores 0, while
	// setTicketType(1) stores 1 and sets the required version to 2017.0. Setting normal later does
	// not clear a required version that was set earlier.
	public void setTicketType(final Integer ticketType) {
		this.ticketType = TICKET_TYPE_NORMAL;
		if (ticketType != null) {
			if (ticketType == TICKET_TYPE_PAIRS) {
				this.ticketType = ticketType;
			}
		}
		// Pairs tickets need a minimum client version
		if (ticketType != null && ticketType == TICKET_TYPE_PAIRS) {
			this.setRequiredRentazoClientMajorVersion(2017);
			this.setRequiredRentazoClientMinorVersion(0);
		}
	}

	// This is the public way to set the required client version. The single-part setters are
	// private, so the version changes only here or through setTicketType. Either argument may be
	// null.
	public void setRequiredRentazoClientVersion(Integer majorVersion, Integer minorVersion) {
		setRequiredRentazoClientMajorVersion(majorVersion);
		setRequiredRentazoClientMinorVersion(minorVersion);
	}
	
	private void setRequiredRentazoClientMajorVersion(Integer requiredRentazoClientMajorVersion) {
		this.requiredRentazoClientMajorVersion = requiredRentazoClientMajorVersion;
	}

	private void setRequiredRentazoClientMinorVersion(Integer requiredRentazoClientMinorVersion) {
		this.requiredRentazoClientMinorVersion = requiredRentazoClientMinorVersion;
	}
}
