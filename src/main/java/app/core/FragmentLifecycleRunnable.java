/*
 * Runnable that performs one step on a stored Fragment, chosen by an action byte fixed at
 * construction, so the step can be queued and run later. Codes 3, 5, 6, 7, 12, 16 and 17 call
 * onPause, onDestroy, onDetach, onResume, onDestroyView, onStop and onStart on the fragment
 * directly. The other codes pass the fragment to static Fragment methods, and any value outside 0
 * to 19 runs the default branch.
 */
package app.core;

import androidx.fragment.app.Fragment;

public final class FragmentLifecycleRunnable implements Runnable {
    public final byte action;
    public final Fragment fragment;

    public FragmentLifecycleRunnable(Fragment fragment, byte action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Unmatched action values all run the default call, so a new action needs its own case
        // here, or it silently runs that call.
        switch (this.action) {
            case 0:
                Fragment.n(this.fragment);
                return;
            case 1:
                Fragment.s(this.fragment);
                return;
            case 2:
                Fragment.h(this.fragment);
                return;
            case 3:
                this.fragment.onPause();
                return;
            case 4:
                Fragment.e(this.fragment);
                return;
            case 5:
                this.fragment.onDestroy();
                return;
            case 6:
                this.fragment.onDetach();
                return;
            case 7:
                this.fragment.onResume();
                return;
            case 8:
                Fragment.m(this.fragment);
                return;
            case 9:
                Fragment.f(this.fragment);
                return;
            case 10:
                Fragment.k(this.fragment);
                return;
            case 11:
                Fragment.p(this.fragment);
                return;
            case 12:
                this.fragment.onDestroyView();
                return;
            case 13:
                Fragment.o(this.fragment);
                return;
            case 14:
                Fragment.q(this.fragment);
                return;
            case 15:
                Fragment.a(this.fragment);
                return;
            case 16:
                this.fragment.onStop();
                return;
            case 17:
                this.fragment.onStart();
                return;
            case 18:
                Fragment.j(this.fragment);
                return;
            case 19:
                Fragment.g(this.fragment);
                return;
            default:
                Fragment.l(this.fragment);
                return;
        }
    }
}
