package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlAbstractButtonT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.HasListItems;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ListItemT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.StrategyLayoutT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.StrategyPanelT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo.NControlPriceButtonT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo.NOptionsHedgeT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo.NOrderTypeT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo.NPairsT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.EditRefT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.EditT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.validation.StrategyEditT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Strategy_t complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Strategy_t", propOrder = {
    "description",
    "regions",
    "markets",
    "securityTypes",
    "orderTypesList",
    "optionsHedge",
    "parameters",
    "strategyLayout",
    "repeatingGroup",
    "editList",
    "strategyEditList",
    "pairs",
}, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class StrategyT implements Cloneable {

    // These caches are transient for both XML and JSON. They are rebuilt lazily and reset when
    // parameters or order types change.
    @JsonIgnore
    @XmlTransient
    private Map<String, ParameterT>      parameterMap             = null;
    @JsonIgnore
    @XmlTransient
    private Map<String, ParameterT>      parameterMapIncludeLegs  = null;
    @JsonIgnore
    @XmlTransient
    private Map<String, ControlT>        parameterControlMap      = null;
    // This holds the fix values of orderTypesList and is valid only until that list changes.
    @JsonIgnore
    @XmlTransient
    private List<String> orderTypes = null;//cached copy

    @XmlAttribute(name = "customStrategyType")
    protected String customStrategyType;
    
    @XmlElement(name = "Description")
    protected String description = null;
    @XmlElement(name = "Regions", type = RegionsT.class, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
    protected RegionsT regions = null;
    @XmlElement(name = "Markets", type = MarketsT.class, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
    protected MarketsT markets = null;
    @XmlElement(name = "SecurityTypes", type = SecurityTypesT.class, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
    protected SecurityTypesT securityTypes = null;
    @XmlElement(name = "Parameter", type = ParameterT.class, namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
    protected List<ParameterT> parameters  = new ArrayList<ParameterT>();
    @XmlElement(name = "StrategyLayout", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
    protected StrategyLayoutT strategyLayout = null;
    @XmlElement(name = "RepeatingGroup", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
    protected RepeatingGroupT repeatingGroup = null;
    @XmlElement(name = "Edit", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Validation")
    protected List<EditT> editList = new ArrayList<EditT>();
    @XmlElement(name = "StrategyEdit", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Validation")
    protected List<StrategyEditT> strategyEditList = new ArrayList<StrategyEditT>();
    @XmlAttribute(required = true)
    protected String name                           = null;
    @XmlAttribute(name = "uiRep")
    protected String displayName                           = null;
    @XmlAttribute(required = true)
    protected String wireValue                      = null;
    @XmlAttribute(required = true)
    protected String version                        = null;
    @XmlAttribute(name = "imageLocation")
    protected String imageFilename                  = null;
    @XmlAttribute
    protected String fixMsgType                     = null;
    @XmlAttribute
    @XmlSchemaType(name = "anyURI")
    protected String disclosureDoc                  = null;
    @XmlAttribute
    @XmlSchemaType(name = "anyURI")
    protected String sentOrderLink                  = null;
    @XmlAttribute
    protected String providerID                     = null;
    @XmlAttribute
    protected String providerSubID                  = null;
    @XmlAttribute
    @XmlSchemaType(name = "nonNegativeInteger")
    protected Integer commonIDTag                   = null;
    @XmlAttribute
    @XmlSchemaType(name = "nonNegativeInteger")
    protected Integer totalLegs                     = null;
    @XmlAttribute
    @XmlSchemaType(name = "nonNegativeInteger")
    protected Integer totalOrders                    = null;
    @XmlAttribute
    @XmlSchemaType(name = "nonNegativeInteger")
    protected Integer totalOrdersTag                 = null;
    @XmlAttribute
    @XmlSchemaType(name = "nonNegativeInteger")
    protected Integer orderSequenceTag               = null;

    //BEGIN RENTAZO EXTENSIONS------------------------------------

    @XmlElement(name = "OptionsHedge", type=NOptionsHedgeT.class, namespace = "Rentazo")
    private NOptionsHedgeT optionsHedge = null;
    
    // Null means the wrapper element is absent. setOrderTypes keeps null for an empty input.
    @XmlElementWrapper(name = "OrderTypes", namespace = "Rentazo")
    @XmlElement(name = "OrderType", type = NOrderTypeT.class, namespace = "Rentazo")
    private List<NOrderTypeT> orderTypesList = null;//wrapper is completely optional

    // Defaults to true when the attribute is absent; supportsReplace also maps null to true.
    @XmlAttribute(name = "supportsReplace")
    protected Boolean supportsReplace = true;

    @XmlAttribute
    protected String rentazoAlgoVersion = null;

    @XmlAttribute
    @XmlSchemaType(name = "nonNegativeInteger")
    protected Integer legSizeRatioTag = null;
    
    @XmlElement(name = "Pairs", type = NPairsT.class, namespace = "Rentazo")
    private NPairsT pairs = null;
    
    //END RENTAZO EXTENSIONS -----------------------------------
    
    //Parent order ticket type data is for booleans such as "changeStrategyOnCxlRpl" and other shared data
    @JsonIgnore
    @XmlTransient
	protected StrategiesT parent = null;
    
    /**
     * Called post-load
     */
    public void postLoadInit()
    {
    	// setParameters clears the parameter list before copying from its argument, so it must get
    	// a copy; passing the field itself would empty it. Re-running it here also pushes the
    	// parameters into pairs and rebuilds the parameter maps.
    	if (pairs != null) {
    		setParameters(new ArrayList<ParameterT>(parameters));
    	}
    	
    	// This runs after the parameter reset above, so display names are resolved against the
    	// final parameter list. It also builds the control map from the layout as a side effect.
    	initParameterEnumDisplayNames();
    	
    	if (pairs!= null)
    		pairs.postLoadInit();
    
    }

    public void setParent(StrategiesT parentStMap)
    {
    	this.parent = parentStMap;
    }
    
    public StrategiesT getParent()
    {
    	return this.parent;
    }

	/*
     * Return a list of (user-friendly) names for XML elements in this algo, 
     * that aren't currently supported in the AlgoBuilder.
     *  
     */
    public void getXMLEditorUnsupportedElements(HashSet<String> unsupported)
    {
    	//TODO: add to this set as new unsupported or risky to use xml elements are added to FIXatdl schema
    	
    	if (optionsHedge != null)
    		unsupported.add("OptionHedge");

    	// Includes pairs leg controls, so leg-only price buttons are reported too.
    	List<ControlT> controls = getControlList(true);
    	if (controls != null && controls.size() > 0)
    	{
    		for (ControlT control : controls)
    		{
    			if (control instanceof NControlPriceButtonT)
    			{
    				unsupported.add("RentazoPriceButton");
    			}
    		}
    	}
    	
    	List<StrategyPanelT> panels = getPanelList();
    	if (panels != null && panels.size() > 0)
    	{
    		for (StrategyPanelT panel : panels)
    		{
    			if (panel.getCustomFormLayout() != null)
    			{
    				unsupported.add("FormLayout");
    			}
    		}
    	}
    	
    	// This also walks the parent's global edits, so parent must be set.
    	List<EditRefT> editRefsList = getEditRefsList();
    	if (editRefsList != null && editRefsList.size() > 0)
    		unsupported.add("EditRef");
    }
    
    public boolean isSupportsReplace()
    {
    	return supportsReplace();
    }
    public boolean supportsReplace()
    {
    	// An absent attribute becomes true. The field is updated, so later marshalling writes it
    	// out explicitly.
    	if (supportsReplace == null) {
    		// an unspecified attribute means replace is supported
    		supportsReplace = true;
    	}
    	
    	return supportsReplace;
    }

    public boolean isChangeStrategyOnCxlRpl()
    {
    	// Requires setParent to have been called; there is no null check on parent here.
    	return parent.changeStrategyOnCxlRpl;
    }
    
    public List<String> getOrderTypes()
    {
    	// Returns null, not an empty list, when no order types are set. Otherwise it returns the
    	// cached list, built once and reused until setOrderTypes or clone clears it.
    	if (orderTypesList == null || orderTypesList.size() == 0)
    		return null;
    	
    	if (orderTypes == null) {

    		orderTypes = new ArrayList<>();

    		for (NOrderTypeT otype : orderTypesList) {
    			
    			orderTypes.add(otype.getFixValue());
    		}
    	}

    	return orderTypes;
    }
    
    /**
     * Gets the value of the description property.
     * 
     * @return possible object is {@link String }
     */
    public String getDescription()
    {
        return description;
    }


    public List<ParameterT> getParameters()
    {
    	// Leg-specific parameters are excluded; use getParametersIncludeLegs for all of them.
    	return getParametersNoLegs();
    }
    /**
     * Gets algo parameters (not including leg parameters if this is a pairs strategy)
     */
    public List<ParameterT> getParametersNoLegs()
    {
        // A new list on each call. The ParameterT objects are shared, not copied.
        ArrayList<ParameterT> list = new ArrayList<ParameterT>(parameters.size());

        for (ParameterT parameter : parameters)
        {
            if ( !parameter.isLegSpecific() )
            	list.add(parameter);
        }
        
        return list;
    }
    
    public List<ParameterT> getParametersIncludeLegs()
    {
        // Shallow copy: list changes do not affect this strategy, but changes to the elements do.
        return new ArrayList<ParameterT>(parameters);//clone
    }
    
    public List<ParameterT> getParametersLegsOnly()
    {
        ArrayList<ParameterT> list = new ArrayList<ParameterT>(parameters.size());

        for (ParameterT parameter : parameters)
        {
            if ( parameter.isLegSpecific() )
            	list.add(parameter);
        }
        
        return list;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the display name, falling back to the name property if none is set.
     * 
     * @return possible object is {@link String }
     */
    public String getDisplayName()
    {
    	String display = displayName;
    	// An empty display name falls back to name, which setName forces to "?" when blank.
    	if (display == null || display.length() == 0)
    		display = name;
    	
        return display;
    }
    
    /**
     * Gets the value of the wireValue property.
     * 
     * @return possible object is {@link String }
     */
    public String getWireValue()
    {
        return wireValue;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return possible object is {@link String }
     */
    public String getVersion()
    {
        return version;
    }
    
    public String getRentazoAlgoVersion()
    {
        return rentazoAlgoVersion;
    }
    
    public String getCustomStrategyType()
    {
    	return customStrategyType;
    }
    
    public void setCustomStrategyType(String customType)
    {
    	customStrategyType = customType;
    }

    /**
     * Gets the value of the fixMsgType property.
     * 
     * @return possible object is {@link String }
     */
    public String getFixMsgType()
    {
    	return fixMsgType;
    }

    /**
     * Gets the value of the disclosureDoc property.
     * 
     * @return possible object is {@link String }
     */
    public String getDisclosureDoc()
    {
        return disclosureDoc;
    }
    
    /**
     * Gets the value of the sentOrderLink property.
     * 
     * @return possible object is {@link String }
     */
    public String getSentOrderLink()
    {
        return sentOrderLink;
    }

    /**
     * Gets the value of the providerID property.
     * 
     * @return possible object is {@link String }
     */
    public String getProviderID()
    {
        return providerID;
    }

    /**
     * Gets the value of the providerSubID property.
     * 
     * @return possible object is {@link String }
     */
    public String getProviderSubID()
    {
        return providerSubID;
    }

    /**
     * Gets the value of the imageFilename property.
     * 
     * @return possible object is {@link String }
     */
    public String getImageFilename()
    {
        return imageFilename;
    }

    /**
     * Gets the value of the totalLegs property.
     * 
     * @return possible object is {@link Integer }
     */
    public Integer getTotalLegs()
    {
        return totalLegs;
    }
    
    /**
     * Gets the total number of orders to be sent for a strategy (not including leg orders)
     */
    public Integer getTotalOrders()
    {
    	return totalOrders;
    }

    /**
     * Returns the int tag corresponding to "CommonID" for the algo.
     */
    public Integer getCommonIDTag()
    {
    	return commonIDTag;
    }

    /**
     * Returns the int tag that stores the total number of orders.
     */
    public Integer getTotalOrdersTag()
    {
    	return totalOrdersTag;
    }
    
    /**
     * Returns the int tag that stores the sequence number of this entry.
     */
    public Integer getOrderSequenceTag()
    {
    	return orderSequenceTag;
    }
    
    /**
     * Gets the value of the strategyLayout property. please note there are multiple strategyPanels 
     * contained within a strategyLayout.
     * 
     * @return possible object is {@link StrategyLayoutT }
     */
    public StrategyLayoutT getStrategyLayout()
    {
        return strategyLayout;
    }
    
    /**
     * Gets edit list. Note there is also an edit list at strategies ticket type level
     */
    public List<EditT> getEditList()
    {
    	return editList;
    }
    
	// Requires parent; the global edits live on the Strategies ticket type, not on this strategy.
	public List<EditT> getGlobalEditList()
	{
		return parent.getEditList();
	}

    public List<StrategyEditT> getStrategyEditList()
    {
    	return strategyEditList;
    }

    public SecurityTypesT getSecurityTypes()
    {
    	return securityTypes;
    }
    
    public MarketsT getMarkets()
    {
    	return markets;
    }
    
    public RegionsT getRegions()
    {
    	return regions;
    }
    
	/*
	 * Convenience function, get this value from the <Strategies> ticket type	
	 */
    public Integer getStrategyIdentifierTag()
    {
    	// Requires parent to be set.
    	return parent.getStrategyIdentifierTag();
    }
	
	/*
	 * Convenience function, get this value from the <Strategies> ticket type	
	 */
    public Integer getStrategyVersionIdentifierTag()
    {
    	return parent.getStrategyVersionIdentifierTag();
    }
    
	/*
	 * Convenience function, get this value from the <Strategies> ticket type	
	 */
    public boolean isTag957Supported()
    {
    	return parent.isTag957Supported();
    }


    private void initParameterControlMap()
    {

    	// Lazy build. The layout fills in the parameter-to-control entries, and with no layout the
    	// map stays empty.
    	if (parameterControlMap == null)
    	{
    		parameterControlMap = new HashMap<String, ControlT>();

    		initParameterMap();
    		
    		if (strategyLayout != null)
    			strategyLayout.getParameterControlMap(parameterControlMap);
    	}
    	
    }
    
    private void initParameterEnumDisplayNames()
    {
    	initParameterControlMap();
    	
    	for (ParameterT parameter : parameters)
    	{
    		if ( parameter.hasEnumItems() )
    		{
    			List<EnumItemT> enumList = parameter.getEnumItems();
    			
    			for (EnumItemT item : enumList)
    			{
    			    //TODO: include leg name?
    				String itemDisplayName = getParameterEnumDisplayValue(parameter.getName(), item.getEnumID(), false);
    				item.setDisplayName(itemDisplayName);
    			}
    		}
    	}
    }
    
    /**
     * Get the display name for a parameter, via associated control.
     * Return parameter name param if not found.
     * @param parameterName
     */
    public String getParameterDisplayName(String parameterName)
    {
    	String name = parameterName;//always return param if can't find associated ctrl
    	
        // A null or empty name is returned as given, without building the control map.
        if (parameterName == null || parameterName.length() <= 0)
        	return name;

        initParameterControlMap();
        ControlT control = parameterControlMap.get(parameterName);
        if (control != null)
        {
        	String label = control.getLabel();
        	// An empty label counts as missing, so the parameter name is kept.
        	if (label != null && label.length() > 0)
        		name = label;
        }
        
        return name;
    }
    
	public String getParameterEnumDisplayValue(String parameterName, String enumID)
    {
		return getParameterEnumDisplayValue(parameterName, enumID, true);
    }
    
    /**
     * Get the display name for an enum parameter value, via associated control item.
     * Enum ID value returned if associated control value not found (unless returnEnumIDIfNotFound is false).
     * @param parameterName
     * @param enumID
     * @param returnEnumIDIfNotFound
     */
    private String getParameterEnumDisplayValue(String parameterName, String enumID, boolean returnEnumIDIfNotFound)
    {
    	//TODO:include leg name as appropriate
    	
    	String name = null;

        // Both names must be non-empty; otherwise no lookup is done and only the fallback below
        // applies.
        if (   (parameterName != null && parameterName.length() > 0)
        	&& (enumID != null && enumID.length() > 0))
        {
            initParameterControlMap();
            ControlT control = parameterControlMap.get(parameterName);
            // List controls supply the item's uiRep. Button controls map their checked and
            // unchecked enum refs to "Yes" and "No". Any other control type leaves the name null.
            if (control instanceof HasListItems)
            {
            	HasListItems hasItemsControl = (HasListItems)control;
            	ListItemT item = hasItemsControl.getListItem(enumID);
            	if (item != null)
            	{
                	name = item.getUiRep();
            	}
            }
            else if (control instanceof ControlAbstractButtonT)
            {
        		ControlAbstractButtonT controlButton = (ControlAbstractButtonT) control;
        		
        		String checkedEnum = controlButton.getCheckedEnumRef();
        		String uncheckedEnum = controlButton.getUncheckedEnumRef();
        		if (enumID.equals(checkedEnum))
        			name = "Yes";
        		else if (enumID.equals(uncheckedEnum))
        			name = "No";
            }
        }
        
        // Example: enumID "2" with no matching item returns "2" here, but null when called from
        // initParameterEnumDisplayNames.
        if (name == null && returnEnumIDIfNotFound)
        	name = enumID;

        return name;
    }
    
	public ParameterT getParameter(String parameterName)
    {
		if (parameterName == null || parameterName.length() == 0)
			return null;

        initParameterMap();
        
        return parameterMap.get(parameterName);
    }
	
	/**
	 * Looks up a parameter by name, including leg specific parameters; null if not found
	 * @param parameterName
	 */
	public ParameterT getParameterIncludeLegs(String parameterName)
	{
		if (parameterName == null || parameterName.length() == 0)
			return null;

        initParameterMap();
        
        return parameterMapIncludeLegs.get(parameterName);
	}
	
	//should we assume name mapping will never change once loaded?
    private void initParameterMap()
    {
    	// Built once and reused; only setParameters and clone reset it. With duplicate names the
    	// later parameter wins, because put overwrites. Leg-specific parameters go only into
    	// parameterMapIncludeLegs.
    	if (parameterMap == null)
    	{
            parameterMap = new HashMap<String, ParameterT>();
            parameterMapIncludeLegs = new HashMap<String, ParameterT>();
            
    		// This local copy shadows the field.
    		List<ParameterT> parameters = getParametersIncludeLegs();
    		
    		for (ParameterT parameter : parameters)
    		{
        		String name = parameter.getName();
    			// Parameters with a null or empty name are left out of both maps, so lookups can
    			// never find them.
    			if (name != null && name.length() != 0)
    			{
    				if (!parameter.isLegSpecific())
    					parameterMap.put(parameter.getName(), parameter);
    				
    				parameterMapIncludeLegs.put(parameter.getName(), parameter);
    			}
    			else
    			{
    				System.out.println("Error! An xml Parameter element is missing the required [name] attribute");
    			}
    		}
    	}

    }
    
    // Order is layout controls depth-first from the root panel, then pairs leg controls.
    // Duplicates are not removed.
    public List<ControlT> getControlList(boolean includePairs)
    {
    	ArrayList<ControlT> list = new ArrayList<ControlT>();

    	if (strategyLayout != null)
		{
    		StrategyPanelT rootPanel = strategyLayout.getRootStrategyPanel();
			if (rootPanel != null)
			{
				rootPanel.getControlListTraverse(list);
			}
		}

    	// Leg controls are added only for a pairs strategy with a pairs object.
    	if (includePairs)
    	{
    		//TODO: check for duplicates?
    		//Add Leg One + Two Controls
    		
    		if (isPairsStrategy() && pairs != null)
    		{
    			List<ControlT> pairsControls = pairs.getAllControls();
    			if (pairsControls != null)
    			list.addAll(pairsControls);
    		}
    	}
    	
		return list;
    }
    
    /**
     * Get list of all panels (top-down including root panel)
     */
    private List<StrategyPanelT> getPanelList()
    {
    	// The root comes first, then its descendants in traversal order.
    	ArrayList<StrategyPanelT> list = new ArrayList<StrategyPanelT>();
    	
    	if (strategyLayout != null)
		{
    		StrategyPanelT rootPanel = strategyLayout.getRootStrategyPanel();
			if (rootPanel != null)
			{
				list.add(rootPanel);
				rootPanel.getPanelListTraverse(list);
			}
		}
    	
		return list;
    }
   
    private List<EditRefT> getEditRefsList()
    {
    	ArrayList<EditRefT> list = new ArrayList<EditRefT>();
    	
    	List<EditT> editList = getEditList();
    	if (editList != null && editList.size() > 0)
    	{
    		for (EditT edit : editList)
    		{
    			edit.getEditRefsListTraverse(list);
    		}
    	}
    	
    	// Strategy-level refs come first, then global ones, both collected into the same list.
    	editList = getGlobalEditList();
    	if (editList != null && editList.size() > 0)
    	{
    		for (EditT edit : editList)
    		{
    			edit.getEditRefsListTraverse(list);
    		}
    	}

    	//<StrategyEdit>
    	if (strategyEditList != null && strategyEditList.size() > 0)
    	{
    		// A StrategyEdit can hold a direct EditRef and an Edit with nested refs; both are
    		// collected.
    		for (StrategyEditT sedit : strategyEditList)
    		{
    			EditRefT editRef = sedit.getEditRef();
    			if (editRef != null)
    				list.add(editRef);
    			
    			EditT edit = sedit.getEdit();
    			if (edit != null)
    				edit.getEditRefsListTraverse(list);
    		}
    	}
    	
		return list;
    }
    
    public NOptionsHedgeT getOptionsHedge()
    {
    	return optionsHedge;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *            allowed object is {@link String }
     */
    public void setDescription(String value)
    {
        description = cleanString(value, null);
    }

    public void setName(String value)
    {
        // Required attributes get "?" instead of null, so they are never empty.
        name = cleanString(value, "?");
    }
    
    public void setDisplayName(String value)
    {
        displayName = cleanString(value, null);
    }

    //TODO: rename to something like adjustParameterListForLegs
    /**
     * Adds param funcitonality required for legs when algo is a pairs algo
     */
    public void setParameters(List<ParameterT> newParams)
    {
    	// Clearing comes first, so newParams must not be this.parameters itself; callers pass a
    	// copy (see postLoadInit).
    	parameters.clear();
    	if (newParams != null) 
    	{
            for (ParameterT parameter : newParams)
            	parameters.add(parameter);
            
            if (isPairsStrategy())
            {	
            	// A pairs strategy always ends up with a pairs object, created empty if the XML
            	// had none.
            	if (pairs == null)
            		pairs = new NPairsT();
            	
            	pairs.setParameters(newParams);
            }
        }
    	// initParameterMap only checks parameterMap, so nulling it rebuilds both the leg and
    	// non-leg maps.
    	parameterMap = null;
        initParameterMap();
    }
    
    public void setOrderTypes(List<NOrderTypeT> list)
    {
    	// The old list is emptied in place and refilled from the argument, so the caller's list is
    	// copied and never held.
    	if (orderTypesList != null)
    		orderTypesList.clear();
    	
    	if (list != null && list.size() > 0)
    	{
    		// Only the allocation is conditional; addAll runs whenever the argument is non-empty.
    		if (orderTypesList == null)
    			orderTypesList = new ArrayList<NOrderTypeT>();
    			orderTypesList.addAll(list);
    	}
    	else
    	{
    		// Null, not empty, so the optional OrderTypes wrapper element is left out when
    		// marshalled.
    		orderTypesList = null;//don't keep empty xml elements
    	}
    		
    	// Drops the cached fix values so getOrderTypes rebuilds them from the new list.
    	orderTypes = null;
    }

    public void setWireValue(String value)
    {
        wireValue = cleanString(value, "?");
    }

    public void setVersion(String value)
    {
        version = cleanString(value, "?");
    }
    
    public void setRentazoAlgoVersion(String value)
    {
        rentazoAlgoVersion = cleanString(value, null);
    }

    public void setImageFilename(String value)
    {
    	imageFilename = cleanString(value, null);
    }
    
    public void setSupportsReplace(boolean supportsReplaceValue)
    {
        supportsReplace = supportsReplaceValue;
    }

    public void setSecurityTypes(SecurityTypesT securityTypes)
    {
    	this.securityTypes = securityTypes;
    }
    
    public void setMarkets(MarketsT markets)
    {
    	this.markets = markets;
    }
    
    public void setRegions(RegionsT regions)
    {
    	this.regions = regions;
    }
    
    public void setStrategyLayout(StrategyLayoutT strategylayout)
    {
    	this.strategyLayout = strategylayout;
    }
    
    public void setStrategyEditList(List<StrategyEditT> newlist)
    {
    	// Clears before copying, so passing this strategy's own list would leave it empty.
    	strategyEditList.clear();
    	if (newlist != null)
    	{
            for (StrategyEditT strategyEdit : newlist)
            	strategyEditList.add(strategyEdit);
        }
    }

    // Example: "  VWAP " gives "VWAP", and "   " or null gives defaultIfEmpty.
    protected String cleanString(String text, String defaultIfEmpty)
    {
        if (text != null)
        {
        	text = text.trim();
            if (text.length()==0)
            	text = null;
        }
        
        if (text == null)
        	text = defaultIfEmpty;
        
        return text;
    }

    @Override
    public Object clone()
    {
    	StrategyT copy = null;
    	try
    	{
    		// super.clone copies every field by reference, including parent and the cached maps.
    		// The deep copies below replace the mutable parts, and the caches are reset so they
    		// are rebuilt from the cloned objects.
    		copy = (StrategyT)super.clone();
    		
    		//REVIEW: some of these fields require rebinding during xmleditor model "apply" logic due to the deep clones
    		copy.setParametersClone(this.parameters);
    		
    		if (regions != null)
    			copy.setRegions((RegionsT)regions.clone());
    		if (markets != null)
    			copy.setMarkets((MarketsT)markets.clone());
    		if (securityTypes != null)
    			copy.setSecurityTypes((SecurityTypesT)securityTypes.clone());

    		// The cached map points at controls of the source layout, and the layout is cloned
    		// next. Resetting it makes the copy rebuild from its own controls.
    		copy.parameterControlMap = null;
    			
    		if (strategyLayout != null)
    			copy.strategyLayout = (StrategyLayoutT)strategyLayout.clone();
    		
    		//CHECK: need to fix repeatinggroup refs after clone?
    		if (repeatingGroup != null)
    			copy.repeatingGroup = (RepeatingGroupT)repeatingGroup.clone();
    		
	    	copy.setEditListClone(editList);//clone edits
    		copy.setStrategyEditListClone(strategyEditList);//clone strategy edits
    		
    		if (optionsHedge != null)
    			copy.optionsHedge = (NOptionsHedgeT)optionsHedge.clone();
    		
    		// With no source order types this leaves null, so the optional wrapper stays absent
    		// and getOrderTypes returns null.
    		copy.setOrderTypeListClone(orderTypesList);
    		
        	if (pairs != null)
        		copy.pairs = (NPairsT)pairs.clone();
        	
    	}catch (CloneNotSupportedException e) {
            // this should never happen since we are cloneable
            e.printStackTrace();// do noop for now
        }

        return copy;
    }
    
    private void setParametersClone(List<ParameterT> origList)
    {
    	//CHECK: need to rebind to new model during LAYOUT

    	parameters = new ArrayList<ParameterT>();
    	if (origList != null && origList.size() > 0)
    	{
    		ParameterT copy;
    		for (ParameterT p : origList)
    		{
    			copy = (ParameterT)p.clone();
    			parameters.add(copy);
    		}
    	}
    	
    	// force rebuild
    	parameterMap = null;
    	// Both caches are rebuilt on first use from the cloned parameters, not the originals.
    	parameterControlMap = null;
}

    private void setEditListClone(List<EditT> origList)
    {
    	editList = new ArrayList<EditT>();
		if (origList != null && origList.size() > 0)
		{
			EditT copy;
			for (EditT edit : origList)
			{
				copy = (EditT)edit.clone();
				editList.add(copy);
			}
		}

    }
    
    private void setStrategyEditListClone(List<StrategyEditT> origList)
    {
    	strategyEditList = new ArrayList<StrategyEditT>();
		if (origList != null && origList.size() > 0)
		{
			StrategyEditT copy;
			for (StrategyEditT edit : origList)
			{
				copy = (StrategyEditT)edit.clone();
				strategyEditList.add(copy);
			}
		}
    }
    
    private void setOrderTypeListClone(List<NOrderTypeT> origList)
    {
    	orderTypesList = null;
		if (origList != null && origList.size() > 0)
		{
			orderTypesList = new ArrayList<NOrderTypeT>();
			NOrderTypeT copy;
			for (NOrderTypeT otype : origList)
			{
				copy = (NOrderTypeT)otype.clone();
				orderTypesList.add(copy);
			}
		}

		// The cached fix values came from the source list, so they are dropped.
		orderTypes = null;
    }

	public Integer getLegSizeRatioTag() {
		return legSizeRatioTag;
	}

	public void setLegSizeRatioTag(Integer legSizeRatioTag) {
		this.legSizeRatioTag = legSizeRatioTag;
	}
	
	
	public void setTotalOrdersTag (Integer tag)
	{
		this.totalOrdersTag = tag;
	}
	
    public void setCommonIDTag (Integer tag)
    {
		this.commonIDTag = tag;
    }
    
    public void setOrderSequenceTag (Integer tag)
    {
		this.orderSequenceTag = tag;
    }


	public NPairsT getPairs() {
		return pairs;
	}
	public void setPairs(NPairsT pairs) {
		this.pairs = pairs;
	}
	
	
	
	/**
	 * Determine if this is a pairs strategy or not 
	 */
	public boolean isPairsStrategy()
	{
		// A strategy with no parent is never treated as pairs, so setParameters and getControlList
		// skip pairs handling.
		if (parent != null) 
		{
			return parent.isPairsTicketType();
		}
		
		return false;
	}

}
