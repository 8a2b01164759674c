package app.tutorial.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import za.co.riggaroo.materialhelptutorial.view.CirclePageIndicator;

/**
 * Parcel creator that rebuilds CirclePageIndicator.a_2 instances and allocates arrays of them.
 */
public final class SavedStateCreator implements Parcelable.Creator<CirclePageIndicator.a_2> {

	@Override
	public CirclePageIndicator.a_2 createFromParcel(Parcel parcel) {
		return new CirclePageIndicator.a_2(parcel, null);
	}

	@Override
	public CirclePageIndicator.a_2[] newArray(int i) {
		return new CirclePageIndicator.a_2[i];
	}
}
