package com.evsabex.quickaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsabex.radiotv.R;

/**
 * A popup menu of ActionItems shown below a view, in a row (HORIZONTAL) or a column (VERTICAL).
 * A tap on an item closes the popup and reports the item's position and action id.
 */
public class QuickAction {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int ANIM_GROW_FROM_CENTER = 3;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final LayoutInflater inflater;
	private final PopupWindow window;
	private final ViewGroup tracks;
	private final int orientation;
	private OnActionItemClickListener listener;

	public QuickAction(Context context, int orientation) {
		this.orientation = orientation;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(orientation == VERTICAL ? R.layout.popup_vertical : R.layout.popup_horizontal, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup));
	}

	public void addActionItem(final ActionItem action) {
		View item = inflater.inflate(orientation == VERTICAL ? R.layout.action_item_vertical : R.layout.action_item_horizontal, null);
		((TextView) item.findViewById(R.id.tv_title)).setText(action.getTitle());
		final int pos = tracks.getChildCount();
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, action.getActionId());
				window.dismiss();
			}
		});
		tracks.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	/**
	 * The animation of the popup's next showing; ANIM_GROW_FROM_CENTER grows it from its middle,
	 * any other value keeps the system's.
	 */
	public void setAnimStyle(int animStyle) {
		window.setAnimationStyle(animStyle == ANIM_GROW_FROM_CENTER ? R.style.Animations_PopUpMenu_Center : -1);
	}
}
