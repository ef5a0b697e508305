/*
 * Drives ExampleActivity under Robolectric against a locally started StandInBackend that serves
 * the sample configuration, then prints the stats file the back end wrote. run is shared with the
 * Unity variant, which passes true for the Unity extra.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.StandInBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** Runs the example host against the stand-in back end with the sample configuration, printing what the host receives. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void runExample() throws Exception {
        run(false);
    }

    static void run(boolean unity) throws Exception {
        Path stats = Files.createTempFile("fadskit-stats", ".jsonl");
        // The relative config path is resolved against the test's working directory. The activity
        // gets its URLs from backend.url, so no port is fixed in this test.
        StandInBackend backend = StandInBackend.start(0, Path.of("../stubs/backend/sample-config.json"), stats);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra(ExampleActivity.CONFIG_URL, backend.url("/config"))
                    .putExtra(ExampleActivity.STATS_URL, backend.url("/stats"))
                    .putExtra(ExampleActivity.UNITY, unity);
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
            // Each of the 300 steps advances the main looper by 200 ms of virtual time and sleeps
            // 20 ms of real time before polling the ads. That totals about 60 s of virtual time
            // and 6 s of real time.
            for (int step = 0; step < 300; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
                activity.showAdsWhenReady();
            }
            System.out.println("stats received by the back end:\n" + Files.readString(stats));
        } finally {
            backend.stop();
        }
    }
}
