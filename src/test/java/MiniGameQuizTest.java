import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CdnServer;

/**
 * The quiz from the mini-games menu: a wrong answer, a time-out, then right answers to the end; the menu comes back.
 * One run: the rules are the first two questions of the game that is then won.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MiniGameQuizTest {

    @Test
    public void wrongAnswerAndTimeOutCountNothingAndRightAnswersWinBackToTheMenu() throws Exception {
        CdnServer cdn = GameHarness.cdn();
        GameHarness game = new GameHarness(cdn.url());
        game.toMainMenu();
        MiniGamesMenu.onKeyCollected('q');                   // the quiz met in the story
        game.startMiniGame(4, 1);
        game.waitForState(21, 20000);
        assertEquals(GameUtils.getPropertyOrKey("mini5"), game.dismissMessage());
        QuizDialog quiz = (QuizDialog) GameHarness.get(GameEngine.class, "quizDialog");

        // wrong answer: a "wrong" reaction, no point
        answer(game, quiz, false);
        assertReaction(quiz, "qKelsoWrong");
        assertEquals(0, GameHarness.field(quiz, "correctCount"));
        assertEquals("0", GameEngine.headerText);
        next(game, quiz);

        // time-out: the question's clock wound to its last second instead of waiting the minute
        GameEngine.countdown.reset(-1000);
        game.waitFor(() -> (Boolean) GameHarness.field(quiz, "finished"), 10000, "time-out");
        assertReaction(quiz, "qKelsoTime");
        assertEquals(2, GameHarness.field(quiz, "answeredCount"));
        assertEquals(0, GameHarness.field(quiz, "correctCount"));
        next(game, quiz);

        for (int q = 2; q < 7; q++) {
            answer(game, quiz, true);
            assertReaction(quiz, "qKelsoRight");
            next(game, quiz);
        }
        game.waitForState(27, 20000);
        assertTrue(Integer.parseInt(GameEngine.headerText) >= 500);
        cdn.stop();
    }

    /** Taps a right (or wrong) answer, then taps it again to confirm, and waits for the reaction. */
    private static void answer(GameHarness game, QuizDialog quiz, boolean right) {
        game.waitFor(() -> !(Boolean) GameHarness.field(quiz, "finished") && GameHarness.field(quiz, "answerLabels") != null,
                10000, "question");
        boolean[] correct = (boolean[]) GameHarness.field(quiz, "correctFlags");
        int choice = 0;
        while (correct[choice] != right) {
            choice++;
        }
        int[] xy = answerCentre(quiz, choice);
        for (int i = 0; i < 10 && (Integer) GameHarness.field(quiz, "selectedIndex") != choice; i++) {
            game.tap(xy[0], xy[1]);
        }
        assertEquals(choice, GameHarness.field(quiz, "selectedIndex"));
        for (int i = 0; i < 3 && (Integer) GameHarness.field(quiz, "timer") < 0; i++) {
            game.tap(xy[0], xy[1]);                          // the second tap on the chosen answer confirms it
        }
        game.waitFor(() -> (Boolean) GameHarness.field(quiz, "finished"), 10000, "reaction");
    }

    private static int[] answerCentre(QuizDialog quiz, int answer) {
        TextItem[] labels = (TextItem[]) GameHarness.field(quiz, "answerLabels");
        SpriteSheet layer = (SpriteSheet) GameHarness.field(quiz, "quizLayer");
        int top = Math.max(Math.max(GameEngine.lineHeight, Math.max(labels[0].height, labels[1].height)), layer.getFrameHeight(9));
        int bottom = Math.max(Math.max(GameEngine.lineHeight, Math.max(labels[2].height, labels[3].height)), layer.getFrameHeight(9));
        int y = GameEngine.screenHeight - top - bottom + (answer < 2 ? top / 2 : top + bottom / 2);
        int x = (GameEngine.screenWidth >> 2) + (answer % 2 == 1 ? GameEngine.screenWidth >> 1 : 0);
        return new int[] {x, y};
    }

    /** The reaction on screen is one of the lines of the key. */
    private static void assertReaction(QuizDialog quiz, String key) {
        ListMenu panel = (ListMenu) GameHarness.field(quiz, "panel");
        String shown = panel.items[0].text;
        boolean found = false;
        for (String line : GameUtils.splitLines(key)) {
            found |= line.substring(line.indexOf('}') + 1).equals(shown);
        }
        assertTrue(shown + " not in " + Arrays.toString(GameUtils.splitLines(key)), found);
    }

    /** Leaves the reaction for the next question. */
    private static void next(GameHarness game, QuizDialog quiz) {
        long end = System.currentTimeMillis() + 20000;
        while ((Boolean) GameHarness.field(quiz, "finished") && GameHarness.state() == 21) {
            assertTrue("reaction stays", System.currentTimeMillis() < end);
            game.tapRightSoft();
            game.runFor(500);
        }
    }
}
