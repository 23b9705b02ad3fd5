/*
 * Runs the blood type calculator through six father and mother choices in one activity. Each round
 * taps the two types unless the pair is 0, taps commit, waits for the result panel, checks the
 * three result lines, and taps recalculate to return to the input panel for the next round.
 */
package com.cyvaza.bbcat.activity.tools;

import android.view.View;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BabyBloodTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void childTypesFollowFromTheParentsTypes() throws Exception {
        final BabyBloodActivity blood = Robolectric.buildActivity(BabyBloodActivity.class).setup().get();
        // {father, mother}: 1..4 are A, B, O, AB; 0 keeps the default A.
        int[][] pairs = {{0, 0}, {2, 3}, {4, 3}, {1, 2}, {3, 3}, {4, 4}};
        String[] babies = {"A、O型", "B、O型", "A、B型", "A、B、AB、O型", "O型", "A、B、AB型"};
        int[] father = {0, R.id.tv_fatherblood1, R.id.tv_fatherblood2, R.id.tv_fatherblood3, R.id.tv_fatherblood4};
        int[] mother = {0, R.id.tv_momblood1, R.id.tv_momblood2, R.id.tv_momblood3, R.id.tv_momblood4};
        // Index 0 maps to A because a pair of zeros taps nothing and the result shows the default.
        String[] names = {"A", "A", "B", "O", "AB"};
        for (int i = 0; i < pairs.length; i++) {
            // For example, {2, 3} taps the second father and third mother views, B and O, and
            // expects "B、O型".
            if (pairs[i][0] != 0) {
                blood.findViewById(father[pairs[i][0]]).performClick();
                blood.findViewById(mother[pairs[i][1]]).performClick();
            }
            blood.findViewById(R.id.tv_commit).performClick();
            // The result panel becoming visible is the signal that the labels are filled.
            Backend.await(() -> blood.findViewById(R.id.ll_blood2).getVisibility() == View.VISIBLE);
            assertEquals("爸爸血型：" + names[pairs[i][0]], Login.text(blood.getWindow().getDecorView(), R.id.tv_dad));
            assertEquals("妈妈血型：" + names[pairs[i][1]], Login.text(blood.getWindow().getDecorView(), R.id.tv_mom));
            assertEquals("宝宝血型：" + babies[i], Login.text(blood.getWindow().getDecorView(), R.id.tv_baby));
            // Recalculate must bring back the input panel; earlier selections are not cleared by
            // the test.
            blood.findViewById(R.id.tv_recalculate).performClick();
            assertEquals(View.VISIBLE, blood.findViewById(R.id.ll_blood1).getVisibility());
        }
    }
}
