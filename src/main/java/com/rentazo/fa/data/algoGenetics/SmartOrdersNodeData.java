/*
 * Holds the settings of a smart order operator node: rebalance and round-robin destination lists
 * plus a string map of configuration parameters, with defaults filled in by the constructor.
 * getText builds a multi-line label from the starting algorithm and the rebalance destinations
 * with their ratios, wrapping both lists with lineWrap. Round-robin destinations and the other
 * parameters do not appear in that text. equals and hashCode still compare all three collections
 * on top of the base node's state.
 */
package com.rentazo.fa.data.algoGenetics;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

public class SmartOrdersNodeData extends AGDataNode
{
    public static final String ALGO_REBALANCE = "Rebalance";
    public static final String ALGO_ROUNDROBIN = "Round-robin";

    public static final String PARAM_STARTING_ALGO= "startingAlgorithm";
    public static final String PARAM_SWITCH_ALGOS = "switchAlgorithmsAtThreshold";
    public static final String PARAM_ALGO_THRESHOLD = "algorithmThreshold";

    public static final String PARAM_RB_FLAG = "rebalanceOrders";
    public static final String PARAM_RB_PERIOD = "rebalancePeriod";
    public static final String PARAM_RB_FACTOR = "rebalanceFactor";

    public static final String PARAM_RR_RESWEEP_FLAG = "roundRobinResweepFlag";
    public static final String PARAM_RR_RESWEEP_PERIOD = "roundRobinResweepPeriod";

    public static final String PARAM_IOC_SIMULATION_DELAY = "iocSimulationDelay";

    public static final String DISPLAY_NAME = "BlackLight";
    public static final String NODE_NAME = "Smart Orders";

    private static final String CLOSE_PARENS = ")";
    private static final String COLON = ":";
    private static final String OPEN_PARENS = "(";
    private static final String SPACE	= " ";
    private static final String COMMA	= ",";
    private static final String EMPTY_STRING = "";
    private static final String LINE_BREAK = "\r\n";
    private static final String HYPHEN = " - ";

    ArrayList<DestNodeData> rebalanceDestinations = new ArrayList<DestNodeData>();
    ArrayList<DestNodeData> roundRobinDestinations = new ArrayList<DestNodeData>();

    /**
     * Values are stored as strings, and setConfigParams replaces the whole map, defaults included.
     */
    HashMap<String, String> configParams = new HashMap<String, String>();

    public SmartOrdersNodeData()
    {
    	super(NODE_NAME, AGNodeType.OPERATOR);

        // PARAM_SWITCH_ALGOS and PARAM_ALGO_THRESHOLD get no default, so lookups for them return
        // null until they are set.
        configParams.put(PARAM_STARTING_ALGO, ALGO_REBALANCE);
        configParams.put(PARAM_RB_FLAG, "true");
        configParams.put(PARAM_RB_PERIOD, "60");
        configParams.put(PARAM_RB_FACTOR, ".5");
        configParams.put(PARAM_RR_RESWEEP_FLAG, "true");
        configParams.put(PARAM_RR_RESWEEP_PERIOD, "150");
        configParams.put(PARAM_IOC_SIMULATION_DELAY, "15");
        
    }

    @Override
    public String getText()
    {
    	String s = DISPLAY_NAME + HYPHEN;
        
    	// A missing starting algorithm is shown as Rebalance; the map itself is left unchanged.
    	String algo = getConfigParams().get(PARAM_STARTING_ALGO);
    	if (algo == null){
    		algo = ALGO_REBALANCE;
    	}
    	
    	s += algo + LINE_BREAK;
    	
        // Both stay null when there are no rebalance destinations, so lineWrap returns empty
        // strings and the text is just the heading followed by an empty line.
        String dests = null;
        String ratios = null;

        for (DestNodeData d : getRebalanceDestinations())
        {
            if (dests == null)    				dests = EMPTY_STRING;
            else		    						dests += COMMA + " ";

            // The exchange destination is appended only when it is present and differs from the
            // destination, giving for example "A X, B".
            if (d.getExDest() != null && !d.getDest().equals(d.getExDest())) 	dests = dests + d.getDest() + SPACE + d.getExDest();
            else																dests = dests + d.getDest();

            // The first ratio opens the parenthesis and later ones are joined with colons, so
            // ratios 1 and 2 build "(1:2"; the ")" is added by lineWrap after the last row.
            if (ratios == null) 				ratios = OPEN_PARENS; 
            else		    					ratios += COLON;

            ratios = ratios + d.getRatio();
        }

        s += lineWrap(dests, COMMA, null) + LINE_BREAK;
        s += lineWrap(ratios, COLON, CLOSE_PARENS);
        
        return s;
    }
    
    /**
     * Splits line into rows of at most 40 characters. Each row ends just after the last separator
     * at or before index 39, or at index 39 when there is no such separator. A space following
     * the break is dropped, which for the destination list is the space after the comma.
     */
    private String lineWrap(String line, String lineEnd, String stringEnd)
    {
	    int lineLimit = 40;
	    
	    StringBuffer sbuf = new StringBuffer(EMPTY_STRING);
	    
        // A null line yields an empty string, and in that case the closing text is not appended
        // either.
        if (line != null)
        {
        	while (line.length() > lineLimit)
        	{
                // Only the first character of lineEnd is searched for. For a 45-character list
                // whose last comma at or before index 39 is at index 30, the first row is
                // characters 0 to 30, the space at 31 is skipped, and the remaining 13 characters
                // form the last row.
                int idx = lineLimit - 1;
                while (idx >= 0 && line.charAt(idx) != lineEnd.charAt(0))	idx--;
                if (idx < 0)	idx = lineLimit - 1;
                
        		sbuf.append(line.substring(0, idx + 1) + LINE_BREAK);
                // idx + 1 is always a valid index because the loop runs only while the line is
                // longer than 40 and idx is at most 39.
                line = line.substring(line.charAt(idx + 1) == SPACE.charAt(0) ? idx + 2 : idx + 1);
        	}
        	
        	sbuf.append(line);
        	
            // The closing text goes after the final row only, so the parenthesis stays next to the
            // last ratio.
            if (stringEnd != null)	sbuf.append(stringEnd);
        }
    	
        return sbuf.toString();
    }

    public ArrayList<DestNodeData> getRebalanceDestinations()
    {
        return rebalanceDestinations;
    }

    public void setRebalanceDestinations(ArrayList<DestNodeData> destinations)
    {
        this.rebalanceDestinations = destinations;
    }

    public ArrayList<DestNodeData> getRoundRobinDestinations()
    {
        return roundRobinDestinations;
    }

    public void setRoundRobinDestinations(ArrayList<DestNodeData> destinations)
    {
        this.roundRobinDestinations = destinations;
    }

    public HashMap<String, String> getConfigParams()
    {
        return configParams;
    }

    public void setConfigParams(HashMap<String, String> configParams)
    {
        this.configParams = configParams;
    }

    /**
     * This node adds no actions to the mask.
     */
    @Override
    void initializeActionMask(EnumSet<AGNodeAction> actionMask) {
    }

	/**
	 * Mixes the base hash with the same three collections that equals compares, so equal nodes
	 * hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((rebalanceDestinations == null) ? 0 : rebalanceDestinations.hashCode());
		result = prime * result + ((roundRobinDestinations == null) ? 0 : roundRobinDestinations.hashCode());
		result = prime * result + ((configParams == null) ? 0 : configParams.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object otherObject) {
		if (this == otherObject) {
			return true;
		}
		// The base comparison runs first, and the instanceof test then rejects other node types
		// that the base class considered equal.
		boolean result = super.equals(otherObject);
		if (result) {
			if (!(otherObject instanceof SmartOrdersNodeData)) {
				result = false;
			} else {
				SmartOrdersNodeData otherNode = (SmartOrdersNodeData) otherObject;

				result = null == this.rebalanceDestinations ? null == otherNode.rebalanceDestinations : this.rebalanceDestinations.equals(otherNode.rebalanceDestinations);
				if (result) {
					result = null == this.roundRobinDestinations ? null == otherNode.roundRobinDestinations : this.roundRobinDestinations.equals(otherNode.roundRobinDestinations);
				}
				if (result) {
					result = null == this.configParams ? null == otherNode.configParams : this.configParams.equals(otherNode.configParams);
				}
			}
		}
		return result;
	}
}
