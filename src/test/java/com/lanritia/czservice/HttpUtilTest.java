/*
 * Checks that HttpUtil turns a refused connection, a missing page or a missing upload file into an
 * empty string rather than null or an exception.
 */
package com.lanritia.czservice;

import static org.junit.Assert.assertEquals;

import com.lanritia.czservice.util.HttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void failedRequestsAnswerEmptyTextNeverNull() throws Exception {
        int closed;
        // Binding to port 0 gets a free port, and closing the socket leaves nothing listening, so
        // the request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals("", HttpUtil.doPost("http://127.0.0.1:" + closed + "/user/login.php", new JSONObject()));
        // A path the server lacks must also give an empty answer, for both JSON and plain text
        // bodies.
        assertEquals("", HttpUtil.doPost(Steps.url() + "no/such.php", new JSONObject()));
        assertEquals("", HttpUtil.doPost(Steps.url() + "no/such.php", "<xml/>"));
        assertEquals("", HttpUtil.uploadFile(new File("no-such-file.jpg"), Steps.url() + "iconupload/imageupload.php"));
    }
}
