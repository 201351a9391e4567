/*
 * A plain-socket factory that sends HTTP connections through a SOCKS proxy; HttpKit registers it
 * for the http scheme when a SOCKS proxy is chosen. createSocket returns an unconnected socket
 * bound to the proxy. connectSocket then swaps the target for an unresolved host name and port
 * before connecting, so the proxy resolves the name instead of this machine.
 */
package com.symero.utils.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import org.apache.hc.client5.http.socket.PlainConnectionSocketFactory;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.util.TimeValue;

final class HttpConnectionSocketFactory extends PlainConnectionSocketFactory {
  private String proxyIp = null;
  private int proxyPort = 0;

  public HttpConnectionSocketFactory(String proxyIp, int proxyPort) {
    this.proxyIp = proxyIp;
    this.proxyPort = proxyPort;
  }

  @Override
  public final Socket createSocket(final HttpContext httpContext) {
    InetSocketAddress inetSocketAddress = new InetSocketAddress(proxyIp, proxyPort);
    Proxy proxy = new Proxy(Proxy.Type.SOCKS, inetSocketAddress);
    return new Socket(proxy);
  }

  @Override
  public final Socket connectSocket(TimeValue connectTimeout, Socket socket, HttpHost httpHost, InetSocketAddress remoteInetSocketAddress, InetSocketAddress localInetSocketAddress, HttpContext httpContext) throws IOException {
    // The port comes from the resolved address the caller passes in, and the name comes from the
    // HttpHost.
    InetSocketAddress inetSocketAddress = InetSocketAddress.createUnresolved(httpHost.getHostName(), remoteInetSocketAddress.getPort());
    return super.connectSocket(connectTimeout, socket, httpHost, inetSocketAddress, localInetSocketAddress, httpContext);
  }
}
