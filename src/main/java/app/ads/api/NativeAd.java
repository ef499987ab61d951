package app.ads.api;

public interface NativeAd {

    void load();

    void hide();

    public void setCount(Integer count);

    void destroy();


}
