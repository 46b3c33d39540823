/*
 * Holds the JSON data shapes exchanged with the PMS compliance check: a request describing an
 * order and its security, and a response carrying an overall status plus per-rule results. Jackson
 * writes each field under its camelCase @JsonProperty name and, through @JsonAlias, also accepts
 * the PascalCase spelling when reading. The response and rule types offer copy constructors and
 * makeCopy so callers can hold an independent snapshot. The outer class only groups these nested
 * types and cannot be instantiated.
 */
package com.rentazo.fa.data.pms.complianceorderplugin;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PMSCompliancePluginObjects
{
    private PMSCompliancePluginObjects()
    {
    }

    /**
     * Order details sent for checking. Fields are public and also exposed through getters and
     * setters, so either route can fill them before serialization.
     */
    public static class ComplianceCheckRequest
    {
        @JsonProperty("side")
        @JsonAlias("Side")
        public int side;

        @JsonProperty("sideStr")
        @JsonAlias("SideStr")
        public String sideStr;

        @JsonProperty("orderTypeId")
        @JsonAlias("OrderTypeId")
        public int orderTypeId;

        @JsonProperty("orderTypeStr")
        @JsonAlias("OrderTypeStr")
        public String orderTypeStr;

        @JsonProperty("price")
        @JsonAlias("Price")
        public double price;

        /**
         * quantity is an int, so fractional quantities cannot be carried.
         */
        @JsonProperty("quantity")
        @JsonAlias("Quantity")
        public int quantity;

        @JsonProperty("security")
        @JsonAlias("Security")
        public SecurityDescriptor security;

        @JsonProperty("complianceRequestType")
        @JsonAlias("ComplianceRequestType")
        public int complianceRequestType;

        /**
         * Typed as Object, so Jackson serializes whatever runtime value is set. On reading, it
         * fills this with generic maps, lists or scalars rather than a specific class.
         */
        @JsonProperty("complianceParameters")
        @JsonAlias("ComplianceParameters")
        public Object complianceParameters;

        public ComplianceCheckRequest()
        {

        }

        public int getSide()
        {
            return side;
        }

        public void setSide(int side)
        {
            this.side = side;
        }

        public String getSideStr()
        {
            return sideStr;
        }

        public void setSideStr(String sideStr)
        {
            this.sideStr = sideStr;
        }

        public int getOrderTypeId()
        {
            return orderTypeId;
        }

        public void setOrderTypeId(int orderTypeId)
        {
            this.orderTypeId = orderTypeId;
        }

        public String getOrderTypeStr()
        {
            return orderTypeStr;
        }

        public void setOrderTypeStr(String orderTypeStr)
        {
            this.orderTypeStr = orderTypeStr;
        }

        public double getPrice()
        {
            return price;
        }

        public void setPrice(double price)
        {
            this.price = price;
        }

        public int getQuantity()
        {
            return quantity;
        }

        public void setQuantity(int quantity)
        {
            this.quantity = quantity;
        }

        public SecurityDescriptor getSecurity()
        {
            return security;
        }

        public void setSecurity(SecurityDescriptor security)
        {
            this.security = security;
        }

        public int getComplianceRequestType()
        {
            return complianceRequestType;
        }

        public void setComplianceRequestType(int complianceRequestType)
        {
            this.complianceRequestType = complianceRequestType;
        }

        public Object getComplianceParameters()
        {
            return complianceParameters;
        }

        public void setComplianceParameters(Object complianceParameters)
        {
            this.complianceParameters = complianceParameters;
        }
    }

    public static class SecurityDescriptor
    {
        @JsonProperty("exchange")
        @JsonAlias("Exchange")
        private String exchange;

        @JsonProperty("rentazoExchangeId")
        @JsonAlias("RentazoExchangeId")
        private int rentazoExchangeId;

        @JsonProperty("prefSymbology")
        @JsonAlias("PrefSymbology")
        private String prefSymbology;

        @JsonProperty("prefSymbologySymbol")
        @JsonAlias("PrefSymbologySymbol")
        private String prefSymbologySymbol;

        /**
         * Starts as an empty map so addSymbologySymbol can always insert.
         */
        @JsonProperty("symbologyMap")
        @JsonAlias("SymbologyMap")
        private Map<String, String> symbologyMap = new HashMap<>();

        public SecurityDescriptor()
        {

        }

        public void setExchange(String exchange)
        {
            this.exchange = exchange;
        }

        public void setRentazoExchangeId(int rentazoExchangeId)
        {
            this.rentazoExchangeId = rentazoExchangeId;
        }

        public void setPrefSymbology(String prefSymbology)
        {
            this.prefSymbology = prefSymbology;
        }

        public void setPrefSymbologySymbol(String prefSymbologySymbol)
        {
            this.prefSymbologySymbol = prefSymbologySymbol;
        }

        /**
         * Keyed by symbology type, so adding the same type again overwrites the earlier symbol.
         * For example, two calls with the same type leave one entry holding the second symbol.
         */
        public void addSymbologySymbol(String symbologyType, String symbologyString)
        {
            this.symbologyMap.put(symbologyType, symbologyString);
        }
    }

    /**
     * Overall outcome of a check. The no-argument constructor leaves statusCode at 0 and the other
     * fields null.
     */
    public static class PMSComplianceResults
    {
        @JsonProperty("statusCode")
        @JsonAlias("StatusCode")
        public int statusCode;

        @JsonProperty("statusMessage")
        @JsonAlias("StatusMessage")
        public String statusMessage;

        @JsonProperty("complianceUuid")
        @JsonAlias("ComplianceUuid")
        public String complianceUuid;

        /**
         * Per-rule outcomes. A null list and an empty list are distinct, and the copy constructor
         * keeps that distinction.
         */
        @JsonProperty("results")
        @JsonAlias("Results")
        public List<PMSComplianceRuleResult> results;

        public PMSComplianceResults()
        {

        }

        /**
         * Sets only the status; complianceUuid and results stay null.
         */
        public PMSComplianceResults(int statusCode, String statusMessage)
        {
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
        }

        /**
         * Deep-copies the rule list: each element becomes a new PMSComplianceRuleResult, null
         * elements stay null, and a null list stays null. For a source with two rules, the copy
         * gets a new two-element list of new objects, so editing a copied rule leaves the source
         * untouched. Strings are shared, since they are immutable. A null source yields statusCode
         * 0 and null fields.
         */
        public PMSComplianceResults(PMSComplianceResults source) {

            if (source == null) {
                return;
            }

            this.statusCode = source.statusCode;
            this.statusMessage = source.statusMessage;
            this.complianceUuid = source.complianceUuid;
            if (source.results != null)
            {
                // Sized to the source, so the copy holds the same count in the same order.
                this.results = new ArrayList<>(source.results.size());
                for (PMSComplianceRuleResult eachResult : source.results)
                {
                    this.results.add(eachResult == null ? null : new PMSComplianceRuleResult(eachResult));
                }
            }
            else
            {
                this.results = null;
            }
        }

        /**
         * Shorthand for the copy constructor; the result shares no list or rule objects with this
         * one.
         */
        public PMSComplianceResults makeCopy()
        {
            return new PMSComplianceResults(this);
        }

        public void setStatus(int statusCode, String statusMessage)
        {
            setStatusCode(statusCode);
            setStatusMessage(statusMessage);
        }

        public int getStatusCode()
        {
            return statusCode;
        }

        public void setStatusCode(int statusCode)
        {
            this.statusCode = statusCode;
        }

        public String getStatusMessage()
        {
            return statusMessage;
        }

        public void setStatusMessage(String statusMessage)
        {
            this.statusMessage = statusMessage;
        }

        public String getComplianceUuid()
        {
            return complianceUuid;
        }

        public void setComplianceUuid(String complianceUuid)
        {
            this.complianceUuid = complianceUuid;
        }

        /**
         * Returns the live list, not a copy; use makeCopy for a detached snapshot.
         */
        public List<PMSComplianceRuleResult> getResults()
        {
            return results;
        }

        /**
         * Stores the caller's list by reference, so later changes to that list show through here.
         */
        public void setResults(List<PMSComplianceRuleResult> results)
        {
            this.results = results;
        }
    }

    /**
     * One rule's verdict within a check result. All fields are strings or primitives, so the copy
     * constructor's field-by-field copy is already a full copy.
     */
    public static class PMSComplianceRuleResult
    {
        @JsonProperty("ruleId")
        @JsonAlias("RuleId")
        public int ruleId;

        @JsonProperty("ruleName")
        @JsonAlias("RuleName")
        public String ruleName;

        @JsonProperty("scopeName")
        @JsonAlias("ScopeName")
        public String scopeName;

        @JsonProperty("resultCode")
        @JsonAlias("ResultCode")
        public int resultCode;

        @JsonProperty("explanation")
        @JsonAlias("Explanation")
        public String explanation;

        public PMSComplianceRuleResult()
        {

        }

        /**
         * A null source leaves ruleId and resultCode at 0 and the strings null.
         */
        public PMSComplianceRuleResult(PMSComplianceRuleResult source) {

            if (source == null) {
                return;
            }

            this.ruleId = source.ruleId;
            this.ruleName = source.ruleName;
            this.scopeName = source.scopeName;
            this.resultCode = source.resultCode;
            this.explanation = source.explanation;
        }

        /**
         * Returns a new object with the same field values; changing it does not affect this one.
         */
        public PMSComplianceRuleResult makeCopy()
        {
            return new PMSComplianceRuleResult(this);
        }

        public int getRuleId()
        {
            return ruleId;
        }

        public void setRuleId(int ruleId)
        {
            this.ruleId = ruleId;
        }

        public String getRuleName()
        {
            return ruleName;
        }

        public void setRuleName(String ruleName)
        {
            this.ruleName = ruleName;
        }

        public String getScopeName()
        {
            return scopeName;
        }

        public void setScopeName(String scopeName)
        {
            this.scopeName = scopeName;
        }

        public int getResultCode()
        {
            return resultCode;
        }

        public void setResultCode(int resultCode)
        {
            this.resultCode = resultCode;
        }

        public String getExplanation()
        {
            return explanation;
        }

        public void setExplanation(String explanation)
        {
            this.explanation = explanation;
        }
    }
}
