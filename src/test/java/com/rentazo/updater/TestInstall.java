package com.rentazo.updater;

import com.rentazo.updater.stubserver.UpdateServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

/**
 * A folder for one updater run: the installed release (install/release), the folder the stand-in
 * update server serves (served/Rentazo), the startup file pointing at that server and the user home
 * the updater writes to. Each test class runs in its own JVM, since the updater keeps its folders
 * in static fields.
 */
final class TestInstall
{
    final Path dir;
    final Path release;
    final Path served;
    final Path home;
    final Path startupFile;

    TestInstall(Path dir) throws IOException
    {
        this.dir = dir;
        release = dir.resolve("install").resolve("release");
        served = dir.resolve("served").resolve("Rentazo");
        home = dir.resolve("home");
        startupFile = dir.resolve("startup.properties");
        Files.createDirectories(home);
    }

    /**
     * An installed release of the given package: an unsigned rentazo.jar branded Rentazo and
     * lib/widget.jar and lib/same.jar at 1.0. The server offers widget.jar at 2.0 and same.jar at
     * 1.0.
     */
    TestInstall withRelease(String packageName) throws IOException
    {
        jar(release.resolve("rentazo.jar"), "com/rentazo/fa/resources/Brand.properties", "CompanyName=Rentazo\n".getBytes(),
            "Specification-Version: 2026.4.1.1", "Package: " + packageName);
        jar(release.resolve("lib/widget.jar"), "widget.bin", new byte[] { 1 }, "Implementation-Version: 1.0");
        jar(release.resolve("lib/same.jar"), "same.bin", new byte[] { 1 }, "Implementation-Version: 1.0");
        // large enough for the server to send it in several blocks
        byte[] widget = new byte[150000];
        new Random(2).nextBytes(widget);
        jar(served.resolve("lib/widget.jar"), "widget.bin", widget, "Implementation-Version: 2.0");
        jar(served.resolve("lib/same.jar"), "same.bin", new byte[] { 1 }, "Implementation-Version: 1.0");
        return this;
    }

    /**
     * The product the launcher starts on this system (release/.nv_mlt): a script that notes its
     * arguments in launched.txt.
     */
    TestInstall withProgram() throws IOException
    {
        Path program = release.resolve(".nv_mlt");
        Files.writeString(program, "#!/bin/sh\necho \"$@\" > \"$(dirname \"$0\")/launched.txt\"\n");
        Files.setPosixFilePermissions(program, PosixFilePermissions.fromString("rwxr-xr-x"));
        return this;
    }

    TestInstall withStartupFile(int serverPort, String region) throws IOException
    {
        String properties = "UpdateServerIP=127.0.0.1\nUpdateServerPort=" + serverPort + "\nUsername=tester\nDomain=test\n";
        Files.writeString(startupFile, region == null ? properties : properties + "region=" + region + "\n");
        return this;
    }

    /**
     * Notes an update check as just made, so that a start launches without checking again.
     */
    TestInstall checkedJustNow() throws IOException
    {
        Files.writeString(release.resolve(".updater.properties"), "CHECK_UPDATE_START_TIME=" + System.currentTimeMillis() + "\n");
        return this;
    }

    UpdateServer startServer() throws IOException
    {
        return new UpdateServer(served.getParent(), 0).start();
    }

    /**
     * Starts the updater as its program does, writing under this folder and staying in the JVM
     * where it would exit.
     */
    void startUpdater(String... extraArgs)
    {
        System.setProperty("user.home", home.toString());
        System.setProperty("debugUpdater", "true");
        String[] args = Stream.concat(Stream.of("-ef=" + dir.resolve("install"), "-sp=" + startupFile), Stream.of(extraArgs))
                .toArray(String[]::new);
        RentazoUpdate.main(args);
    }

    Thread startUpdaterInBackground(String... extraArgs)
    {
        Thread updater = new Thread(() -> startUpdater(extraArgs), "updater main");
        updater.setDaemon(true);
        updater.start();
        return updater;
    }

    /**
     * The updater's own log of this run.
     */
    String log() throws IOException
    {
        Path logs = home.resolve(".Rentazo").resolve("logs");
        if (!Files.isDirectory(logs))
        {
            return "";
        }
        try (Stream<Path> files = Files.list(logs))
        {
            List<Path> debugLogs = files.filter(f -> f.getFileName().toString().startsWith("dwndebug_")).collect(Collectors.toList());
            StringBuilder text = new StringBuilder();
            for (Path file : debugLogs)
            {
                text.append(Files.readString(file, StandardCharsets.UTF_8));
            }
            return text.toString();
        }
    }

    Path updateFolder()
    {
        return home.resolve(".Rentazo").resolve("update");
    }

    /**
     * The first file under the updater's update folder that passes the test, or null.
     */
    Path findUpdateFile(Predicate<Path> test) throws IOException
    {
        try (Stream<Path> files = Files.walk(updateFolder()))
        {
            return files.filter(Files::isRegularFile).filter(test).findFirst().orElse(null);
        }
    }

    static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * The first showing component of the type that passes the test, looked for in every window
     * for up to 20 seconds.
     */
    static <T extends Component> T find(Class<T> type, Predicate<T> test) throws Exception
    {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() ->
        {
            try
            {
                SwingUtilities.invokeAndWait(() ->
                {
                    for (Window window : Window.getWindows())
                    {
                        components(window, type).stream().filter(test).findFirst().ifPresent(c -> found.compareAndSet(null, c));
                    }
                });
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
            return found.get() != null;
        }, 20000);
        return found.get();
    }

    /**
     * The showing components of the type in this one, in the order they were added.
     */
    static <T extends Component> List<T> components(Component component, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        if (type.isInstance(component) && component.isShowing())
        {
            found.add(type.cast(component));
        }
        if (component instanceof Container)
        {
            for (Component child : ((Container) component).getComponents())
            {
                found.addAll(components(child, type));
            }
        }
        return found;
    }

    static void disposeWindows() throws Exception
    {
        SwingUtilities.invokeAndWait(() ->
        {
            for (Window window : Window.getWindows())
            {
                window.dispose();
            }
        });
    }

    private static void jar(Path jar, String entryName, byte[] entry, String... manifestLines) throws IOException
    {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        for (String line : manifestLines)
        {
            String[] keyValue = line.split(": ", 2);
            manifest.getMainAttributes().put(new Attributes.Name(keyValue[0]), keyValue[1]);
        }
        Files.createDirectories(jar.getParent());
        try (OutputStream out = Files.newOutputStream(jar); JarOutputStream jarOut = new JarOutputStream(out, manifest))
        {
            jarOut.putNextEntry(new JarEntry(entryName));
            jarOut.write(entry);
            jarOut.closeEntry();
        }
    }
}
