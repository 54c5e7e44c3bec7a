package com.calvatix.app.sort;

/**
 * An entry that AppSortManager can order by the recorded starts of its package and component.
 */
public interface ISortable {
  String getPackageName();

  String getComponentName();
}
