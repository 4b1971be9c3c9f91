/*
 * Lets a person drive the game from the command line. The input property holds steps separated by
 * semicolons, and each step is handed to Driver.step; after each step a screenshot goes to the out
 * directory. Blank steps are skipped but still use their number, so file numbers match step
 * positions in the input.
 */
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: mvn -q test -Dtest=Play -Dinput="wait 100; tap 400 50" [-Dout=screens].
 * Starts the game, plays each step of the input and writes a PNG of the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class Play {

    @Test
    public void play() throws Exception {
        // Defaults: one step of waiting 100, and the screens directory.
        String input = System.getProperty("input", "wait 100");
        File out = new File(System.getProperty("out", "screens"));
        Driver d = new Driver().start();
        String[] steps = input.split(";");
        for (int i = 0; i < steps.length; i++) {
            if (steps[i].trim().isEmpty()) {
                continue;
            }
            String what = d.step(steps[i]);
            // Pads to three digits, so the second step writes step-002.png.
            File f = new File(out, String.format("step-%03d.png", i + 1));
            d.shot(f);
            System.out.println("step " + (i + 1) + ": " + steps[i].trim() + " -> " + what + ", " + f);
        }
    }
}
