/*
 * Empty interface for report handling; it declares no methods.
 */
package com.jz.publication.callback;

public interface ReportCallback {
}
