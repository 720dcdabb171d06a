/*
 * A holder for the values sent when posting a task: content, deadline, notice, type, task date, a
 * list of users and a list of files. Fields are set only by the constructor and have no getters,
 * so they are read by reflection-based serializers or by classes in this package. Attachments
 * reuse task_item.FileBean.
 */
package com.example.tjhd.project_details.construction_process.progress.constructor;

import java.util.List;

public class wttb_post {
    String content;
    String deadline;
    String notice;
    String type;
    String task_date;
    List<users> users;
    List<task_item.FileBean> files;

    public wttb_post(String content, String deadline, String notice, String type,String task_date, List<wttb_post.users> users, List<task_item.FileBean> files) {
        this.content = content;
        this.deadline = deadline;
        this.notice = notice;
        this.type = type;
        this.task_date=task_date;
        this.users = users;
        this.files = files;
    }

    /**
     * One recipient entry made of eid, uid and role strings, all set once in the constructor.
     */
    public static class users {
        String eid;
        String uid;
        String role;

        public users(String eid, String uid, String role) {
            this.eid = eid;
            this.uid = uid;
            this.role = role;
        }
    }
}
