/*
 * Click listener that passes the clicked view and a stored SearchView to one of three static
 * SearchView methods, chosen by an action byte.
 */
package app.core;

import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewClickListener implements View.OnClickListener {
    public final byte action;
    public final SearchView searchView;

    public SearchViewClickListener(SearchView searchView, byte b) {
        this.action = b;
        this.searchView = searchView;
    }

    @Override
    public final void onClick(View view) {
        byte b = this.action;
        SearchView searchView = this.searchView;
        // Actions 0 and 1 have their own methods; any other value uses the default branch.
        switch (b) {
            case 0:
                SearchView.d(searchView, view);
                return;
            case 1:
                SearchView.a(searchView, view);
                return;
            default:
                SearchView.e(searchView, view);
                return;
        }
    }
}
