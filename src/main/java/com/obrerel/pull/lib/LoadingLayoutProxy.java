package com.obrerel.pull.lib;

import java.util.ArrayList;
import java.util.List;

/** Sets the labels of the header and/or footer loading layouts of one pull-to-refresh view. */
public class LoadingLayoutProxy {
	private final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

	void addLayout(LoadingLayout layout) {
		layouts.add(layout);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		for (LoadingLayout layout : layouts) {
			layout.setLastUpdatedLabel(label);
		}
	}

	public void setPullLabel(CharSequence label) {
		for (LoadingLayout layout : layouts) {
			layout.pullLabel = label;
		}
	}

	public void setRefreshingLabel(CharSequence label) {
		for (LoadingLayout layout : layouts) {
			layout.refreshingLabel = label;
		}
	}

	public void setReleaseLabel(CharSequence label) {
		for (LoadingLayout layout : layouts) {
			layout.releaseLabel = label;
		}
	}
}
