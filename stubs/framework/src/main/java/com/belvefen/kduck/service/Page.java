// Stand-in for the framework: the page a list query asks for (1-based currentPage, pageSize) and
// the total count of rows that the paged query fills in.
package com.belvefen.kduck.service;

public class Page {

    private int currentPage = 1;
    private int pageSize = 10;
    private long count;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = Math.max(currentPage, 1);
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = Math.max(pageSize, 1);
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
