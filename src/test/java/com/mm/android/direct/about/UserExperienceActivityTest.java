/*
 * Checks that switching off the user-experience checkbox is saved. After one click,
 * SharedPreferUtility.enableFlurry reads false, and a second, freshly built activity shows the box
 * unselected.
 */
package com.mm.android.direct.about;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mm.android.direct.boshi.R;
import com.mm.android.direct.utility.SharedPreferUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The user-experience switch is stored where SharedPreferUtility.enableFlurry reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserExperienceActivityTest {

    @Test
    public void switchOffIsKeptForFlurryAndTheNextVisit() {
        UserExperienceActivity screen = Robolectric.buildActivity(UserExperienceActivity.class).setup().get();
        // The box starts selected, so the single click below switches it off.
        assertTrue(screen.findViewById(R.id.user_experience_checkbox).isSelected());
        screen.findViewById(R.id.user_experience_checkbox).performClick();
        assertFalse(SharedPreferUtility.enableFlurry(screen));

        // A new activity instance must read the stored setting, which shows the choice outlives
        // the first screen.
        UserExperienceActivity again = Robolectric.buildActivity(UserExperienceActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.user_experience_checkbox).isSelected());
    }
}
