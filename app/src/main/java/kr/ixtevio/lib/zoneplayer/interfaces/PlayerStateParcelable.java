/*
 * Parcelable that pairs a MediaInfo with an IDownloadItemListener. Only the MediaInfo is written
 * to and read from the Parcel, so an instance rebuilt through CREATOR has a null listener.
 */
package kr.ixtevio.lib.zoneplayer.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerStateParcelable implements Parcelable {
	public MediaInfo state = null;
	public IDownloadItemListener listener = null;
	
	public PlayerStateParcelable(MediaInfo state, IDownloadItemListener listener) {
		this.state = state;
		this.listener = listener;
	}
	
	public static final Creator<PlayerStateParcelable> CREATOR = new Creator<PlayerStateParcelable>() {
		@Override
		public PlayerStateParcelable createFromParcel(Parcel source) {
			return new PlayerStateParcelable(source);
		}
		
		@Override
		public PlayerStateParcelable[] newArray(int size) {
			return new PlayerStateParcelable[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(state, flags);
	}
	
	protected PlayerStateParcelable(Parcel in) {
		// MediaInfo's class loader lets readParcelable find the MediaInfo class when rebuilding
		// it.
		state = in.readParcelable(MediaInfo.class.getClassLoader());
	}
	
}
