package com.igaworks.adbrix.model;

import java.util.List;

/**
 * What a promotion shows: its title, steps, slides (image URLs), thumbnail, campaign key and the
 * landing page that its button opens, in a WebView when webViewLanding is set.
 */
public class PromotionDisplay {

    private String title;
    private List<StepRewardModel> steps;
    private SlideInfo slideInfo;
    private Media media;
    private CampaignInfo campaignInfo;
    private String landingUrl;
    private boolean webViewLanding;

    public String getTitle() {
        return title;
    }

    public List<StepRewardModel> getSteps() {
        return steps;
    }

    public SlideInfo getSlideInfo() {
        return slideInfo;
    }

    public Media getMedia() {
        return media;
    }

    public CampaignInfo getCampaignInfo() {
        return campaignInfo;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public boolean isWebViewLanding() {
        return webViewLanding;
    }

    public static class SlideInfo {
        private List<String> slides;

        public List<String> getSlides() {
            return slides;
        }
    }

    public static class Media {
        private String thumbnailUrl;

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }
    }

    public static class CampaignInfo {
        private int key;

        public int getKey() {
            return key;
        }
    }
}
