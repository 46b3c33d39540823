package com.rentazo.fa.data.updater;

import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.updater.redux.ScriptFileGenerator;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes the Windows scripts that put the archived version of the client back in place of the
 * default one once this client has exited.
 */
public final class RollBackScriptGenerator {

    private static final String CLIENT_EXECUTABLE_NAME = ".nv_mlt.exe";
    /** passes of about a second each that the script waits for this client to exit */
    private static final int EXIT_WAIT_PASSES = 30;

    private RollBackScriptGenerator() {
    }

    /**
     * Writes rollBackAndLaunch.bat (see {@link UserDataImpl#getRollBackAndLaunchScriptFilePath()}):
     * it waits for this client's process to end, mirrors the archive folder into the default
     * folder, starts the client from the default folder and deletes itself. Nothing is written
     * when either folder is unknown.
     *
     * @return the script, or an empty string when none was written
     */
    public static String createBatchScriptToRollBackAndLaunch(Path archivePath, Path defaultPath) {
        if (archivePath == null || defaultPath == null) {
            StringOut.println("No archive or default folder - no roll back script written.");
            return "";
        }
        String pid = Long.toString(ProcessHandle.current().pid());
        String nl = "\r\n";
        StringBuilder script = new StringBuilder();
        script.append("set count=").append(EXIT_WAIT_PASSES).append(nl);
        script.append(":wait").append(nl);
        script.append("ping -n 2 127.0.0.1>nul").append(nl);
        script.append("tasklist /nh /fi \"PID eq ").append(pid).append("\" 2>NUL | find /i \"").append(pid).append("\" >nul").append(nl);
        script.append("if %ERRORLEVEL% NEQ 0 goto rollback").append(nl);
        script.append("set /a count=count-1").append(nl);
        script.append("if %count% GTR 0 goto wait").append(nl);
        script.append(":rollback").append(nl);
        // /MIR also removes files of the default version that the archive does not have
        script.append("robocopy \"").append(archivePath).append("\" \"").append(defaultPath).append("\" /MIR /R:2 /W:10").append(nl);
        script.append("start \"\" \"").append(defaultPath.resolve(CLIENT_EXECUTABLE_NAME)).append("\"").append(nl);
        script.append("del /f/q \"%~0\" | exit").append(nl);

        Path scriptPath = UserDataImpl.getRollBackAndLaunchScriptFilePath();
        try (PrintWriter output = new PrintWriter(Files.newBufferedWriter(scriptPath, StandardCharsets.UTF_8))) {
            output.print(script);
            if (output.checkError()) {
                StringOut.println("Could not write the roll back script " + scriptPath);
                return "";
            }
        } catch (IOException e) {
            StringOut.println("Could not write the roll back script " + scriptPath + ": " + e.getLocalizedMessage());
            return "";
        }
        return script.toString();
    }

    /**
     * Writes the script that runs another script without showing its console window, the same
     * one the updater uses.
     */
    public static String createRunnerScript(Path path) {
        return ScriptFileGenerator.createRunnerScript(path);
    }
}
