/*
 * Single Function1 class that serves as many one-argument functions. The byte kind, fixed at
 * construction, picks which static helper receives the argument, after casting the argument to
 * that helper's parameter type. Kinds 0 to 28 each map to one call. Any other kind, including
 * negative values, falls to NavControllerImpl.e, so the argument must then be a NavDestination. An
 * argument of the wrong type makes the cast throw ClassCastException.
 */
package app.core;

import android.animation.Animator;
import android.content.Context;

import androidx.core.animation.AnimatorKt;
import androidx.datastore.DataStoreDelegateKt;
import androidx.datastore.core.FileStorage;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtrasKt;
import androidx.lifecycle.viewmodel.MutableCreationExtras;
import androidx.navigation.ActivityNavigator;
import androidx.navigation.AnimBuilder;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptionsBuilder;
import androidx.navigation.PopUpToBuilder;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.internal.NavControllerImpl;
import androidx.room.support.AutoClosingRoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.tracing.EmptyTraceContext;

import java.io.File;
import java.util.Map;

import kotlin.Pair;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.time.InstantKt;

public final class ByteDispatchFunction implements Function1 {
    /**
     * Chosen once per instance and never checked, so out-of-range values reach the default branch.
     */
    public final byte kind;

    public ByteDispatchFunction(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object p1) {

        switch (kind) {
            case 0:
                return ActivityNavigator.c((Context) p1);
            case 1:
                return AnimatorKt.b((Animator) p1);
            case 2:
                return AnimatorKt.a((Animator) p1);
            case 3:
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.a((SupportSQLiteDatabase) p1);
            case 4:
                // Narrows a coroutine context element: the element itself comes back only when it
                // is a CoroutineDispatcher, and null comes back otherwise, for example when a Job
                // element is passed.
                return ((CoroutineContext.Element) p1 instanceof CoroutineDispatcher) ? (CoroutineDispatcher) p1 : null;
            case 5:
                return CreationExtrasKt.a((MutableCreationExtras) p1);
            case 6:
                return DataStoreDelegateKt.b((Context) p1);
            case 7:
                return DataStoreDelegateKt.a((Context) p1);
            case 8:
                return EmptyTraceContext.a((String) p1);
            case 9:
                // Same narrowing as kind 4, but the test is for DispatcherBase.
                return ((CoroutineContext.Element) p1 instanceof DispatcherBase) ? (DispatcherBase) p1 : null;
            case 10:
                return FileStorage.b((File) p1);
            case 11:
                // Identity function: the argument is returned unchanged, with no cast, so any type
                // or null is accepted.
                return p1;
            case 12:
                return FragmentNavigator.g((CreationExtras) p1);
            case 13:
                return FragmentNavigator.k((Pair) p1);
            case 14:
                // Kinds 14 to 19 all take a Character and differ only in which InstantKt helper
                // they call.
                return InstantKt.b((Character) p1);
            case 15:
                return InstantKt.e((Character) p1);
            case 16:
                return InstantKt.c((Character) p1);
            case 17:
                return InstantKt.a((Character) p1);
            case 18:
                return InstantKt.f((Character) p1);
            case 19:
                return InstantKt.d((Character) p1);
            case 20:
                return MutablePreferences.a((Map.Entry) p1);
            case 21:
                return NavBackStackEntry.b((CreationExtras) p1);
            case 22:
                return NavController.e((AnimBuilder) p1);
            case 23:
                return NavController.d((PopUpToBuilder) p1);
            case 24:
                return NavController.f((Context) p1);
            case 25:
                return NavControllerImpl.h((NavBackStackEntry) p1);
            case 26:
                return NavControllerImpl.a((NavOptionsBuilder) p1);
            case 27:
                return NavControllerImpl.f((NavDestination) p1);
            case 28:
                return NavControllerImpl.g((NavDestination) p1);
            default:
                return NavControllerImpl.e((NavDestination) p1);
        }

    }
}
