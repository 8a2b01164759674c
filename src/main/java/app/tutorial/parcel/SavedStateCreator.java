/*
 * Parcelable.Creator for the circle page indicator's saved state. Reading is handed to the
 * SavedState constructor that takes a parcel, and newArray returns an array of nulls of the
 * requested length.
 */
package app.tutorial.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.riggaroo.materialhelptutorial.view.CirclePageIndicator;

/**
 * Parcel creator that rebuilds CirclePageIndicator.SavedState instances and allocates arrays of them.
 */
public final class SavedStateCreator implements Parcelable.Creator<CirclePageIndicator.SavedState> {

	@Override
	public CirclePageIndicator.SavedState createFromParcel(Parcel parcel) {
		return new CirclePageIndicator.SavedState(parcel);
	}

	@Override
	public CirclePageIndicator.SavedState[] newArray(int i) {
		return new CirclePageIndicator.SavedState[i];
	}
}
