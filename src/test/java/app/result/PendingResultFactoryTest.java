/*
 * Checks that the factory's immediate pending results hand back exactly the status or result they
 * were given, and that StatusException and MissingFeatureException build readable messages. The
 * awaited helper blocks on a pending result from a worker thread, so each check reads the same
 * object the factory was given.
 */
package app.result;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PendingResultFactoryTest {

    /**
     * Submits await to a new single-thread executor and blocks on the future. The caller gets the
     * very result object back, or the executor's wrapped exception.
     */
    private static Result awaited(PendingResult result) throws Exception {
        // await refuses the main thread, as it does on a device.
        return (Result) Executors.newSingleThreadExecutor().submit(() -> result.await()).get();
    }

    @Test
    public void immediateResultsCarryTheGivenStatusOrResult() throws Exception {
        Status status = new Status(CommonStatusCodes.SUCCESS);
        // assertSame checks identity, so the factory must return the status it was given and not a
        // copy.
        assertSame(status, awaited(PendingResultFactory.immediateStatusResult(status, null)));

        Status failed = new Status(CommonStatusCodes.NETWORK_ERROR, "offline");
        Result result = () -> failed;
        assertSame(result, awaited(PendingResultFactory.immediateResult(result, null)));
        // A Result whose status is SUCCESS is refused with IllegalArgumentException, while the
        // failed result above is accepted.
        assertThrows(IllegalArgumentException.class, () -> PendingResultFactory.immediateResult(() -> status, null));
        assertThrows(NullPointerException.class, () -> PendingResultFactory.immediateStatusResult(null, null));
    }

    @Test
    public void exceptionsGiveTheirMessages() {
        StatusException statusException = new StatusException(new Status(CommonStatusCodes.NETWORK_ERROR, "offline"));
        // The message is the status code, a colon and a space, then the status message.
        // NETWORK_ERROR is 7, so the text is "7: offline", and with no message nothing follows the
        // colon.
        assertEquals("7: offline", statusException.getMessage());
        assertEquals(CommonStatusCodes.NETWORK_ERROR, statusException.getStatusCode());
        assertEquals("7: ", new StatusException(new Status(CommonStatusCodes.NETWORK_ERROR)).getMessage());
        String missing = new MissingFeatureException(new Feature("drive", 3)).getMessage();
        // Only the prefix and the feature name are checked, so other parts of the message, such as
        // the version, can change without failing this test.
        assertTrue(missing, missing.startsWith("Missing ") && missing.contains("drive"));
    }
}
