package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Unity variant: the same host, with its events going to the UnityPlayer stand-in, which prints them. */
@RunWith(RobolectricTestRunner.class)
public class ExampleUnityRun {
    @Test
    public void runUnityExample() throws Exception {
        ExampleRun.run(true);
    }
}
