/*
 * Hosts a slide-out menu beside a content view and sets how far the menu is open from touches and
 * events. setup inflates both children and stores window sizes. A lazily created PropertyAnimator
 * reports values, which the code treats as 0 for closed and 1 for open, to a callback that posts
 * mask and padding changes through the handler. onInterceptTouchEvent and menuTouchListener turn
 * gestures into animator requests, while listeners on one shared event node close or toggle the
 * menu or record state that disables it. setup must run before any animation value arrives,
 * because setMenuWidth uses the handler, menu and content it assigns.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.fragments.favorites.FavoriteSelectionListener;
import ru.tellevan.android.beam.json.getAccountBalance.BalanceRequestUtils;
import ru.tellevan.android.beam.json.getNumberA.GetNumberAData;
import ru.tellevan.android.beam.json.getNumberA.GetNumberATask;
import ru.tellevan.android.beam.startup.Dispenser;
import ru.tellevan.android.beam.ui.events.BalanceRequestDispatcher;
import ru.tellevan.android.beam.ui.events.IncallListener;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventListener;
import ru.tellevan.android.beam.ui.events.ShowMenuListener;
import ru.tellevan.android.beam.ui.events.ShowOverlayFragmentEventListener;

public class MenuContentLayout extends FrameLayout implements Dispenser<Context>,
		EventNodeContainer, ScreenDimmer {
	/**
	 * Remembers the last overlay id received; -1 is the initial value, so overlayEmpty stays true
	 * only until the first overlay event arrives.
	 */
	private class OverlayListener implements ShowOverlayFragmentEventListener {
		private int lastId = -1;

		@Override
		public void onEventReceived(Event<Integer> event) {
			lastId = event.getData();
		}

		public Boolean overlayEmpty() {
			return lastId == -1;
		}
	}

	private class BeamFragmentListener implements ShowBeamFragmentEventListener {
		private int lastId = -1;

		@Override
		public void onEventReceived(Event<Integer> event) {
			// Records the id, then closes the menu only when it is fully open: a value of 0.995 is
			// within 0.01 of 1 and closes, while 0.98 is left alone.
			lastId = event.getData();
			if (Math.abs(menuAnimator.getAnimationValue() - 1) < 0.01f)
				menuAnimator.requestToMinAnimation();
		}

		/**
		 * True when the last fragment id is 15, 16 or 17; menuEnabled uses this to ignore menu
		 * gestures and toggles while such a fragment is current.
		 */
		public boolean registrationInProcess() {
			return lastId == 15
					|| lastId == 17
					|| lastId == 16;
		}
	}

	private GetNumberAData aNumberData;

	private OverlayListener overlayListener = new OverlayListener();
	private BeamFragmentListener beamFragmentListener = new BeamFragmentListener();

	/**
	 * Any fragment or overlay event closes the menu; these run alongside the tracking listeners
	 * registered for the same events in onCreation.
	 */
	private ShowBeamFragmentEventListener beamFragmentEventListener = new ShowBeamFragmentEventListener() {
		@Override
		public void onEventReceived(Event<Integer> event) {
			hideMenu();
		}
	};

	private ShowOverlayFragmentEventListener overlayFragmentEventListener = new ShowOverlayFragmentEventListener() {
		@Override
		public void onEventReceived(Event<Integer> event) {
			hideMenu();
		}
	};

	private MenuLayout menu;
	private View content;
	private View blackView;
	private Context context;
	private Handler handler;
	private PropertyAnimator menuAnimator;

	/**
	 * View index of menu view
	 */
	public final static int MENU_VIEW = 0;
	/**
	 * View index of content view
	 */
	public final static int CONTENT_VIEW = 1;

	/**
	 * Both values are fractions of maxWidth, not pixels.
	 */
	private final float EDGE_SLIDE_PROXIMITY = 0.2f;
	private final float REACTION_PROXIMITY = 0.2f;

	private int width;
	private int height;
	private int headerHeight;
	/**
	 * Max width of menu in pixels
	 */
	private int maxWidth;

	public MenuContentLayout(Context context) {
		super(context);
		onCreation(context);
	}

	public MenuContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreation(context);
	}

	public MenuContentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreation(context);
	}

	/**
	 * Returns relative value clamped to [0, 1], 0 - 0px, 1 - maxWidth px
	 */
	private float getX(float x, float maxWidth) {
		float res = x / maxWidth;
		if (res > 1)
			res = 1;
		else if (res < 0)
			res = 0;

		return res;
	}

	/**
	 * Returns true if sum of list is > 0
	 */
	private boolean positiveSum(Collection<Float> collection) {
		Float result = 0.0F;
		for (Float n : collection)
			result += n;

		return result > 0;
	}

	/**
	 * Compares the finger position with the current animation value on each event and keeps the
	 * last five differences, so on release the net direction of recent motion decides whether the
	 * menu snaps open or shut.
	 */
	private OnTouchListener menuTouchListener = new OnTouchListener() {

		private float x = 0;

		private int lastAction = -1;
		private List<Float> lastDeltas = new ArrayList<Float>();
		private static final int MAX_DELTAS = 5;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!menuEnabled() || !contentTouched(event.getY())) {
				return false;
			}

			int action = event.getAction();
			if (lastAction != action)
				lastAction = action;
			x = (getX(event.getX(), maxWidth));

			float delta = x - menuAnimator.getAnimationValue();
			lastDeltas.add(delta);
			if (lastDeltas.size() > MAX_DELTAS)
				lastDeltas.remove(0);

			if (action == MotionEvent.ACTION_DOWN) {
				// The down event's own delta is discarded so each gesture starts with an empty
				// history. The gesture is claimed only when the finger lands within 0.2 of the
				// menu edge: with the menu closed, x 0.1 is claimed, while x 0.5 is refused and
				// left to the children.
				lastDeltas.clear();
				float difference = Math.abs(delta);
				if (difference < REACTION_PROXIMITY)
					return true;
				else
					return false;
			} else if (action == MotionEvent.ACTION_MOVE) {
				// A finger in the leftmost fifth that is still to the right of the current edge is
				// not consumed; any other move drags the menu edge to the finger.
				if (x < REACTION_PROXIMITY && delta > 0) {
					return false;
				} else {
					menuAnimator.changeAnimationValueTo(x);
					return true;
				}
			} else {
				// Release and other actions are ignored when the menu is already closed.
				// Otherwise, deltas 0.05, 0.02 and -0.01 sum to 0.06, so the menu opens fully; a
				// sum of zero or less closes it.
				if (menuAnimator.getAnimationValue() < 0.001f)
					return false;
				if (positiveSum(lastDeltas))
					menuAnimator.requestToMaxAnimationKeepCurrentValue();
				else
					menuAnimator.requestToMinAnimationKeepCurrentValue();

				return true;
			}
		}
	};

	/**
	 * The listener fields declared further down are already initialised here, because field
	 * initialisers run before the constructor body that calls this. Attaching the favorite
	 * listener's node makes its events part of this node's tree.
	 */
	public void onCreation(Context context) {
		eventNode.addEventListener(beamFragmentEventListener);
		eventNode.addEventListener(overlayFragmentEventListener);
		eventNode.addEventListener(menuListener);
		eventNode.addEventListener(overlayListener);
		eventNode.addEventListener(incallListener);
		eventNode.addEventListener(beamFragmentListener);

		eventNode.addEventDispatcher(balanceRequestDispatcher);

		eventNode.addEventNode(favoriteSelectionListener.getEventNode());

		this.context = context;
		headerHeight = context.getResources().getDimensionPixelSize(
				R.dimen.header_height);
		setOnTouchListener(menuTouchListener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every event is passed to onTouchEvent first, so the touch listener keeps tracking
		// gestures that the children would otherwise receive.
		onTouchEvent(ev);
		if (!menuEnabled()) {
			return false;
		}

		boolean canTouch = Math.abs(menuAnimator.getAnimationValue() - 1) < 0.001f;
		boolean contentTouched = contentTouched(ev.getY());
		// Steals the touch from the children only when the menu is fully open, the touch is below
		// the header and x is past 0.8 of maxWidth; with maxWidth 300 that means x above 240 px.
		return contentTouched && canTouch
				&& getX(ev.getX(), maxWidth) > 1 - REACTION_PROXIMITY;
	}

	private BalanceRequestDispatcher balanceRequestDispatcher = new BalanceRequestDispatcher();

	private ShowMenuListener menuListener = new ShowMenuListener() {
		@Override
		public void onEventReceived(Event<Object> event) {
			if (!menuEnabled())
				return;

			// Toggles the menu. Only when it starts opening are a number request and a balance
			// request sent, so the menu shows fresh data.
			animateMenu();

			if (menuAnimator.isOpeningDirection()) {
				if (aNumberData == null) {
					aNumberData = GetNumberAData.makeData(context);
				}
				aNumberData = GetNumberAData.makeData(context);
				GetNumberATask aNumberTask = GetNumberATask.GetGetNumberATask(
						context, aNumberData);
				aNumberTask.execute();
				balanceRequestDispatcher.dispatchEvent(BalanceRequestUtils
						.getBalanceRequestEvent(context));
			}
		}
	};

	private IncallListener incallListener = new IncallListener();

	private EventNode eventNode = new SimpleEventNode();

	private FavoriteSelectionListener favoriteSelectionListener = new FavoriteSelectionListener();

	/**
	 * Returns true if coordinates are not in Action Bar's area.
	 * 
	 * @param y
	 *            Y coordinate
	 * @return True if coordinates are not in Action Bar's area.
	 */
	private boolean contentTouched(float y) {
		// A touch exactly on the header's bottom edge still counts as header.
		return y > headerHeight;
	}

	/**
	 * Menu is not interactive while an overlay, registration, a call or
	 * favorite selection is on the screen
	 */
	private boolean menuEnabled() {
		// All four conditions must hold; a single active overlay, registration fragment, call or
		// favorite selection blocks every menu gesture and toggle.
		return overlayListener.overlayEmpty()
				&& !beamFragmentListener.registrationInProcess()
				&& !incallListener.inCall()
				&& !favoriteSelectionListener.isSelectingFavorites();
	}

	public MenuLayout getMenu() {
		return menu;
	}

	public void setMenuWidth(final float value) {
		// Posted to the handler because the animator callback may not be on the UI thread. With
		// value 0.5 and maxWidth 300, the menu is masked to 150 px and the content is shifted
		// right by 150 px through left and negative right padding; only the region from 150 px to
		// the window width is redrawn.
		handler.post(new Runnable() {
			@Override
			public void run() {
				int menuWidth = Math.round(value * maxWidth);
				menu.setMask(menuWidth, height);
				content.setPadding(menuWidth, 0, -menuWidth, 0);
				invalidate(menuWidth, 0, width, height);
			}
		});
	}

	/**
	 * @param inflater
	 *            Inflater for menu layout and content layout.
	 * @param width
	 *            Width of window in pixels.
	 * @param height
	 *            Height of window in pixels.
	 * @param handler
	 *            Handler to execute changes on UI thread
	 * @param maxWidth
	 *            Max width of menu layout in pixels.
	 */
	public void setup(LayoutInflater inflater, int width, int height,
			Handler handler, int maxWidth) {
		this.width = width;
		this.height = height;
		this.maxWidth = maxWidth;
		this.handler = handler;

		// The content keeps the full window width, so the padding in setMenuWidth slides it
		// sideways instead of narrowing it.
		LayoutParams contentParams = new LayoutParams(width,
				LayoutParams.MATCH_PARENT);
		contentParams.gravity = Gravity.TOP | Gravity.LEFT;

		menu = (MenuLayout) inflater.inflate(R.layout.beam_menu, null);
		menu.setHandler(handler);
		content = inflater.inflate(R.layout.beam_content, null);
		content.setLayoutParams(contentParams);
		blackView = content.findViewById(R.id.black_view);

		// The menu goes at index 0 and the content at index 1, so the content is drawn over the
		// menu and uncovers it as it slides.
		addView(menu, MENU_VIEW);
		addView(content, CONTENT_VIEW);
	}

	public View getContentView() {
		return content;
	}

	@Override
	public Context dispense() {
		return this.getContext();
	}

	private PropertyAnimatorCallback animatorListener = new PropertyAnimatorCallback() {
		@Override
		public void onNewPropertyValue(float newValue) {
			setMenuWidth(newValue);
		}
	};

	private void makeSureAnimatorCreated() {
		if (menuAnimator == null) {
			// Created on the first hide or toggle request; before that, menuAnimator is null.
			menuAnimator = new PropertyAnimator(animatorListener, 60,
					EDGE_SLIDE_PROXIMITY);
		}
	}

	private void hideMenu() {
		makeSureAnimatorCreated();
		menuAnimator.requestToMinAnimation();
	}

	private void animateMenu() {
		makeSureAnimatorCreated();
		menuAnimator.requestNewAnimation();
	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}

	@Override
	public void dimScreen(boolean dim) {
		setViewVisible(blackView, dim);
	}

	/**
	 * A null view is skipped, and visibility is written only when it changes; hidden means GONE,
	 * so the view takes no layout space.
	 */
	private static void setViewVisible(View v, boolean visible) {
		if (v != null) {
			boolean isVisible = v.getVisibility() == View.VISIBLE;
			if (isVisible != visible)
				v.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean isDimmed() {
		// False when the content layout has no black view.
		return blackView != null
				&& (blackView.getVisibility() == View.VISIBLE);
	}
}
