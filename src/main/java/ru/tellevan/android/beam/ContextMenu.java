package ru.tellevan.android.beam;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup menu for one item of type A. The layout's R.id.context_buttons holds one child per
 * entry; a click on child i closes the menu and reports selection i with the item.
 */
public class ContextMenu<A> {

	public interface OnSelectionMadeListener<A> {
		void onSelectionMade(int selection, A item);
	}

	private PopupWindow popup;
	private OnSelectionMadeListener<A> listener;
	private int shadowShift = 0;
	private A item;

	public ContextMenu(Activity activity, int layoutId) {
		View root = activity.getLayoutInflater().inflate(layoutId, null);
		popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the menu close it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ViewGroup buttons = (ViewGroup) root.findViewById(R.id.context_buttons);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).setOnClickListener(getButtonListener(i));
		}
	}

	private View.OnClickListener getButtonListener(final int selection) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				if (listener != null) {
					listener.onSelectionMade(selection, item);
				}
			}
		};
	}

	public void setOnSelectionMadeListener(OnSelectionMadeListener<A> listener) {
		this.listener = listener;
	}

	/**
	 * Width in pixels of the shadow drawn around the menu. The menu is moved up and left by it,
	 * so its visible edge meets the anchor.
	 */
	public void setShadowShift(int shadowShift) {
		this.shadowShift = shadowShift;
	}

	/**
	 * Shows the menu below the anchor for the given item.
	 */
	public void show(View anchor, A item) {
		this.item = item;
		popup.showAsDropDown(anchor, -shadowShift, -shadowShift);
	}
}
