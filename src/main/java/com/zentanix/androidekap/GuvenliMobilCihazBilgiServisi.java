/*
 * Calls a remote JSON web service over HTTPS. Each public method builds a URL suffix and, in all
 * but two cases, a JSON body from a Bilgiler. Most send it through sendRequest and turn the reply
 * string into DTOs. sendRequest joins the suffix to the base URL from GlobalVar, adds HTTP Basic
 * credentials from the SessionManager's "user" and "pass" entries, runs POST or GET through a
 * client from HttpClientFactory, and returns the body of a 200 reply as text. The two Stream
 * methods use openPostConnection instead, which sends the body and returns the open
 * HttpsURLConnection so the caller reads the reply itself.
 */
package com.zentanix.androidekap;

import com.zentanix.androidekap.dto.Bilgiler;
import com.zentanix.androidekap.dto.BoolResult;
import com.zentanix.androidekap.dto.IhaleBilgisi;
import com.zentanix.androidekap.dto.ImzalanacakDosya;
import com.zentanix.androidekap.dto.ImzaliIhale;
import com.zentanix.androidekap.dto.KullaniciBilgi;
import com.zentanix.androidekap.dto.MobilAjandaIcerik;
import com.zentanix.androidekap.dto.MobilBildirim;
import com.zentanix.androidekap.dto.MobilKullaniciOrganizasyon;
import com.zentanix.androidekap.dto.ParmakIzi;
import com.zentanix.androidekap.dto.RSSFeedBilgi;
import com.zentanix.androidekap.dto.TebligatMobil;
import com.zentanix.androidekap.dto.TebligatlarMobil;
import com.zentanix.androidekap.dto.TutanakBilgileriVeSonuc;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import lombok.SneakyThrows;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuvenliMobilCihazBilgiServisi {
    /**
     * Read by both transport paths: it decides how openPostConnection sets up its connection and
     * is passed to HttpClientFactory.getThreadSafeClient in sendRequest. It starts false and no
     * method in this class changes it.
     */
    boolean trustAllHosts = false;
    /**
     * Collects the reply text of the current sendRequest call. It is replaced by a fresh builder
     * at the start of every call, so after a call it holds that call's body, the "Unautorized"
     * marker, or nothing.
     */
    StringBuilder responseBuffer;

    /**
     * SneakyThrows lets the checked exceptions from URL parsing, I/O and HttpClientFactory leave
     * without a throws clause. The connection comes back with its body already written and closed,
     * so the caller only reads status and stream from it.
     */
    @SneakyThrows
    private HttpsURLConnection openPostConnection(String httpPostType, String urlAppend, String StreamOutputData, SessionManager sessionManager){
        try {
            String baseSiteUrl = GlobalVar.getGuvenliServisUrl();
            // No separator is added between base and suffix, so the base URL must already end
            // where the suffix begins; for example, suffix "KaydetIhaleDokumaniMImzasiz/Stream"
            // gives "<base>KaydetIhaleDokumaniMImzasiz/Stream".
            String appendedUrl = String.format("%s%s", baseSiteUrl, urlAppend);
            URL requestedURL = new URL(appendedUrl);
            // The cast holds only for an https base URL; an http base yields a plain
            // HttpURLConnection and this line throws ClassCastException.
            HttpsURLConnection httpsURLConnection  = (HttpsURLConnection) requestedURL.openConnection();
            if (trustAllHosts) {
                SSLSocketFactory sslSocketFactory = HttpClientFactory.getSSLSocketFactory("TLS");
                httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
                HostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier();
                httpsURLConnection.setHostnameVerifier(hostnameVerifier);
            }
            // The method must be set before getOutputStream opens the connection; both callers
            // pass "POST".
            httpsURLConnection.setRequestMethod(httpPostType);

            // Each connection is authorised with the credentials stored in the session at call
            // time, so a changed login takes effect on the next request.
            HashMap<String, String> userFieldsJavaDic = sessionManager.getUserDetails();

            String basicUserString = userFieldsJavaDic.get("user");
            String basicPassString = userFieldsJavaDic.get("pass");

            String basicVarString = "Basic";
            // Joins the two values as "user:pass"; a missing map entry is formatted by
            // String.format as the text "null" rather than failing, e.g. no "pass" gives "a:null".
            String basicStr = String.format("%s:%s", basicUserString, basicPassString);
            String userString = Base64.encodeBytes(basicStr.getBytes());
            // Produces the Basic scheme header value: the literal "Basic", one space, then the
            // encoded "user:pass" text.
            String basicString = String.format("%s %s", basicVarString, userString);

            httpsURLConnection.setRequestProperty("Authorization", basicString);
            httpsURLConnection.setRequestProperty("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
            httpsURLConnection.setRequestProperty("User-Agent", GlobalVar.getAndroidVersiyon());
            httpsURLConnection.setRequestProperty("Accept", ContentType.APPLICATION_JSON.getMimeType());
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setDoInput(true);
            // DoOutput must be true for getOutputStream to be allowed, since the request carries a
            // JSON body; DoInput keeps the reply readable for the caller.
            httpsURLConnection.setDoOutput(true);

            // 180 * 1000 = 180000 ms, so connecting and each later read may each wait up to three
            // minutes before a SocketTimeoutException is raised.
            httpsURLConnection.setConnectTimeout(180 * 1000);
            httpsURLConnection.setReadTimeout(180 * 1000);

            // Opening the output stream connects and sends the headers, so every
            // setRequestProperty call must come before this line; setting one afterwards throws
            // IllegalStateException.
            DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
            // The JSON body is sent as UTF-8, the same as the StringEntity used in sendRequest.
            wr.write(StreamOutputData.getBytes("UTF-8"));
            wr.flush();
            // Closing the stream completes the request body; the response is left unread for the
            // caller of the returned connection.
            wr.close();
            httpsURLConnection.connect();

            return httpsURLConnection;

        } catch (Exception e) {
            // Rethrows unchanged; together with SneakyThrows the original checked type reaches the
            // caller undeclared.
            throw e;
        }
    }

    /**
     * Sends one request and returns the reply body as text. For "POST", methodVarURL is appended
     * to the base URL and sendSerializedObject is sent as a UTF-8 JSON body. For "GET",
     * sendSerializedObject becomes a path segment placed before methodVarURL, and no body is sent.
     * A 200 reply returns the body lines joined together, a 401 returns "Unautorized", and any
     * other status returns an empty string.
     */
    private String sendRequest(String httpPostType, String methodVarURL, String sendSerializedObject, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        String responseString;

        // Reset here so that text from an earlier call never leaks into this call's result.
        responseBuffer = new StringBuilder();
        CloseableHttpResponse response = null;
        HashMap<String, String> userFieldsJavaDic = sessionManager.getUserDetails();

        String basicUserString = userFieldsJavaDic.get("user");
        String basicPassString = userFieldsJavaDic.get("pass");
        String basicVarString = "Basic";
        String basicStr = String.format("%s:%s", basicUserString, basicPassString);
        String userString = Base64.encodeBytes(basicStr.getBytes());
        // Same Basic header construction as in openPostConnection, rebuilt from the session on
        // every call.
        String basicString = String.format("%s %s", basicVarString, userString);

        try {
            if (httpPostType.equals("POST")) {
                String baseSiteUrl;
                baseSiteUrl = GlobalVar.getGuvenliServisUrl();

                // Example: methodVarURL "CihazKaydet" gives "<base>CihazKaydet".
                String urlString = String.format("%s%s", baseSiteUrl, methodVarURL);
                HttpPost httpPost = new HttpPost(urlString);
                // The entity is encoded as UTF-8, so non-ASCII characters in the JSON reach the
                // server intact.
                StringEntity entity = new StringEntity(sendSerializedObject, "UTF-8");
                httpPost.setEntity(entity);
                httpPost.setHeader("Authorization", basicString);
                httpPost.setHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());
                httpPost.setHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
                httpPost.setHeader("User-Agent", GlobalVar.getAndroidVersiyon());

                // The trust flag is handed to the factory so this path is configured the same way
                // as the HttpsURLConnection path.
                HttpClient httpclient = HttpClientFactory.getThreadSafeClient(trustAllHosts);

                response = (CloseableHttpResponse) httpclient.execute(httpPost);

            } else if (httpPostType.equals("GET")) {
                String baseSiteUrl;
                baseSiteUrl = GlobalVar.getGuvenliServisUrl();

                String segment = sendSerializedObject;
                // Segment first, then method: Login("abc", ...) requests "<base>abc/Login", and
                // KullaniciOrganizasyonlariGetir("abc", ...) requests "<base>abc/Organizasyonlar".
                // The segment is inserted as given, without encoding, so it must already be valid
                // in a URL path.
                String urlString = String.format("%s%s/%s", baseSiteUrl, segment, methodVarURL);

                HttpGet httpGet = new HttpGet(urlString);
                httpGet.setHeader("Authorization", basicString);
                httpGet.setHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());
                httpGet.setHeader("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
                httpGet.setHeader("User-Agent", GlobalVar.getAndroidVersiyon());
                HttpClient httpclient = HttpClientFactory.getThreadSafeClient(trustAllHosts);

                response = (CloseableHttpResponse) httpclient.execute(httpGet);
            }

            // The status decides the result text below; the body is read only for 200.
            int statuCode = response.getStatusLine().getStatusCode();

            if (statuCode == HttpURLConnection.HTTP_OK) {
                InputStream in = response.getEntity().getContent();
                String line;
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                // readLine strips line breaks, so a multi-line body comes back as one line with no
                // separators; for example "[\n1\n]" becomes "[1]", which still parses as the same
                // JSON.
                while ((line = reader.readLine()) != null) {
                    responseBuffer.append(line);
                }
            } else if (statuCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                responseBuffer.append("Unautorized");

            // Any status other than 200 or 401, e.g. 500, leaves the builder empty, so the result
            // is "".
            responseString = responseBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Printed and rethrown unchanged; the finally block still runs first and closes the
            // response.
            throw e;
        } finally {
            // The response is closed on every path, after the body has been read fully into
            // responseBuffer, so the returned string does not depend on the stream staying open.
            if (response != null) {
                response.close();
            }
        }

        return responseString;
    }

    //WebMetodlar

    public BoolResult CihazGuncelle(Bilgiler bilgi, String id, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        BoolResult result = null;

        String methodVarURL;
        // The id is placed raw in the path: id "7" gives "CihazGuncelle/7", and an id containing
        // "/" would add path levels.
        methodVarURL = String.format("CihazGuncelle/%s", id);

        String httpPostType = "POST";
        // The new Bilgiler only supplies toJson; the serialized data comes from the argument
        // bilgi.
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            // A reply that is not a JSON object throws JSONException here. This includes "" from a
            // non-200 status and "Unautorized" from a 401. The exception is printed and rethrown
            // by the handler below.
            JSONObject jobject = new JSONObject(responseString);
            result = new BoolResult(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public BoolResult CihazKaydet(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        BoolResult result = null;
        String methodVarURL;
        // Fixed endpoint with no path parameters; the device data travels only in the JSON body.
        methodVarURL = "CihazKaydet";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            result = new BoolResult(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public BoolResult CihazSil(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        BoolResult result = null;

        String methodVarURL;
        // Uses a POST with the serialized Bilgiler, like registration; which device is removed
        // depends only on the body contents.
        methodVarURL = "CihazSil";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            result = new BoolResult(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public BoolResult FirmaBeyanKontrolEt(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        BoolResult result = null;

        String methodVarURL;
        // The endpoint name differs from the method name; the boolean answer comes back wrapped in
        // a BoolResult built from the reply object.
        methodVarURL = "IstekliBeyanVarMi";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            result = new BoolResult(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public ImzalanacakDosya GetImzalanacakDokuman(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        ImzalanacakDosya result = null;

        String methodVarURL;
        // Requests the document to sign. The reply must be a single JSON object, which is handed
        // whole to the ImzalanacakDosya constructor.
        methodVarURL = "ImzalanacakDosyaV2";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            result = new ImzalanacakDosya(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public MobilBildirim GetirBildirimByBildirimId(Bilgiler bilgi, String bildirimID, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        MobilBildirim result = null;

        String methodVarURL;
        // Example: bildirimID "42" gives "Bildirim/42"; the id is not encoded.
        methodVarURL = String.format("Bildirim/%s", bildirimID);

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            result = new MobilBildirim(jobject);

        }  catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public MobilBildirim[] GetirBildirimler(Bilgiler bilgi, int sayfa, int sayfaBasinaOge, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        MobilBildirim []result = null;

        String methodVarURL;
        // Paging values go into the path in order page, then page size: sayfa 2 and sayfaBasinaOge
        // 20 give "Bildirimler/2/20".
        methodVarURL = String.format(Locale.getDefault(), "Bildirimler/%d/%d", sayfa, sayfaBasinaOge);

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            // The reply must be a JSON array. An empty array "[]" yields a zero-length result
            // array, while an empty reply string fails here with JSONException.
            JSONArray jobject = new JSONArray(responseString);
            result = new MobilBildirim[jobject.length()];
            for(int i = 0; i < result.length; i++){
                // getJSONObject throws JSONException if any element is not an object, so one bad
                // element fails the whole call and no partial array is returned.
                result[i] = new MobilBildirim(jobject.getJSONObject(i));
            }

        } catch (JSONException e){
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    public TutanakBilgileriVeSonuc GetirDokumanIndirmeDetayByDosyaId(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        TutanakBilgileriVeSonuc result = null;

        String methodVarURL;
        // The path is the fixed text "DokumanIndirmeDetay/DosyaId"; the file id itself is expected
        // inside the Bilgiler body, not in the URL.
        methodVarURL = "DokumanIndirmeDetay/DosyaId";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            result = new TutanakBilgileriVeSonuc(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public TutanakBilgileriVeSonuc GetirDokumanIndirmeDetayByIKN(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        TutanakBilgileriVeSonuc result = null;

        String methodVarURL;
        // Same endpoint family as the DosyaId variant but with the literal suffix "IKN"; the
        // lookup key again travels in the body.
        methodVarURL = "DokumanIndirmeDetay/IKN";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            result = new TutanakBilgileriVeSonuc(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public String GetirEkapTakvim(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        String result = null;

        String methodVarURL;
        methodVarURL = "EKAPTakvim";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            // The reply is returned without parsing, so a non-200 status gives "" and a 401 gives
            // "Unautorized" to the caller. No JSONException can arise in this method despite the
            // throws clause.
            result = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public BoolResult GetirIhaleDurumForDokumanIndirmeByIKN(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        BoolResult result = null;

        String methodVarURL;
        // Fixed endpoint "IhaleDurum"; the answer is read into a BoolResult.
        methodVarURL = "IhaleDurum";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            result = new BoolResult(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public ImzaliIhale[] GetirIhaleTarihiGecmemisIhaleler(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        ImzaliIhale[] result = null;

        String methodVarURL;
        methodVarURL = "IhaleTarihiGecmemisIhaleler";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            // Each array element becomes one ImzaliIhale, keeping the order the server sent.
            JSONArray jobject = new JSONArray(responseString);
            result = new ImzaliIhale[jobject.length()];
            for(int i = 0; i < result.length; i++){
                result[i] = new ImzaliIhale(jobject.getJSONObject(i));
            }

        } catch (JSONException e){
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    public MobilAjandaIcerik[] GetirIzlenenIhaleler(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        MobilAjandaIcerik[] result = null;

        String methodVarURL;
        // Shares the "Takvim" prefix with GetirOzelDuyurular and GetirTumDuyurular; all three
        // parse an array into MobilAjandaIcerik items.
        methodVarURL = "Takvim/IzlenenIhaleler";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONArray jobject = new JSONArray(responseString);
            result = new MobilAjandaIcerik[jobject.length()];
            for(int i = 0; i < result.length; i++){
                result[i] = new MobilAjandaIcerik(jobject.getJSONObject(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public BoolResult GetirIzlenenIhalelerByKullanciAndIhaleID(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        BoolResult result = null;

        String methodVarURL;
        // Sends the user and tender details in the body and gets back a BoolResult from the
        // "IzlenenIhaleKontrol" endpoint.
        methodVarURL = "IzlenenIhaleKontrol";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            result = new BoolResult(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public MobilAjandaIcerik[] GetirOzelDuyurular(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        MobilAjandaIcerik[] result = null;

        String methodVarURL;
        // Same parsing as GetirIzlenenIhaleler, only the "OzelDuyurular" suffix differs.
        methodVarURL = "Takvim/OzelDuyurular";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONArray jobject = new JSONArray(responseString);
            result = new MobilAjandaIcerik[jobject.length()];
            for(int i = 0; i < result.length; i++){
                result[i] = new MobilAjandaIcerik(jobject.getJSONObject(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public RSSFeedBilgi[] GetirRSSFeeds(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        RSSFeedBilgi[] result = null;

        String methodVarURL;
        methodVarURL = "RSSFeeds";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            // Unlike the other array methods, an empty reply (any status other than 200 or 401) is
            // not parsed, and the method returns null instead of throwing. A 401's "Unautorized"
            // text still reaches the parser and throws JSONException.
            if(!responseString.equals("")) {
                JSONArray jobject = new JSONArray(responseString);
                result = new RSSFeedBilgi[jobject.length()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = new RSSFeedBilgi(jobject.getJSONObject(i));
                }
            }

        } catch (JSONException e){
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    public TebligatlarMobil GetirTebligat(Bilgiler bilgi, int kacinciYil, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        TebligatlarMobil result = null;

        String methodVarURL;
        // The year index is formatted with %d into the path: kacinciYil 3 gives "Tebligatlar/3".
        methodVarURL = String.format(Locale.getDefault(), "Tebligatlar/%d", kacinciYil);

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            // The reply is one JSON object holding the whole set, not an array, so it is passed to
            // a single TebligatlarMobil constructor.
            result = new TebligatlarMobil(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public TebligatMobil GetirTebligatByID(Bilgiler bilgi, String tebligatID, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        TebligatMobil result = null;

        String methodVarURL;
        // Example: tebligatID "A1" gives "Tebligat/A1"; the value is not encoded.
        methodVarURL = String.format("Tebligat/%s", tebligatID);

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            result = new TebligatMobil(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public TebligatMobil[] GetirTebligatByIKNMobil(Bilgiler bilgi, String TebligatDosyaNumarasi, String yil, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        TebligatMobil[] result = null;

        String methodVarURL;
        // Path order is file number, then year: "123" and "2" give "Tebligat/IKN/123/2".
        methodVarURL = String.format("Tebligat/IKN/%s/%s", TebligatDosyaNumarasi, yil);

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONArray jobject = new JSONArray(responseString);
            result = new TebligatMobil[jobject.length()];
            for(int i = 0; i < result.length; i++){
                result[i] = new TebligatMobil(jobject.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public MobilAjandaIcerik[] GetirTumDuyurular(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        MobilAjandaIcerik[] result = null;

        String methodVarURL;
        // The bare "Takvim" endpoint returns the full list; its suffix is a prefix of the two
        // filtered Takvim paths above.
        methodVarURL = "Takvim";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONArray jobject = new JSONArray(responseString);
            result = new MobilAjandaIcerik[jobject.length()];
            for(int i = 0; i < result.length; i++){
                result[i] = new MobilAjandaIcerik(jobject.getJSONObject(i));
            }

        }  catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public ParmakIzi Imzala(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        ParmakIzi result = null;

        String methodVarURL;
        // Posts the signing request to "ImzalaV2". The reply object is turned into a ParmakIzi,
        // which callers use before the stream methods that complete signing.
        methodVarURL = "ImzalaV2";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            result = new ParmakIzi(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    /**
     * Returns an already-sent connection whose reply the caller must read and close. Failures are
     * rethrown through SneakyThrows, so a SocketTimeoutException from the three-minute timeouts
     * reaches the caller undeclared.
     */
    @SneakyThrows
    public HttpsURLConnection ImzalaTamamlaVeKaydetMImzaliDokumanIndirmeStreamByIKN(Bilgiler bilgi, SessionManager sessionManager) {
        HttpsURLConnection result = null;

        String methodVarURL;
        methodVarURL = "ImzalaTamalaVeKaydetIhaleDokumaniMImzaliV2/Stream";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            result = openPostConnection(httpPostType, methodVarURL, sendSerializedObject, sessionManager);
        } catch (Exception e) {
            // timeouts are passed on without printing a stack trace
            if (!(e instanceof SocketTimeoutException)) {
                e.printStackTrace();
            }
            throw e;
        }

        return result;
    }

    public BoolResult IzlenenIhaleEkle(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        BoolResult result = null;

        String methodVarURL;
        // Adds a tender to the watched list; the tender and user are identified only through the
        // Bilgiler body.
        methodVarURL = "EkleIzlenenIhalere";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            result = new BoolResult(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public BoolResult IzlenenIhalerdenCikar(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        BoolResult result = null;

        String methodVarURL;
        // Counterpart of IzlenenIhaleEkle, posting the same kind of body to "SilIzlenenIhalerden".
        methodVarURL = "SilIzlenenIhalerden";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            result = new BoolResult(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    /**
     * Unlike the signed stream method, this one catches every failure, prints it and returns null,
     * so callers must check for null instead of catching exceptions.
     */
    public HttpsURLConnection KaydetMImzasizDokumanIndirmeStreamByIKN(Bilgiler bilgi, SessionManager sessionManager) {
        HttpsURLConnection result = null;

        String methodVarURL;
        methodVarURL = "KaydetIhaleDokumaniMImzasiz/Stream";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            result = openPostConnection(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public BoolResult KullaniciCepTelefonuKaydiVarMi(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        BoolResult result = null;

        String methodVarURL;
        // Asks whether a mobile phone is registered for the user; the answer is parsed into a
        // BoolResult.
        methodVarURL = "KayitliCepTelefonu";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            result = new BoolResult(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public MobilKullaniciOrganizasyon[] KullaniciOrganizasyonlariGetir(String bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        MobilKullaniciOrganizasyon[] result = null;

        String methodVarURL;
        methodVarURL = "Organizasyonlar";

        // One of only two GET calls. The string argument is not serialized; it becomes the path
        // segment before "Organizasyonlar", and no body is sent.
        String httpPostType = "GET";
        String sendSerializedObject = bilgi;

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONArray jobject = new JSONArray(responseString);
            // Each organization object from the array becomes one MobilKullaniciOrganizasyon, in
            // server order.
            result = new MobilKullaniciOrganizasyon[jobject.length()];
            for(int i = 0; i < result.length; i++){
                result[i] = new MobilKullaniciOrganizasyon(jobject.getJSONObject(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public KullaniciBilgi Login(String bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        // Created up front so the 401 branch can fill it without parsing any JSON.
        KullaniciBilgi result = new KullaniciBilgi();

        String methodVarURL;
        methodVarURL = "Login";

        String httpPostType = "GET";
        String sendSerializedObject = bilgi;

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            // A 401 is reported by setting both Ad and Soyad to "Unautorized" instead of throwing,
            // so callers must compare these fields to detect failed credentials.
            if(responseString.equals("Unautorized")) {
                result.setAd("Unautorized");
                result.setSoyad("Unautorized");
            } else {
                JSONObject jobject = new JSONObject(responseString);
                // getString throws JSONException if "Soyad" or "Ad" is missing. An empty reply
                // from another status fails earlier, when the JSONObject is parsed.
                result.setSoyad(jobject.getString("Soyad"));
                result.setAd(jobject.getString("Ad"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public IhaleBilgisi[] MobilImzaIhaleAramaByIKN(Bilgiler bilgi, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        IhaleBilgisi[] result = null;

        String methodVarURL;
        // Searches tenders for mobile signing. The body carries the search key, and each array
        // element of the reply becomes one IhaleBilgisi.
        methodVarURL = "MobilImzaIhaleArama";

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONArray jobject = new JSONArray(responseString);
            result = new IhaleBilgisi[jobject.length()];
            for(int i = 0; i < result.length; i++){
                result[i] = new IhaleBilgisi(jobject.getJSONObject(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    public BoolResult TeklifAnahatarGonder(Bilgiler bilgi, String numaraTeklifMektubu, String ihaleID, SessionManager sessionManager) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, JSONException {
        BoolResult result = null;

        String methodVarURL;
        // The path order is the reverse of the parameter order: ihaleID comes first, then
        // numaraTeklifMektubu. For example, numaraTeklifMektubu "5" and ihaleID "99" give
        // "TeklifAnahtarGonder/99/5".
        methodVarURL = String.format("TeklifAnahtarGonder/%s/%s", ihaleID, numaraTeklifMektubu);

        String httpPostType = "POST";
        JSONObject jsonObject = new Bilgiler().toJson(bilgi);
        String sendSerializedObject = jsonObject.toString();

        try {
            String responseString;
            responseString = sendRequest(httpPostType, methodVarURL, sendSerializedObject, sessionManager);

            JSONObject jobject = new JSONObject(responseString);
            // The outcome of sending the key is read as a BoolResult; a non-object reply throws
            // JSONException as in the other BoolResult methods.
            result = new BoolResult(jobject);

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result;
    }
}
