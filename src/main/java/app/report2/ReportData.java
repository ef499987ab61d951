/*
 * Entity for one REPORT_DATA row: id is the primary key and stays null until an insert assigns it,
 * method is required by the table, and param may be null.
 */
package app.report2;

public class ReportData {

    public Long id;
    public String method;
    public String param;

    public ReportData() {
    }

    public ReportData(Long id) {
        this.id = id;
    }

    public ReportData(Long id, String method, String param) {
        this.id = id;
        this.method = method;
        this.param = param;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

}
