/*
 * Serializes an RRecord.RoutePolyline, a pause flag plus a polyline string, to and from an Android
 * Parcel, and wraps it as a Parcelable. As with the other wrappers, an identity key comes first,
 * and a repeated instance is written as its key alone.
 */
package com.talmeno.run.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RRecord$RoutePolyline$$Parcelable implements Parcelable, ParcelWrapper<RRecord.RoutePolyline> {
    /**
     * The polyline that getParcel returns and writeToParcel serializes.
     */
    private RRecord.RoutePolyline polyline;
    public static final Parcelable.Creator<RRecord$RoutePolyline$$Parcelable> CREATOR = new Parcelable.Creator<RRecord$RoutePolyline$$Parcelable>() {
        public RRecord$RoutePolyline$$Parcelable createFromParcel(Parcel parcel) {
            return new RRecord$RoutePolyline$$Parcelable(RRecord$RoutePolyline$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public RRecord$RoutePolyline$$Parcelable[] newArray(int size) {
            return new RRecord$RoutePolyline$$Parcelable[size];
        }
    };

    public RRecord$RoutePolyline$$Parcelable(RRecord.RoutePolyline inputRoutePolyline) {
        this.polyline = inputRoutePolyline;
    }

    public RRecord.RoutePolyline getParcel() {
        return this.polyline;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.polyline, parcel, flags, new IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A known key returns the cached instance; a key that is still reserved throws. Otherwise the
     * new object is registered first and then filled from the flag int and the string.
     */
    public static RRecord.RoutePolyline read(Parcel parcel, IdentityCollection identityCollection) {
        int key = parcel.readInt();
        if (identityCollection.containsKey(key)) {
            if (!identityCollection.isReserved(key)) {
                return (RRecord.RoutePolyline) identityCollection.get(key);
            } else {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
        } else {
            int reservedKey = identityCollection.reserve();
            RRecord.RoutePolyline routePolyline1 = new RRecord.RoutePolyline();
            identityCollection.put(reservedKey, routePolyline1);
            // Only the value 1 restores true; any other int restores false.
            boolean paused = parcel.readInt() == 1;
            routePolyline1.isPaused = paused;//boolean
            routePolyline1.polyline = parcel.readString();//String
            return routePolyline1;
        }
    }

    /**
     * Writes the existing key for an instance already seen in this parcel. Otherwise it writes a
     * new key, the pause flag as 1 or 0, and the polyline string, matching the order of read.
     */
    public static void write(RRecord.RoutePolyline inputRoutePolyline, Parcel parcel, int flags, IdentityCollection identityCollection) {
        int identity = identityCollection.getKey(inputRoutePolyline);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCollection.put(inputRoutePolyline));
            int pausedFlag = inputRoutePolyline.isPaused?1:0;
            parcel.writeInt(pausedFlag);
            parcel.writeString(inputRoutePolyline.polyline);
        }
    }
}
