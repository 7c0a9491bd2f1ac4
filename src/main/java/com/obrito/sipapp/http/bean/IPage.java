package com.obrito.sipapp.http.bean;

/**
 * 分页规范
 *
 */

public interface IPage {
    /**
     * 总页数
     */
    int getTotalPage();

    /**
     * 当前页码
     */
    int getPageIndex();

    /**
     * 分页大小
     */
    int getPageSize();

    /**
     * 是否是最后一页
     */
    boolean isEnd();
}
