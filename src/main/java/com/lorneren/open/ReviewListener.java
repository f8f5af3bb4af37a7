/*
 * Two callbacks that tell which choice the user made at a review prompt.
 */
package com.lorneren.open;

public interface ReviewListener {
    /** 用户这次没有去评价 */
    void onClickNextTime();

    /** 用户去了应用在Google Play的页面评价 */
    void onGoToReview();
}
