/*
 * One click-listener class serves several SearchView controls; kind chooses which static
 * SearchView method receives the searchView and the clicked view.
 */
package app.media;

import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewClickListener implements View.OnClickListener {
    public final int kind;
    public final SearchView searchView;

    public SearchViewClickListener(SearchView searchView, int i) {
        this.kind = i;
        this.searchView = searchView;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        SearchView searchView = this.searchView;
        // Kind 0 calls SearchView.j, kind 1 calls SearchView.f, and any other value calls
        // SearchView.a.
        switch (i) {
            case 0:
                SearchView.j(searchView, view);
                return;
            case 1:
                SearchView.f(searchView, view);
                return;
            default:
                SearchView.a(searchView, view);
                return;
        }
    }
}
