/*
 * Evaluates custom field formulas with a JEXL 2 engine whose interpreter restricts some calls and
 * adds arguments to others. getInstance builds one shared engine whose default function namespace
 * is a CustomFieldMath. The createExpression and createInterpreter overrides make every parsed
 * script produce a CustomFieldExpressionImpl and run through CustomFieldInterpreter. That
 * interpreter refuses denied method names, refuses further names when the context marks the field
 * as alertable, and prepends the field name, symbol and symbol data from the context to selected
 * calls. It also caps while loops and checks constructor class names against an allowed list.
 */
package com.rentazo.fa.data;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.Interpreter;
import org.apache.commons.jexl2.JexlArithmetic;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.JexlException;
import org.apache.commons.jexl2.JexlInfo;
import org.apache.commons.jexl2.introspection.JexlMethod;
import org.apache.commons.jexl2.introspection.Uberspect;
import org.apache.commons.jexl2.parser.ASTConstructorNode;
import org.apache.commons.jexl2.parser.ASTFunctionNode;
import org.apache.commons.jexl2.parser.ASTIdentifier;
import org.apache.commons.jexl2.parser.ASTJexlScript;
import org.apache.commons.jexl2.parser.ASTMethodNode;
import org.apache.commons.jexl2.parser.ASTWhileStatement;
import org.apache.commons.jexl2.parser.JexlNode;
import org.apache.commons.jexl2.parser.Node;
import org.apache.commons.logging.Log;

public class CustomFieldJexlEngine extends JexlEngine {

    private static final BigDecimal BIGD_DOUBLE_MAX_VALUE = BigDecimal.valueOf(Double.MAX_VALUE);
    private static final BigDecimal BIGD_DOUBLE_MIN_VALUE = BigDecimal.valueOf(Double.MIN_VALUE);
    private static final BigInteger BIGI_LONG_MAX_VALUE = BigInteger.valueOf(Long.MAX_VALUE);
    private static final BigInteger BIGI_LONG_MIN_VALUE = BigInteger.valueOf(Long.MIN_VALUE);
    
    /**
     * These are the context keys the interpreter reads. The next three hold the values placed as
     * the first three arguments of calls named in extraArgvMethodNames. The alertable key holds a
     * Boolean that, when true, blocks names in unallowedOnAlertsMethodNames.
     */
    public static final String CUSTOM_FIELD_NAME_FID = "__CustomFieldName__";
    public static final String CUSTOM_FIELD_SYMBOL_FID = "__CustomFieldSymbol__";
    public static final String CUSTOM_FIELD_SYMBOLDATA_FID = "__CustomFieldSymbolData__";
    public static final String CUSTOM_FIELD_ALERTABLE_FID = "__CustomFieldAlertable__";

    
    private static CustomFieldJexlEngine instance;
    /**
     * Builds the shared engine on the first call and returns the same one afterwards; synchronized
     * so concurrent first calls configure only one instance. The null key registers
     * CustomFieldMath as the namespace for calls written with no prefix.
     */
    public static synchronized CustomFieldJexlEngine getInstance() {
    	if(instance == null) {
    		instance = new CustomFieldJexlEngine();
    		// Keeps up to 512 parsed scripts, so repeated formulas skip parsing.
    		instance.setCache(512);
    		instance.setLenient(false);
    		instance.setSilent(false);
    		instance.setDebug(false);
    		
	        Map<String, Object> funcs = new HashMap<>();
	        funcs.put(null, new CustomFieldMath());
	        instance.setFunctions(funcs);
    	}
    	return instance;
    }
    
    protected CustomFieldJexlEngine() {
		super();
	}

	protected CustomFieldJexlEngine(   Uberspect anUberspect,
	         JexlArithmetic anArithmetic,
	         Map<String, Object> theFunctions,
	         Log log) {
		super(anUberspect, anArithmetic, theFunctions, log);
	}

	@Override
    protected Expression createExpression(ASTJexlScript tree, String text) {
        // Both string forms of createExpression end here, so every expression this engine hands
        // out is a CustomFieldExpressionImpl.
        return new CustomFieldExpressionImpl(this, text, tree);
    }

    
    @Override
    public Expression createExpression(String expression) {
        return createExpression(expression, null);
    }
    
    @Override
    public Expression createExpression(String expression, JexlInfo info) {
        ASTJexlScript tree = parse(expression, info);
        return createExpression(tree, expression);
    }

    @Override
    protected Interpreter createInterpreter(JexlContext context) {
        // A null context is replaced so the context.get lookups in the visits below never
        // dereference null.
        if (context == null) {
            context = EMPTY_CONTEXT;
        }
        return new CustomFieldInterpreter(this, context);
    }
    
    /**
     * Every evaluation by this engine uses this interpreter. Each check it adds throws
     * JexlException, which stops the script at that node.
     */
    protected class CustomFieldInterpreter extends Interpreter {
    	/**
    	 * Upper bound on body runs for one while statement; reaching it ends the loop quietly
    	 * rather than failing.
    	 */
    	private static final int MAX_LOOP_COUNT = 1000;
    	
       public CustomFieldInterpreter(JexlEngine jexl, JexlContext aContext) {
    	   super(jexl, aContext);
       }
       
       /**
        * Handles prefixed calls such as ns:f(a, b): child 0 is the prefix, child 1 the function
        * name and children 2 onward the arguments. It resolves the namespace, applies the
        * alertable check and builds the argument array. It then tries the method cached on the
        * node before asking the uberspect.
        */
       @Override
       public Object visit(ASTFunctionNode node, Object data) {
           // the parts...
           final String prefix = ((ASTIdentifier) node.jjtGetChild(0)).image;
           // resolve prefix as a namespace
           Object namespace = resolveNamespace(prefix, node);
           final String function = ((ASTIdentifier) node.jjtGetChild(1)).image;
           
           /*
            * CUSTOM FIELDS
            */
           Object alertable = context.get(CUSTOM_FIELD_ALERTABLE_FID);
           // Only an actual Boolean true enables the check; a missing key or any other type leaves
           // every function callable.
           if(alertable instanceof Boolean && ((Boolean)alertable).booleanValue()) {
        	   if(JexlEngineConstants.unallowedOnAlertsMethodNames.contains(function)) {
               	throw new JexlException(node, "cannot call method " + function + " on alertable field");
               }
           }
           
           boolean addArgs = JexlEngineConstants.extraArgvMethodNames.contains(function);
           // Children are prefix, name and n arguments, so plain calls need children - 2 slots and
           // extra-argument calls need n + 3 = children + 1. For ns:f(x) with f listed, children
           // is 3 and argv becomes [name, symbol, symbolData, x].
           final int argc = addArgs ? node.jjtGetNumChildren()+1 : node.jjtGetNumChildren()-2;
           int adder = addArgs ? 3 : 0;
           final Object[] argv = new Object[argc];
           if(addArgs) {
        	   argv[0] = context.get(CUSTOM_FIELD_NAME_FID);
        	   argv[1] = context.get(CUSTOM_FIELD_SYMBOL_FID);
        	   argv[2] = context.get(CUSTOM_FIELD_SYMBOLDATA_FID);
           }
           for (int i = 0; i < argc-adder; ++i) {
               argv[i+adder] = node.jjtGetChild(i + 2).jjtAccept(this, null);
           }
           JexlException xjexl = null;
           try {
               if (cache) {
                   // A method resolved on an earlier run is stored on the node. tryInvoke signals
                   // through tryFailed when the current arguments no longer fit it, and lookup
                   // then starts over.
                   Object cached = node.jjtGetValue();
                   if (cached instanceof JexlMethod) {
                       JexlMethod me = (JexlMethod) cached;
                       Object eval = me.tryInvoke(function, namespace, argv);
                       if (!me.tryFailed(eval)) {
                           return eval;
                       }
                   }
               }
               JexlMethod vm = uberspect.getMethod(namespace, function, argv, node);
               if (vm == null) {
                   // if failed and allowed, try with arguments narrowed
                   // to most precise types
                   if (narrowArguments(argv)) {
                       vm = uberspect.getMethod(namespace, function, argv, node);
                   }
                   if (vm == null) {
                       xjexl = new JexlException(node, "unknown function", null);
                   }
               }
               if (xjexl == null) {
                   Object eval = vm.invoke(namespace, argv);
                   if (cache && vm.isCacheable()) {
                       // Storing the resolved method lets the next evaluation of this node skip
                       // the uberspect lookup.
                       node.jjtSetValue(vm);
                   }
                   return eval;
               }
           } catch (InvocationTargetException e) {
               // The cause is unwrapped so the error carries the exception thrown inside the
               // called function.
               xjexl = new JexlException(node, "function invocation error", e.getCause());
           } catch (Exception e) {
               xjexl = new JexlException(node, "function error", e);
           }
           return invocationFailed(xjexl);
       }
       
       /**
        * Method invocation.
        *
        * @param node the node evaluated as the method part of an ASTMethod.
        * @param data data
        * @return the method result
        */
       @Override
       public Object visit(final ASTMethodNode node, Object data) {
		   // The denied-name check runs before anything else and applies to every call, whatever
		   // the target or the alertable flag, before any argument is evaluated.
		   if (node.jjtGetNumChildren() > 0) {
			   final JexlNode nameNode = node.jjtGetChild(0);
		   
			   if(JexlEngineConstants.unallowedMethodNames.contains(nameNode.image)) {
			       throw new JexlException(node, "access denied to method " + nameNode.image);
			   }
		   }
		   
           // A null target means one of two cases. In a bare call like f(x) it resolves to the
           // default namespace, CustomFieldMath here. A call on a null value further along a chain
           // is an error.
           if (data == null) {
               // if we are not the left-most node in a case-3 ref (a.b.c)
               // then object is not defined
               if (node.jjtGetParent().jjtGetChild(0) != node) {
                   throw new JexlException(node, "attempting to call method on null");
               }
               // resolve the default namespace
               data = resolveNamespace(null, node);
               if (data == null) {
                   throw new JexlException(node, "no default function namespace");
               }
           }
           final String methodName = ((ASTIdentifier) node.jjtGetChild(0)).image;
           
           /*
            * CUSTOM FIELDS
            */
           Object alertable = context.get(CUSTOM_FIELD_ALERTABLE_FID);
           // Same alertable rule as for prefixed functions.
           if(alertable instanceof Boolean && ((Boolean)alertable).booleanValue()) {
        	   if(JexlEngineConstants.unallowedOnAlertsMethodNames.contains(methodName)) {
               	throw new JexlException(node, "cannot call method " + methodName + " on alertable field");
               }
           }
           
           boolean addArgs = JexlEngineConstants.extraArgvMethodNames.contains(methodName);
           // Method children are the name plus n arguments, so plain calls need children - 1 slots
           // and extra-argument calls n + 3 = children + 2. For example, obj.f(x, y) with f listed
           // has 3 children and gets 5 slots.
           final int argc = addArgs ? node.jjtGetNumChildren()+2 : node.jjtGetNumChildren()-1;
           int adder = addArgs ? 3 : 0;
           final Object[] argv = new Object[argc];
           if(addArgs) {
        	   argv[0] = context.get(CUSTOM_FIELD_NAME_FID);
        	   argv[1] = context.get(CUSTOM_FIELD_SYMBOL_FID);
        	   argv[2] = context.get(CUSTOM_FIELD_SYMBOLDATA_FID);
           }
           for (int i = 0; i < argc-adder; ++i) {
               argv[i+adder] = node.jjtGetChild(i + 1).jjtAccept(this, null);
           }
           JexlException xjexl = null;
           try {
               if (cache) {
                   Object cached = node.jjtGetValue();
                   if (cached instanceof JexlMethod) {
                       JexlMethod me = (JexlMethod) cached;
                       Object eval = me.tryInvoke(methodName, data, argv);
                       if (!me.tryFailed(eval)) {
                           return eval;
                       }
                   }
               }
               JexlMethod vm = uberspect.getMethod(data, methodName, argv, node);
               if (vm == null) {
                   // if failed and allowed, try with arguments narrowed
                   // to most precise types
                   if (narrowArguments(argv)) {
                       vm = uberspect.getMethod(data, methodName, argv, node);
                   }
                   if (vm == null) {
                       // The message lists the simple class names of the arguments, e.g. "unknown
                       // or ambiguous method: f(Integer, null)", so a type mismatch is visible.
                       final String params = Arrays.asList(argv).stream()
                           .map(o -> o == null ? "null" : o.getClass().getSimpleName())
                           .collect(Collectors.joining(", "));
                       final String error = "unknown or ambiguous method: " + methodName + "(" + params + ")";
                       xjexl = new JexlException(node, error, null);
                   }
               }
               if (xjexl == null) {
                   Object eval = vm.invoke(data, argv);
                   if (cache && vm.isCacheable()) {
                       node.jjtSetValue(vm);
                   }
                   return eval;
               }
           } catch (InvocationTargetException e) {
               xjexl = new JexlException(node, "method invocation error", e.getCause());
           } catch (Exception e) {
               xjexl = new JexlException(node, "method error", e);
           }
           return invocationFailed(xjexl);
       }
       
       /**
        * Attempts to narrow the parameter types of an array of values.
        * 
        * @param args the sequence of argument values.
        * @return true if some arguments were narrowed, false otherwise
        */
       private boolean narrowArguments(final Object[] args) {
           // Replaces each Number in place with narrow's result and reports whether any element is
           // now a different object. The caller repeats the lookup only in that case.
           boolean narrowed = false;
           for (int a = 0; a < args.length; ++a) {
               Object arg = args[a];
               if (arg instanceof Number) {
                   Object narg = narrow((Number) arg);
                   if (narg != arg) {
                       narrowed = true;
                   }
                   args[a] = narg;
               }
           }
           return narrowed;
       }

       /**
        * Attempts to find the most narrow type of a number. 
        * 
        * @param original the original number
        * @return the most narrow of the original number type
        */
       public Number narrow(final Number original) {
           if (original == null) {
               return original;
           }
           // Floating types become Float when the double value lies between Float.MIN_VALUE and
           // Float.MAX_VALUE. Integral types become the smallest of Byte, Short or Integer that
           // holds them, else stay as they are. E.g. BigDecimal 3.5 becomes Float 3.5, 200L
           // becomes Short 200 and Integer 5 becomes Byte 5.
           Number result = original;
           if (original instanceof BigDecimal) {
               BigDecimal bigd = (BigDecimal) original;
               // A BigDecimal above the largest double is returned unchanged, since doubleValue
               // could not represent it.
               if (bigd.compareTo(BIGD_DOUBLE_MAX_VALUE) <= 0) {
               }
               else {
                   return result;
               }
           }
           if (original instanceof Double || original instanceof Float || original instanceof BigDecimal) {
               double value = original.doubleValue();
               if (value <= Float.MAX_VALUE && value >= Float.MIN_VALUE)  {
                   result =  Float.valueOf(result.floatValue());
               }
               else {
            	   // keep it as double
               }
           }
           else {
               if (original instanceof BigInteger) {
                   BigInteger bigi = (BigInteger) original;
                   // A BigInteger outside the long range is returned unchanged so longValue cannot
                   // drop its high bits.
                   if (bigi.compareTo(BIGI_LONG_MAX_VALUE) <= 0 && bigi.compareTo(BIGI_LONG_MIN_VALUE) >= 0) {
                   }
                   else {
                       return original;
                   }
               }
               long value = original.longValue();
               if (value <= Byte.MAX_VALUE && value >= Byte.MIN_VALUE) {
                   result = Byte.valueOf((byte) value);
               }
               else {
                   if (value <= Short.MAX_VALUE && value >= Short.MIN_VALUE) {
                       result = Short.valueOf((short) value);
                   }
                   else if (value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE) {
                       result = Integer.valueOf((int) value);
                   }
                   else {
                	   // keep it as long
                   }
               }
           }
           return result;
       }
       
       /**
        * Visits a while statement.
        * Nested loops are rejected and the body runs at most MAX_LOOP_COUNT times.
        *
        * @param node the while statement
        * @param data the data
        * @return the result of the last evaluation of the body
        */
       @Override
       public Object visit(final ASTWhileStatement node, final Object data) {
           Object result = null;
           JexlNode condition = node.jjtGetChild(0);
           // Walks every ancestor, so a while anywhere inside another while is rejected before
           // either runs.
           for (JexlNode parent = node.jjtGetParent(); parent != null; parent = parent.jjtGetParent()) {
               if (parent instanceof ASTWhileStatement) {
                   throw new JexlException(node, "cannot nest loops");
               }
           }
           int count = 0;
           // count++ < MAX_LOOP_COUNT lets condition and body run at most 1000 times. The loop
           // then ends without error, returning the last body value, or null if the body never
           // ran.
           while (count++ < MAX_LOOP_COUNT) {
               if (arithmetic.toBoolean(((Node)condition).jjtAccept(this, data))) {
                   result = node.jjtGetChild(1).jjtAccept(this, data);
               } else {
                   break;
               }
           }
           return result;
       }
       
       @Override
       public Object visit(final ASTConstructorNode node, final Object data) {
           // Only a String class name is compared against allowedClassNames; any other value goes
           // on to the base visit as is.
           final Object cobject = node.jjtGetChild(0).jjtAccept(this, data);
           if(cobject != null && cobject instanceof String) {
        	   String objectToCreate = (String)cobject;
        	   if(!JexlEngineConstants.allowedClassNames.contains(objectToCreate)) {
        		   throw new JexlException(node, "access denied to " + objectToCreate);
        	   }
           }
           return super.visit(node, data);
       }
    }
}
