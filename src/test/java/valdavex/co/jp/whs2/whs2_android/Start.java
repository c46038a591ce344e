package valdavex.co.jp.whs2.whs2_android;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: `mvn -q test-compile exec:java` runs StartRun, which launches MainActivity under
 * Robolectric as the launcher would and writes a screenshot of its screen.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric's looper thread would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
