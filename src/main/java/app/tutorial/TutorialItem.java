/*
 * Holds one tutorial page's texts and resource ids and flattens them into a Parcel, so a list of
 * pages can travel in an Intent extra and a single page in fragment arguments.
 */
package app.tutorial;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tutorial page: its texts, a colour resource for the background and a drawable resource for
 * the picture.
 */
public class TutorialItem implements Parcelable {
	public String title;
	public String subTitle;
	public int backgroundColor;
	public int drawable;

	public TutorialItem(String title, String subTitle, int backgroundColor, int drawable) {
		this.title = title;
		this.subTitle = subTitle;
		this.backgroundColor = backgroundColor;
		this.drawable = drawable;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in createFromParcel; a new field has to go at
	 * the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(subTitle);
		dest.writeInt(backgroundColor);
		dest.writeInt(drawable);
	}

	public static final Parcelable.Creator<TutorialItem> CREATOR = new Parcelable.Creator<TutorialItem>() {
		@Override
		public TutorialItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads follow the write order:
			// title, subTitle, backgroundColor, drawable.
			return new TutorialItem(in.readString(), in.readString(), in.readInt(), in.readInt());
		}

		@Override
		public TutorialItem[] newArray(int size) {
			return new TutorialItem[size];
		}
	};
}
