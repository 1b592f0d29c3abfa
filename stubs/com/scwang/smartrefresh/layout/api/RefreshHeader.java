// Stands in for SmartRefreshLayout's pull-down header type.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {}
