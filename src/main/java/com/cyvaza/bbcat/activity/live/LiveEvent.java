package com.cyvaza.bbcat.activity.live;

/**
 * The number of viewers in a live show's chat room, posted on EventBus when the room is joined.
 */
public class LiveEvent {

    private final int num;

    public LiveEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
