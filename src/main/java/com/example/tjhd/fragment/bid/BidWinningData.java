package com.example.tjhd.fragment.bid;

import org.json.JSONObject;

/**
 * One section of a winning announcement (BidWinningAnnouncementAdapter): its layout type (1 the
 * labelled rows, 2 the score comparison), its title, and the part of the announcement it shows.
 */
public class BidWinningData {
    private final int type;
    private final String name;
    private final JSONObject jsonObject;

    public BidWinningData(int type, String name, JSONObject jsonObject) {
        this.type = type;
        this.name = name;
        this.jsonObject = jsonObject;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
