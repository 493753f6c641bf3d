/*
 * Parcelable that pairs a ContentInfo with an IDownloadItemListener. writeToParcel writes info as
 * a Parcelable and then the listener through writeValue. The Parcel constructor reads them back in
 * that same order, so the two must stay in step.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressParcelable implements Parcelable {
	public ContentInfo info;
	public IDownloadItemListener listener;
	
	public ProgressParcelable(ContentInfo info, IDownloadItemListener listener) {
		this.info = info;
		this.listener = listener;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(android.os.Parcel out, int flags) {
		// A non-null info that is not Parcelable at runtime makes this cast throw
		// ClassCastException.
		out.writeParcelable((Parcelable) info, flags);
		out.writeValue(listener);
	}
	
	public static final Creator CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel in) {
			return new ProgressParcelable(in);
		}
		
		@Override
		public Object[] newArray(int size) {
			return null;
		}
	};
	
	public ProgressParcelable(Parcel in) {
		info = in.readParcelable(ProgressParcelable.class.getClassLoader());
		listener = (IDownloadItemListener) in.readValue(IDownloadItemListener.class.getClassLoader());
	}
}
