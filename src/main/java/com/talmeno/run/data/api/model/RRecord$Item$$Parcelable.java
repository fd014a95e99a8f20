/*
 * Serializes an RRecord.Item to and from an Android Parcel, and wraps it as a Parcelable. read and
 * write walk the fields in the same fixed order and delegate the nested race, user, pace and
 * route-polyline objects to their own static read and write methods. They pass the same
 * IdentityCollection along, so shared nested objects keep their identity within one parcel. The
 * race polyline list is the exception: it goes through Java serialization, outside the identity
 * collection.
 */
package com.talmeno.run.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RRecord$Item$$Parcelable implements Parcelable, ParcelWrapper<RRecord.Item> {
    /**
     * The item that getParcel returns and writeToParcel serializes.
     */
    private RRecord.Item item;
    /**
     * Each parcel read from here gets its own identity collection, so instances are only shared
     * within that one parcel.
     */
    public static final Parcelable.Creator<RRecord$Item$$Parcelable> CREATOR = new Parcelable.Creator<RRecord$Item$$Parcelable>() {
        public RRecord$Item$$Parcelable createFromParcel(Parcel parcel) {
            return new RRecord$Item$$Parcelable(RRecord$Item$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public RRecord$Item$$Parcelable[] newArray(int size) {
            return new RRecord$Item$$Parcelable[size];
        }
    };

    public RRecord$Item$$Parcelable(RRecord.Item inputItem) {
        this.item = inputItem;
    }

    public RRecord.Item getParcel() {
        return this.item;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.item, parcel, flags, new IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reads the identity key first. A known, finished key returns the cached Item. A
     * still-reserved key means an instance loop and throws. Otherwise the new Item is registered
     * under a reserved key before any nested read, so a back-reference to it can resolve.
     */
    public static RRecord.Item read(Parcel parcel, IdentityCollection identityCollection) {
        int size;
        RRecord.Item item1;
        int key = parcel.readInt();
        if (identityCollection.containsKey(key)) {
            if (!identityCollection.isReserved(key)) {
                return (RRecord.Item) identityCollection.get(key);
            }

            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        } else {
            int temp = identityCollection.reserve();
            item1 = new RRecord.Item();
            identityCollection.put(temp, item1);
            item1.durationTime = parcel.readLong();//long
            item1.violationsedTime = parcel.readInt();//int
            item1.distance = parcel.readDouble();//double
            // The race is read through its own reader, which consumes its own identity key from
            // the parcel.
            item1.race = RRace$$Parcelable.read(parcel, identityCollection);
            item1.pace = parcel.readInt();//int
            item1.violationTimes = parcel.readInt();//int
            // This list is restored by Java deserialization, so its elements must stay
            // Serializable, as RacePolyline is.
            item1.racePolylineList = (ArrayList) parcel.readSerializable();//list
            item1.finishState = parcel.readString();
            // A size of -1 restores a null pace list; zero gives an empty one.
            size = parcel.readInt();
            ArrayList arrayList1 = null;
            if (size >= 0) {
                arrayList1 = new ArrayList(size);

                for (int arrayList = 0; arrayList < size; ++arrayList) {
                    arrayList1.add(RRace$Pace$$Parcelable.read(parcel, identityCollection));
                }
            }

            item1.paceList = arrayList1;//list
            item1.usedCalorie = parcel.readInt();//int
            item1.rank = parcel.readInt();//int
            item1.startTime = parcel.readLong();//long
            item1.id = parcel.readString();
            item1.violationCourseIndexes = parcel.readString();
            // The user is read through its own reader, with the same identity collection, so one
            // user shared by several items comes back as one instance.
            item1.user = RUser$$Parcelable.read(parcel, identityCollection);
            // The route polyline count follows the same -1-for-null rule as the other lists.
            int polylineCount = parcel.readInt();
            ArrayList arrayList2 = null;
            if (polylineCount >= 0) {
                arrayList2 = new ArrayList(polylineCount);

                for (int index = 0; index < polylineCount; ++index) {
                    arrayList2.add(RRecord$RoutePolyline$$Parcelable.read(parcel, identityCollection));
                }
            }

            item1.runPolylineList = arrayList2;//list
            return item1;
        }
    }

    /**
     * Writes the existing key when this item was already written in this parcel. Otherwise it
     * writes a new key from put and then every field, in the order that read expects.
     */
    public static void write(RRecord.Item inputItem, Parcel parcel, int flags, IdentityCollection identityCollection) {
        int identity = identityCollection.getKey(inputItem);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCollection.put(inputItem));
            parcel.writeLong(inputItem.durationTime);//long
            parcel.writeInt(inputItem.violationsedTime);//int
            parcel.writeDouble(inputItem.distance);//double
            RRace$$Parcelable.write(inputItem.race, parcel, flags, identityCollection);
            parcel.writeInt(inputItem.pace);//int
            parcel.writeInt(inputItem.violationTimes);//int
            // writeSerializable copies the whole list as one serialized value, so its entries are
            // not tracked in the identity collection.
            parcel.writeSerializable(inputItem.racePolylineList);//list
            parcel.writeString(inputItem.finishState);
            int size;
            // A null pace list is written as -1 so read restores null.
            if (inputItem.paceList == null) {
                size = -1;
                parcel.writeInt(size);
            } else {
                size = inputItem.paceList.size();
                parcel.writeInt(size);
                for (RRace.Pace item2 : inputItem.paceList) {
                    RRace$Pace$$Parcelable.write(item2, parcel, flags, identityCollection);
                }
            }

            parcel.writeInt(inputItem.usedCalorie);//int
            parcel.writeInt(inputItem.rank);//int
            parcel.writeLong(inputItem.startTime);//long
            parcel.writeString(inputItem.id);
            parcel.writeString(inputItem.violationCourseIndexes);
            RUser$$Parcelable.write(inputItem.user, parcel, flags, identityCollection);
            // The route list also uses -1 for null, followed by one nested write per element.
            if (inputItem.runPolylineList == null) {
                size = -1;
                parcel.writeInt(size);
            } else {
                size = inputItem.runPolylineList.size();
                parcel.writeInt(size);
                for (RRecord.RoutePolyline routePolyline : inputItem.runPolylineList) {
                    RRecord$RoutePolyline$$Parcelable.write(routePolyline, parcel, flags, identityCollection);
                }
            }
        }
    }
}
