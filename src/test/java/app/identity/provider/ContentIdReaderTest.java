/*
 * Checks, under Robolectric with a plain Application, that a ContentIdReader built on the test
 * application returns null from fetchId. The single assertion is the whole test.
 */
package app.identity.provider;

import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentIdReaderTest {

    @Test
    public void fetchIdReturnsNullWhileItsStringsStayHidden() {
        assertNull(new ContentIdReader(RuntimeEnvironment.getApplication()).fetchId());
    }
}
