package com.example.tjhd.fragment.project;

/**
 * One tab or filter entry: whether it is selected, its label (content, also the key its count is
 * read under), its count (number) and the value sent as the filter.
 */
public class TabItemData {
    private boolean select;
    private String content;
    private String number;
    private String value;

    public TabItemData(boolean select, String content, String number, String value) {
        this.select = select;
        this.content = content;
        this.number = number;
        this.value = value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getContent() {
        return content;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getValue() {
        return value;
    }
}
