// Stands in for SmartRefreshLayout's pull-up footer type.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {}
