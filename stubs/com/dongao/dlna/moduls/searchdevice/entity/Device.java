// Stand-in for a TV found by the DLNA library: its display name and the URL it is casting.
package com.dongao.dlna.moduls.searchdevice.entity;

public class Device {
    private final String displayString;
    private String playingUrl;

    public Device(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    /** The URL the TV plays, null when it plays nothing. */
    public String getPlayingUrl() {
        return playingUrl;
    }

    public void play(String url) {
        playingUrl = url;
    }

    public void stop() {
        playingUrl = null;
    }
}
