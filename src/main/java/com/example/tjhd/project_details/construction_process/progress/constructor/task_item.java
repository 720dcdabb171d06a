/*
 * A plain data holder for one progress task and its attached files. Its fields hold text values:
 * progress numbers, min and max bounds, a delete flag, a status and planned start and end dates,
 * plus lists of files, acceptance checks and gantt strings. The constructor fills every field at
 * once, and only part of the fields have setters. The nested FileBean describes one attachment,
 * and toNoTagVersion copies it with the tag dropped.
 */
package com.example.tjhd.project_details.construction_process.progress.constructor;

import java.util.ArrayList;

public  class task_item {
    /**
     * Fields are package-private, so other classes in this package can read or change them
     * directly without the getters and setters.
     */
    String id;
    String name;
    String planProgress;
    String progress;
    /**
     * min and max are kept as strings, and nothing in this class checks that min is not above max
     * or that progress lies between them.
     */
    String min;
    String max;
    ArrayList<FileBean> file;
    String delete_allow;
    ArrayList<progress_item_acceptance> check;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlanProgress() {
        return planProgress;
    }

    public void setPlanProgress(String planProgress) {
        this.planProgress = planProgress;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public ArrayList<FileBean> getFile() {
        return file;
    }

    public void setFile(ArrayList<FileBean> file) {
        this.file = file;
    }

    public String getDelete_allow() {
        return delete_allow;
    }

    public void setDelete_allow(String delete_allow) {
        this.delete_allow = delete_allow;
    }

    /**
     * Every argument is stored as given, and lists are kept by reference, so the caller's lists
     * and this object share the same contents. status, isDefault, planed_start, planed_end,
     * progress_default and before_gantt have no setter, so outside this package this constructor
     * is the only way to set them.
     */
    public task_item(String id, String name, String planProgress, String progress, String min, String max, ArrayList<FileBean> file, String delete_allow, ArrayList<progress_item_acceptance> check, String status, boolean isDefault, String planed_start, String planed_end, String progress_default, ArrayList<String> before_gantt) {
        this.id = id;
        this.name = name;
        this.planProgress = planProgress;
        this.progress = progress;
        this.min = min;
        this.max = max;
        this.file = file;
        this.delete_allow = delete_allow;
        this.check = check;
        this.status = status;
        this.isDefault = isDefault;
        this.planed_start=planed_start;
        this.planed_end=planed_end;
        this.progress_default = progress_default;
        this.before_gantt=before_gantt;
    }

    public ArrayList<String> getBefore_gantt() {
        return before_gantt;
    }

    /**
     * Field declarations placed between methods behave the same as if they were at the top; Java
     * does not depend on their order.
     */
    String status;
    public String getPlaned_start() {
        return planed_start;
    }

    public String getPlaned_end() {
        return planed_end;
    }

    String planed_start;
    String planed_end;
    ArrayList<String> before_gantt;


    public boolean isDefault() {
        return isDefault;
    }

    boolean isDefault;

    public String getStatus() {
        return status;
    }

    String progress_default;

    public String getProgress_default() {
        return progress_default;
    }

    public ArrayList<progress_item_acceptance> getCheck() {
        return check;
    }

    public void setCheck(ArrayList<progress_item_acceptance> check) {
        this.check = check;
    }

    /**
     * Static nested class, so a FileBean can be created and passed around without any task_item
     * instance.
     */
    public static class FileBean {
        private String url;
        private String type;
        private String name;
        private String size;
        private String tag;

        /**
         * Leaves every field null.
         */
        public FileBean(){

        }
        /**
         * Here tag comes before size, while the four-argument constructor ends with size; since
         * all are strings, swapping the two still compiles and silently stores the values in the
         * wrong fields.
         */
        public FileBean(String url, String type, String name,String tag,String size){
            this.url=url;
            this.type=type;
            this.name=name;
            this.tag=tag;
            this.size=size;
        }
        public FileBean(String url, String type, String name,String size){
            this.url=url;
            this.type=type;
            this.name=name;
            this.size=size;
        }

        /**
         * Builds a new FileBean through the four-argument constructor, so the copy has a null tag
         * and the original object keeps its tag.
         */
        public FileBean toNoTagVersion(){
            return new FileBean(url,type,name,size);
        }

        /**
         * size has no setter, so it can only be set through a constructor.
         */
        public String getSize() {
            return size;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
