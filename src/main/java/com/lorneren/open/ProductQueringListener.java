/*
 * A single callback that receives the ProductInfo list once a product query ends.
 */
package com.lorneren.open;

import java.util.List;

/**
 * 查询结果；sdk未初始化时为null
 */
public interface ProductQueringListener {
    void onQueryFinished(List<ProductInfo> list);
}
