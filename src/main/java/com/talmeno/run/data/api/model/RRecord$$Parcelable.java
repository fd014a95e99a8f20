/*
 * Converts an RRecord to and from an Android Parcel, and wraps it so it can travel as a
 * Parcelable. The static write and read methods must handle fields in exactly the same order. Both
 * pass one org.parceler IdentityCollection down into the nested Item writers and readers, so an
 * object reached twice is written once and restored as the same instance. CREATOR and
 * writeToParcel each start a new IdentityCollection, so that sharing only spans one top-level
 * write or read.
 */
package com.talmeno.run.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RRecord$$Parcelable implements Parcelable, ParcelWrapper<RRecord> {
    /**
     * The record that getParcel returns and writeToParcel serializes.
     */
    private RRecord record;
    /**
     * Rebuilds a wrapper from a parcel through read, using a fresh identity collection for this
     * one top-level object graph.
     */
    public static final Parcelable.Creator<RRecord$$Parcelable> CREATOR = new Parcelable.Creator<RRecord$$Parcelable>() {
        public RRecord$$Parcelable createFromParcel(Parcel parcel) {
            return new RRecord$$Parcelable(RRecord$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public RRecord$$Parcelable[] newArray(int size) {
            return new RRecord$$Parcelable[size];
        }
    };

    public RRecord$$Parcelable(RRecord inputRRecord) {
        this.record = inputRRecord;
    }

    public RRecord getParcel() {
        return this.record;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.record, parcel, flags, new IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The first int is an identity key. A key that is already known and no longer reserved returns
     * the instance restored earlier. A key that is still reserved means that object is only partly
     * built, so reading stops with an exception. Any other key starts a new RRecord.
     */
    public static RRecord read(Parcel parcel, IdentityCollection identityCollection) {
        ArrayList arrayList1;
        int size;
        RRecord item1;
        int key = parcel.readInt();
        if (identityCollection.containsKey(key)) {
            if (!identityCollection.isReserved(key)) {
                return (RRecord) identityCollection.get(key);
            }

            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        } else {
            int temp1 = identityCollection.reserve();
            item1 = new RRecord();
            // The empty record is registered before its fields are read, so nested Items that
            // refer back to it resolve to this same instance.
            identityCollection.put(temp1, item1);
            item1.totalRanking = parcel.readInt();//int
            // A size of -1 is what write emits for a null list, so read restores null rather than
            // an empty list; for example, size 2 reads exactly two Items.
            size = parcel.readInt();
            if (size < 0) {
                arrayList1 = null;
            } else {
                arrayList1 = new ArrayList(size);

                for (int arrayList = 0; arrayList < size; ++arrayList) {
                    arrayList1.add(RRecord$Item$$Parcelable.read(parcel, identityCollection));
                }
            }

            item1.runRecordList = arrayList1;//list
            // Same size-prefix scheme as above, this time for the race list.
            size = parcel.readInt();
            ArrayList arrayList2 = null;
            if (size >= 0) {
                arrayList2 = new ArrayList(size);

                for (int index = 0; index < size; ++index) {
                    arrayList2.add(RRecord$Item$$Parcelable.read(parcel, identityCollection));
                }
            }

            item1.raceRecordList = arrayList2;//list
            // The remaining scalars follow the two lists in the same order that write emits them.
            item1.totalTime = parcel.readLong();//long
            item1.id = parcel.readString();
            item1.totalDistance = parcel.readDouble();//double
            item1.avgPace=parcel.readLong();
            item1.totalMovementTimes=parcel.readInt();//int
            return item1;
        }
    }

    /**
     * getKey returns -1 for an object not yet written; in that case put assigns a new key, which
     * is written before the fields. For example, if the same Item sits in both lists, its second
     * occurrence is written as just its key int.
     */
    public static void write(RRecord inputRRecord, Parcel parcel, int flags, IdentityCollection identityCollection) {
        int identity = identityCollection.getKey(inputRRecord);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCollection.put(inputRRecord));
            parcel.writeInt(inputRRecord.totalRanking);//int
            int size;
            // A null list is written as size -1 with no elements, so read can tell null apart from
            // empty.
            if (inputRRecord.runRecordList == null) {
                size = -1;
                parcel.writeInt(size);
            } else {
                size = inputRRecord.runRecordList.size();
                parcel.writeInt(size);
                for (RRecord.Item e : inputRRecord.runRecordList) {
                    RRecord$Item$$Parcelable.write(e, parcel, flags, identityCollection);
                }
            }

            if (inputRRecord.raceRecordList == null) {
                size = -1;
                parcel.writeInt(size);
            } else {
                size = inputRRecord.raceRecordList.size();
                parcel.writeInt(size);
                for (RRecord.Item e : inputRRecord.raceRecordList) {
                    RRecord$Item$$Parcelable.write(e, parcel, flags, identityCollection);
                }
            }
            // These writes must keep the order of the matching reads in read.
            parcel.writeLong(inputRRecord.totalTime);//long
            parcel.writeString(inputRRecord.id);
            parcel.writeDouble(inputRRecord.totalDistance);//double
            parcel.writeLong(inputRRecord.avgPace);
            parcel.writeInt(inputRRecord.totalMovementTimes);//int
        }
    }
}
