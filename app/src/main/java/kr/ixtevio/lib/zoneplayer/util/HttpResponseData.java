/*
 * Captures an HTTP response's status code, body bytes, headers, content type and content encoding
 * in a Parcelable value. It can be built from an Apache HttpResponse, from a status, body and
 * header map, or from a Parcel. The body is read through readStream, which strips a leading UTF-8
 * byte order mark. writeToParcel and readFromParcel must keep the same field order: status, body
 * length and bytes, header count and name/value pairs, content type, content encoding. The getters
 * replace a missing body, headers and content type with empty values; only the content encoding
 * can come back null.
 */
package kr.ixtevio.lib.zoneplayer.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.ByteArrayBuffer;

public class HttpResponseData implements Parcelable {

    public static final int INITIAL_CAPACITY = 32768;
    public static final int BUFFER_SIZE = 1024 * 8;
    public static final int READ_SIZE = 8192;

    /**
     * Keeps -1 when the HttpResponse constructor receives null.
     */
    private int statusCode = -1;
    private byte[] body = null;
    private Header[] headers = null;
    private String contentType = null;
    private String contentEncoding = null;

    /**
     * Construct data with HttpResponse
     */
    public HttpResponseData(HttpResponse response) {
        // With a null response every field keeps its default, so getStatusCode returns -1 and the
        // other getters return empty values, except getContentEncoding, which returns null.
        if (response != null) {
            statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (entity != null) {

                try {
                    // readStream logs its own read failures and returns null, so only exceptions
                    // from getContent reach these handlers; either way body can stay null, and
                    // getBody then yields an empty array.
                    body = readStream(entity.getContent());
                } catch (IllegalStateException e) {
                    Logger.log(e.toString());
                } catch (IOException e) {
                    Logger.log(e.toString());
                }
                // Headers
                headers = response.getAllHeaders();

                Header header = entity.getContentType();
                if (header != null) {
                    contentType = header.getValue();
                }

                header = entity.getContentEncoding();
                if (header != null) {
                    contentEncoding = header.getValue();
                }
            }
        } else {
            Logger.log("response is null");
        }
    }

    /**
     * Gets the mime-type of the file.
     *
     * @return The mime type of a given file. Returns "application/octet-stream" if type could not be determined.
     */
    public static String getMimeType(File file) {
        String result = null;

        try {
            // The extension is taken from the canonical path, so symbolic links resolve to the
            // target's name; an IOException from getCanonicalPath is logged and leads to the
            // fallback type.
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getCanonicalPath());
            result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } catch (IOException e) {
            Logger.log(e.toString());
        }

        if (result == null) result = "application/octet-stream";

        return result;
    }

    /**
     * Reads the stream to its end in 8 KB chunks into a growable buffer and returns the bytes,
     * dropping a UTF-8 byte order mark at the very start; any exception is logged and null is
     * returned, and the stream is not closed here.
     */
    public static byte[] readStream(InputStream is) {
        try {
            /** default bytes buffer for receiving data from the connection */
            byte[] buffer = new byte[BUFFER_SIZE];

            ByteArrayBuffer bytes = new ByteArrayBuffer(INITIAL_CAPACITY);

            /** true until the first chunk has been read */
            boolean start = true;
            int bufferLength;
            int streamPos = 0;
            // The loop ends when read returns 0 or -1, so a read of 0 bytes also ends it.
            while ((bufferLength = is.read(buffer, 0, buffer.length)) > 0) {
                if (start) {
                    //<editor-fold desc="CHECK FOR UTF-8 byte order mark (BOM)">
                    if ((bufferLength >= 3) &&
                            ((buffer[0] & 0xFF) == 0xEF) &&
                            ((buffer[1] & 0xFF) == 0xBB) &&
                            ((buffer[2] & 0xFF) == 0xBF)) {
                        streamPos = 3;
                        bufferLength -= 3;
                    } else
                        streamPos = 0;
                    start = false;
                    //</editor-fold>
                }

                bytes.append(buffer, streamPos, bufferLength);
                // Later chunks are appended from offset 0.
                streamPos = 0;
            }

            return bytes.toByteArray();
        } catch (Exception e) {
            Logger.log(e.toString());
        }
        return null;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public String getContentType() {
        return contentType == null ? "" : contentType;
    }

    public byte[] getBody() {
        return body == null ? new byte[0] : body;
    }

    public String getBodyString() {
        // Decodes with the platform default charset.
        return body == null ? "" : new String(body);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Header[] getHeaders() {
        return headers == null ? new Header[0] : headers;
    }

    //<editor-fold desc="MARSHALLING">
    /**
     * Used to regenerate object.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public HttpResponseData createFromParcel(Parcel in) {
            return new HttpResponseData(in);
        }

        @Override
        public HttpResponseData[] newArray(int size) {
            return new HttpResponseData[size];
        }
    };

    /**
     * Must read in exactly the order writeToParcel writes; a count of 0 leaves body or headers
     * null.
     */
    public void readFromParcel(Parcel in) {
        this.statusCode = in.readInt();

        int bodyLen = in.readInt();
        if (bodyLen > 0) {
            body = new byte[bodyLen];
            in.readByteArray(body);
        } else
            body = null;

        int headerCount = in.readInt();
        if (headerCount > 0) {
            headers = new Header[headerCount];
            for (int i=0; i<headerCount; i++) {
                String name = in.readString();
                String value = in.readString();
                headers[i] = new BasicHeader(name, value);
            }
        } else
            headers = null;

        this.contentType = in.readString();
        this.contentEncoding = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(statusCode);

        // Null and empty bodies both write a length of 0, so an empty body comes back as null
        // after a round trip, which getBody hides. The explicit length lets readFromParcel size
        // the array before readByteArray fills it.
        if (body != null && body.length > 0) {
            parcel.writeInt(body.length);
            parcel.writeByteArray(body);
        } else
            parcel.writeInt(0);
        if (headers != null) {
            parcel.writeInt(headers.length);
            for (Header header : headers) {
                parcel.writeString(header.getName());
                parcel.writeString(header.getValue());
            }
        } else
            parcel.writeInt(0);
        // getContentType writes "" in place of null, so a null content type comes back as an empty
        // string.
        parcel.writeString(getContentType());
        parcel.writeString(getContentEncoding());
    }

    public HttpResponseData(int statusCode, byte[] body, Map<String, List<String>> responseHeaders) {
        this.statusCode = statusCode;
        // The body array is stored as given, not copied.
        this.body = body;
        if (responseHeaders != null) {
            // The array has one slot for every key; null keys are skipped and the unused slots
            // trimmed below, so three keys with one null give a two-element array.
            this.headers = new Header[responseHeaders.size()];
            int col = 0;
            for (String key : responseHeaders.keySet()) {
                if (key != null) {
                    List<String> values = responseHeaders.get(key);
                    StringBuffer valueBuffer = new StringBuffer();
                    for (String strValue : values) {
                        if (valueBuffer.length() > 0) valueBuffer.append(", ");
                        valueBuffer.append(strValue);
                    }

                    headers[col] = new BasicHeader(key, valueBuffer.toString());
                    col++;
                }
            }
            // Null keys are skipped, so drop the unused slots
            if (col < headers.length) {
                headers = Arrays.copyOf(headers, col);
            }
        }
    }

    /**
     * Must be called by the CREATOR.
     */
    public HttpResponseData(Parcel in) {
        readFromParcel(in);
    }
    //</editor-fold>
}
