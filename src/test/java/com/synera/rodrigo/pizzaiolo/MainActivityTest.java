/*
 * Plays MainActivity under Robolectric by pressing the pause button, dispatching touch events to
 * the container and advancing the main looper in 25 ms ticks, then checks view positions,
 * visibility, drawables and the "highScore" preferences. Private activity fields ("score",
 * "speed", "deaths", "otherAd") are read or set by name through ReflectionHelpers, so renaming
 * them breaks these tests only at run time. Each test starts from the activity that launch builds
 * before it, and tests that seed a best score call launch again so a fresh activity reads it.
 */
package com.synera.rodrigo.pizzaiolo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays MainActivity under Robolectric on a 1080x1920 screen, where the game's factor is 1: the
 * ball starts at x 120, walls are 162x975 and move 20 px a 25 ms tick from x 1047 (pair A) and
 * 1647 (pair B), and the first star of each pair lies in the ball's path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {

    /**
     * Order matters: pair A's top and bottom, then pair B's, so index pair and pair + 1 give one
     * pair's walls, and indexes 0 and 1 start at 1047 while 2 and 3 start at 1647.
     */
    private static final int[] WALLS = {R.id.parede, R.id.paredeb, R.id.parede3, R.id.parede4};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // Registers the beep resource's URI with ShadowMediaPlayer, lasting 100 ms and prepared
        // without delay, so the activity's player can set it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "android.resource://com.synera.rodrigo.pizzaiolo/" + R.raw.beep), new ShadowMediaPlayer.MediaInfo(100, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Same file name the game uses; its "key" entry holds the best score.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("highScore", Context.MODE_PRIVATE);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int image(int id) {
        // The shadow keeps the resource id a drawable was created from, so images compare directly
        // with R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private InterstitialAd interstitial() {
        return ReflectionHelpers.getField(activity, "otherAd");
    }

    private void click() {
        view(R.id.pause).performClick();
    }

    private void run(int ms) {
        // Moves the looper clock forward and runs each posted task that falls due in that span.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Advances the main looper's clock by one game tick at a time. */
    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++)
            run(25);
    }

    private void touch(int action, float y) {
        // Builds an event with down and event time 0 at x 540, the screen's middle.
        view(R.id.container).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 540, y, 0));
    }

    private void drag(float dy) {
        touch(MotionEvent.ACTION_DOWN, 1000);
        // The ball is expected to move by exactly dy, the distance between this move and the down
        // at y 1000.
        touch(MotionEvent.ACTION_MOVE, 1000 + dy);
        touch(MotionEvent.ACTION_UP, 1000 + dy);
    }

    private float x(int id) {
        return view(id).getX();
    }

    /** Runs tick by tick until the shown score changes, so the star has just been eaten. */
    private void runUntilScoreChanges() {
        String before = text(R.id.score);
        // The 200-tick cap ends the loop when no star is eaten, leaving the next assertions to
        // fail rather than the test to hang.
        for (int i = 0; i < 200 && text(R.id.score).equals(before); i++)
            tick(1);
    }

    /** Lifts the ball to the top, into the next top wall, and runs until it hits. */
    private void hitWall() {
        tick(1);
        // Moves the ball's top to y 10; a ball at y 900 gives a drag of -890, which puts it inside
        // the band of the top walls.
        drag(10 - view(R.id.iv).getY());
        // The score board turning visible marks the hit.
        for (int i = 0; i < 200 && view(R.id.placar).getVisibility() != View.VISIBLE; i++)
            tick(1);
    }

    @Test
    public void startScreenShowsSavedBestScore() {
        // commit writes synchronously, so the next launch already reads 17.
        prefs().edit().putInt("key", 17).commit();
        launch();

        assertEquals("17", text(R.id.score));
        assertEquals(R.drawable.start, image(R.id.pause));
        for (int id : new int[]{R.id.logo, R.id.hscore, R.id.adBanner})
            assertEquals(View.VISIBLE, view(id).getVisibility());
        for (int id : new int[]{R.id.iv, R.id.touch, R.id.star, R.id.star2, R.id.placar, R.id.parede, R.id.parede4})
            assertEquals(View.GONE, view(id).getVisibility());
        // Loading the interstitial sets its flag, so the activity has called loadAd by the end of
        // setup.
        assertTrue(interstitial().isLoaded());
    }

    @Test
    public void firstClickStartsGame() {
        click();

        assertEquals("0", text(R.id.score));
        assertEquals(R.drawable.pause, image(R.id.pause));
        assertEquals(1047, x(R.id.parede), 0);
        assertEquals(1647, x(R.id.parede4), 0);
        assertEquals(1647, x(R.id.star2), 0);
        // Wall and ball sizes follow from factor 1, so the layout values are the game's base sizes
        // unscaled.
        assertEquals(975, view(R.id.paredeb).getLayoutParams().height);
        assertEquals(162, view(R.id.paredeb).getLayoutParams().width);
        assertEquals(100, view(R.id.iv).getLayoutParams().width);
        for (int id : new int[]{R.id.iv, R.id.star, R.id.parede3, R.id.touch})
            assertEquals(View.VISIBLE, view(id).getVisibility());
        for (int id : new int[]{R.id.logo, R.id.hscore, R.id.adBanner})
            assertEquals(View.GONE, view(id).getVisibility());

        // By 1250 ms the touch hint is hidden again.
        run(1250);
        assertEquals(View.GONE, view(R.id.touch).getVisibility());
    }

    @Test
    public void laterClicksPauseAndResume() {
        click();
        run(100);

        click();
        assertEquals(View.VISIBLE, view(R.id.adBanner).getVisibility());
        assertEquals(R.drawable.start, image(R.id.pause));
        float paused = x(R.id.parede);
        run(500);
        // While paused the loop posts no ticks, so the wall keeps its place.
        assertEquals(paused, x(R.id.parede), 0);

        click();
        assertEquals(View.GONE, view(R.id.adBanner).getVisibility());
        assertEquals(R.drawable.pause, image(R.id.pause));
        run(100);
        assertTrue(x(R.id.parede) < paused);
    }

    @Test
    public void wallsAndStarsScrollAndPairsComeBackInTurn() {
        click();
        tick(1);
        float[] before = new float[6];
        int[] moving = {R.id.parede, R.id.paredeb, R.id.parede3, R.id.parede4, R.id.star, R.id.star2};
        for (int i = 0; i < 6; i++)
            before[i] = x(moving[i]);
        tick(4);
        for (int i = 0; i < 6; i++)
            assertEquals(before[i] - 4 * 20, x(moving[i]), 0);

        // Pair A leaves the left edge after 61 ticks, pair B 30 ticks later.
        tick(58);
        // After 63 ticks pair A would be at 1047 - 63 * 20 = -213, beyond its width of 162, so it
        // has been placed back on the right; pair B sits at 1647 - 1260 = 387.
        assertTrue(x(R.id.parede) > 900);
        assertTrue(x(R.id.parede3) < 500);
        float top = view(R.id.parede).getY();
        float bottom = view(R.id.paredeb).getY();
        // The gap between a pair equals the screen height less one wall height, 1920 - 975 = 945
        // px, within 1 px.
        assertEquals(1920 - 975, bottom - (top + 975), 1);
        float star = view(R.id.star).getY();
        assertTrue(star >= top + 975 && star <= bottom - 75);

        // Thirty more ticks take pair B to 387 - 600 = -213, so it is the pair that comes back
        // while pair A, already recycled, passes below 500.
        tick(30);
        assertTrue(x(R.id.parede3) > 900);
        assertTrue(x(R.id.parede) < 500);
        // The ball has not hit anything in these ticks, since both gaps pass x 120 without a drag.
        assertEquals(View.GONE, view(R.id.placar).getVisibility());

        // A destroyed activity, as on a rotation, stops its loop.
        controller.pause().stop().destroy();
        float x = x(R.id.parede);
        // Ticks after destroy run no game loop, so the wall keeps its place.
        tick(4);
        assertEquals(x, x(R.id.parede), 0);
    }

    @Test
    public void recycledStarLiesInGapBelowBars() {
        // A status bar and an action bar, 80dp in all, above the layout.
        view(android.R.id.content).setPadding(0, 240, 0, 0);
        click();
        tick(1);
        // Sixteen rounds each push every wall past the left edge so that one tick recycles a pair;
        // the pair found past x 900 is the one just placed.
        for (int i = 0; i < 16; i++) {
            for (int id : WALLS)
                view(id).setX(-500);
            tick(1);
            int pair = x(R.id.parede) > 900 ? 0 : 2;
            float top = view(WALLS[pair]).getY();
            float star = view(pair == 0 ? R.id.star : R.id.star2).getY();
            // Even with 240 px of padding above the layout, the recycled star must stay between
            // the top wall's lower edge and 149 px above the bottom wall.
            assertTrue(star >= top + 974 && star <= view(WALLS[pair + 1]).getY() - 149);
        }
    }

    @Test
    public void verticalDragMovesBall() {
        click();
        tick(1);
        float y = view(R.id.iv).getY();

        drag(-300);

        assertEquals(y - 300, view(R.id.iv).getY(), 0);
    }

    @Test
    public void dragIsDroppedOffScreenWhilePausedAndAfterHit() {
        click();
        tick(1);
        float y = view(R.id.iv).getY();
        // Drags that would put the ball at y -1 or at 1920 are dropped, so its y stays unchanged.
        drag(-y - 1);
        drag(1920 - y);
        assertEquals(y, view(R.id.iv).getY(), 0);

        click();
        // A drag while paused is ignored.
        drag(-300);
        assertEquals(y, view(R.id.iv).getY(), 0);

        click();
        hitWall();
        y = view(R.id.iv).getY();
        // After a hit the ball no longer follows a drag.
        drag(300);
        assertEquals(y, view(R.id.iv).getY(), 0);
    }

    @Test
    public void eatingStarScoresAndFlashesBall() {
        click();

        runUntilScoreChanges();

        assertEquals("1", text(R.id.score));
        assertEquals(View.GONE, view(R.id.star).getVisibility());
        assertEquals(R.drawable.bolanova2, image(R.id.iv));
        // The flash swaps the ball image and widens it by 1 px; 50 ms later the normal image is
        // back.
        assertEquals(101, view(R.id.iv).getLayoutParams().width);
        run(50);
        assertEquals(R.drawable.bolanova, image(R.id.iv));
    }

    @Test
    public void everySixthStarAddsSpeedOnlyUnderFifty() {
        click();
        // Setting the score to 5 makes the next star the sixth, after which a tick moves pair B 22
        // px instead of 20.
        ReflectionHelpers.setField(activity, "score", 5);
        runUntilScoreChanges();
        assertEquals("6", text(R.id.score));
        float x = x(R.id.parede3);
        tick(1);
        assertEquals(x - 22, x(R.id.parede3), 0);

        ReflectionHelpers.setField(activity, "score", 11);
        // At speed 50 the twelfth star adds nothing, so a tick still moves 50 px.
        ReflectionHelpers.setField(activity, "speed", 50);
        runUntilScoreChanges();
        assertEquals("12", text(R.id.score));
        x = x(R.id.parede);
        tick(1);
        assertEquals(x - 50, x(R.id.parede), 0);
    }

    @Test
    public void hittingWallEndsGameAndSavesBeatenBest() {
        click();
        runUntilScoreChanges();
        tick(20);

        hitWall();

        assertEquals(R.drawable.bolanova3, image(R.id.iv));
        assertEquals(R.drawable.refresh, image(R.id.pause));
        for (int id : new int[]{R.id.adBanner, R.id.placar, R.id.finalscore, R.id.highS})
            assertEquals(View.VISIBLE, view(id).getVisibility());
        assertEquals("1", text(R.id.finalscore));
        assertEquals("1", text(R.id.highS));
        // The best score of 0 is beaten by 1, so 1 is stored.
        assertEquals(1, prefs().getInt("key", 0));
        float x = x(R.id.parede3);
        run(200);
        // After a hit the loop stops and walls stay put.
        assertEquals(x, x(R.id.parede3), 0);
    }

    @Test
    public void lowerScoreKeepsSavedBest() {
        prefs().edit().putInt("key", 17).commit();
        click();

        hitWall();

        assertEquals("0", text(R.id.finalscore));
        assertEquals("17", text(R.id.highS));
        assertEquals(17, prefs().getInt("key", 0));
    }

    @Test
    public void clickAfterHitPlaysAgain() {
        click();
        runUntilScoreChanges();
        hitWall();
        // A raised speed set here shows that restarting puts it back, as the 20 px tick below
        // confirms.
        ReflectionHelpers.setField(activity, "speed", 40);

        click();

        assertEquals("0", text(R.id.score));
        assertEquals(R.drawable.pause, image(R.id.pause));
        assertEquals(R.drawable.bolanova, image(R.id.iv));
        assertEquals(100, view(R.id.iv).getLayoutParams().height);
        for (int id : new int[]{R.id.adBanner, R.id.placar, R.id.finalscore, R.id.highS})
            assertEquals(View.GONE, view(id).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.star).getVisibility());
        for (int i = 0; i < 4; i++)
            assertEquals(i < 2 ? 1047 : 1647, x(WALLS[i]), 0);
        tick(1);
        assertEquals(1047 - 20, x(R.id.parede), 0);
    }

    @Test
    public void everyThirdRestartGoesThroughInterstitial() {
        click();
        for (int death = 1; death <= 3; death++) {
            hitWall();
            // Each hit adds one death.
            assertEquals(death, (int) ReflectionHelpers.getField(activity, "deaths"));
            click();
        }

        // show clears the loaded flag and calls onAdClosed, so a loaded ad here means the
        // activity's listener loaded another one and reset deaths to 0.
        assertEquals(0, (int) ReflectionHelpers.getField(activity, "deaths"));
        // The game restarted after the ad closed, since walls are back at 1047 and move 20 px on
        // the next tick.
        assertTrue(interstitial().isLoaded());
        assertEquals(View.GONE, view(R.id.placar).getVisibility());
        assertEquals(1047, x(R.id.parede), 0);
        tick(1);
        assertEquals(1047 - 20, x(R.id.parede), 0);

        // An interstitial still loading at the third restart is shown at a later one.
        ReflectionHelpers.setField(interstitial(), "loaded", false);
        // With no ad loaded, the third restart goes straight to a new game, as the hidden score
        // board shows.
        for (int death = 1; death <= 3; death++) {
            hitWall();
            click();
        }
        assertEquals(View.GONE, view(R.id.placar).getVisibility());
        // Loading now makes the ad ready, so the next restart shows it and deaths return to 0.
        interstitial().loadAd(null);
        hitWall();
        click();
        assertEquals(0, (int) ReflectionHelpers.getField(activity, "deaths"));
    }
}
