/*
 * Tests HttpKit against local echo servers. Shared setup starts a plain server and a TLS server
 * with the same handler, and makes a self-signed localhost key store that is also used as the JVM
 * trust store. Tests send requests through a helper that fixes the header and timeouts and always
 * names the loopback address as proxy host. They check the echoed text, the status code and the
 * cookie store. Proxy tests pick a free port, start the external proxy, wait until it accepts
 * connections and stop it in a finally block.
 */
package com.symero.utils.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.symero.utils.net.HttpKit.HttpRequestResult;
import com.symero.utils.net.HttpKit.HttpRequestType;
import com.symero.utils.net.HttpKit.ProxyType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.cookie.Cookie;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts a JDK HTTP and HTTPS server on the loopback address, and Debian's microsocks and
 * tinyproxy where a test goes through a proxy.
 */
class HttpKitTest {
  private static final String LOOPBACK = "127.0.0.1";
  /**
   * One password opens both the generated key store and the trust store that points at it.
   */
  private static final String PASSWORD = "changeit";

  /**
   * The folder is static, so all tests share it: it holds the key store, the tinyproxy config and
   * the download targets.
   */
  @TempDir
  static Path tempDir;
  private static HttpServer httpServer;
  private static HttpsServer httpsServer;

  @BeforeAll
  static void startServers() throws Exception {
    // Echoes the method, the X-Test header and the body, and sets a cookie.
    HttpHandler echo = exchange -> {
      // A missing X-Test header yields null and shows as "null", which the download test expects.
      String text = exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("X-Test") + "|" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      byte[] body = text.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    };
    // Port 0 lets the system choose a free port, and url() reads it back from getAddress.
    httpServer = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
    httpServer.createContext("/", echo);
    httpServer.start();

    Path keyStorePath = tempDir.resolve("localhost.p12");
    // This makes an RSA key pair for CN=localhost with a SAN entry for localhost, valid for two
    // days. A non-zero keytool exit fails setup.
    Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
        "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
        "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStorePath.toString(), "-storepass", PASSWORD)
        .inheritIO().start();
    assertEquals(0, keytool.waitFor());
    // Setting the trust store JVM-wide makes client TLS, which uses the system default SSL
    // context, trust the self-signed certificate.
    System.setProperty("javax.net.ssl.trustStore", keyStorePath.toString());
    System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    // The server only needs its own key from the PKCS12 file, and no client certificate is
    // requested.
    kmf.init(KeyStore.getInstance(keyStorePath.toFile(), PASSWORD.toCharArray()), PASSWORD.toCharArray());
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(kmf.getKeyManagers(), null, null);
    httpsServer = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
    httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
    httpsServer.createContext("/", echo);
    httpsServer.start();
  }

  @AfterAll
  static void stopServers() {
    httpServer.stop(0);
    httpsServer.stop(0);
  }

  private static String url(String host) {
    // The "/" context matches every path, so "/echo" reaches the echo handler. The host is a
    // parameter so the SOCKS test can pass a name and not an IP.
    return "http://" + host + ":" + httpServer.getAddress().getPort() + "/echo";
  }

  private static HashMap<HttpRequestResult, Object> request(HttpRequestType type, String url, ProxyType proxyType, Integer proxyPort, String proxyName, String proxyPassword, String postParamStr, MultipartEntityBuilder multipartEntityBuilder) throws Exception {
    // Every request sends X-Test: yes. The proxy type and port decide whether the loopback proxy
    // host is used at all.
    HashMap<String, String> httpHeader = new HashMap<>();
    httpHeader.put("X-Test", "yes");
    return HttpKit.getHttpRequestResult(type, url, proxyType, LOOPBACK, proxyPort, proxyName, proxyPassword, httpHeader, 3000L, 3000L, 3000L, null, postParamStr, multipartEntityBuilder, null, null);
  }

  private static int freePort() throws IOException {
    // Binding port 0 and closing the socket again frees a port for the proxy process to bind.
    try (ServerSocket serverSocket = new ServerSocket(0)) {
      return serverSocket.getLocalPort();
    }
  }

  private static Process startHost(int port, String... command) throws Exception {
    // Output is discarded so the process never blocks on a full pipe.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    // This polls up to 100 times, 100 ms apart, which is about ten seconds, and returns once the
    // port accepts a connection.
    for (int i = 0; i < 100; i++) {
      try (Socket socket = new Socket(LOOPBACK, port)) {
        return process;
      } catch (IOException e) {
        Thread.sleep(100);
      }
    }
    // A proxy that never listens is killed so it does not outlive the test.
    process.destroy();
    throw new IllegalStateException(command[0] + " did not start");
  }

  @Test
  void methodsBodiesHeadersAndCookies() throws Exception {
    // GET and DELETE echo an empty body although "hello" is passed, so the expected text shows
    // that only POST and PUT send it.
    String[][] cases = { { "GET", "GET|yes|" }, { "POST", "POST|yes|hello" }, { "PUT", "PUT|yes|hello" }, { "DELETE", "DELETE|yes|" } };
    for (String[] c : cases) {
      HashMap<HttpRequestResult, Object> result = request(HttpRequestType.valueOf(c[0]), url(LOOPBACK), ProxyType.NONE, null, null, null, "hello", null);
      assertEquals(c[1], result.get(HttpRequestResult.ENTITY));
      assertEquals(200, result.get(HttpRequestResult.CODE));
      // The cookie store lists the cookie from the handler's Set-Cookie header.
      Cookie cookie = ((List<Cookie>) result.get(HttpRequestResult.BASIC_COOKIE_STORE)).get(0);
      assertEquals("session=abc", cookie.getName() + "=" + cookie.getValue());
    }

    // The multipart entity replaces the string body.
    String entity = (String) request(HttpRequestType.POST, url(LOOPBACK), ProxyType.NONE, null, null, null, "hello", MultipartEntityBuilder.create().addTextBody("field", "multipart value")).get(HttpRequestResult.ENTITY);
    // A multipart body starts with its "--" boundary.
    assertTrue(entity.startsWith("POST|yes|--"));
    assertTrue(entity.contains("name=\"field\"") && entity.contains("multipart value"));
    assertFalse(entity.contains("hello"));
  }

  @Test
  void throughSocksProxy() throws Exception {
    // The host is "localhost" so that it matches the certificate's SAN entry.
    String httpsUrl = "https://localhost:" + httpsServer.getAddress().getPort() + "/echo";
    int port = freePort();
    Process microsocks = startHost(port, "microsocks", "-i", LOOPBACK, "-p", String.valueOf(port));
    try {
      assertEquals("GET|yes|", request(HttpRequestType.GET, url("localhost"), ProxyType.SOCKS, port, null, null, null, null).get(HttpRequestResult.ENTITY));
      // The TLS connection goes through the same SOCKS proxy, with TLS set up on top once it is
      // connected.
      assertEquals("GET|yes|", request(HttpRequestType.GET, httpsUrl, ProxyType.SOCKS, port, null, null, null, null).get(HttpRequestResult.ENTITY));
    } finally {
      microsocks.destroy();
      // Waiting for the exit makes sure the port is closed before the checks below.
      microsocks.waitFor();
    }
    // With the proxy gone, a request that still went through it fails instead of going direct.
    assertThrows(IOException.class, () -> request(HttpRequestType.GET, url("localhost"), ProxyType.SOCKS, port, null, null, null, null));
    assertThrows(IOException.class, () -> request(HttpRequestType.GET, httpsUrl, ProxyType.SOCKS, port, null, null, null, null));
  }

  @Test
  void throughHttpProxyWithBasicAuth() throws Exception {
    int port = freePort();
    Path conf = tempDir.resolve("tinyproxy.conf");
    // tinyproxy listens on loopback at the free port, accepts only loopback clients and requires
    // basic authentication.
    Files.writeString(conf, "Listen " + LOOPBACK + "\nPort " + port + "\nAllow " + LOOPBACK + "\nBasicAuth user secret\n");
    Process tinyproxy = startHost(port, "tinyproxy", "-d", "-c", conf.toString());
    try {
      HashMap<HttpRequestResult, Object> result = request(HttpRequestType.GET, url(LOOPBACK), ProxyType.HTTP, port, "user", "secret", null, null);
      assertEquals(200, result.get(HttpRequestResult.CODE));
      assertEquals("GET|yes|", result.get(HttpRequestResult.ENTITY));
      // Without credentials the proxy answers 407, and it comes back as a status code, not an
      // exception.
      assertEquals(407, request(HttpRequestType.GET, url(LOOPBACK), ProxyType.HTTP, port, null, null, null, null).get(HttpRequestResult.CODE));
    } finally {
      tinyproxy.destroy();
      tinyproxy.waitFor();
    }
  }

  @Test
  void downloadFile() throws Exception {
    // The parent folders do not exist, so downloadFile must create them.
    Path saveFilePath = tempDir.resolve("missing/folders/echo.txt");
    HttpKit.downloadFile(url(LOOPBACK), saveFilePath.toString(), null, null);
    // downloadFile sends no X-Test header, so the echo shows null.
    assertEquals("GET|null|", Files.readString(saveFilePath));
    // With a null save path, the bytes come back from the call itself.
    assertArrayEquals("GET|null|".getBytes(StandardCharsets.UTF_8), HttpKit.downloadFile(url(LOOPBACK), null, 4));
  }
}
