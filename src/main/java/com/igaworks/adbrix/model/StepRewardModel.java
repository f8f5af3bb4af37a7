package com.igaworks.adbrix.model;

/**
 * One step of a promotion and its reward. complete is set from the participation progress.
 */
public class StepRewardModel {

    private int stepId;
    private String name;
    private String reward;
    private boolean complete;

    public int getStepId() {
        return stepId;
    }

    public String getName() {
        return name;
    }

    public String getReward() {
        return reward;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
