/*
 * Binds the Windows kernel32 functions used for pipe I/O and memory figures to Java methods
 * through JNA. StdCallLibrary makes the calls use the Win32 stdcall convention, and the method
 * names must match the exported function names. HANDLE carries the opaque value CreateFileA
 * returns into the later read, write, peek and close calls.
 */
package com.rentazo.ipc.util;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;

public interface Kernel32 extends StdCallLibrary {
    /**
     * Loaded once when the interface is first used; Native.load throws if the kernel32 library
     * cannot be found, as on systems other than Windows.
     */
    Kernel32 INSTANCE = Native.load("kernel32", Kernel32.class);

    /**
     * 0x80000000 does not fit a positive Java int, so this constant is negative, but its bit
     * pattern is what Windows expects; OR-ing it with GENERIC_WRITE gives the bits 0xC0000000.
     */
    int GENERIC_READ = 0x80000000;
    int GENERIC_WRITE = 0x40000000;
    int OPEN_EXISTING = 3;
    int FILE_ATTRIBUTE_NORMAL = 0x80;

    HANDLE CreateFileA(
        String lpFileName,
        int dwDesiredAccess,
        int dwShareMode,
        Pointer lpSecurityAttributes,
        int dwCreationDisposition,
        int dwFlagsAndAttributes,
        HANDLE hTemplateFile
    );

    boolean ReadFile(
        HANDLE hFile,
        byte[] lpBuffer,
        int nNumberOfBytesToRead,
        IntByReference lpNumberOfBytesRead,
        Pointer lpOverlapped
    );
    
    boolean WriteFile(
            HANDLE hFile,
            byte[] lpBuffer,
            int nNumberOfBytesToWrite,
            IntByReference lpNumberOfBytesWritten,
            Pointer lpOverlapped
        );

    boolean CloseHandle(HANDLE hObject);

	boolean PeekNamedPipe(
			HANDLE hNamedPipe, 
			byte[] lpBuffer, 
			int nBufferSize, 
			IntByReference lpBytesRead, 
			IntByReference lpTotalBytesAvail, 
			IntByReference lpBytesLeftThisMessage);
	
	int GetLastError();

    /**
     * Fills the structure with the machine's memory figures; dwLength must hold its size first.
     */
    boolean GlobalMemoryStatusEx(MEMORYSTATUSEX lpBuffer);

    /**
     * Subclasses PointerType so JNA passes it to native code as a raw pointer value.
     */
    class HANDLE extends PointerType {}

    /**
     * The memory figures GlobalMemoryStatusEx reports, in bytes.
     */
    @Structure.FieldOrder({"dwLength", "dwMemoryLoad", "ullTotalPhys", "ullAvailPhys", "ullTotalPageFile",
            "ullAvailPageFile", "ullTotalVirtual", "ullAvailVirtual", "ullAvailExtendedVirtual"})
    class MEMORYSTATUSEX extends Structure {
        public int dwLength;
        // Unlike the byte counts around it, the percentage of physical memory in use.
        public int dwMemoryLoad;
        public long ullTotalPhys;
        public long ullAvailPhys;
        public long ullTotalPageFile;
        public long ullAvailPageFile;
        public long ullTotalVirtual;
        public long ullAvailVirtual;
        public long ullAvailExtendedVirtual;
    }
}
