package http;

public interface HttpCallback {
    void onResponse(HttpRequest request, HttpResponse response);

    void onFailure(HttpRequest request, Exception e);
}
