/*
 * Mutable ad record of price, rate, title and url, reachable both as public fields and through
 * getters and setters.
 */
package app.model;

public class AdInfo {
    /**
     * Boxed Double, so price and rate may be null, as they are after the no-argument constructor.
     */
    public Double price;
    public Double rate;
    public String title;
    public String url;

    public AdInfo() {}

    public String getTitle() {
        return title;
    }

    public Double getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }

    public Double getRate() {
        return rate;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    /**
     * Assigns all four fields as given without checks, so null arguments stay null.
     */
    public AdInfo(Double price, Double rate, String title, String url) {
        this.price = price;
        this.rate = rate;
        this.title = title;
        this.url = url;
    }
}
