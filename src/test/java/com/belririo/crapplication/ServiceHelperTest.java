/*
 * Checks ServiceHelper.parseApiError two ways: on a 401 from the backend, whose JSON message it
 * returns, and on an HTML page it cannot parse, which it turns into the connection_error string.
 */
package com.belririo.crapplication;

import com.belririo.crapplication.api.ServiceHelper;
import com.belririo.crapplication.models.NotificationMessage;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;

import java.util.List;

import retrofit.Response;

import static org.junit.Assert.assertEquals;

public class ServiceHelperTest extends AppTest {

    @Test
    public void refusedCallGivesTheServerMessage() throws Exception {
        // No sign-in comes first, so this call carries no session and is refused with 401.
        Response<List<NotificationMessage>> response = ServiceHelper.getInstance().getService().getMessageNotification().execute();
        assertEquals(401, response.code());
        assertEquals("Sessão expirada", ServiceHelper.parseApiError(response.errorBody()).message);
    }

    @Test
    public void unreadableErrorBecomesConnectionError() {
        ResponseBody page = ResponseBody.create(MediaType.parse("text/html"), "<html>502 Bad Gateway</html>");
        assertEquals(Application.getInstance().getString(R.string.connection_error), ServiceHelper.parseApiError(page).message);
    }
}
