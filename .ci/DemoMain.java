import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;
// Runs one class's main (with the arguments after its name) on its own thread, waits, and prints "OK <class> windows=N" or
// "FAIL <class> windows=N <first exception thrown>"; used by demo-sweep.sh, one JVM per class.
public class DemoMain {
    public static void main(String[] a) throws Exception {
        AtomicReference<Throwable> err = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> err.compareAndSet(null, e));
        Thread run = new Thread(() -> {
            try {
                java.lang.reflect.Method m = Class.forName(a[0]).getMethod("main", String[].class);
                m.setAccessible(true);
                m.invoke(null, (Object) java.util.Arrays.copyOfRange(a, 1, a.length));
            } catch (java.lang.reflect.InvocationTargetException e) {
                err.compareAndSet(null, e.getCause());
            } catch (Throwable e) {
                err.compareAndSet(null, e);
            }
        }, "main-under-test");
        run.setDaemon(true);
        run.start();
        Thread.sleep(Long.getLong("wait", 6000));
        int shown = 0;
        for (Window w : Window.getWindows()) if (w.isShowing()) shown++;
        Throwable e = err.get();
        if (e == null) System.out.println("OK " + a[0] + " windows=" + shown);
        else {
            StackTraceElement[] st = e.getStackTrace();
            System.out.println("FAIL " + a[0] + " windows=" + shown + " " + e + (st.length > 0 ? " at " + st[0] : ""));
        }
        System.out.flush();
        Runtime.getRuntime().halt(0);
    }
}
