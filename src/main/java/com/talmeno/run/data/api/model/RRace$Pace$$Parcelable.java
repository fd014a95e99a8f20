/*
 * Moves an RRace.Pace through an Android Parcel with the same key-then-fields scheme as the RRace
 * wrapper. Four fields are written as double, long, int and string. They are read back in that
 * order into a new Pace made with its no-argument constructor.
 */
package com.talmeno.run.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RRace$Pace$$Parcelable implements Parcelable, ParcelWrapper<RRace.Pace> {
   public static final RRace$Pace$$Parcelable.PaceParcelCreator CREATOR = new RRace$Pace$$Parcelable.PaceParcelCreator();
   private RRace.Pace pace;

   public RRace$Pace$$Parcelable(RRace.Pace pace) {
      this.pace = pace;
   }

   /**
    * A key already filled returns the shared Pace, and a reserved but unfilled key throws.
    * Otherwise a new key is reserved and the object registered before its fields are read.
    */
   public static RRace.Pace read(Parcel parcel, IdentityCollection identityMap) {
      int identity = parcel.readInt();
      RRace.Pace pace;
      if(identityMap.containsKey(identity)) {
         if(identityMap.isReserved(identity)) {
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
         }

         pace = (RRace.Pace)identityMap.get(identity);
      } else {
         identity = identityMap.reserve();
         pace = new RRace.Pace();
         identityMap.put(identity, pace);
         // The order is distance, paceTime, pace, polyline, matching write. Swapping two reads
         // would misread those values and every later one.
         pace.distance = parcel.readDouble();
         pace.paceTime = parcel.readLong();
         pace.pace = parcel.readInt();
         pace.polyline = parcel.readString();
      }

      return pace;
   }

   public static void write(RRace.Pace pace, Parcel parcel, int flags, IdentityCollection identityMap) {
      int key = identityMap.getKey(pace);
      if(key != -1) {
         parcel.writeInt(key);
      } else {
         parcel.writeInt(identityMap.put(pace));
         parcel.writeDouble(pace.distance);
         parcel.writeLong(pace.paceTime);
         parcel.writeInt(pace.pace);
         parcel.writeString(pace.polyline);
      }

   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public RRace.Pace getParcel() {
      return this.pace;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      // A fresh IdentityCollection on each call means key numbering starts anew for every parcel
      // written.
      write(this.pace, parcel, flags, new IdentityCollection());
   }

   public static final class PaceParcelCreator implements Creator<RRace$Pace$$Parcelable> {
      @Override
      public RRace$Pace$$Parcelable createFromParcel(Parcel parcel) {
         return new RRace$Pace$$Parcelable(RRace$Pace$$Parcelable.read(parcel, new IdentityCollection()));
      }

      @Override
      public RRace$Pace$$Parcelable[] newArray(int size) {
         return new RRace$Pace$$Parcelable[size];
      }
   }
}
