/*
 * Packs many single-argument functions into one Function1 class and chooses the call by the byte
 * kind fixed at construction. invoke casts its argument to the type the chosen case expects and
 * returns that call's result, so an argument of the wrong type for the kind fails with
 * ClassCastException. Kinds 18 and 19 look up a ValueSerializer for a KClass and fall back to an
 * InterfaceSerializer for interfaces; kind 19 also wraps the result with SerializerUtils.nullable.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.activity.SystemBarStyle;
import androidx.datastore.preferences.PreferenceDataStoreDelegateKt;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavDeepLinkBuilder;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphBuilder;
import androidx.navigation.NavOptionsBuilder;
import androidx.navigation.Navigation;
import androidx.navigation.Navigator;
import androidx.navigation.PopUpToBuilder;
import androidx.navigation.internal.NavControllerImpl;
import androidx.navigation.internal.NavGraphImpl;
import androidx.room.RoomRawQuery;
import androidx.room.TransactorKt;
import androidx.room.TriggerBasedInvalidationTracker;
import androidx.savedstate.serialization.SavedStateConfigurationKt;
import androidx.savedstate.serialization.SavedStateConfiguration_androidKt;
import androidx.sqlite.SQLiteStatement;
import androidx.tracing.Pool;
import androidx.tracing.ProtoPool;
import androidx.tracing.Tracer;

import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

public final class DispatchFunction implements Function1 {
    /**
     * Values 0 to 24 pick their own case; every other byte, negatives included, falls to the
     * default.
     */
    public final byte kind;

    public DispatchFunction(byte b) {
        this.kind = b;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Kinds 0 through 17 each forward the cast argument to one library call and return
                // its result unchanged.
                return NavControllerImpl.l((NavBackStackEntry) obj);
            case 1:
                return NavDeepLinkBuilder.b((Context) obj);
            case 2:
                return NavDeepLinkBuilder.a((Context) obj);
            case 3:
                return ((NavDestination.Companion) null).a((NavDestination) obj);
            case 4:
                return ((NavGraph.Companion) null).a((NavDestination) obj);
            case 5:
                return NavGraphBuilder.a((NavDestination) obj);
            case 6:
                return NavGraphImpl.b((NavDestination) obj);
            case 7:
                return NavOptionsBuilder.b((PopUpToBuilder) obj);
            case 8:
                return NavOptionsBuilder.c((PopUpToBuilder) obj);
            case 9:
                return NavOptionsBuilder.a((PopUpToBuilder) obj);
            case 10:
                return Navigation.a((View) obj);
            case 11:
                return Navigation.d((View) obj);
            case 12:
                return Navigator.a((NavOptionsBuilder) obj);
            case 13:
                return PreferenceDataStoreDelegateKt.a((Context) obj);
            case 14:
                return ProtoPool.a((Pool) obj);
            case 15:
                return RoomRawQuery.a((SQLiteStatement) obj);
            case 16:
                return SavedStateConfigurationKt.a((List) obj);
            case 17:
                return SavedStateConfiguration_androidKt.a((List) obj);
            case 18:
                KClass kType = (KClass) obj;
                ValueSerializer serializer = CoreUtils.findSerializer(kType);
                // Interfaces without a direct serializer get an interface serializer
                if (serializer == null && JvmClassMappingKt.getJavaClass(kType).isInterface()) {
                    serializer = new InterfaceSerializer(kType);
                }
                // This can still be null: a non-interface class with no serializer found gets no
                // fallback.
                return serializer;
            case 19:
                KClass type = (KClass) obj;
                ValueSerializer serializer2 = CoreUtils.findSerializer(type);
                if (serializer2 == null && JvmClassMappingKt.getJavaClass(type).isInterface()) {
                    serializer2 = new InterfaceSerializer(type);
                }
                // For example, an interface type with no direct serializer gets an
                // InterfaceSerializer wrapped by nullable, while a plain class with none returns a
                // bare null, because nullable is applied only to a non-null serializer.
                return serializer2 != null ? SerializerUtils.nullable(serializer2) : null;
            case 20:
                return ((SystemBarStyle.Companion) null).b((Resources) obj);
            case 21:
                return ((SystemBarStyle.Companion) null).c((Resources) obj);
            case 22:
                return ((SystemBarStyle.Companion) null).a((Resources) obj);
            case 23:
                // Kind 23 is the only case that takes a String.
                return Tracer.a((String) obj);
            case 24:
                return TransactorKt.a((SQLiteStatement) obj);
            // Reached for kind 25 and for any byte outside 0 to 24, such as -1.
            default:
                return TriggerBasedInvalidationTracker.c((SQLiteStatement) obj);
        }
    }
}
