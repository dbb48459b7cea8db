/*
 * Builds one chat room row from a string map whose keys are the upper-case forms of the field
 * names, copying each value into a public field.
 */
package com.obvevel.info;

import java.util.Map;

public class ChatRoomListItem {

    public String mm_nickname;
    public String mm_filename;
    public String mm_sex;
    public String mm_age;
    public String mm_local;
    public String mm_mission;
    public String mm_distance;
    public String other_mm_idx;
    public String zm_idx;
    public String log_dt;
    public String chating_yn;
    public String other_uuid;

    /**
     * A key absent from the map leaves its field null under the usual Map contract, and a null map
     * throws NullPointerException at the first lookup.
     */
    public ChatRoomListItem(Map<String, String> data) {
        this.mm_nickname = data.get("MM_NICKNAME");
        this.mm_filename = data.get("MM_FILENAME");
        this.mm_sex = data.get("MM_SEX");
        this.mm_age = data.get("MM_AGE");
        this.mm_local = data.get("MM_LOCAL");
        this.mm_mission = data.get("MM_MISSION");
        this.mm_distance = data.get("MM_DISTANCE");
        this.other_mm_idx = data.get("OTHER_MM_IDX");
        this.zm_idx = data.get("ZM_IDX");
        this.log_dt = data.get("LOG_DT");
        this.chating_yn = data.get("CHATING_YN");
        this.other_uuid = data.get("OTHER_UUID");
    }
}
