/*
 * Wraps a Location so it can pass through a Parcel. writeToParcel writes the single value with
 * writeValue, and CREATOR reads it back with readValue using Location's class loader. The write
 * and the read must stay matched one value to one value.
 */
package jp.co.jaltavik.bizar.walkar.ui.photo;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableLocation implements Parcelable {

    public Location location = null;
    
    /**
     * Used by CREATOR; location stays null until it is read from the parcel.
     */
    public ParcelableLocation() {
        super();
    }

    public ParcelableLocation(Location loc) {
        this.location = loc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // writeValue also accepts a null location, which readValue restores as null.
        dest.writeValue(location);
    }
    
    public static final Parcelable.Creator<ParcelableLocation> CREATOR =
        new Parcelable.Creator<ParcelableLocation>() {

            @Override
            public ParcelableLocation createFromParcel(Parcel in) {
                
                ParcelableLocation obj = new ParcelableLocation();
                obj.location = (Location)in.readValue(Location.class.getClassLoader());
                
                return obj;
            }

            @Override
            public ParcelableLocation[] newArray(int size) {
                return new ParcelableLocation[size];
            }
        };

}
