package com.dallelix.insurance.modulebase;

import java.io.Serializable;

/**
 * Base of the beans a request's value becomes. HttpRequestTask copies the paging fields of the
 * response into it: pageIndex is 0-based, pageTotal is the number of pages.
 */
public class DataBaseItem implements Serializable {

    private int pageIndex;
    private int pageTotal;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public boolean isLastPage() {
        return pageIndex + 1 >= pageTotal;
    }
}
