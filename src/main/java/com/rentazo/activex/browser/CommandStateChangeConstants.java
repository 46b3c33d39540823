package com.rentazo.activex.browser;

/**
* Enumerated values used for CommandStateChangeConstants parameters
*/
public class CommandStateChangeConstants 
{
  /** Accessor for -1 */
  public static CommandStateChangeConstants CSC_UPDATECOMMANDS = new CommandStateChangeConstants (-1);
  /** Accessor for 1 */
  public static CommandStateChangeConstants CSC_NAVIGATEFORWARD = new CommandStateChangeConstants (1);
  /** Accessor for 2 */    
  public static CommandStateChangeConstants CSC_NAVIGATEBACK = new CommandStateChangeConstants (2);
    
   
  /** Integer value that becomes the enumerated value */
  int __Ezj_value;
   
  /** Constructor */
  protected CommandStateChangeConstants (int value)
  { __Ezj_value = value; }
   
  /** Retrieves the integer value that became the enumerated value */
  public int getEnumeratedIntValue ()
  { return __Ezj_value; }
   
  /**
   * Equality is by the stored int, so an instance returned by intToEnumeratedValue equals the
   * matching constant.
   */
  public boolean equals (Object Obj)
  { 
    return Obj instanceof CommandStateChangeConstants && Obj != null && 
      ((CommandStateChangeConstants)Obj).getEnumeratedIntValue () == __Ezj_value; 
  }
  
  
  //===========================================================================
  // Public methods
  //===========================================================================
  /** Converts enumerated int value to one of the possible constant accessor values */
  public static CommandStateChangeConstants intToEnumeratedValue (int IntValue)
  { 
    switch (IntValue) 
    { 
      
      case -1 : return CSC_UPDATECOMMANDS;
      case   1 : return CSC_NAVIGATEFORWARD;
      case   2 : return CSC_NAVIGATEBACK;
      
    }
    
    // Any value other than -1, 1 or 2 gets a new instance on every call. For example, calling
    // intToEnumeratedValue(5) twice yields two distinct objects that are equal by equals but not
    // by ==.
    return new CommandStateChangeConstants (IntValue);
  }
};
