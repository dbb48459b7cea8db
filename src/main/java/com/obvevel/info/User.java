/*
 * Reads and writes string settings in the app's default SharedPreferences, and separately derives
 * attack and defence numbers from a skill id and level. The two setUserInfo overloads store either
 * a whole map or a single pair, each in one committed edit, and getUserInfo reads them back with
 * an empty-string default. getSkillPower touches no stored state.
 */
package com.obvevel.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obvevel.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class User {

    /**
     * Puts every map entry as a string preference under its own key and commits them together, so
     * a key already stored is overwritten.
     */
    public static void setUserInfo(Map<String, String> itemObj, Context mContext) {

        SharedPreferences app_preferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = app_preferences.edit();

        for (Map.Entry<String, String> entry : itemObj.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            editor.putString(key, value);
        }

        // commit persists synchronously on the calling thread before returning, unlike apply.
        editor.commit();
    }

    public static void setUserInfo(String key, String value, Context mContext) {
        SharedPreferences app_preferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getUserInfo(String key, Context mContext) {

        SharedPreferences app_preferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        // A key never stored comes back as the empty-string default before being passed through
        // CommonUtil.nvl.
        return CommonUtil.nvl(app_preferences.getString(key, ""));
    }


    /**
     * Returns ATTACK and DEFENCE as strings for skill ids "1" to "12"; any other id yields an
     * empty map, a null skill throws NullPointerException, and a non-numeric level throws
     * NumberFormatException.
     */
    public static Map<String, String> getSkillPower(String skill, String level) {
        Map<String, String> skill_set = new HashMap<String, String>();

        int up_score = 0;

        // Levels of 1 or below add nothing, while higher levels add twice the level to both stats,
        // so the bonus jumps from 0 at level 1 to 4 at level 2.
        if (Integer.parseInt(level) > 1) {
            up_score = Integer.parseInt(level) * 2;
        }

        int attack = 0;
        int defence = 0;

        // Each branch splits a base total of 10 between attack and defence; for example, skill "1"
        // at level 3 gives up_score 6, attack 8+6=14 and defence 2+6=8. Ids match as exact
        // strings, so "01" finds no branch.
        if (skill.equals("1")) {
            attack = 8 + up_score;
            defence = 2 + up_score;

            skill_set.put("ATTACK", String.valueOf(attack));
            skill_set.put("DEFENCE", String.valueOf(defence));
        } else if (skill.equals("2")) {
            attack = 7 + up_score;
            defence = 3 + up_score;

            skill_set.put("ATTACK", String.valueOf(attack));
            skill_set.put("DEFENCE", String.valueOf(defence));
        } else if (skill.equals("3")) {
            attack = 6 + up_score;
            defence = 4 + up_score;
            skill_set.put("ATTACK", String.valueOf(attack));
            skill_set.put("DEFENCE", String.valueOf(defence));
        } else if (skill.equals("4")) {
            attack = 7 + up_score;
            defence = 3 + up_score;

            skill_set.put("ATTACK", String.valueOf(attack));
            skill_set.put("DEFENCE", String.valueOf(defence));
        } else if (skill.equals("5")) {
            attack = 5 + up_score;
            defence = 5 + up_score;

            skill_set.put("ATTACK", String.valueOf(attack));
            skill_set.put("DEFENCE", String.valueOf(defence));
        } else if (skill.equals("6")) {
            attack = 3 + up_score;
            defence = 7 + up_score;

            skill_set.put("ATTACK", String.valueOf(attack));
            skill_set.put("DEFENCE", String.valueOf(defence));
        } else if (skill.equals("7")) {
            attack = 4 + up_score;
            defence = 6 + up_score;

            skill_set.put("ATTACK", String.valueOf(attack));
            skill_set.put("DEFENCE", String.valueOf(defence));
        } else if (skill.equals("8")) {
            attack = 4 + up_score;
            defence = 6 + up_score;

            skill_set.put("ATTACK", String.valueOf(attack));
            skill_set.put("DEFENCE", String.valueOf(defence));
        } else if (skill.equals("9")) {
            attack = 1 + up_score;
            defence = 9 + up_score;

            skill_set.put("ATTACK", String.valueOf(attack));
            skill_set.put("DEFENCE", String.valueOf(defence));
        } else if (skill.equals("10")) {
            attack = 2 + up_score;
            defence = 8 + up_score;

            skill_set.put("ATTACK", String.valueOf(attack));
            skill_set.put("DEFENCE", String.valueOf(defence));
        } else if (skill.equals("11")) {
            attack = 2 + up_score;
            defence = 8 + up_score;

            skill_set.put("ATTACK", String.valueOf(attack));
            skill_set.put("DEFENCE", String.valueOf(defence));
        } else if (skill.equals("12")) {
            attack = 9 + up_score;
            defence = 1 + up_score;

            skill_set.put("ATTACK", String.valueOf(attack));
            skill_set.put("DEFENCE", String.valueOf(defence));
        }

        // Both keys are present or neither is.
        return skill_set;
    }
}
