/*
 * Builds the app's Apache HttpClient with HTTPS sockets that trust the certificate bundled as a
 * raw resource. loadTrustStore reads that single X.509 certificate into an empty keystore.
 * getNewHttpClient registers http on port 80 and https on port 443 behind a thread-safe connection
 * manager, using HTTP/1.1 and UTF-8. Any exception while building falls back to a plain
 * DefaultHttpClient.
 */
package com.jd.solroza.services.http;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import business.solroza.R;

import com.jd.solroza.SolrozaApplication;

/**
 * HTTPS：信任R.raw.cacert中的证书；该证书不可用时使用系统默认的信任库
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

	public SSLSocketFactoryEx(KeyStore truststore) throws Exception {
		super(truststore);
	}

	/** R.raw.cacert 中的证书；读不到时为null */
	private static KeyStore loadTrustStore() {
		try {
			InputStream in = SolrozaApplication.getContext().getResources().openRawResource(R.raw.cacert);
			try {
				Certificate ca = CertificateFactory.getInstance("X.509").generateCertificate(in);
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// load(null, null) initializes an empty keystore; the keystore must be loaded
				// before setCertificateEntry can be called.
				trustStore.load(null, null);
				trustStore.setCertificateEntry("ca", ca);
				return trustStore;
			} finally {
				// Closes the resource stream whether parsing succeeds or throws.
				in.close();
			}
		} catch (Exception e) {
			// Any read or parse failure yields null, which getNewHttpClient passes straight to the
			// SSLSocketFactoryEx constructor.
			return null;
		}
	}

	public static HttpClient getNewHttpClient() {
		try {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", new SSLSocketFactoryEx(loadTrustStore()), 443));
			// ThreadSafeClientConnManager lets one returned client serve requests from several
			// threads.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// The fallback client uses its own default scheme registry and parameters, without the
			// HTTP/1.1, UTF-8 and bundled-certificate settings above.
			return new DefaultHttpClient();
		}
	}
}
