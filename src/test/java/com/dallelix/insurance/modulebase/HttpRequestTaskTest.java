/*
 * Runs VersionQueryRequest through HttpRequestTask against the local stub server and checks how
 * replies become a RequestResult. A success gives status 0 and the converted UpdateInfo. A server
 * error code becomes the status, with its message. An unreachable host gives -99 with the app's
 * connect prompt.
 */
package com.dallelix.insurance.modulebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.modules.appmain.jsonbean.UpdateInfo;
import com.dallelix.insurance.modules.appmain.requestitem.VersionQueryRequest;
import com.dallelix.insurance.run.AppRun;
import com.dallelix.insurance.run.Backend;
import com.minofen.appbasemodule.network.RequestResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The envelope rules of HttpRequestTask.parseResponse, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest {

    /**
     * The callback writes into a one-element array because the lambda cannot assign a local. After
     * run, idling the main looper delivers a result posted there. If no callback arrives, null is
     * returned.
     */
    private static RequestResult send(HttpRequestTask task) {
        final RequestResult[] delivered = new RequestResult[1];
        task.setCallback((id, t, result) -> delivered[0] = result);
        task.run();
        AppRun.idle();
        return delivered[0];
    }

    @Test
    public void successGivesStatusZeroAndTheConvertedValue() {
        RequestResult result = send(new VersionQueryRequest("1.0.0"));
        assertEquals(0, result.getStatusCode());
        assertFalse(((UpdateInfo) result.getData()).isUpdate());
    }

    @Test
    public void errorCodeOfTheServerBecomesTheStatus() {
        // An empty version string makes the stub reply with error 101.
        RequestResult result = send(new VersionQueryRequest(""));
        assertEquals(101, result.getStatusCode());
        assertEquals("缺少版本号", result.getMessage());
    }

    @Test
    public void unreachableServerGivesMinus99AndTheConnectPrompt() {
        String base = AppConfig.getBaseUrl();
        // Port 1 on loopback refuses the connection, which drives the failure path.
        AppConfig.setBaseUrl("http://127.0.0.1:1");
        try {
            RequestResult result = send(new VersionQueryRequest("1.0.0"));
            assertEquals(-99, result.getStatusCode());
            assertEquals(AppRun.app().getString(R.string.http_connect_failed_prompt), result.getMessage());
        } finally {
            AppConfig.setBaseUrl(base);
        }
        assertTrue(Backend.address().startsWith("http://127.0.0.1:"));
    }
}
