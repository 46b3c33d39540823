package com.rentazo.fa.view.util;

import java.awt.Component;
import java.awt.Window;
import java.util.Stack;

import javax.swing.SwingUtilities;

/**
 * Class used to manage the foremost window of the application This manager provides a reference to issue
 * toFront() on a window without having the window reference. <br>
 * <p>
 * Definition: <quote> A class that manages the top window that the user is current using. This manager provides a
 * reference to issue toFront() on a window without having the window reference.
 *
 */
public class TopWindowManager
{
   private static Stack<Window> windowStack = new Stack<Window>();

   protected static Window topWindow;

   /**
    * Register a window as being the top one.
    * @param window Window
    */
   public static void registerTopWindow(Window window)
   {
      topWindow = window;
   }

   /**
    * Register a the top window that the specific component (as a given JFrame) resides in.
    * @param component Component
    */
   public static void registerTopWindowFromComponent(Component component)
   {
      if (component != null)
      {
         // getWindowAncestor returns null when the component has no window ancestor, which clears
         // the top window. A null component leaves it unchanged.
         topWindow = SwingUtilities.getWindowAncestor(component);
      }
   }

   /**
    * Clear any window instance that is referenced as the top window.
    */
   public static void clearTopWindow()
   {
      topWindow = null;
   }

   /**
    * Ask the top window to come to top of the front most window area. Window can do as it wishes depending on internal
    * run state. Can not be assumed to actually move the window to the front like the JFrame.toFront()
    */
   public static void toFront()
   {
      if (topWindow != null)
      {
         topWindow.toFront();
      }
   }

   public static void addWindowToStack(Window window)
   {
      // Removing first keeps each window in the stack at most once, so re-adding a window moves it
      // to the top.
      windowStack.remove(window);
      windowStack.push(window);
   }

   public static void removeWindowFromStack(Window window)
   {
      // Without this check the loop below would pop the whole stack and then throw
      // EmptyStackException. Any windows stacked above the removed one are popped with it.
      if (windowStack.contains(window))
      {
         Window checkWindow;
         do
         {
            checkWindow = windowStack.pop();
         }
         while (!checkWindow.equals(window));
      }
   }

   public static void windowStackToFront()
   {
      // Stack.peek() throws EmptyStackException on an empty stack, so an empty stack does nothing.
      if (windowStack.size() > 0)
      {
         Window window = windowStack.peek();
         window.toFront();
      }
   }
}
