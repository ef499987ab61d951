package app.report;

import app.params.BaseReportInfo;

public abstract interface DataStore
{
  public abstract BaseReportInfo create(String source);
}
