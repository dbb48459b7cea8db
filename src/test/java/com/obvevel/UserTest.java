/*
 * Checks User.getSkillPower, which maps a skill number from 1 to 12 and a level, both given as
 * strings, to ATTACK and DEFENCE strings.
 */
package com.obvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.obvevel.info.User;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

	/** Each skill's attack and defence at level 1 (no bonus). */
	@Test
	public void skillPowerOfEachSkill() {
		int[] attack = { 8, 7, 6, 7, 5, 3, 4, 4, 1, 2, 2, 9 };
		for (int i = 0; i < 12; i++) {
			Map<String, String> power = User.getSkillPower(String.valueOf(i + 1), "1");
			assertEquals("skill " + (i + 1), String.valueOf(attack[i]), power.get("ATTACK"));
			// At level 1 the two always sum to 10, e.g. skill 12 has attack 9 and defence 1.
			assertEquals("skill " + (i + 1), String.valueOf(10 - attack[i]), power.get("DEFENCE"));
		}
	}

	/** From level 2 both rise by twice the level. */
	@Test
	public void levelBonusStartsAtTwo() {
		// Skill 1 at level 2 adds 2 * 2 = 4 to each, taking 8 to 12 and 2 to 6. Level 3 adds 6,
		// and level 0 adds nothing, like level 1.
		assertEquals(Map.of("ATTACK", "12", "DEFENCE", "6"), User.getSkillPower("1", "2"));
		assertEquals(Map.of("ATTACK", "14", "DEFENCE", "8"), User.getSkillPower("1", "3"));
		assertEquals(Map.of("ATTACK", "8", "DEFENCE", "2"), User.getSkillPower("1", "0"));
	}

	/** An unknown skill gives nothing; a level that is no number throws. */
	@Test
	public void unknownSkillAndBadLevel() {
		assertTrue(User.getSkillPower("13", "5").isEmpty());
		assertThrows(NumberFormatException.class, () -> User.getSkillPower("1", "x"));
	}
}
