package com.example.tjhd.multiple_projects.project_candidates;

/**
 * One picked entry of a person picker: an organisation ("组织", by its id) or a person ("人员": id
 * holds the name shown, uid the user's id, uid_id the id of the person's record in the project,
 * eid the enterprise and person_type the enterprise role).
 */
public class project_Select_person {
    private final String type;
    private final String id;
    private final String uid;
    private final String uid_id;
    private final String avatar;
    private final String eid;
    private final String person_type;

    public project_Select_person(String type, String id, String uid, String uid_id) {
        this(type, id, uid, uid_id, "", "", "");
    }

    public project_Select_person(String type, String id, String uid, String uid_id, String avatar, String eid, String person_type) {
        this.type = type;
        this.id = id;
        this.uid = uid;
        this.uid_id = uid_id;
        this.avatar = avatar;
        this.eid = eid;
        this.person_type = person_type;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getUid_id() {
        return uid_id;
    }

    public String getEid() {
        return eid;
    }

    public String getPerson_type() {
        return person_type;
    }
}
