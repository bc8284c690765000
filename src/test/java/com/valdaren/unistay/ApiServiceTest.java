/*
 * Sends a multipart upload to a local ApiStandIn server, on the port start() returns, through the
 * app's Retrofit ApiService interface. The upload carries a text description, a count part and two
 * file parts. The test then checks the JSON answer and the bytes the server saved.
 */
package com.valdaren.unistay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Test;

import retrofit2.Response;
import retrofit2.Retrofit;

import webapi.ApiStandIn;

public class ApiServiceTest extends AppTest {

    @Test
    public void uploadMultipleStoresEveryFile() throws Exception {
        ApiService api = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + ApiStandIn.start() + "/")
                .build().create(ApiService.class);
        MediaType binary = MediaType.parse("application/octet-stream");
        // Compared byte for byte with the saved file below, so any re-encoding of the part would
        // fail the test.
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff};
        Response<ResponseBody> response = api.uploadMultiple(
                RequestBody.create(MediaType.parse("text/plain"), "kitchen photos"),
                RequestBody.create(MediaType.parse("text/plain"), "2"),
                Arrays.asList(
                        MultipartBody.Part.createFormData("files", "tap.png", RequestBody.create(binary, photo)),
                        MultipartBody.Part.createFormData("files", "note.txt",
                                RequestBody.create(binary, "drips\r\n".getBytes("UTF-8"))))).execute();

        JSONObject answer = new JSONObject(response.body().string());
        assertEquals("kitchen photos", answer.getString("description"));
        // Two file parts were sent, so the answer must list exactly two files.
        assertEquals(2, answer.getJSONArray("files").length());
        assertArrayEquals(photo, Files.readAllBytes(ApiStandIn.running().uploads().resolve("tap.png")));
        // The CRLF ending checks that multipart framing neither strips nor adds line endings
        // around the part's content.
        assertEquals("drips\r\n", new String(Files.readAllBytes(ApiStandIn.running().uploads().resolve("note.txt")), "UTF-8"));
    }
}
