package com.dorvania.yicamera.activity.cloud;

/** Turns the service type screen's banner pager to its next page (the page change posts the next turn). */
class AutoScrollTask implements Runnable {
    private final CloudInternationalServiceTypeChooseActivity activity;

    AutoScrollTask(CloudInternationalServiceTypeChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.viewPager.setCurrentItem(activity.nextPage);
    }
}
