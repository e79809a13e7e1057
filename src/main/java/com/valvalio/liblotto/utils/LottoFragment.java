/*
 * Base fragment for a pull-to-refresh list of GameData. onCreateView inflates a layout whose root
 * is a SwipeRefreshLayout, wires its refresh gesture to the subclass's refreshFeed and gives the
 * RecyclerView inside it a RecyclerAdapter whose view holders come from the hosting activity.
 * Subclasses then fill or clear the list through adapterUpdate and adapterClear. These and the
 * other helpers do nothing or return null before the view exists.
 */
package com.valvalio.liblotto.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvalio.liblotto.R;

import java.util.Collection;
import java.util.List;

public abstract class LottoFragment extends Fragment {
	private SwipeRefreshLayout swipeRefreshLayout;

	private void setupRecyclerView() {
		final RecyclerView rv = swipeRefreshLayout.findViewById(R.id.recyclerView);
		rv.setLayoutManager(new LinearLayoutManager(getActivity()));
		// The hosting activity must implement RecyclerAdapter.GetViewHolder, otherwise this cast
		// throws ClassCastException.
		rv.setAdapter(new RecyclerAdapter((RecyclerAdapter.GetViewHolder) getActivity()));
	}

	private void setupSwipeRefresh() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshFeed();
			}
		});
		swipeRefreshLayout.setColorSchemeResources(R.color.color_primary_green, R.color.date,
				R.color.mb, R.color.pb);
	}

	public abstract void refreshFeed();

	protected void adapterClear() {
		RecyclerAdapter recyclerAdapter = getRecyclerAdapter();
		if (recyclerAdapter != null) {
			// The adapter's own list is changed in place and a full redraw is requested.
			List<GameData> results = recyclerAdapter.getArrayList();
			results.clear();
			recyclerAdapter.notifyDataSetChanged();
		}
	}

	protected void adapterUpdate(final Collection<? extends GameData> c) {
		RecyclerAdapter recyclerAdapter = getRecyclerAdapter();
		if (recyclerAdapter != null) {
			List<GameData> results = recyclerAdapter.getArrayList();
			// Items are appended, so refreshing without adapterClear first keeps the old rows.
			results.addAll(c);
			recyclerAdapter.notifyDataSetChanged();
		}
	}

	protected void addRecycleViewListener(RecyclerView.OnItemTouchListener listener) {
		RecyclerView recyclerView = getRecyclerView();
		if (recyclerView != null) recyclerView.addOnItemTouchListener(listener);
	}

	protected RecyclerAdapter getRecyclerAdapter() {
		RecyclerView recyclerView = getRecyclerView();
		if (recyclerView != null) {
			return (RecyclerAdapter) recyclerView.getAdapter();
		}
		return null;
	}

	protected RecyclerView getRecyclerView() {
		if (swipeRefreshLayout != null) {
			// Looked up by id on every call rather than cached.
			return swipeRefreshLayout.findViewById(R.id.recyclerView);
		} else {
			return null;
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.swipeRefreshLayout =
				(SwipeRefreshLayout) inflater.inflate(R.layout.lotto_fragment, container, false);
		// Both setup steps read swipeRefreshLayout, so the assignment above must come first.
		setupSwipeRefresh();
		setupRecyclerView();
		return swipeRefreshLayout;
	}

	protected SwipeRefreshLayout getSwipeRefreshLayout() {
		return this.swipeRefreshLayout;
	}
}
