package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import pushserver.PushReceiverServer;
import stubserver.IdentityServer;
import stubserver.StubServer;
import stubserver.TermsServer;

/**
 * The start (README "Start"): runs the app as a phone would, from its launcher, with the stand-in
 * servers, then the steps of the file named by -Dsteps (one a line, as README "Start" lists them;
 * blank lines and # comments are skipped). Screens are printed and drawn into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingWebView.class, BindingContext.class}, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        // the display draws its frames, so that the views' animations run to their end
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        File screens = new File("target/screens");
        screens.mkdirs();
        try {
            // the other areas' stand-in servers the app can reach from its screens
            IdentityServer.start();
            TermsServer.start();
            PushReceiverServer.start();
            Phone phone = new Phone(System.out, screens).launch();
            // Without -Dsteps the app is only launched and its first screen shown.
            String steps = System.getProperty("steps", "");
            if (!steps.isEmpty()) {
                for (String line : Files.readAllLines(Paths.get(steps))) {
                    // The line is trimmed before the # test, so indented comments are skipped too.
                    if (!line.isBlank() && !line.trim().startsWith("#")) {
                        phone.step(line);
                    }
                }
            }
        } finally {
            // Reached even when the launch or a step throws, so a failed run does not leave the
            // servers running.
            PushReceiverServer.stop();
            StubServer.stop();
        }
    }
}
