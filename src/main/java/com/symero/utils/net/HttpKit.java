/*
 * Performs one-off HTTP requests with Apache HttpClient 5, plus plain URL downloads.
 * getHttpRequestResult builds a new client on each call from several parts: a RequestConfig
 * (timeouts, cookie spec, HTTP proxy), an optional SOCKS connection manager, an optional
 * proxy-credentials context and a cookie store. It sends a GET, DELETE, POST or PUT, copies the
 * body, status, headers and cookies into a map keyed by HttpRequestResult, and closes the client
 * in finally. The two downloadFile overloads bypass HttpClient and stream a URLConnection into a
 * file or a byte array.
 */
package com.symero.utils.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.socket.ConnectionSocketFactory;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.config.Registry;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;

public final class HttpKit {
  public static enum HttpRequestType {
    GET,
    POST,
    PUT,
    DELETE
  }

  /**
   * With NONE, or with a null proxy IP or port, requests go out directly. HTTP uses
   * RequestConfig.setProxy, and SOCKS uses custom socket factories.
   */
  public static enum ProxyType {
    NONE,
    HTTP,
    SOCKS
  }

  /**
   * Keys of the map returned by getHttpRequestResult. ENTITY is absent when the body could not be
   * read.
   */
  public static enum HttpRequestResult {
    ENTITY,
    CODE,
    HEADERS,
    BASIC_COOKIE_STORE
  }

  /**
   * Defaults in milliseconds for when the matching argument is null. The long values feed
   * HttpClient's RequestConfig; the int value feeds URLConnection.setConnectTimeout, which takes
   * an int.
   */
  private static final long LONG_CONNECT_TIMEOUT = 10000;
  private static final long CONNECT_REQUEST_TIMEOUT = 10000;
  private static final long RESPONSE_TIMEOUT = 10000;
  private static final int INT_CONNECT_TIMEOUT = 10000;
  /**
   * Default read buffer size for downloadFile, used when bufferSize is null or not positive.
   */
  private static final int BUFFER_SIZE = 10240;

  /**
   * type, url and proxyType are required, and every other argument may be null. Pass your own
   * BasicCookieStore to carry cookies from one call into the next: the same store serves as the
   * client's default store and as the source of the returned cookie list.
   */
  public static final HashMap<HttpRequestResult, Object> getHttpRequestResult(HttpRequestType type, String url, ProxyType proxyType, String proxyIp, Integer proxyPort, String proxyName, String proxyPassword, HashMap<String, String> httpHeader, Long connectTimeout, Long connectionRequestTimeout, Long responseTimeout, String characterEncode, String postParamStr, MultipartEntityBuilder multipartEntityBuilder, BasicCookieStore basicCookieStore, String cookieSpec) throws Exception {
    if (null == type) {
      throw new IllegalArgumentException("HTTP_REQUEST_TYPE_IS_EMPTY");
    }
    if (null == url || 0 >= url.length()) {
      throw new IllegalArgumentException("URL_IS_EMPTY");
    }
    if (null == proxyType) {
      throw new IllegalArgumentException("PROXY_TYPE_IS_EMPTY");
    }

    CloseableHttpClient closeableHttpClient = null;
    try {
      HttpClientBuilder httpClientBuilder = HttpClients.custom();
      RequestConfig.Builder builder = RequestConfig.custom();
      // Each timeout falls back to 10000 ms when null. A given value is used as is, so 0 reaches
      // the builder unchanged.
      if (null == connectTimeout) {
        builder.setConnectTimeout(LONG_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
      } else {
        builder.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
      }
      if (null == connectionRequestTimeout) {
        builder.setConnectionRequestTimeout(CONNECT_REQUEST_TIMEOUT, TimeUnit.MILLISECONDS);
      } else {
        builder.setConnectionRequestTimeout(connectionRequestTimeout, TimeUnit.MILLISECONDS);
      }
      if (null == responseTimeout) {
        builder.setResponseTimeout(RESPONSE_TIMEOUT, TimeUnit.MILLISECONDS);
      } else {
        builder.setResponseTimeout(responseTimeout, TimeUnit.MILLISECONDS);
      }
      // Cookie Specification
      if (null != cookieSpec) {
        builder.setCookieSpec(cookieSpec);
      }
      HttpClientContext httpClientContext = HttpClientContext.create();
      // Proxy
      if (ProxyType.NONE != proxyType && null != proxyIp && null != proxyPort) {
        if (ProxyType.HTTP == proxyType) {
          // HTTP
          builder.setProxy(new HttpHost(proxyIp, proxyPort));
        } else if (ProxyType.SOCKS == proxyType) {
          // SOCKS
          Registry<ConnectionSocketFactory> registry = RegistryBuilder
              .<ConnectionSocketFactory>create()
              .register("http", new HttpConnectionSocketFactory(proxyIp, proxyPort))
              .register("https", new HttpsConnectionSocketFactory(proxyIp, proxyPort))
              .build();
          // The pooling manager replaces the client's default connection manager, so connections
          // for both schemes are opened through the SOCKS factories.
          PoolingHttpClientConnectionManager phccm = new PoolingHttpClientConnectionManager(registry);
          httpClientBuilder.setConnectionManager(phccm);
        }
        // Proxy Authentication
        if (null != proxyName) {
          BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
          credentialsProvider.setCredentials(
            new AuthScope(proxyIp, proxyPort),
            new UsernamePasswordCredentials(proxyName, proxyPassword.toCharArray())
          );
          httpClientContext.setCredentialsProvider(credentialsProvider);
        }
      }
      // Cookie
      if (null == basicCookieStore) {
        basicCookieStore = new BasicCookieStore();
      }
      httpClientBuilder.setDefaultCookieStore(basicCookieStore);
      // The client is built only after the connection manager and cookie store are set on the
      // builder; builder changes made later would not reach it.
      closeableHttpClient = httpClientBuilder.build();
      // HTTP Request Data
      RequestConfig requestConfig = builder.build();
      CloseableHttpResponse httpResponse = null;
      // type was checked for null, and the four branches cover every constant, so httpResponse is
      // always set before it is read below.
      if (HttpRequestType.GET == type) {
        // GET
        HttpGet httpGet = new HttpGet(url);
        httpGet.setConfig(requestConfig);
        // setHeader replaces instead of adding, so each header name in the map ends up with
        // exactly one value.
        if (null != httpHeader) {
          Iterator<Map.Entry<String, String>> iter = httpHeader.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry<String, String> e = iter.next();
            httpGet.setHeader(e.getKey(), e.getValue());
          }
        }
        httpResponse = closeableHttpClient.execute(httpGet, httpClientContext);
      } else if (HttpRequestType.DELETE == type) {
        // DELETE
        HttpDelete httpDelete = new HttpDelete(url);
        httpDelete.setConfig(requestConfig);
        if (null != httpHeader) {
          Iterator<Map.Entry<String, String>> iter = httpHeader.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry<String, String> e = iter.next();
            httpDelete.setHeader(e.getKey(), e.getValue());
          }
        }
        httpResponse = closeableHttpClient.execute(httpDelete, httpClientContext);
      } else if (HttpRequestType.POST == type) {
        // POST
        HttpPost httpPost = new HttpPost(url);
        httpPost.setConfig(requestConfig);
        if (null != postParamStr) {
          StringEntity se = new StringEntity(postParamStr);
          httpPost.setEntity(se);
        }
        // The multipart entity is set after the string body, so when both are given the multipart
        // entity wins and postParamStr is dropped.
        if (null != multipartEntityBuilder) {
          HttpEntity he = multipartEntityBuilder.build();
          httpPost.setEntity(he);
        }
        if (null != httpHeader) {
          Iterator<Map.Entry<String, String>> iter = httpHeader.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry<String, String> e = iter.next();
            httpPost.setHeader(e.getKey(), e.getValue());
          }
        }
        httpResponse = closeableHttpClient.execute(httpPost, httpClientContext);
      } else if (HttpRequestType.PUT == type) {
        // PUT
        HttpPut httpPut = new HttpPut(url);
        httpPut.setConfig(requestConfig);
        // PUT takes only postParamStr; multipartEntityBuilder is ignored for this type.
        if (null != postParamStr) {
          StringEntity se = new StringEntity(postParamStr);
          httpPut.setEntity(se);
        }
        if (null != httpHeader) {
          Iterator<Map.Entry<String, String>> iter = httpHeader.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry<String, String> e = iter.next();
            httpPut.setHeader(e.getKey(), e.getValue());
          }
        }
        httpResponse = closeableHttpClient.execute(httpPut, httpClientContext);
      }
      // Response Data
      String encode = null;
      // characterEncode is used only to decode the response body, falling back to UTF-8 when null.
      if (null != characterEncode) {
        encode = characterEncode;
      } else {
        encode = StandardCharsets.UTF_8.toString();
      }

      HashMap<HttpRequestResult, Object> hm = new HashMap<>();
      HttpEntity httpEntity = httpResponse.getEntity();
      // A body that fails to read, including a missing entity, leaves ENTITY out of the map
      // instead of failing the call; CODE, HEADERS and the cookie list are still filled.
      try {
        String responseEntity = EntityUtils.toString(httpEntity, encode);
        hm.put(HttpRequestResult.ENTITY, responseEntity);
      } catch (Exception e) { }
      hm.put(HttpRequestResult.CODE, Integer.valueOf(httpResponse.getCode()));
      hm.put(HttpRequestResult.HEADERS, httpResponse.getHeaders());
      // The cookies are read from the store, so a store passed in by the caller also returns
      // cookies from earlier calls, not just from this response.
      hm.put(HttpRequestResult.BASIC_COOKIE_STORE, basicCookieStore.getCookies());

      return hm;
    } finally {
      // This runs on success and on any exception. The body has already been read into a String
      // before the client is closed.
      if (null != closeableHttpClient) {
        closeableHttpClient.close();
      }
    }
  }

  /**
   * Streams downloadUrl into saveFilePath, creating missing parent directories and overwriting any
   * existing file. Only the connect timeout is set; the read timeout stays at URLConnection's
   * default.
   */
  public static final void downloadFile(String downloadUrl, String saveFilePath, Integer connectTimeout, Integer bufferSize) throws Exception {
    if (null == downloadUrl || 0 >= downloadUrl.length()) {
      throw new IllegalArgumentException("DOWNLOAD_URL_IS_EMPTY");
    }
    if (null == saveFilePath || 0 >= saveFilePath.length()) {
      throw new IllegalArgumentException("SAVE_FILE_PATH_IS_EMPTY");
    }

    URL url = new URL(downloadUrl);
    URLConnection con = url.openConnection();
    con.setConnectTimeout(null == connectTimeout ? INT_CONNECT_TIMEOUT : connectTimeout.intValue());

    File file = new File(saveFilePath);
    File parentFile = file.getParentFile();
    // A bare file name has no parent directory, hence the null check.
    if (null != parentFile && !parentFile.exists()) {
      // Create The Parent Directory
      parentFile.mkdirs();
    }

    InputStream is = null;
    FileOutputStream fos = null;
    try {
      is = con.getInputStream();
      fos = new FileOutputStream(saveFilePath);

      // A null or non-positive bufferSize falls back to 10240 bytes; for example, 0 gives a
      // 10240-byte buffer.
      byte[] buffer = new byte[null == bufferSize || 0 >= bufferSize.intValue() ? BUFFER_SIZE : bufferSize.intValue()];
      int size;
      // With a non-empty buffer, read blocks until at least one byte arrives or returns -1 at end
      // of stream, so the loop ends only at end of stream.
      while (0 < (size = is.read(buffer))) {
        fos.write(buffer, 0, size);
      }
    } finally {
      // Only streams that were actually opened are closed, so a failure in getInputStream or in
      // opening the file still releases whatever was opened.
      if (null != fos) {
        fos.close();
      }
      if (null != is) {
        is.close();
      }
    }
  }

  /**
   * Performs the same download as the overload above but collects the bytes in memory, so the
   * whole response must fit in the heap. toByteArray copies the data before finally closes the
   * streams.
   */
  public static final byte[] downloadFile(String downloadUrl, Integer connectTimeout, Integer bufferSize) throws Exception {
    if (null == downloadUrl || 0 >= downloadUrl.length()) {
      throw new IllegalArgumentException("DOWNLOAD_URL_IS_EMPTY");
    }

    URL url = new URL(downloadUrl);
    URLConnection con = url.openConnection();
    con.setConnectTimeout(null == connectTimeout ? INT_CONNECT_TIMEOUT : connectTimeout.intValue());

    InputStream is = null;
    ByteArrayOutputStream baos = null;
    try {
      is = con.getInputStream();
      baos = new ByteArrayOutputStream();

      byte[] buffer = new byte[null == bufferSize || 0 >= bufferSize.intValue() ? BUFFER_SIZE : bufferSize.intValue()];
      int size;
      while (0 < (size = is.read(buffer))) {
        baos.write(buffer, 0, size);
      }
      return baos.toByteArray();
    } finally {
      if (null != baos) {
        baos.close();
      }
      if (null != is) {
        is.close();
      }
    }
  }
}
