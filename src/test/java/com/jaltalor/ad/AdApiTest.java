/*
 * Checks how the config answer reaches AdApi, AdBase and the game: a known package gives a valid
 * config and applies its cooldown, an unknown package sends -1, and an unreachable server falls
 * back to 1. It also checks that each report kind is sent only when its switch is on, and that the
 * user id stays the same across calls.
 */
package com.jaltalor.ad;

import static com.jaltalor.TestBackend.await;
import static com.jaltalor.TestBackend.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltalor.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdApiTest {
    private TestBackend backend;

    @After
    public void tearDown() {
        // Each test creates its own backend, so one may not exist here.
        if (backend != null) {
            backend.close();
        }
    }

    @Test
    public void config200MakesConfigValid() throws Exception {
        backend = new TestBackend("{\"com.zn.cubecraft\":{\"v01\":0,\"v02\":0,\"v07\":3,\"v08\":1,\"v09\":0,\"v10\":4321}}");
        backend.fetchConfig();
        assertTrue(AdApi.isValid());
        assertEquals(3, AdApi.adResp.data.v07);
        assertEquals(4321, AdBase.coolTime);
        // endsWith checks the latest message, not an earlier one.
        assertTrue(unity().endsWith("SetCfg(1)"));
    }

    @Test
    public void unknownPackageSendsCfgMinus1() throws Exception {
        backend = new TestBackend("{\"com.other.game\":{\"v01\":1,\"v02\":1,\"v07\":1,\"v08\":1,\"v09\":0,\"v10\":1}}");
        backend.fetchConfig();
        assertFalse(AdApi.isValid());
        // With no entry for the package, the cooldown keeps its default.
        assertEquals(30 * 1000, AdBase.coolTime);
        assertTrue(unity().endsWith("SetCfg(-1)"));
    }

    @Test
    public void unreachableServerFallsBackToCfg1() throws Exception {
        backend = new TestBackend(1, 1, 1, 1);
        // Stopping the server before the fetch makes the request fail, which gives code -1 and
        // still sends SetCfg(1).
        backend.server.stop(0);
        backend.fetchConfig();
        assertFalse(AdApi.isValid());
        assertEquals(-1, AdApi.adResp.code);
        assertTrue(unity().endsWith("SetCfg(1)"));
    }

    @Test
    public void reportsOnlyWhenEnabled() throws Exception {
        // The first round turns on ad-state reports only (v01 = 1, v02 = 0). The second round
        // turns on position reports only, so each round expects exactly one report line.
        for (int v01 = 0; v01 <= 1; v01++) {
            backend = new TestBackend(v01, 1 - v01, 1, 1);
            backend.fetchConfig();
            AdApi.reportAdState("pos1", AdApi.AD_CLICKED);
            AdApi.reportPosState("banner", AdApi.POS_AD_CLOSED);
            String expected = v01 == 1 ? "/idata " : "/iposition ";
            await(() -> backend.reports().startsWith(expected));
            // Gives a second report time to arrive, so the count of 1 also proves the disabled
            // kind was never sent.
            Thread.sleep(300);
            assertEquals(1, backend.reports().lines().count());
            assertTrue(backend.reports().contains(v01 == 1 ? "\"adid\":\"pos1\"" : "\"pname\":\"banner\""));
            assertTrue(backend.reports().contains("\"uid\":\"" + AdApi.getUID() + "\""));
            backend.close();
        }
    }

    @Test
    public void userIdIsKept() {
        String uid = AdApi.getUID();
        // The id is 36 characters long and the same on every call.
        assertEquals(36, uid.length());
        assertEquals(uid, AdApi.getUID());
    }
}
