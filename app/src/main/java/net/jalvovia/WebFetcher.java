package net.jalvovia;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

/**
 * 경량 HTTP 유틸리티 클래스
 * 
 * <p>
 * 다음과 같은 기능을 제공합니다:
 * 
 * <ul>
 * <li>GET 요청 및 리디렉션 URL 처리</li>
 * <li>POST 폼 데이터 전송</li>
 * <li>바이너리 파일 다운로드</li>
 * </ul>
 */
public class WebFetcher implements Defaults, PlayerMessageKeys {
    public static final int RETRY_LIMIT = 10;

    private Context context;

    /** 연결 타임아웃 (ms) */
    private final int connectTimeout;
    /** 읽기 타임아웃 (ms) */
    private final int readTimeout;
    /** 최대 본문 크기 (bytes) */
    private final int maxBodySize;
    /** 버퍼 크기 (bytes) */
    private final int bufferSize;

    /**
     * Both timeouts are 60,000 ms. Downloads are capped at 1000 * 1024 = 1,024,000 bytes and read
     * in 512-byte chunks.
     */
    public WebFetcher(Context context) {
        this.connectTimeout = 60 * 1000;
        this.readTimeout = 60 * 1000;
        this.maxBodySize = 1000 * 1024;
        this.bufferSize = 512;
        this.context = context;
    }

    /**
     * GET 요청으로 텍스트를 가져옵니다.
     * 
     * @param urlStr 요청할 URL
     * @param cookie 요청에 실을 쿠키
     * @return 서버 응답 텍스트, URL이 비었거나 네트워크가 연결되지 않았으면 null
     */
    public String fetchText(String urlStr, String cookie) {
        if (StringUtils.isBlank(urlStr)) {
            return null;
        }
        if (!Logger.isNetworkConnected(context)) {
            return null;
        }
        StringBuilder response = new StringBuilder();
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(urlStr).openConnection();
            connection.setRequestMethod("GET");
        } catch (IOException e) {
            e.printStackTrace();
            // A failure to open the connection yields an empty string, not null, so callers see
            // null only for a blank URL or no network.
            return response.toString();
        }

        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("Cookie", cookie);
        connection.setDoOutput(false);
        connection.setDoInput(true);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);

        int responseCode = -1;
        try {
            responseCode = connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any status other than 200 is returned as text, for example "HTTP Response Code: 404". A
        // value of -1 means the status could not be read.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            return "HTTP Response Code: " + responseCode;
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so a multi-line body comes back joined with no
                // separators. Decoding uses the platform default charset.
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response.toString();
    }

    /**
     * 지정한 URL에서 파일을 바이트 배열로 다운로드합니다.
     * 
     * @param urlStr 다운로드할 URL
     * @return 다운로드된 바이트 배열
     * @throws Exception 다운로드 실패 시
     */
    public byte[] downloadBytes(String urlStr) throws Exception {
        URL url = new URL(urlStr);
        // The full cap of 1,024,000 bytes is allocated on every call, whatever the response size.
        byte[] buffer = new byte[maxBodySize];
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.setDoOutput(true);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);

        connection.connect();

        int bytesRead;
        int totalBytesRead = 0;
        byte[] data = new byte[bufferSize];

        InputStream inputStream = new BufferedInputStream(url.openStream());
        while ((bytesRead = inputStream.read(data)) != -1) {
            // Rejects any chunk that would pass the cap. A body of exactly 1,024,000 bytes still
            // fits.
            if (bytesRead > buffer.length - totalBytesRead) {
                inputStream.close();
                throw new IOException("Response body exceeds " + maxBodySize + " bytes");
            }
            System.arraycopy(data, 0, buffer, totalBytesRead, bytesRead);
            totalBytesRead += bytesRead;
        }

        // Trimmed to the bytes actually read, so an empty body yields a zero-length array.
        byte[] exactBuffer = new byte[totalBytesRead];
        System.arraycopy(buffer, 0, exactBuffer, 0, totalBytesRead);
        return exactBuffer;
    }

    /**
     * 리디렉션된 최종 URL을 반환합니다.
     * 
     * @param urlStr 원본 URL
     * @return 리디렉션된 최종 URL
     */
    public String resolveRedirectUrl(String urlStr) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlStr).openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is null only when openConnection threw. A malformed URL also lands here, because
        // MalformedURLException is an IOException.
        if (null == connection) {
            return null;
        }
        // A ProtocolException here is only printed, and the request still goes out with the
        // default method, GET.
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "stagefright");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        // 헤더를 읽어 요청을 실행시키고 리디렉션을 따르게 한다
        connection.getHeaderFields();
        // After the headers are read, this reflects the last followed redirect. With no redirect,
        // it is the original URL.
        URL redirectedUrl = connection.getURL();
        String newUrl = redirectedUrl.toString();
        connection.disconnect();
        return newUrl;
    }

    /**
     * 폼 데이터를 EUC-KR로 인코딩해 POST로 전송하고 응답 텍스트를 반환합니다.
     * 
     * @param urlStr 요청할 URL
     * @param params 폼 데이터
     * @param cookie 요청에 실을 쿠키
     * @return 서버 응답 텍스트, URL이 비었거나 네트워크가 연결되지 않았으면 null
     */
    public String postForm(String urlStr, String params, String cookie) {
        if (StringUtils.isBlank(urlStr)) {
            return null;
        }
        if (!Logger.isNetworkConnected(context)) {
            return null;
        }
        StringBuilder response = new StringBuilder();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestProperty("Cookie", cookie);
            connection.setRequestMethod("POST");
            connection.setUseCaches(true);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream outputStream = connection.getOutputStream();
            // Params are written as given, encoded as EUC-KR bytes, so names and values must
            // already be URL-encoded by the caller.
            outputStream.write(params.getBytes("EUC-KR"));
            outputStream.flush();
            outputStream.close();

            // The response is decoded as EUC-KR, and its lines are joined without separators.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "EUC-KR"));
            String line;
            while ((line = in.readLine()) != null) {
                response.append(line);
            }
            in.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response.toString();
    }
}
