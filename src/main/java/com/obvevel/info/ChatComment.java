/*
 * Carries one chat entry as public, mutable fields that the constructor fills from its arguments
 * in a single call; callers then read and change the fields directly, with no validation.
 */
package com.obvevel.info;

public class ChatComment {

    public boolean left;
    public String comment;
    public String filename;
    public String mm_sns_name;
    public String imagename;
    public String date;
    public String filetype;
    /**
     * The only field the constructor leaves untouched, so every new instance starts at "N" until a
     * caller changes it.
     */
    public String trans_yn = "N";
    public String group_date;
    public int talk_count;
    public String filetime;
    public String mm_uuid;
    public String ct_idx;
    public String view_dt;
    public String nation;
    public String mm_idx;

    public ChatComment(boolean left, String comment,
                       String filename, String mm_sns_name, String imagename, String pDate,
                       String filetype, String group_date, int talk_count,
                       String filetime, String mm_uuid, String ct_idx, String view_dt, String nation, String mm_idx) {
        super();
        this.left = left;
        this.comment = comment;
        this.filename = filename;
        this.mm_sns_name = mm_sns_name;
        this.imagename = imagename;
        // The pDate parameter fills date; every other parameter goes to the field of the same
        // name.
        this.date = pDate;
        this.filetype = filetype;
        this.group_date = group_date;
        this.talk_count = talk_count;
        this.filetime = filetime;
        this.mm_uuid = mm_uuid;
        this.ct_idx = ct_idx;
        this.view_dt = view_dt;
        this.nation = nation;
        this.mm_idx = mm_idx;
    }
}
