/*
 * Stand-in for the device: starts the app in Robolectric, the Android host this project runs on.
 * It starts the server stand-in (stubs/java/server) on this machine, points the app at it,
 * launches HomeActivity as the launcher does, prints the home screen's texts and writes a PNG of
 * it; with -Dcomic=NAME (start.comic) it then taps that comic's row and does the same for the reader screen.
 */
package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    public static void main(String[] args) throws Exception {
        System.setProperty("carbon.server.host", "127.0.0.1");
        server.CarbonServer stand = server.CarbonServer.start(8080, "stubs/server-data");
        Result result;
        try {
            result = JUnitCore.runClasses(Screens.class);
        } finally {
            stand.stop();
        }
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
