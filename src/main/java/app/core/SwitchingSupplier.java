/*
 * Function0 whose invoke result depends on kind, with the two stored objects cast differently in
 * each case. The cases are a DataStore delegate call, building an enum descriptor, a
 * navigator-state call, building a polymorphic descriptor, and a preferences DataStore delegate
 * call.
 */
package app.core;

import android.content.Context;

import androidx.datastore.DataStoreSingletonDelegate;
import androidx.datastore.preferences.PreferenceDataStoreSingletonDelegate;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import kotlin.jvm.functions.Function0;

public final class SwitchingSupplier implements Function0 {
    public final byte kind;
    public final Object first;
    public final Object second;

    public SwitchingSupplier(Context context, PreferenceDataStoreSingletonDelegate delegate) {
        // This constructor always selects the default branch of invoke, the preferences DataStore
        // case.
        this.kind = 4;
        this.first = context;
        this.second = delegate;
    }

    public SwitchingSupplier(Object obj, Object other, byte b) {
        this.kind = b;
        // The arguments are swapped on storage: obj becomes second and other becomes first, which
        // the casts in invoke depend on.
        this.second = obj;
        this.first = other;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            case 0:
                result = DataStoreSingletonDelegate.a((DataStoreSingletonDelegate) this.second, (Context) this.first);
                break;
            case 1:
                EnumConverter converter = (EnumConverter) this.second;
                String serialName = (String) this.first;
                Enum[] values = converter.values;
                // One element is added per enum constant, in the order of converter.values; for
                // example constants A and B give elements "A" and "B".
                PluginGeneratedSerialDescriptor descriptor = new EnumTypeDescriptor(serialName, values.length);
                for (Enum value : values) {
                    descriptor.addElement(value.name());
                }
                result = descriptor;
                break;
            case 2:
                result = NavController.NavControllerNavigatorState.a((NavController.NavControllerNavigatorState) this.second, (NavBackStackEntry) this.first);
                break;
            case 3:
                // Builds a polymorphic descriptor named by second, with no type parameters and a
                // builder wrapping first.
                result = DebugFlags.buildSerialDescriptor((String) this.second, DescriptorKind.POLYMORPHIC, new SerialDescriptor[0], new DescriptorBuilder((byte) 9, (PolymorphicConverter) this.first));
                break;
            default:
                // Any kind other than 0 to 3 lands here, including the kind 4 set by the Context
                // constructor.
                result = PreferenceDataStoreSingletonDelegate.a((Context) this.first, (PreferenceDataStoreSingletonDelegate) this.second);
                break;
        }
        return result;
    }
}
