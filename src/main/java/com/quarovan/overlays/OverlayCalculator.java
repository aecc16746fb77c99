/*
 * Runs a four-function calculator as a floating window that a started service draws over other
 * apps. onCreate reads the size choice from the "layoutsize" preference, builds the keys through
 * one of three builder methods at fixed pixel sizes, wires each key to insert_text, set_operator
 * or calculator, and adds the root layout to the WindowManager. The calculator keeps its state in
 * fields shared by those three methods: the display text, two operands, the pending operator and
 * four flags. The flags decide whether the next digit starts a new number and whether an operator
 * press must first finish the previous step. Dragging the window updates its layout params, and
 * onDestroy removes the window.
 */
package com.quarovan.overlays;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OverlayCalculator extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * overlaySize is the parsed "layoutsize" value, where 1, 2 and 3 pick the small, medium and
	 * large builders; width holds the default display's width in pixels, read when the window is
	 * placed and again on each drag move.
	 */
	int overlaySize,width;
	
	EditText etInputDisplay;
	/**
	 * Each builder replaces every one of these buttons with new instances, so listeners have to be
	 * set after a builder runs, as onCreate does.
	 */
	Button bClear, bDecimal, bPlus, bMinus, bMultiply, bDivide, bOne, bTwo, bThree, bFour,
	bFive, bSix, bSeven, bEight, bNine, bZero, bEquals, closeThis;

	/**
	 * clear_screen means the next digit replaces the display instead of appending. operator_state
	 * means an operator is pending. insert_state is set by the first digit and is cleared only by
	 * the long-press reset. last_click is true when the latest key was a digit and false after an
	 * operator. set_operator chains a calculation only when the last three are all true.
	 */
	boolean clear_screen = true, operator_state = false, insert_state = false, last_click = false;
	/**
	 * Operand1 is the left side, taken from the display when an operator is pressed; Operand2 is
	 * read from the display when calculator runs; Answer is the latest result. Being float, whole
	 * numbers above 16777216 lose precision, so 16777217 parses to 16777216.
	 */
	float Operand1 = 0, Operand2 = 0, Answer = 0;
	/**
	 * Operator holds the pending symbol, or "" when none is pending; equals does not calculate
	 * while it is empty. overSizeGet is the raw preference string before parsing.
	 */
	String Operator = "", overSizeGet;
	
	SharedPreferences prefs;
	/**
	 * Name of the preferences file read in onCreate.
	 */
	public static final String SHARED = "preferences";
	/**
	 * Root view handed to the WindowManager; the builders add their views into it, and the close
	 * button and onDestroy check it for null.
	 */
	RelativeLayout calculatorOverlay;
	
	/**
	 * Label drawn over the right end of the display, showing the last operator key pressed; only
	 * the long-press reset clears it.
	 */
	TextView operator;
	ImageView dragingBar;

	Display display;

	/**
	 * Appends one key's text to the display. When clear_screen is set, the display still holds an
	 * operand or a result, so it is emptied first: after 5 + the display shows 5, and pressing 3
	 * gives 3, not 53. Setting last_click records that a number was typed since the last operator,
	 * which set_operator checks before chaining.
	 */
	public void insert_text(String text) {
		if (clear_screen) {
			etInputDisplay.setText("");
			clear_screen = false;
		}
		insert_state = true;
		last_click = true;
		etInputDisplay.append(text);
	}

	/**
	 * Records an operator key. It finishes a pending step if needed, saves the display as Operand1
	 * and sets the flags so that the next digit starts the right-hand number.
	 */
	public void set_operator(String operator) {
		// A lone dot parses as no number, so it is turned into 0 before the display is read.
		if (etInputDisplay.getText().toString().equals(".")) {
			etInputDisplay.setText("0");
		}
		// Runs the pending operation when an operator is already waiting and a digit came after
		// it. Trace 2 + 3 +: the second + finds all three flags set, calculator shows 5.0, and the
		// lines below take 5.0 as the new Operand1. Pressing + and then - in a row leaves
		// last_click false, so no calculation runs and only the pending operator changes.
		if (insert_state && operator_state && last_click) {
			calculator();
		}
		// An empty display, as at start when only the hint shows, leaves Operand1 at its previous
		// value, which is 0 after start or reset.
		if (etInputDisplay.getText().toString().length() > 0) {
			// What backspace leaves of a result, such as the "-" of "-5.0", is no number and reads
			// as zero, like a lone dot.
			try {
				Operand1 = Float.parseFloat(etInputDisplay.getText().toString());
			} catch (NumberFormatException e) {
				Operand1 = 0;
			}
		}
		// These flags make the next digit start a new number, and they mark the operator as
		// pending until equals or the reset.
		operator_state = true;
		clear_screen = true;
		last_click = false;
		// Only these four symbols are stored; any other string leaves the previous Operator in
		// place.
		if (operator.equals("+")) {
			Operator = "+";
		} else if (operator.equals("-")) {
			Operator = "-";
		} else if (operator.equals("*")) {
			Operator = "*";
		} else if (operator.equals("/")) {
			Operator = "/";
		}
	}

	/**
	 * Applies Operator to Operand1 and the current display, writes the result to the display and
	 * leaves it in Answer. It changes no flags; equals and set_operator set clear_screen
	 * themselves afterwards.
	 */
	public void calculator() {
		// As in set_operator, a lone dot counts as 0.
		if (etInputDisplay.getText().toString().equals(".")) {
			etInputDisplay.setText("0");
		}
		// If the display is empty, Operand2 keeps its last value.
		if (etInputDisplay.getText().toString().length() > 0) {
			try {
				Operand2 = Float.parseFloat(etInputDisplay.getText().toString());
			} catch (NumberFormatException e) {
				Operand2 = 0;
			}
		}
		if (Operator.equals("+")) {
			Answer = Operand1 + Operand2;
		} else if (Operator.equals("-")) {
			Answer = Operand1 - Operand2;
		} else if (Operator.equals("*")) {
			Answer = Operand1 * Operand2;
		} else if (Operator.equals("/")) {
			// Float division does not throw on zero: 5 / 0 shows "Infinity" and 0 / 0 shows "NaN".
			// Float.parseFloat accepts both if a later operator reads them back.
			Answer = Operand1 / Operand2;
		} else if (Operator.equals("^")) {
			Answer = (float) Math.pow(Operand1, Operand2);
		} else if (Operator.equals("%")) {
			// Java float remainder takes the sign of the left operand, so -7 % 3 gives -1.0.
			Answer = Operand1 % Operand2;
		} else {
			// With no operator, the display value is simply parsed back and shown again.
			Answer = Float.parseFloat(etInputDisplay.getText().toString());
		}
		// String.valueOf(float) uses Float.toString, so whole results show a trailing ".0", as in
		// 2 + 3 giving "5.0". Large results switch to exponent form, such as "1.0E10".
		etInputDisplay.setText(String.valueOf(Answer));
	}
	
	/**
	 * Returning null means the service cannot be bound; it runs only as a started service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Running in the foreground lowers the chance that the system stops the service while its
		// window is shown; the string resource id serves only as the notification id, which must
		// not be 0.
		startForeground(R.string.app_name, new Notification());
		
		prefs = getSharedPreferences(SHARED, MODE_PRIVATE);
		
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		calculatorOverlay = new RelativeLayout(this);

		// The size is stored as a string and defaults to "1", the small layout. Integer.parseInt
		// throws on a non-numeric value, and only 1, 2 and 3 build any views.
		overSizeGet = prefs.getString("layoutsize", "1");
		overlaySize = Integer.parseInt(overSizeGet);
		
		if (overlaySize == 1) {
			allLayoutSmall();
		}
		if (overlaySize == 2) {
			allLayoutMedium();
		}
		if (overlaySize == 3) {
			allLayoutLarge();
		}
		
		bPlus.setClickable(false);
		bMinus.setClickable(false);
		bMultiply.setClickable(false);
		bDivide.setClickable(false);

		// This styling comes after the builder because the builder creates the EditText it
		// targets; the hint "0" shows while the display is still empty at start.
		etInputDisplay.setTextColor(Color.BLACK);
		int colorForEt = Color.parseColor("#E6E6E6");
		etInputDisplay.setBackgroundColor(colorForEt);
		etInputDisplay.setSingleLine();
		etInputDisplay.setHint("0");
		// Stops this service, whose onDestroy then removes the window, and starts StartOverlay as
		// a service with this intent.
		closeThis.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (calculatorOverlay != null) {
					stopSelf();
					Intent close = new Intent(OverlayCalculator.this,
							StartOverlay.class);
					close.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					close.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startService(close);
				}
			}
		});
		// Each digit key appends its own character through insert_text.
		bOne.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				insert_text("1");
			}
		});

		bTwo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				insert_text("2");
			}
		});

		bThree.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				insert_text("3");
			}
		});

		bFour.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				insert_text("4");
			}
		});

		bFive.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				insert_text("5");
			}
		});

		bSix.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				insert_text("6");
			}
		});

		bSeven.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				insert_text("7");
			}
		});

		bEight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				insert_text("8");
			}
		});
		bNine.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				insert_text("9");
			}
		});
		bZero.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				insert_text("0");
			}
		});
		bDecimal.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// While clear_screen is set the display still holds the first operand or a result,
				// which the next insert_text clears. A dot there therefore must not block a new one.
				if ((!etInputDisplay.getText().toString().contains("."))
						|| clear_screen) {
					insert_text(".");
				}
			}
		});
		bClear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Backspace drops the last character, so "12" becomes "1". Clearing clear_screen
				// lets the next digit append to what remains, even to a result: "5.0", then
				// backspace, then 3 gives "5.3". A single remaining character is replaced by "0"
				// with clear_screen set, so the next digit replaces that 0 instead of following
				// it.
				if (etInputDisplay.getText().toString().length() > 1) {
					String screen_new = etInputDisplay.getText().toString()
							.substring(
									0,
									etInputDisplay.getText().toString()
											.length() - 1);
					etInputDisplay.setText(screen_new);
					clear_screen = false;
				} else {
					etInputDisplay.setText("0");
					clear_screen = true;
				}
			}
		});
		bClear.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				// A long press returns every operand, flag, the display and the operator label to
				// the start state.
				Operand1 = 0;
				Operand2 = 0;
				Answer = 0;
				Operator = "";
				operator_state = false;
				insert_state = false;
				last_click = false;
				clear_screen = true;
				etInputDisplay.setText("0");
				operator.setText("");
				// Returning false leaves the long press unconsumed, so the short-click handler can
				// still run on release; on the "0" just written it writes "0" again with
				// clear_screen set, which changes nothing.
				return false;
			}

		});
		// Each operator key shows its symbol in the label before set_operator records it.
		bPlus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				operator.setText("+");
				set_operator("+");
			}
		});

		bMinus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				operator.setText("-");
				set_operator("-");
			}
		});

		bMultiply.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				operator.setText("*");
				set_operator("*");
			}
		});

		bDivide.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				operator.setText("/");
				set_operator("/");
			}
		});
		bEquals.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Equals runs only with text on the display and a pending operator. Afterwards the
				// operands and the operator are cleared but the display keeps the result, so an
				// operator pressed next takes that result as Operand1: 2 + 3 = then * 4 = gives
				// 20.0. A second = does nothing, since Operator is then empty.
				if (etInputDisplay.getText().toString().length() > 0
						&& Operator != "") {
					calculator();
					clear_screen = true;
					Operand1 = 0;
					Operand2 = 0;
					Operator = "";
					operator_state = false;
				}
			}
		});
		
		// The window wraps its content. TYPE_SYSTEM_ALERT puts it above other apps and needs the
		// overlay permission. FLAG_NOT_FOCUSABLE keeps key focus with the app below and lets
		// touches outside the window pass through, so no keyboard types into the EditText and only
		// the keys fill it.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
		        WindowManager.LayoutParams.WRAP_CONTENT,
		        WindowManager.LayoutParams.WRAP_CONTENT,
		        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
		        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
		        PixelFormat.TRANSLUCENT);
		
		calculatorOverlay.setLayoutParams(params);
		
		display = windowManager.getDefaultDisplay();
		width = display.getWidth();
		
		// With TOP | LEFT gravity, x and y are offsets from the screen's top-left corner, which
		// the drag handler's arithmetic relies on.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// The root view has not been measured yet, so getWidth() returns 0 here and x starts at
		// the display width; y places the window 100 pixels from the top.
		params.x = width - calculatorOverlay.getWidth();
		params.y = 100;
		
		// Adding the view shows the window; onDestroy removes it again.
		windowManager.addView(calculatorOverlay, params);
		
		// Drag the overlay around the screen
		calculatorOverlay.setOnTouchListener(new View.OnTouchListener() {
	        // Window position and raw touch point captured on ACTION_DOWN; each move is measured
	        // from these.
	        private int initialX;
	        private int initialY;
	        private float initialTouchX;
	        private float initialTouchY;

	        @Override 
	        public boolean onTouch(View v, MotionEvent event) {
	        	
	            // Touches reach this listener only where no child view consumes them, such as on
	            // the header image, since the buttons and the display handle their own.
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                initialX = params.x;
	                initialY = params.y;
	                initialTouchX = event.getRawX();
	                initialTouchY = event.getRawY();
	                // Returning true for ACTION_DOWN makes the framework deliver the following
	                // MOVE and UP events here.
	                return true;
	            case MotionEvent.ACTION_UP:
	                return true;
	            case MotionEvent.ACTION_MOVE:
	                // Raw coordinates are screen based, so they stay valid while the window moves
	                // under the finger, whereas view-relative ones would shift with it. Window x
	                // 200, down at rawX 500 and a move to 560 give x 260.
	                params.x = initialX + (int) (event.getRawX() - initialTouchX);
	                params.y = initialY + (int) (event.getRawY() - initialTouchY);
	                windowManager.updateViewLayout(calculatorOverlay, params);
	                display = windowManager.getDefaultDisplay();
	        		width = display.getWidth();
	                return true;
	            }
	            // Any other action, such as ACTION_CANCEL, is left unhandled.
	            return false;
	        }
	    });
	}
	
	/**
	 * Receives the changed key but ignores it; "layoutsize" is re-read from prefs and picks a
	 * builder the same way onCreate does.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		overSizeGet = prefs.getString("layoutsize", "1");
		overlaySize = Integer.parseInt(overSizeGet);
		if (overlaySize == 1) {
			allLayoutSmall();
		}
		if (overlaySize == 2) {
			allLayoutMedium();
		}
		if (overlaySize == 3) {
			allLayoutLarge();
		}
		
	}
	
	/**
	 * Set in onCreate before the view is added; the drag handler and onDestroy use it.
	 */
	private WindowManager windowManager;
	
	/**
	 * Builds the small layout in pixels as a vertical column of six rows. A header holds a 150 by
	 * 50 drag image and a 50 close button. The display row holds a 150 by 60 field and backspace.
	 * Then come rows 7 8 9 /, 4 5 6 *, 1 2 3 - and 0 . = +, each 200 pixels wide. It assigns fresh
	 * views to the shared fields and adds them to calculatorOverlay.
	 */
	private void allLayoutSmall() {
		
		LinearLayout allLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		allLayout.setLayoutParams(layoutParams);
		allLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout horizontalLayOne = new LinearLayout(this);
		horizontalLayOne.setLayoutParams(layoutParams);
		LinearLayout horizontalLayTwo = new LinearLayout(this);
		horizontalLayTwo.setLayoutParams(layoutParams);
		LinearLayout horizontalLayThree = new LinearLayout(this);
		horizontalLayThree.setLayoutParams(layoutParams);
		LinearLayout horizontalLayFour = new LinearLayout(this);
		horizontalLayFour.setLayoutParams(layoutParams);
		LinearLayout horizontalLayFive = new LinearLayout(this);
		horizontalLayFive.setLayoutParams(layoutParams);
		LinearLayout horizontalLayDragandClose = new LinearLayout(this);
		horizontalLayDragandClose.setLayoutParams(layoutParams);
		
		etInputDisplay = new EditText(this);
		
		bSeven = new Button(this);
		bEight = new Button(this);
		bNine = new Button(this);
		bFour = new Button(this);
		bFive = new Button(this);
		bSix = new Button(this);
		bOne = new Button(this);
		bTwo = new Button(this);
		bThree = new Button(this);
		bZero = new Button(this);
		bDecimal = new Button(this);
		bEquals = new Button(this);
		bPlus = new Button(this);
		bMinus = new Button(this);
		bDivide = new Button(this);
		bMultiply = new Button(this);
		bClear = new Button(this);
		
		closeThis = new Button(this);
		
		dragingBar = new ImageView(this);
		
		// The int constructors take pixels, not dp, so the size on screen depends on the device's
		// density.
		LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(50,50);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(150,50);
		LinearLayout.LayoutParams bCloseThisParams = new LinearLayout.LayoutParams(50,50);
		
		dragingBar.setBackgroundResource(R.drawable.calculator_header);
		dragingBar.setLayoutParams(titleParams);
		closeThis.setLayoutParams(bCloseThisParams);
		closeThis.setBackgroundResource(R.drawable.close_recorder);
		
		horizontalLayDragandClose.addView(dragingBar);
		horizontalLayDragandClose.addView(closeThis);

		LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(150, 60);
		etInputDisplay.setLayoutParams(etParams);
		etInputDisplay.setGravity(Gravity.CENTER_VERTICAL);
		// setTextSize with a bare number is in sp, unlike the pixel sizes of the views.
		etInputDisplay.setTextSize(13);
		
		operator = new TextView(this);
		RelativeLayout.LayoutParams tOpP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The label sits in the RelativeLayout on top of the column. Left 130 lands 20 pixels
		// before the display's right end at 150, and top 55 is 5 pixels into the display, below
		// the 50-pixel header.
		tOpP.leftMargin = 130;
		tOpP.topMargin = 55;
		operator.setTextColor(Color.BLACK);
		operator.setLayoutParams(tOpP);
		operator.setTextSize(13);
		
		bSeven.setLayoutParams(bParams);
		bSeven.setBackgroundResource(R.drawable.b_cal_seven);
		
		bEight.setLayoutParams(bParams);
		bEight.setBackgroundResource(R.drawable.b_cal_eight);
		
		bNine.setLayoutParams(bParams);
		bNine.setBackgroundResource(R.drawable.b_cal_nine);
		
		bDivide.setLayoutParams(bParams);
		bDivide.setBackgroundResource(R.drawable.b_cal_divide);
		
		bFour.setLayoutParams(bParams);
		bFour.setBackgroundResource(R.drawable.b_cal_four);
		
		bFive.setLayoutParams(bParams);
		bFive.setBackgroundResource(R.drawable.b_cal_five);
		
		bSix.setLayoutParams(bParams);
		bSix.setBackgroundResource(R.drawable.b_cal_six);
		
		bMultiply.setLayoutParams(bParams);
		bMultiply.setBackgroundResource(R.drawable.b_cal_multiply);
		
		bOne.setLayoutParams(bParams);
		bOne.setBackgroundResource(R.drawable.b_cal_one);
		
		bTwo.setLayoutParams(bParams);
		bTwo.setBackgroundResource(R.drawable.b_cal_two);
		
		bThree.setLayoutParams(bParams);
		bThree.setBackgroundResource(R.drawable.b_cal_three);
		
		bMinus.setLayoutParams(bParams);
		bMinus.setBackgroundResource(R.drawable.b_cal_minus);
		
		bZero.setLayoutParams(bParams);
		bZero.setBackgroundResource(R.drawable.b_cal_zero);
		
		bDecimal.setLayoutParams(bParams);
		bDecimal.setBackgroundResource(R.drawable.b_cal_decimal);
		
		bEquals.setLayoutParams(bParams);
		bEquals.setBackgroundResource(R.drawable.b_cal_equals);
		
		bPlus.setLayoutParams(bParams);
		bPlus.setBackgroundResource(R.drawable.b_cal_plus);
		
		bClear.setLayoutParams(bParams);
		bClear.setBackgroundResource(R.drawable.b_cal_backspace);
		
		horizontalLayFour.addView(bZero);
		horizontalLayFour.addView(bDecimal);
		horizontalLayFour.addView(bEquals);
		horizontalLayFour.addView(bPlus);
		
		horizontalLayThree.addView(bOne);
		horizontalLayThree.addView(bTwo);
		horizontalLayThree.addView(bThree);
		horizontalLayThree.addView(bMinus);
		
		horizontalLayTwo.addView(bFour);
		horizontalLayTwo.addView(bFive);
		horizontalLayTwo.addView(bSix);
		horizontalLayTwo.addView(bMultiply);
		
		horizontalLayOne.addView(bSeven);
		horizontalLayOne.addView(bEight);
		horizontalLayOne.addView(bNine);
		horizontalLayOne.addView(bDivide);
		
		horizontalLayFive.addView(etInputDisplay);
		horizontalLayFive.addView(bClear);
		
		allLayout.addView(horizontalLayDragandClose);
		allLayout.addView(horizontalLayFive);
		allLayout.addView(horizontalLayOne);
		allLayout.addView(horizontalLayTwo);
		allLayout.addView(horizontalLayThree);
		allLayout.addView(horizontalLayFour);
		
		calculatorOverlay.addView(allLayout);
		// The label is added after the column so that it is drawn over the display.
		calculatorOverlay.addView(operator);

	}

	/**
	 * Builds the same tree as allLayoutSmall at 1.5 times its pixel sizes: 75-pixel keys and a
	 * 225-pixel header and display, so each row is 300 wide.
	 */
	private void allLayoutMedium() {
		
		LinearLayout allLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		allLayout.setLayoutParams(layoutParams);
		allLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout horizontalLayOne = new LinearLayout(this);
		horizontalLayOne.setLayoutParams(layoutParams);
		LinearLayout horizontalLayTwo = new LinearLayout(this);
		horizontalLayTwo.setLayoutParams(layoutParams);
		LinearLayout horizontalLayThree = new LinearLayout(this);
		horizontalLayThree.setLayoutParams(layoutParams);
		LinearLayout horizontalLayFour = new LinearLayout(this);
		horizontalLayFour.setLayoutParams(layoutParams);
		LinearLayout horizontalLayFive = new LinearLayout(this);
		horizontalLayFive.setLayoutParams(layoutParams);
		LinearLayout horizontalLayDragandClose = new LinearLayout(this);
		horizontalLayDragandClose.setLayoutParams(layoutParams);
		
		etInputDisplay = new EditText(this);
		
		bSeven = new Button(this);
		bEight = new Button(this);
		bNine = new Button(this);
		bFour = new Button(this);
		bFive = new Button(this);
		bSix = new Button(this);
		bOne = new Button(this);
		bTwo = new Button(this);
		bThree = new Button(this);
		bZero = new Button(this);
		bDecimal = new Button(this);
		bEquals = new Button(this);
		bPlus = new Button(this);
		bMinus = new Button(this);
		bDivide = new Button(this);
		bMultiply = new Button(this);
		bClear = new Button(this);
		
		closeThis = new Button(this);
		
		dragingBar = new ImageView(this);
		
		LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(75,75);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(225,75);
		LinearLayout.LayoutParams bCloseThisParams = new LinearLayout.LayoutParams(75,75);
		
		dragingBar.setBackgroundResource(R.drawable.calculator_header);
		dragingBar.setLayoutParams(titleParams);
		closeThis.setLayoutParams(bCloseThisParams);
		closeThis.setBackgroundResource(R.drawable.close_recorder);
		
		horizontalLayDragandClose.addView(dragingBar);
		horizontalLayDragandClose.addView(closeThis);

		LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(225, 90);
		etInputDisplay.setLayoutParams(etParams);
		etInputDisplay.setGravity(Gravity.CENTER_VERTICAL);
		etInputDisplay.setTextSize(19);
		
		operator = new TextView(this);
		RelativeLayout.LayoutParams tOpP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Left 195 is 30 pixels before the display's end at 225; top 83 is 8 pixels into the
		// display, below the 75-pixel header.
		tOpP.leftMargin = 195;
		tOpP.topMargin = 83;
		operator.setTextColor(Color.BLACK);
		operator.setLayoutParams(tOpP);
		operator.setTextSize(20);
		
		bSeven.setLayoutParams(bParams);
		bSeven.setBackgroundResource(R.drawable.b_cal_seven);
		
		bEight.setLayoutParams(bParams);
		bEight.setBackgroundResource(R.drawable.b_cal_eight);
		
		bNine.setLayoutParams(bParams);
		bNine.setBackgroundResource(R.drawable.b_cal_nine);
		
		bDivide.setLayoutParams(bParams);
		bDivide.setBackgroundResource(R.drawable.b_cal_divide);
		
		bFour.setLayoutParams(bParams);
		bFour.setBackgroundResource(R.drawable.b_cal_four);
		
		bFive.setLayoutParams(bParams);
		bFive.setBackgroundResource(R.drawable.b_cal_five);
		
		bSix.setLayoutParams(bParams);
		bSix.setBackgroundResource(R.drawable.b_cal_six);
		
		bMultiply.setLayoutParams(bParams);
		bMultiply.setBackgroundResource(R.drawable.b_cal_multiply);
		
		bOne.setLayoutParams(bParams);
		bOne.setBackgroundResource(R.drawable.b_cal_one);
		
		bTwo.setLayoutParams(bParams);
		bTwo.setBackgroundResource(R.drawable.b_cal_two);
		
		bThree.setLayoutParams(bParams);
		bThree.setBackgroundResource(R.drawable.b_cal_three);
		
		bMinus.setLayoutParams(bParams);
		bMinus.setBackgroundResource(R.drawable.b_cal_minus);
		
		bZero.setLayoutParams(bParams);
		bZero.setBackgroundResource(R.drawable.b_cal_zero);
		
		bDecimal.setLayoutParams(bParams);
		bDecimal.setBackgroundResource(R.drawable.b_cal_decimal);
		
		bEquals.setLayoutParams(bParams);
		bEquals.setBackgroundResource(R.drawable.b_cal_equals);
		
		bPlus.setLayoutParams(bParams);
		bPlus.setBackgroundResource(R.drawable.b_cal_plus);
		
		bClear.setLayoutParams(bParams);
		bClear.setBackgroundResource(R.drawable.b_cal_backspace);
		
		horizontalLayFour.addView(bZero);
		horizontalLayFour.addView(bDecimal);
		horizontalLayFour.addView(bEquals);
		horizontalLayFour.addView(bPlus);
		
		horizontalLayThree.addView(bOne);
		horizontalLayThree.addView(bTwo);
		horizontalLayThree.addView(bThree);
		horizontalLayThree.addView(bMinus);
		
		horizontalLayTwo.addView(bFour);
		horizontalLayTwo.addView(bFive);
		horizontalLayTwo.addView(bSix);
		horizontalLayTwo.addView(bMultiply);
		
		horizontalLayOne.addView(bSeven);
		horizontalLayOne.addView(bEight);
		horizontalLayOne.addView(bNine);
		horizontalLayOne.addView(bDivide);
		
		horizontalLayFive.addView(etInputDisplay);
		horizontalLayFive.addView(bClear);
		
		allLayout.addView(horizontalLayDragandClose);
		allLayout.addView(horizontalLayFive);
		allLayout.addView(horizontalLayOne);
		allLayout.addView(horizontalLayTwo);
		allLayout.addView(horizontalLayThree);
		allLayout.addView(horizontalLayFour);
		
		calculatorOverlay.addView(allLayout);
		calculatorOverlay.addView(operator);

	}

	/**
	 * Builds the same tree at about 2.25 times the small sizes: 113-pixel keys and a 338-pixel
	 * header and display, so key rows are 452 wide.
	 */
	private void allLayoutLarge() {
		
		LinearLayout allLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		allLayout.setLayoutParams(layoutParams);
		allLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout horizontalLayOne = new LinearLayout(this);
		horizontalLayOne.setLayoutParams(layoutParams);
		LinearLayout horizontalLayTwo = new LinearLayout(this);
		horizontalLayTwo.setLayoutParams(layoutParams);
		LinearLayout horizontalLayThree = new LinearLayout(this);
		horizontalLayThree.setLayoutParams(layoutParams);
		LinearLayout horizontalLayFour = new LinearLayout(this);
		horizontalLayFour.setLayoutParams(layoutParams);
		LinearLayout horizontalLayFive = new LinearLayout(this);
		horizontalLayFive.setLayoutParams(layoutParams);
		LinearLayout horizontalLayDragandClose = new LinearLayout(this);
		horizontalLayDragandClose.setLayoutParams(layoutParams);
		
		etInputDisplay = new EditText(this);
		
		bSeven = new Button(this);
		bEight = new Button(this);
		bNine = new Button(this);
		bFour = new Button(this);
		bFive = new Button(this);
		bSix = new Button(this);
		bOne = new Button(this);
		bTwo = new Button(this);
		bThree = new Button(this);
		bZero = new Button(this);
		bDecimal = new Button(this);
		bEquals = new Button(this);
		bPlus = new Button(this);
		bMinus = new Button(this);
		bDivide = new Button(this);
		bMultiply = new Button(this);
		bClear = new Button(this);
		
		closeThis = new Button(this);
		
		dragingBar = new ImageView(this);
		
		LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(113,113);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(338,113);
		LinearLayout.LayoutParams bCloseThisParams = new LinearLayout.LayoutParams(113,113);
		
		dragingBar.setBackgroundResource(R.drawable.calculator_header);
		dragingBar.setLayoutParams(titleParams);
		closeThis.setLayoutParams(bCloseThisParams);
		closeThis.setBackgroundResource(R.drawable.close_recorder);
		
		horizontalLayDragandClose.addView(dragingBar);
		horizontalLayDragandClose.addView(closeThis);

		LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(338, 135);
		etInputDisplay.setLayoutParams(etParams);
		etInputDisplay.setGravity(Gravity.CENTER_VERTICAL);
		etInputDisplay.setTextSize(18);
		
		operator = new TextView(this);
		RelativeLayout.LayoutParams tOpP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Left 293 is 45 pixels before the display's end at 338; top 125 is 12 pixels into the
		// display, below the 113-pixel header.
		tOpP.leftMargin = 293;
		tOpP.topMargin = 125;
		operator.setTextColor(Color.BLACK);
		operator.setLayoutParams(tOpP);
		operator.setTextSize(30);
		
		bSeven.setLayoutParams(bParams);
		bSeven.setBackgroundResource(R.drawable.b_cal_seven);
		
		bEight.setLayoutParams(bParams);
		bEight.setBackgroundResource(R.drawable.b_cal_eight);
		
		bNine.setLayoutParams(bParams);
		bNine.setBackgroundResource(R.drawable.b_cal_nine);
		
		bDivide.setLayoutParams(bParams);
		bDivide.setBackgroundResource(R.drawable.b_cal_divide);
		
		bFour.setLayoutParams(bParams);
		bFour.setBackgroundResource(R.drawable.b_cal_four);
		
		bFive.setLayoutParams(bParams);
		bFive.setBackgroundResource(R.drawable.b_cal_five);
		
		bSix.setLayoutParams(bParams);
		bSix.setBackgroundResource(R.drawable.b_cal_six);
		
		bMultiply.setLayoutParams(bParams);
		bMultiply.setBackgroundResource(R.drawable.b_cal_multiply);
		
		bOne.setLayoutParams(bParams);
		bOne.setBackgroundResource(R.drawable.b_cal_one);
		
		bTwo.setLayoutParams(bParams);
		bTwo.setBackgroundResource(R.drawable.b_cal_two);
		
		bThree.setLayoutParams(bParams);
		bThree.setBackgroundResource(R.drawable.b_cal_three);
		
		bMinus.setLayoutParams(bParams);
		bMinus.setBackgroundResource(R.drawable.b_cal_minus);
		
		bZero.setLayoutParams(bParams);
		bZero.setBackgroundResource(R.drawable.b_cal_zero);
		
		bDecimal.setLayoutParams(bParams);
		bDecimal.setBackgroundResource(R.drawable.b_cal_decimal);
		
		bEquals.setLayoutParams(bParams);
		bEquals.setBackgroundResource(R.drawable.b_cal_equals);
		
		bPlus.setLayoutParams(bParams);
		bPlus.setBackgroundResource(R.drawable.b_cal_plus);
		
		bClear.setLayoutParams(bParams);
		bClear.setBackgroundResource(R.drawable.b_cal_backspace);
		
		horizontalLayFour.addView(bZero);
		horizontalLayFour.addView(bDecimal);
		horizontalLayFour.addView(bEquals);
		horizontalLayFour.addView(bPlus);
		
		horizontalLayThree.addView(bOne);
		horizontalLayThree.addView(bTwo);
		horizontalLayThree.addView(bThree);
		horizontalLayThree.addView(bMinus);
		
		horizontalLayTwo.addView(bFour);
		horizontalLayTwo.addView(bFive);
		horizontalLayTwo.addView(bSix);
		horizontalLayTwo.addView(bMultiply);
		
		horizontalLayOne.addView(bSeven);
		horizontalLayOne.addView(bEight);
		horizontalLayOne.addView(bNine);
		horizontalLayOne.addView(bDivide);
		
		horizontalLayFive.addView(etInputDisplay);
		horizontalLayFive.addView(bClear);
		
		allLayout.addView(horizontalLayDragandClose);
		allLayout.addView(horizontalLayFive);
		allLayout.addView(horizontalLayOne);
		allLayout.addView(horizontalLayTwo);
		allLayout.addView(horizontalLayThree);
		allLayout.addView(horizontalLayFour);
		
		calculatorOverlay.addView(allLayout);
		calculatorOverlay.addView(operator);

	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Removes the overlay window so it does not stay on screen after the service stops; the
		// close button reaches here through stopSelf.
		if (calculatorOverlay != null) {
			windowManager.removeView(calculatorOverlay);
		}
	}
	

}
