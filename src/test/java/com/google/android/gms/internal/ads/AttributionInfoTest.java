/*
 * Uses Info as the subject. The test expects an Info that reports its local interface to come back
 * from l1.a unchanged, and null to give null. For an Info that hides its interface, it expects a
 * different m1 object whose O and G0 calls still return Info's text and two items.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.IInterface;
import android.os.Parcel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttributionInfoTest {

    /** An attribution with a text and two items; a remote one hides its local interface. */
    private static final class Info extends l1 {
        private final boolean remote;

        Info(boolean remote) {
            this.remote = remote;
        }

        @Override
        public String O() {
            return "Ads by example";
        }

        @Override
        public List<u1> G0() {
            // Builds two fresh items on every call, so the test can check only the count and the
            // item type.
            return Arrays.asList(new u1(), new u1());
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null in the remote case is what makes the test expect a separate object
            // rather than this one.
            return remote ? null : super.queryLocalInterface(descriptor);
        }
    }

    @Test
    public void localBinderIsReturnedAndRemoteOneAnswersTransactions() throws Exception {
        Info local = new Info(false);
        assertSame(local, l1.a(local));
        assertNull(l1.a(null));

        Info remote = new Info(true);
        m1 proxy = l1.a(remote);
        assertNotSame(remote, proxy);
        assertEquals("Ads by example", proxy.O());
        List<u1> items = proxy.G0();
        assertEquals(2, items.size());
        assertTrue(items.get(1) instanceof u1);

        assertFalse(remote.transact(7, Parcel.obtain(), Parcel.obtain(), 0));
    }
}
