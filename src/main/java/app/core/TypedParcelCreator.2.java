/*
 * The default type of TypedParcelCreator, which stays out of the build: WebViewCallback belongs to
 * an ads SDK that exists nowhere.
 */
package app.core;

final class TypedParcelCreatorPending {
    public final Object createFromParcel(Parcel parcel) {
        switch (this.type) {
            default:
                // WebViewCallback reads its own fields from the parcel.
                return new WebViewCallback(parcel);
        }
    }

    public final Object[] newArray(int i) {
        switch (this.type) {
            default:
                // Must use the same type byte mapping as createFromParcel.
                return new WebViewCallback[i];
        }
    }
}
