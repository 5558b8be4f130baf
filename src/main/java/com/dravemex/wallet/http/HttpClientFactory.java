/*
 * Builds the Apache HttpClient used for the tone request. createHttpClient registers plain HTTP on
 * port 80 and HTTPS on port 443. HTTPS sockets come from TlsSocketFactory, whose SSLContext uses
 * the platform's default trust and key managers, and each is followed by a browser-compatible
 * hostname check. If any step of this setup throws, a default-configured DefaultHttpClient is
 * returned instead.
 */
package com.dravemex.wallet.http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpClientFactory {
	private static final int socketTimeoutMs = 20000;
	private static final int connectTimeoutMs = 5000;

	public static HttpClient createHttpClient() {
		HttpClient ret;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty key store; it only satisfies the superclass
			// constructor, because the sockets actually come from sslContext.
			trustStore.load(null, null);

			SSLSocketFactory sf = new TlsSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			// These replace the 10000 ms values set above in the same params object, so the client
			// is built with a 5 s connect timeout and a 20 s socket timeout.
			HttpConnectionParams.setConnectionTimeout(params, connectTimeoutMs);
			HttpConnectionParams.setSoTimeout(params, socketTimeoutMs);

			ret = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			ret = new DefaultHttpClient();
		}
		return ret;
	}

	public static final class TlsSocketFactory extends SSLSocketFactory {
		private SSLContext sslContext = SSLContext.getInstance("TLS");

		public TlsSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Null trust managers select the platform's default certificate validation
			sslContext.init(null, null, null);
		}

		@Override
		public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
				throws IOException, UnknownHostException {
			// Layers TLS over an already connected socket, then checks the certificate against the
			// requested host; verify throws on a mismatch, so an unverified socket is not
			// returned.
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public final Socket createSocket() throws IOException {
			// Returns an unconnected TLS socket from the same context; connecting it is left to
			// the caller.
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
