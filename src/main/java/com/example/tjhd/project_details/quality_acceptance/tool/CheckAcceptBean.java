package com.example.tjhd.project_details.quality_acceptance.tool;

import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;

import java.util.ArrayList;
import java.util.List;

/**
 * What the acceptor gives one acceptance term: its result status ("4" 合格, "3" 不合格, "5" 不涉及, ""
 * not yet given), the rectification requirement and deadline when it fails, and the photos and files.
 */
public class CheckAcceptBean {
    private final String id;
    private String status;
    private String content = "";
    private String deadline = "";
    private final List<task_item.FileBean> files = new ArrayList<>();

    public CheckAcceptBean(String id, String status) {
        this.id = id;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public List<task_item.FileBean> getFiles() {
        return files;
    }
}
