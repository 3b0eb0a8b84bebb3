package com.evsabex.quickaction;

/**
 * One entry of a QuickAction menu: its action id and title.
 */
public class ActionItem {

	private final int action_id;
	private final String title;

	public ActionItem(int actionId, String title) {
		this.action_id = actionId;
		this.title = title;
	}

	public int getActionId() {
		return action_id;
	}

	public String getTitle() {
		return title;
	}
}
