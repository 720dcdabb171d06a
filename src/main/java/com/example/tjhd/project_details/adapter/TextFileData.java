/*
 * Mutable holder for one TextFileAdapter row: the view type number plus the text, button, file
 * list, JSON array and color resource fields that the type reads. Each constructor fills one
 * subset of fields and leaves the rest null. The constructor used must therefore supply the fields
 * the chosen type needs, for example the file lists for grid types or the button text for tag
 * rows.
 */
package com.example.tjhd.project_details.adapter;

import java.util.ArrayList;

import org.json.JSONArray;

public class TextFileData {

    /**
     * Must be one of TextFileAdapter's view type codes, 1 to 11. It alone decides the layout and
     * the binding branch.
     */
    int type;
    String title;
    /**
     * Label shown on button rows and used to route taps. Tag rows also compare it, so those rows
     * need it set.
     */
    String button; //按钮
    String content; //内容
    /**
     * Required and non-null for the three file-grid types. An empty list hides the grid.
     */
    ArrayList<String> imageUrl; //url
    ArrayList<String> imageName; //文件名称
    /**
     * Read only by TYPE_TEXT_BUTTON_T rows whose button opens DeductionDetailsItemActivity. It is
     * sent there as a string.
     */
    JSONArray jsonArray;
    /**
     * Holds a color resource id, not a color value. Null means the adapter uses its default color.
     */
    Integer titleColor = null; // 修改 Title 颜色
    Integer contentColor = null; // 修改 Content 颜色

    public TextFileData(int type, String title, String content) {
        this.type = type;
        this.title = title;
        this.content = content;
    }
    public TextFileData(int type, String title, String content, Integer contentColor) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.contentColor = contentColor;
    }
    public TextFileData(int type, String title, Integer titleColor, String content, Integer contentColor) {
        this.type = type;
        this.title = title;
        this.titleColor = titleColor;
        this.content = content;
        this.contentColor = contentColor;
    }
    public TextFileData(int type, String title, String content, String button) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.button = button;
    }
    /**
     * The only constructor that sets jsonArray, so it is needed for rows whose button opens the
     * deduction screen.
     */
    public TextFileData(int type, String title, String content, String button, JSONArray jsonArray) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.button = button;
        this.jsonArray = jsonArray;
    }
    /**
     * For file-grid rows. The title color stays null, and the adapter replaces it with its
     * default.
     */
    public TextFileData(int type, String title, ArrayList<String> imageUrl, ArrayList<String> imageName) {
        this.type = type;
        this.title = title;
        this.imageUrl = imageUrl;
        this.imageName = imageName;
    }
    public TextFileData(int type, String title, ArrayList<String> imageUrl, ArrayList<String> imageName, Integer titleColor) {
        this.type = type;
        this.title = title;
        this.imageUrl = imageUrl;
        this.imageName = imageName;
        this.titleColor = titleColor;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }


    public Integer getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(Integer titleColor) {
        this.titleColor = titleColor;
    }

    public Integer getContentColor() {
        return contentColor;
    }

    public void setContentColor(Integer contentColor) {
        this.contentColor = contentColor;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(ArrayList<String> imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<String> getImageName() {
        return imageName;
    }

    public void setImageName(ArrayList<String> imageName) {
        this.imageName = imageName;
    }


}
