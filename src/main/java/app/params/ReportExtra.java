/*
 * String fields that Gson serializes as a detail's extra object.
 */
package app.params;

/**
 * 扩展参数
 */
public class ReportExtra {
    public String data;
    public String category;
    public String name;
    public String value;
    public String label;

}
