package com.calvatix.app.sort;

/**
 * What AppSortManager reads of the start records: filters, the time window, mode, order and limit.
 * Made from a SortOptionsBuilder.
 */
public class SortOptions {

  public enum SortMode {
    PACKAGE, PACKAGE_COMPONENT
  }

  public enum SortOrder {
    ASC, DESC
  }

  public final String packageName;
  public final String componentName;
  public final long startTime;
  /** 0 for no upper bound */
  public final long endTime;
  public final SortMode sortMode;
  public final SortOrder sortOrder;
  /** 0 for no limit */
  public final int limit;
  public final boolean deleteMissing;

  SortOptions(SortOptionsBuilder builder) {
    packageName = builder.packageName;
    componentName = builder.componentName;
    startTime = builder.startTime;
    endTime = builder.endTime;
    sortMode = builder.sortMode;
    sortOrder = builder.sortOrder;
    limit = builder.limit;
    deleteMissing = builder.deleteMissing;
  }

  public static class SortOptionsBuilder {
    public String packageName;
    public String componentName;
    public long startTime;
    public long endTime;
    public SortMode sortMode = SortMode.PACKAGE;
    public SortOrder sortOrder = SortOrder.DESC;
    public int limit;
    public boolean deleteMissing;
  }
}
