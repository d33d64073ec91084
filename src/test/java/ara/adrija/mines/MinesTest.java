/*
 * Drives the game's view under Robolectric: the activity is launched, its one content child is
 * taken as the view, and the view's Random is seeded so runs repeat the same choices. Every draw
 * goes to a recording canvas, so tests assert on the list of painted strings rather than on
 * pixels. Taps are single ACTION_DOWN events followed by a redraw. Helpers read mineArr and numArr
 * to find mines and safe cells. End-of-game helpers press the dialog buttons and idle the main
 * looper so the posted work runs.
 */
package ara.adrija.mines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class MinesTest {
	/**
	 * Replaced by a second view in startWelcomesAndDrawsTheBoard; later helpers read whichever
	 * view is current.
	 */
	MyView view;
	/** What each draw paints: "colour text", "colour Rect(..)" or "colour x,y" for a circle. */
	List<String> drawn = new ArrayList<>();

	@Before
	public void launch() {
		Robolectric.buildActivity(FullscreenActivity.class).setup();
		view = (MyView) ((ViewGroup) FullscreenActivity.thisPtr.findViewById(android.R.id.content)).getChildAt(0);
		// Seeding here makes the board reproducible across runs; changing 7 changes which cells
		// safeCell picks.
		view.ran = new Random(7);
		draw();
	}

	void draw() {
		drawn.clear();
		// Only text, rectangles and circles are recorded; other paint calls still reach the
		// backing bitmap unrecorded. Circle centres are cut to int so they match recArr's integer
		// centres in assertRedMines.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override public void drawText(String text, float x, float y, Paint paint) { drawn.add(paint.getColor() + " " + text); }
			@Override public void drawRect(Rect r, Paint paint) { drawn.add(paint.getColor() + " " + r); }
			@Override public void drawCircle(float x, float y, float radius, Paint paint) { drawn.add(paint.getColor() + " " + (int) x + "," + (int) y); }
		});
	}

	void tap(int x, int y) {
		// No ACTION_UP follows, so the view must act on the down event alone for these tests to
		// pass.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		draw();
	}

	void tapCell(int i) {
		tap(view.recArr[i].centerX(), view.recArr[i].centerY());
	}

	boolean isMine(int i) {
		for (int m : view.mineArr)
			if (m == i) return true;
		return false;
	}

	/** The first safe cell that is numbered, or blank. */
	int safeCell(boolean numbered) {
		// Scans cells 0 to 55 in order, so the lowest matching index wins; numbered means numArr
		// above 0.
		for (int i = 0; i < 56; i++)
			if (!isMine(i) && (view.numArr[i] > 0) == numbered) return i;
		throw new AssertionError("no such cell");
	}

	void assertToast(String text, int background) {
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		// Tells toast kinds apart by the resource id that the background of the toast's view was
		// created from.
		assertEquals(background, shadowOf(toast.getView().getBackground()).getCreatedFromResId());
	}

	void assertRedMines() {
		// Every mine must show as a red circle at its cell centre, whether the game was lost or
		// won.
		for (int m : view.mineArr)
			assertTrue(drawn.contains(Color.RED + " " + view.recArr[m].centerX() + "," + view.recArr[m].centerY()));
	}

	void assertEndDialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage());
		assertEquals("Want to play again?", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Want to exit?", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
	}

	String header() {
		// For 10 mines, 30 blank cells to explore, none explored and 16 numbered cells this gives
		// the cyan text "CELLS : 10[30-0]16".
		return Color.CYAN + " CELLS : " + view.MINEMAX + "[" + view.toBeExplored + "-" + view.alreadyExplored + "]" + view.numDisplayed;
	}

	void lose() {
		tapCell(view.mineArr[0]);
	}

	void win() {
		// Only blank safe cells are tapped, since toBeExplored counts just those.
		for (int i = 0; i < 56; i++)
			if (!isMine(i) && view.numArr[i] == 0) tapCell(i);
	}

	void playAgain() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click posts its work to the main looper, so idling runs it before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startWelcomesAndDrawsTheBoard() {
		assertToast("Welcome to Miniature Cell Explorer", R.layout.other);
		assertEquals(56, view.recArr.length);
		assertTrue(drawn.contains(header()));
		int green = 0;
		for (String d : drawn)
			if (d.startsWith(Color.GREEN + " ")) green++;
		// Expects every other numbered cell labelled at start, rounding up: 15 numbered cells give
		// 8 green texts.
		assertEquals("numbers on alternate numbered cells", (view.numDisplayed + 1) / 2, green);
		view = new MyView(FullscreenActivity.thisPtr, Robolectric.buildAttributeSet().build());
		// This view is not attached to a window, so it is given a size by hand before drawing.
		view.layout(0, 0, 800, 1216);
		draw();
		assertTrue("as inflated from a layout", drawn.contains(header()));
	}

	@Test
	public void everyBoardFollowsTheRules() {
		for (int seed = 0; seed < 20; seed++) {
			view.ran = new Random(seed);
			// Resetting START before the redraw is how the test gets a new board from each seed.
			view.START = 0;
			draw();
			assertTrue(view.MINEMAX >= 8 && view.MINEMAX <= 13);
			assertEquals(view.MINEMAX, view.mineArr.length);
			for (int k = 0; k < view.MINEMAX; k++) {
				assertTrue(view.mineArr[k] >= 0 && view.mineArr[k] < 56);
				for (int l = 0; l < k; l++)
					assertTrue("distinct mines", view.mineArr[l] != view.mineArr[k]);
			}
			int numbered = 0;
			for (int i = 0; i < 56; i++) {
				int near = 0;
				// Cells form 7 rows of 8, with row i/8 and column i%8; cell 9 (row 1, column 1)
				// checks 0, 1, 2, 8, 10, 16, 17 and 18.
				for (int r = i / 8 - 1; r <= i / 8 + 1; r++)
					for (int c = i % 8 - 1; c <= i % 8 + 1; c++)
						if (r >= 0 && r < 7 && c >= 0 && c < 8 && r * 8 + c != i && isMine(r * 8 + c)) near++;
				assertEquals("neighbours of cell " + i, near, view.numArr[i]);
				if (near > 0 && !isMine(i)) numbered++;
			}
			assertEquals(numbered, view.numDisplayed);
			// With 10 mines and 16 numbered cells, 30 cells remain to explore.
			assertEquals(56 - view.MINEMAX - numbered, view.toBeExplored);
		}
	}

	@Test
	public void exploringABlankCellTwiceCountsItOnce() {
		int cell = safeCell(false);
		tapCell(cell);
		assertToast("Explored one cell", R.layout.valcolor);
		assertTrue(drawn.contains(Color.YELLOW + " " + view.recArr[cell]));
		assertEquals(1, view.alreadyExplored);
		assertTrue(drawn.contains(header()));
		// A redraw with no tap must keep the yellow cell, so explored state lives in the view and
		// not in the last touch.
		draw();
		assertTrue("redrawn without a tap", drawn.contains(Color.YELLOW + " " + view.recArr[cell]));
		tapCell(cell);
		assertToast("Already explored cell", R.layout.invcolor);
		assertEquals(1, view.alreadyExplored);
	}

	@Test
	public void aNumberedCellShowsItsNumberInMagenta() {
		int cell = safeCell(true);
		tapCell(cell);
		assertToast("Nothing to explore here", R.layout.other);
		assertTrue(drawn.contains(Color.MAGENTA + " " + view.numArr[cell]));
		// A numbered cell does not count towards alreadyExplored.
		assertEquals(0, view.alreadyExplored);
	}

	@Test
	public void aMineEndsTheGame() {
		lose();
		assertToast("Sorry. Cell explosion. Game over", R.layout.invcolor);
		assertRedMines();
		assertEndDialog("Thank you.Sorry Game is over !!!");
		// Cancelling the dialog without choosing leaves the game over, so later taps must raise no
		// toast.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		int toasts = ShadowToast.shownToastCount();
		tapCell(safeCell(false));
		assertEquals("a finished game takes no taps", toasts, ShadowToast.shownToastCount());
		assertRedMines();
	}

	@Test
	public void exploringEveryBlankCellWins() {
		win();
		assertToast("Congrats.Successfully explored all the cells", R.layout.other);
		assertRedMines();
		assertEndDialog("Congrats.Successfully explored all the cells !!!");
	}

	@Test
	public void playAgainFromEitherDialogStartsAFreshBoard() {
		for (int game = 0; game < 2; game++) {
			tapCell(safeCell(true));
			tapCell(safeCell(false));
			// The old array reference is kept so the test can check that a new one replaces it.
			int[] mines = view.mineArr;
			// The first pass reaches the dialog by losing and the second by winning, so both
			// dialogs' play-again buttons are covered.
			if (game == 0) lose(); else win();
			playAgain();
			assertToast("Starting new game", R.layout.other);
			draw();
			assertNotSame(mines, view.mineArr);
			assertEquals(0, view.alreadyExplored);
			for (int i = 0; i < 56; i++)
				assertTrue(view.explored[i] == 0 && view.sucTick[i] == 0 && view.numDispArr[i] == 0);
			assertTrue(drawn.contains(header()));
		}
	}

	@Test
	public void aTapOnAGridLineOrAboveTheGridChangesNothing() {
		int toasts = ShadowToast.shownToastCount();
		// A cell's left edge lies on a grid line, and 20 pixels above cell 0 lies above the grid;
		// neither may change state.
		tap(view.recArr[9].left, view.recArr[9].centerY());
		tap(view.recArr[0].centerX(), view.recArr[0].top - 20);
		assertEquals(toasts, ShadowToast.shownToastCount());
		for (int i = 0; i < 56; i++)
			assertTrue(view.explored[i] == 0 && view.sucTick[i] == 0);
	}
}
