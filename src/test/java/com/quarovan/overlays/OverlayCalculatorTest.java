/*
 * A fresh calculator overlay service is built before each test. The tests click its key buttons
 * through `press`, which returns the display text. They check arithmetic, chaining of pending
 * operators, decimal point and backspace rules, and the long-press clear. One test also drags the
 * overlay window and closes it, which must bring the handle service back.
 */
package com.quarovan.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverlayCalculatorTest {

	Application app = RuntimeEnvironment.getApplication();
	OverlayCalculator calc;

	/**
	 * A new service per test makes the display start at "0" with no pending operator.
	 */
	@Before
	public void open() {
		calc = Robolectric.buildService(OverlayCalculator.class).create().get();
	}

	/**
	 * Clicks the keys in order; with no keys it only reads the display.
	 */
	String press(View... keys) {
		for (View key : keys) {
			key.performClick();
		}
		return calc.etInputDisplay.getText().toString();
	}

	@Test
	public void digitsOperatorsAndEquals() {
		OverlayCalculator c = calc;
		// 12 × 3 shows as a double, "36.0", and the operator view keeps "*".
		assertEquals("36.0", press(c.bOne, c.bTwo, c.bMultiply, c.bThree, c.bEquals));
		assertEquals("*", c.operator.getText().toString());
		// After a result, the next digit starts a new number: 8 ÷ 2 = 4.0.
		assertEquals("4.0", press(c.bEight, c.bDivide, c.bTwo, c.bEquals));
		assertEquals("5.0", press(c.bNine, c.bMinus, c.bFour, c.bEquals));
		assertEquals("2.5", press(c.bOne, c.bDecimal, c.bFive, c.bPlus, c.bOne, c.bEquals));
	}

	@Test
	public void closeBringsTheHandleBackAndDragMovesIt() {
		// The overlay's WindowManager params are changed in place when it is dragged.
		WindowManager.LayoutParams window = (WindowManager.LayoutParams) calc.calculatorOverlay.getLayoutParams();
		int x = window.x;
		StartOverlayTest.touch(calc.calculatorOverlay, MotionEvent.ACTION_DOWN, 10, 10);
		StartOverlayTest.touch(calc.calculatorOverlay, MotionEvent.ACTION_MOVE, 40, 30);
		// A drag of +30, +20 moves x by 30 from its start; y is checked as the absolute value 120.
		assertEquals(x + 30, window.x);
		assertEquals(120, window.y);

		calc.closeThis.performClick();
		assertTrue(shadowOf(calc).isStoppedBySelf());
		assertEquals(StartOverlay.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void operatorsChain() {
		OverlayCalculator c = calc;
		// A second "+" applies the pending 2 + 3; then 4 and "*" apply 5 + 4 = 9.0, and 2 "="
		// gives 9 × 2 = 18.
		assertEquals("5.0", press(c.bTwo, c.bPlus, c.bThree, c.bPlus));
		assertEquals("9.0", press(c.bFour, c.bMultiply));
		assertEquals("18.0", press(c.bTwo, c.bEquals));
	}

	@Test
	public void secondOperandTakesOnePointOnly() {
		OverlayCalculator c = calc;
		// The second point is ignored, leaving 1.5, and 2 + 1.5 = 3.5.
		assertEquals("1.5", press(c.bTwo, c.bPlus, c.bOne, c.bDecimal, c.bFive, c.bDecimal));
		assertEquals("3.5", press(c.bEquals));
	}

	@Test
	public void pointAfterAnOperatorStartsTheSecondOperand() {
		OverlayCalculator c = calc;
		// After an operator, a point alone starts the operand "." and 5 makes it ".5", so 1.5 + .5
		// = 2.0.
		assertEquals(".", press(c.bOne, c.bDecimal, c.bFive, c.bPlus, c.bDecimal));
		assertEquals("2.0", press(c.bFive, c.bEquals));
	}

	@Test
	public void lonePointOrMinusReadsAsZero() {
		OverlayCalculator c = calc;
		// A lone "." reads as 0: 0 + 3 = 3.0, and 7 × 0 = 0.0; 2 − 7 = -5.0, then three backspaces
		// leave "-", which then reads as 0 in 0 + 3.
		assertEquals("3.0", press(c.bDecimal, c.bPlus, c.bThree, c.bEquals));
		assertEquals("0.0", press(c.bSeven, c.bMultiply, c.bDecimal, c.bEquals));
		assertEquals("-", press(c.bTwo, c.bMinus, c.bSeven, c.bEquals, c.bClear, c.bClear, c.bClear));
		assertEquals("3.0", press(c.bPlus, c.bThree, c.bEquals));
	}

	@Test
	public void divisionByZeroShowsInfinity() {
		OverlayCalculator c = calc;
		// Double division by zero gives Infinity rather than throwing.
		assertEquals("Infinity", press(c.bFive, c.bDivide, c.bZero, c.bEquals));
	}

	@Test
	public void backspaceDownToZeroThenTheNextDigitReplacesIt() {
		OverlayCalculator c = calc;
		// Backspace removes the last character; removing the only one leaves "0", which the next
		// digit replaces.
		assertEquals("1", press(c.bOne, c.bTwo, c.bClear));
		assertEquals("0", press(c.bClear));
		assertEquals("5", press(c.bFive));
	}

	@Test
	public void longPressClearsEverything() {
		OverlayCalculator c = calc;
		press(c.bNine, c.bPlus);
		c.bClear.performLongClick();
		assertEquals("0", press());
		assertEquals("", c.operator.getText().toString());
		// no operator is left to apply
		assertEquals("3", press(c.bThree, c.bEquals));
	}
}
