/*
 * Fetches a URL by HTTP GET with the Apache HttpClient, using a 5-second connect timeout, a
 * 7-second read timeout and a User-Agent built by createUserAgent. Both fetch methods send the
 * same request up to three times, and they retry only while the server answers 408. A 200 response
 * returns the body, and any other status ends the attempt at once. getInputStreamFromHttp hands
 * back the open entity stream and does not shut the client down. HttpToData reads the whole body
 * into a byte array, always shuts the connection manager down, and sorts failures into
 * ServerAccessTimeoutException or ServerAccessErrorException.
 */
package jp.co.jaltavik.bizar.walkar.utility;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import jp.co.jaltavik.bizar.walkar.kokontokyoar.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * Holds only static helpers; each call builds its own client, so no connection or state is shared
 * between calls.
 */
public class ServerAccesser {

    /** リトライ回数 */
    private static final int RETRY_COUNT = 3;
    /** 接続タイムアウト時間 */
    private static final int CONNECTION_TIMEOUT_TIME = 5000;
    /** データ取得タイムアウト時間 */
    private static final int SOCKET_TIMEOUT_TIME = 7000;

    /**
     * ネットワークストリームを取得.
     * 
     * @param context Context
     * @param url String urlString
     * @return InputStream stream
     * @throws Exception exce
     */
    public static InputStream getInputStreamFromHttp(final Context context, final String url) throws Exception {
        HttpClient httpClient = null;
        HttpGet httpGet = null; // HttpUriRequest
        HttpResponse res = null;

        // Values are milliseconds: CONNECTION_TIMEOUT bounds opening the connection, while
        // SO_TIMEOUT bounds each wait for incoming data rather than the whole download.
        HttpParams httpParms = new BasicHttpParams();
        httpParms.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT_TIME);
        httpParms.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT_TIME);
        httpClient = new DefaultHttpClient(httpParms);
        httpGet = new HttpGet();
        try {
            httpGet.setHeader("User-Agent", createUserAgent(context));
            httpGet.setURI(new URI(url));

            // リトライ
            for (int i = 0; i < RETRY_COUNT; i++) {
                // Each pass executes the same HttpGet object, with the URI and header set once
                // above.
                res = httpClient.execute(httpGet);
                if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // The stream is returned unread, and the caller is left to read and close it;
                    // the connection manager is not shut down here, since that would close the
                    // connection the stream reads from.
                    return res.getEntity().getContent();
                }
                // タイムアウトの場合リトライ、その他の場合は例外とする
                if (res.getStatusLine().getStatusCode() != HttpStatus.SC_REQUEST_TIMEOUT) {
                    // Any status other than 200 or 408 stops the loop without another try, e.g. a
                    // 404 gives the message "StatusCode:404".
                    throw new Exception("StatusCode:" + Integer.toString(res.getStatusLine().getStatusCode()));
                }
            }
            // Reached only after three 408 responses in a row.
            throw new Exception("StatusCode:" + Integer.toString(HttpStatus.SC_REQUEST_TIMEOUT));
        } catch (Exception e) {
            // The exception is rethrown unchanged, so a URISyntaxException or an I/O failure
            // reaches the caller as its own type.
            throw e;
        }

    }

    /**
     * ネットワークストリームを取得してbyte配列で返す
     * 例外はここでinputstreamのclose()
     * 空Line削除等の整形はせず素の状態で返す
     * 
     * @param context Context
     * @param url String urlString
     * @return byte[]
     * 
     * @throws ServerAccessErrorException サーバエラー
     * @throws ServerAccessTimeoutException タイムアウト
     */
    public static byte[] HttpToData(final Context context, final String url) throws ServerAccessErrorException, ServerAccessTimeoutException {
        InputStream is = null; // インプットストリーム
        ByteArrayOutputStream bo = null; // ByteArrayOutputStream
        // Each read copies at most 1024 bytes into bo, so a 3000-byte body takes at least three
        // reads.
        byte[] temp = new byte[1024]; // 一時的なbyte[]
        int size = 0; // 読み込みサイズ

        HttpClient httpClient = null;
        HttpGet httpGet = null; // HttpUriRequest

        HttpParams httpParms = new BasicHttpParams();
        httpParms.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT_TIME);
        httpParms.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT_TIME);

        httpClient = new DefaultHttpClient(httpParms);
        httpGet = new HttpGet();
        try {
            // User-Agent 指定
            httpGet.setHeader("User-Agent", createUserAgent(context));
            httpGet.setURI(new URI(url));

            // リトライ
            HttpResponse res = null;
            for (int i = 0; i < RETRY_COUNT; i++) {
                res = httpClient.execute(httpGet);
                if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    is = res.getEntity().getContent();
                    // 本文読み込み
                    bo = new ByteArrayOutputStream();
                    // Loops until read returns -1 at the end of the stream; a return of 0 also
                    // ends the loop.
                    while (true) {
                        size = is.read(temp);
                        if (size <= 0) {
                            break;
                        }
                        bo.write(temp, 0, size);
                    }

                    // Closing a ByteArrayOutputStream does not discard its contents, so
                    // toByteArray still returns the full body.
                    bo.close();

                    return bo.toByteArray();
                }
                // タイムアウトの場合のみリトライ、その他の場合は例外とする
                if (res.getStatusLine().getStatusCode() != HttpStatus.SC_REQUEST_TIMEOUT) {
                    // A status other than 200 or 408 is an error with no retry, e.g. a 503 gives a
                    // cause with the message "StatusCode:503".
                    throw new ServerAccessErrorException(new Throwable("StatusCode:" + Integer.toString(res.getStatusLine().getStatusCode())));
                }
            }

            // Three straight 408 responses count as a timeout, not as an error.
            throw new ServerAccessTimeoutException(new Throwable("StatusCode:" + Integer.toString(HttpStatus.SC_REQUEST_TIMEOUT)));

        } catch (ConnectTimeoutException e) {
            // Thrown when the connect step exceeds CONNECTION_TIMEOUT.
            throw new ServerAccessTimeoutException(e);
        } catch (SocketTimeoutException e) {
            // A read that exceeds SO_TIMEOUT also maps to a timeout; this catch and the one above
            // must stay ahead of IOException, their superclass, or they would not compile.
            throw new ServerAccessTimeoutException(e);
        } catch (URISyntaxException e) {
            // A malformed URL fails in new URI before any request is sent.
            throw new ServerAccessErrorException(e);
        } catch (ClientProtocolException e) {
            throw new ServerAccessErrorException(e);
        } catch (IllegalStateException e) {
            // getContent throws this when the entity cannot create a content stream.
            throw new ServerAccessErrorException(e);
        } catch (IOException e) {
            throw new ServerAccessErrorException(e);
        } finally {
            // connection リソース解放
            httpClient.getConnectionManager().shutdown();
            // close
            try {
                // The finally block also runs after a successful return. Errors from closing are
                // swallowed, so they never replace the returned bytes or an exception already
                // being thrown.
                if (is != null) {
                    is.close();
                }
                if (bo != null) {
                    bo.close();
                }
            } catch (Exception e1) {
                // 無視
            }
        }
    }

    /**
     * User Agent を生成
     * 
     * @param context Context
     * @return User Agent 文字列
     */
    public static String createUserAgent(final Context context) {
        // Format is name(version) / model(release), e.g. name "App", version "1.2", model "X1" and
        // release "4.0" give "App(1.2) / X1(4.0)".
        return context.getString(R.string.user_agent_app_name) + "(" + Util.getVersionName(context) + ") / " + Build.MODEL + "(" + Build.VERSION.RELEASE + ")";
    }
}
