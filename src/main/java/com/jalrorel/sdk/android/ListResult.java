/*
 * Request result that carries a page of items with its paging figures, a result code, a count and
 * a message. Every field starts at -1 or null, meaning not yet set, until the setters fill it.
 */
package com.jalrorel.sdk.android;

import java.util.ArrayList;

final class ListResult extends Request {
    /**
     * Raw list, so callers cast each element themselves.
     */
    private ArrayList items = null;
    private int pageIndex = -1;
    private int pageSize = -1;
    private int totalCount = -1;
    private int resultCode = -1;
    private int count = -1;
    private String message = null;

    final void setItems(ArrayList items) {
        this.items = items;
    }

    final void setMessage(String message) {
        this.message = message;
    }

    final void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    final ArrayList getItems() {
        return this.items;
    }

    final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    final int getResultCode() {
        return this.resultCode;
    }

    final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    final int getCount() {
        return this.count;
    }

    final void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    final String getMessage() {
        return this.message;
    }

    final void setCount(int count) {
        this.count = count;
    }
}
