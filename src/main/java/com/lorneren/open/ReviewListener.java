package com.lorneren.open;

public interface ReviewListener {
    /** 用户这次没有去评价 */
    void onClickNextTime();
}
