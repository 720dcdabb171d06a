/*
 * Holds one named pair of score strings for a comparison row: the winner's (middle_score) and the
 * user's enterprise's (my_score). The name is fixed when the object is built, while either score
 * can be replaced later through its setter.
 */
package com.example.tjhd.fragment.bid;

/** One score of the winning announcement's comparison: the winner's score and the user's own enterprise's. */
public class WinningResult {
    private final String name;
    private String middle_score;
    private String my_score;

    public WinningResult(String name, String middle_score, String my_score) {
        this.name = name;
        this.middle_score = middle_score;
        this.my_score = my_score;
    }

    public String getName() {
        return name;
    }

    public String getMiddle_score() {
        return middle_score;
    }

    public void setMiddle_score(String middle_score) {
        this.middle_score = middle_score;
    }

    public String getMy_score() {
        return my_score;
    }

    public void setMy_score(String my_score) {
        this.my_score = my_score;
    }
}
