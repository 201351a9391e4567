package com.symero.utils.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.util.TimeValue;

/**
 * TLS connections whose sockets come from a plain HttpConnectionSocketFactory built for the same
 * proxy address and port.
 */
final class HttpsConnectionSocketFactory extends SSLConnectionSocketFactory {
  /**
   * Set once in the only constructor and reused for every socket this factory creates.
   */
  private HttpConnectionSocketFactory httpConnectionSocketFactory = null;

  public HttpsConnectionSocketFactory(String proxyIp, int proxyPort) {
    // The JVM's default SSL context honours javax.net.ssl.trustStore; the default host name check
    // stays.
    super(SSLContexts.createSystemDefault());
    this.httpConnectionSocketFactory = new HttpConnectionSocketFactory(proxyIp, proxyPort);
  }

  @Override
  public final Socket createSocket(final HttpContext httpContext) {
    // The socket is routed through the SOCKS proxy as for plain HTTP; TLS is layered on it once it
    // is connected.
    return httpConnectionSocketFactory.createSocket(httpContext);
  }

  @Override
  public final Socket connectSocket(TimeValue connectTimeout, Socket socket, HttpHost httpHost, InetSocketAddress remoteInetSocketAddress, InetSocketAddress localInetSocketAddress, HttpContext httpContext) throws IOException {
    // The target is passed unresolved so that the proxy, not the local resolver, looks up the host
    // name; only the port from the resolved address is kept.
    InetSocketAddress inetSocketAddress = InetSocketAddress.createUnresolved(httpHost.getHostName(), remoteInetSocketAddress.getPort());
    // TLS and the host name check then use httpHost's name, which the test certificate for
    // localhost relies on.
    return super.connectSocket(connectTimeout, socket, httpHost, inetSocketAddress, localInetSocketAddress, httpContext);
  }
}
