/*
 * Drives the app's startup flow under Robolectric. launch builds the splash activity, passSplash
 * moves the clock past the logo delay, and the content fragment or the next started activity shows
 * which step was reached. Preferences set before launch (locale, agreement, hide-instruction)
 * decide that step: the language list, the agreement, the instruction or the main screen. Further
 * tests cover choosing and saving a language, accepting the agreement, and paging through the
 * instruction to its finish button, after which a new launch skips straight to the main screen.
 */
package com.eltanix.perfectum;

import static com.eltanix.perfectum.AppHost.content;
import static com.eltanix.perfectum.AppHost.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltanix.perfectum.activities.InstructionActivity;
import com.eltanix.perfectum.activities.MainActivity;
import com.eltanix.perfectum.activities.SplashActivity;
import com.eltanix.perfectum.fragments.NewsListFragment;
import com.eltanix.perfectum.fragments.splash.AgreementFragment;
import com.eltanix.perfectum.fragments.splash.LanguageFragment;
import com.eltanix.perfectum.fragments.splash.SplashFragment;
import com.eltanix.perfectum.manager.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The launch, the language, the agreement and the instruction.
 */
public class LaunchTest extends AppTestCase {

    /**
     * setup() runs the activity through its startup lifecycle; the layout pass follows so the view
     * checks run against a laid-out activity.
     */
    private SplashActivity launch() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.layout(activity);
        return activity;
    }

    private void passSplash(SplashActivity activity) {
        // The 3500 ms must exceed the splash delay; every caller expects the next step on screen
        // once this returns.
        AppHost.settleAfter(Duration.ofMillis(3500));
        AppHost.layout(activity);
    }

    @Test
    public void freshInstallShowsTheLogoThenTheLanguageList() {
        SplashActivity activity = launch();
        assertTrue(content(activity) instanceof SplashFragment);
        assertTrue(activity.findViewById(R.id.image_view_logo).isShown());

        passSplash(activity);

        assertTrue(content(activity) instanceof LanguageFragment);
        ListView languages = (ListView) activity.findViewById(R.id.list_view_language);
        assertEquals(Arrays.asList("Русский", "O'zbekcha"), AppHost.rowTexts(languages));
        // The language step stays inside the splash activity, so no other activity has been
        // started.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        // Sent to the background during the logo, it shows the language list on its return.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The delay runs out while the activity is stopped with saved state. After restart and
        // resume it must still reach the language list instead of staying on the logo.
        controller.pause().stop().saveInstanceState(new Bundle());
        AppHost.settleAfter(Duration.ofMillis(3500));
        controller.restart().resume();
        AppHost.settle();
        assertTrue(content(controller.get()) instanceof LanguageFragment);
    }

    @Test
    public void onboardedInstallGoesStraightToTheMainScreen() {
        // With every setup step marked done, the splash goes straight to the main screen, where
        // news is the first content.
        AppHost.onboarded("ru");
        passSplash(launch());

        MainActivity main = AppHost.startNext(MainActivity.class);
        assertTrue(content(main) instanceof NewsListFragment);
    }

    @Test
    public void splashAsksForTheFirstStepNotDoneYet() {
        PreferenceManager preferences = PreferenceManager.getInstance(AppHost.app());
        preferences.saveLocale("ru");
        // The locale is saved and the instruction hidden, but the agreement is not set, so the
        // agreement is the first step not yet done.
        preferences.setHideInstruction(true);
        SplashActivity activity = launch();
        passSplash(activity);
        assertTrue(content(activity) instanceof AgreementFragment);

        preferences.setAgreement(true);
        // With the agreement set and the instruction not hidden, the instruction is launched as a
        // new task that clears the splash activity.
        preferences.setHideInstruction(false);
        passSplash(launch());
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void nextNeedsAChosenLanguageAndSavesIt() {
        SplashActivity activity = launch();
        passSplash(activity);
        Button next = (Button) activity.findViewById(R.id.button_next);

        // With no language chosen, Next only shows an error toast and the screen stays on the
        // language list.
        next.performClick();
        assertEquals(string(R.string.error_no_language), ShadowToast.getTextOfLatestToast());
        assertTrue(content(activity) instanceof LanguageFragment);

        ListView languages = (ListView) activity.findViewById(R.id.list_view_language);
        // Index 1 is O'zbekcha, following the list order checked in the first test.
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        AppHost.layout(activity);
        TextView uz = (TextView) languages.getChildAt(1);
        TextView ru = (TextView) languages.getChildAt(0);
        // The chosen row takes the text_icons colour while the other keeps primary_text.
        assertEquals(activity.getResources().getColor(R.color.text_icons), uz.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.primary_text), ru.getCurrentTextColor());

        next.performClick();
        AppHost.settle();
        PreferenceManager preferences = PreferenceManager.getInstance(AppHost.app());
        // Next stores the choice both as the language and as the locale, then moves on to the
        // agreement.
        assertEquals("uz", preferences.getLanguage());
        assertEquals("uz", preferences.getLocale());
        assertTrue(content(activity) instanceof AgreementFragment);
    }

    @Test
    public void acceptingTheAgreementSavesItAndOpensTheInstruction() {
        PreferenceManager preferences = PreferenceManager.getInstance(AppHost.app());
        preferences.saveLocale("ru");
        SplashActivity activity = launch();
        passSplash(activity);
        assertTrue(content(activity) instanceof AgreementFragment);
        assertTrue(AppHost.visibleTexts(activity.findViewById(R.id.frame_content))
                .contains(string(R.string.text_agreement)));

        // Accepting sets the agreement flag and then starts the instruction activity.
        activity.findViewById(R.id.button_accept_agreement).performClick();

        assertTrue(preferences.getAgreement());
        AppHost.startNext(InstructionActivity.class);
    }

    @Test
    public void instructionPagesToFinishThenIsNeverShownAgain() {
        PreferenceManager preferences = PreferenceManager.getInstance(AppHost.app());
        // Language and agreement are already done, so the instruction runs as it would after the
        // agreement.
        preferences.switchLocale("ru");
        preferences.setAgreement(true);
        InstructionActivity instruction = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        AppHost.settle();
        RadioGroup indicators = (RadioGroup) instruction.findViewById(R.id.radio_group_instruction);
        Button button = (Button) instruction.findViewById(R.id.button_instruction_next);
        ViewPager pager = (ViewPager) instruction.findViewById(R.id.view_pager_instruction);
        // There are six pages with one indicator each. The button reads skip on every page but the
        // last (index 5), where it reads finish.
        assertEquals(6, pager.getAdapter().getCount());
        assertTrue(((RadioButton) indicators.getChildAt(0)).isChecked());
        assertEquals(string(R.string.button_instruction_skip), button.getText().toString());
        String[] guides = instruction.getResources().getStringArray(R.array.instruction);
        assertTrue(AppHost.visibleTexts(pager).contains(guides[0]));

        pager.setCurrentItem(2);
        AppHost.settle();
        assertTrue(((RadioButton) indicators.getChildAt(2)).isChecked());
        assertFalse(((RadioButton) indicators.getChildAt(0)).isChecked());
        assertEquals(string(R.string.button_instruction_skip), button.getText().toString());

        pager.setCurrentItem(5);
        AppHost.settle();
        assertTrue(((RadioButton) indicators.getChildAt(5)).isChecked());
        assertEquals(string(R.string.button_instruction_finish), button.getText().toString());

        // Finishing sets the hide-instruction flag and opens the main screen. A later launch of
        // the splash then also goes straight to the main screen.
        button.performClick();
        assertTrue(preferences.getHideInstruction());
        AppHost.startNext(MainActivity.class);
        passSplash(launch());
        AppHost.startNext(MainActivity.class);
    }
}
