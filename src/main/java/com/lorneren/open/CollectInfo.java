/*
 * Carries one game event to report: an event type code, an optional extra string and the role's
 * GameInfo. Codes 0 to 3 cover character and session events, and 101 to 103 custom milestones. The
 * field accepts any int, so nothing here checks that a code is one of these.
 */
package com.lorneren.open;

public class CollectInfo {
    //createCharacter(0),
    //loginGameRole(1),
    //levelUp(2),
    //roleExit(3)
    public static final int EVENT_TYPE_CREATE = 0;
    public static final int EVENT_TYPE_LOGIN = 1;
    public static final int EVENT_TYPE_LEVEL_UP = 2;
    public static final int EVENT_TYPE_ROLE_EXIT = 3;

    //自定义设定
    public static final int EVENT_TYPE_TUTORIAL_FINISHED = 101;
    public static final int EVENT_TYPE_ACHIEVEMENT_UNLOCKED = 102;
    public static final int EVENT_TYPE_CHECK_POINT = 103;

    /**
     * Stays 0, which equals EVENT_TYPE_CREATE, when setEventType is never called.
     */
    private int eventType;
    private String extra;

    private GameInfo gameInfo;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    /**
     * Nests GameInfo's own toString, or prints null when no GameInfo was set.
     */
    @Override
    public String toString() {
        return "CollectInfo{" +
                "eventType=" + eventType +
                ", extra='" + extra + '\'' +
                ", gameInfo=" + gameInfo +
                '}';
    }
}
