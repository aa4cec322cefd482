package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Stands in for android.net.http.AndroidHttpClient, which Android no longer has: the members the
 * program calls, handed on to Apache httpclient 4.5.14 (a pooled, thread-safe DefaultHttpClient
 * with the given user agent; plain http).
 */
@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

    private final DefaultHttpClient delegate;

    private AndroidHttpClient(String userAgent) {
        SchemeRegistry schemes = new SchemeRegistry();
        // Only plain http on port 80 is registered. Android's AndroidHttpClient also registers
        // https on port 443, so https requests fail with this stub.
        schemes.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        delegate = new DefaultHttpClient(new PoolingClientConnectionManager(schemes));
        HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return delegate.getParams();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}
