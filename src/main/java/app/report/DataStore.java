/*
 * Defines a factory that builds a report object for a given key.
 */
package app.report;

import app.params.BaseReportInfo;

public interface DataStore
{
  public BaseReportInfo create(String key);
}
