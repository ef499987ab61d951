package http;

import java.util.List;
import java.util.Map;

/**
 * A server reply (code, headers, body), or a local failure (code, message and the exception).
 */
public class HttpResponse {
    private final int code;
    private String errorMessage;
    private Exception exception;
    private Map<String, List<String>> headers;
    private byte[] body;
    private String contentType;

    public HttpResponse(int code) {
        this.code = code;
    }

    public HttpResponse(int code, String message, Exception e) {
        this.code = code;
        this.errorMessage = message;
        this.exception = e;
    }

    public int getCode() {
        return code;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Exception getException() {
        return exception;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
