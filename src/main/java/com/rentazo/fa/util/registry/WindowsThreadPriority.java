/*
 * Sets the Windows scheduling priority class of the whole running process through JNA, using a
 * kernel32 binding extended with SetPriorityClass, and logs whether the call succeeded along with
 * the last error code.
 */
package com.rentazo.fa.util.registry;

import com.rentazo.util.StringOut;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.win32.W32APIOptions;

public class WindowsThreadPriority {

   /**
    * Raw Windows priority-class flags passed unchanged to SetPriorityClass; they are bit values,
    * not an ordered scale, so comparing them numerically does not rank priority.
    */
   public static final int IDLE_PRIORITY_CLASS = 0x00000040;
   public static final int BELOW_NORMAL_PRIORITY_CLASS = 0x00004000;
   public static final int NORMAL_PRIORITY_CLASS = 0x00000020;
   public static final int ABOVE_NORMAL_PRIORITY_CLASS = 0x00008000;
   public static final int HIGH_PRIORITY_CLASS = 0x00000080;
   public static final int REALTIME_PRIORITY_CLASS = 0x00000100;

   private WindowsThreadPriority() {
      throw new IllegalStateException("Utility class");
   }

   // SetPriorityClass isn't exported by jna without the following declaration
   private interface Kernel32Ex extends Kernel32 {
      /**
       * Loaded once, when the interface is first used, and shared by every later call.
       */
      Kernel32Ex INSTANCE = Native.load("kernel32", Kernel32Ex.class, W32APIOptions.DEFAULT_OPTIONS);
      boolean SetPriorityClass(HANDLE hProcess, int priorityClass);
   }

   public static void setCurrentThreadPriority() {
      setCurrentThreadPriority(ABOVE_NORMAL_PRIORITY_CLASS);
   }

   public static void setCurrentThreadPriority(int windowsPriority) {
      final Kernel32Ex k = Kernel32Ex.INSTANCE;
      // GetCurrentProcess yields a handle to this process, so the class change affects all of its
      // threads, not only the caller.
      final WinNT.HANDLE hProc = k.GetCurrentProcess();
      final boolean ok = k.SetPriorityClass(hProc, windowsPriority);
      // The last error is printed even when ok is true, where it carries no meaning about this
      // call.
      StringOut.println("SetPriorityClass ok=" + ok + " lastError=" + k.GetLastError());
   }

}
